/*
 * Lists the reports stored under the Realtime Database "Report" node and lets each one be opened
 * or deleted. onCreate sets up the views and calls check_adapter, which reads at most one child to
 * choose between the empty message and Load_Report. Load_Report binds a live
 * FirebaseRecyclerAdapter to the whole node. Each row shows the report fields and an age worked
 * out from its key. Tapping a row opens a details screen chosen by its comment text. The delete
 * button goes through delete_item, which removes the node after confirmation and then runs
 * check_adapter again. The adapter field is shared by binding, deletion and onDestroy.
 */
package meldevio.edu.nearexpire;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import meldevio.edu.nearexpire.Interface.ItemClickListener;
import meldevio.edu.nearexpire.Model.Report_Model;
import meldevio.edu.nearexpire.ViewHolder.Report_ViewHolder;

public class Report extends AppCompatActivity {
/**
 * Blocking dialog, shown only while a delete is in progress.
 */
ProgressDialog progressDialog;
    DatabaseReference databaseReference;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    FirebaseRecyclerAdapter<Report_Model,Report_ViewHolder> adapter;
    FirebaseRecyclerOptions<Report_Model> options;
    LinearLayout emptyMessege;
    String edit_mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.setCancelable(false);

        databaseReference= FirebaseDatabase.getInstance().getReference().child("Report");

        progressBar=findViewById(R.id.progress);
        recyclerView=findViewById(R.id.recycler_food);
        recyclerView.setHasFixedSize(true);
        layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        emptyMessege=findViewById(R.id.emptyMessege);
        edit_mail=getIntent().getStringExtra("Edit_Mail");

        check_adapter();
    }



    /**
     * A single-child read is enough to tell whether "Report" has any entries. Without this check
     * an empty node would leave the spinner showing, because only a row binding hides it
     * otherwise.
     */
    private void check_adapter()
    {
        databaseReference.limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists())
                {

                    progressBar.setVisibility(View.GONE);
                    emptyMessege.setVisibility(View.VISIBLE);

                }
                else
                    Load_Report();
            }

            // On a cancelled read the progress bar is removed and the reason shown.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(Report.this, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void Load_Report() {
        // The query covers the whole node with no ordering or limit, so every report child becomes
        // a row.
        options =
                new FirebaseRecyclerOptions.Builder<Report_Model>().setQuery(databaseReference, Report_Model.class)
                        .build();


        // The list being replaced stops listening.
        if (adapter != null) adapter.stopListening();
        adapter=new FirebaseRecyclerAdapter<Report_Model, Report_ViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull final Report_ViewHolder holder, final int position, @NonNull Report_Model model) {


                holder.sender_phone.setText(adapter.getItem(position).getSenderTelephone());
                holder.reported_m.setText(adapter.getItem(position).getR_mail());
                holder.reported_p.setText(adapter.getItem(position).getR_phone());
                holder.medicine.setText(adapter.getItem(position).getR_medicine());
                holder.comment.setText(adapter.getItem(position).getR_comment());
                holder.issue.setText(adapter.getItem(position).getReportNote());


                // Keys hold 90000000000000 minus the report time, so this recovers the report time
                Long report_time=90000000000000L-Long.parseLong(adapter.getRef(position).getKey().trim());


                // The time elapsed since the report. For example, a key
                // of 88300000000000 gives a report time of 1700000000000; at 1700000120000 the
                // elapsed time is 120000 ms, which shows "2 mins ago".
                Long elapsed=System.currentTimeMillis()-report_time;

                // Ages are bucketed by integer division: under 60000 ms is "Just Now", then
                // minutes, hours, days, and from 2592000000 ms (30 days) months. For example,
                // 7199999 ms gives 7199999/3600000 = 1, shown as "1 hr ago", and 90000000 ms gives
                // 1 day, shown as "Yesterday".
                if (elapsed<60000)
                    holder.time.setText("Just Now");
                else if (elapsed<3600000)
                {
                    if (elapsed/60000==1)
                        holder.time.setText("1 min ago");
                    else
                        holder.time.setText(elapsed/60000+" mins ago");
                }
                else if (elapsed<86400000)
                {
                    if (elapsed/3600000==1)
                        holder.time.setText("1 hr ago");
                    else
                        holder.time.setText(elapsed/3600000+" hrs ago");
                }

                else if (elapsed<2592000000L)
                {
                    if (elapsed/86400000==1)
                        holder.time.setText("Yesterday");
                    else
                        holder.time.setText(elapsed/86400000+" days ago");
                }
                else
                {
                    // Months are counted as 30-day blocks, so 5184000000 ms shows "2 months ago".
                    if (elapsed/2592000000L==1)
                        holder.time.setText("1 month ago");
                    else
                        holder.time.setText(elapsed/2592000000L+" months ago");
                }


                // Binding any row shows the list and hides the spinner and the empty message. Only
                // check_adapter, on finding the node empty, shows the message again.
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                emptyMessege.setVisibility(View.GONE);


                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The child key is passed so the matching node under "Report" is removed.
                        // The row's current position is used, as rows shift when others go.
                        delete_item(adapter.getRef(holder.getAdapterPosition()).getKey());
                    }
                });


                // The position passed to this listener is the one used to look up the report's
                // data.
                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {

                        // The details screen is picked by whether the shown comment text starts
                        // with "Request". Both screens receive the report's "R_Post" value as
                        // "ReverseTime" and the reported email as "mail".
                        if (holder.comment.getText().toString().trim().startsWith("Request"))
                        {
                           Intent intent=new Intent(Report.this,Request_medicine_Details.class);
                            intent.putExtra("ReverseTime",adapter.getItem(position).getR_Post());
                            intent.putExtra("mail",adapter.getItem(position).getR_mail());


                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent=new Intent(Report.this,Expired_Details.class);
                            intent.putExtra("ReverseTime",adapter.getItem(position).getR_Post());
                            intent.putExtra("mail",adapter.getItem(position).getR_mail());


                            startActivity(intent);
                        }


                    }
                });

            }

            @NonNull
            @Override
            public Report_ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                // attachToRoot is false because RecyclerView attaches each row view itself.
                View itemView= LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_report_layout,viewGroup,false);
                return new Report_ViewHolder(itemView);
            }


        };
        // Once listening, rows are added, changed and removed live as the "Report" children
        // change.
        adapter.startListening();
        recyclerView.setAdapter(adapter);
    }


    /**
     * Asks for confirmation before removing the child Report/ref_key.
     */
    private void delete_item(final String ref_key) {

        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Delete this item !!!");
        alertDialogBuilder.setIcon(getResources().getDrawable(R.drawable.ic_delete_red_24dp));


        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The progress dialog is not cancelable, so the screen is blocked until the
                // removal succeeds or fails.
                progressDialog.show();

                FirebaseDatabase.getInstance()
                        .getReference("Report")
                        .child(ref_key)

                        .removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        progressDialog.dismiss();
                        Snackbar.make(findViewById(android.R.id.content),"Item deleted.....",Snackbar.LENGTH_LONG).setAction("",null).show();
                        // Running the check again swaps in the empty message when the last report
                        // was removed. If reports remain, a fresh adapter replaces the old one.
                        check_adapter();


                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(Report.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        // "No" only closes the dialog and leaves the data untouched.
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                dialog.dismiss();
            }
        });

        alertDialogBuilder.show();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is still null if check_adapter found no reports or its read failed, hence
        // the null check.
        if (adapter != null) adapter.stopListening();
    }
}
