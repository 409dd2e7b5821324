/*
 * Shows medicine requests stored under the Firebase Realtime Database "Request" node as a live
 * list. The list can be limited to one user's requests through the "Edit_Mail" extra, or to one
 * governorate chosen in a dialog. onCreate wires the views and listeners, then calls
 * check_adapter, which looks for any matching entry and either shows the empty message or calls
 * Load_Requested_Medicine to build a FirebaseRecyclerAdapter. The text of filter_txt is shared
 * state: load_gov writes the chosen governorate there and Load_Requested_Medicine reads it back as
 * the query filter. The add button needs a signed-in email from SharedPreferences, and
 * checkPosts_number then allows at most 25 requests per email.
 */
package meldevio.edu.nearexpire;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import meldevio.edu.nearexpire.Databases.City_Database;
import meldevio.edu.nearexpire.Interface.ItemClickListener;
import meldevio.edu.nearexpire.Model.Expired_Model;
import meldevio.edu.nearexpire.ViewHolder.City_Adapter;
import meldevio.edu.nearexpire.ViewHolder.Expired_Item_ViewHolder;

public class Request_medicine extends AppCompatActivity {

    /**
     * Both options and adapter are rebuilt on every call to Load_Requested_Medicine; the adapter
     * last built is stopped in onDestroy.
     */
    FirebaseRecyclerOptions<Expired_Model> options;
    FirebaseRecyclerAdapter<Expired_Model, Expired_Item_ViewHolder>adapter;
    FloatingActionButton fab_add;
    RecyclerView recyclerView;
    DatabaseReference databaseReference;
    City_Database city_database;
    RecyclerView.LayoutManager layoutManager;
    RelativeLayout root_layout;
    Toolbar toolbar;
    EditText loading;
    LinearLayout emptyMessege;
    ImageView filter_img;
    TextView filter_txt;
    LinearLayout filter_layout;
    TextView page_title;
    /**
     * email is null when nothing is stored under "mail", and the add button treats that as not
     * signed in. When edit_mail is non-null, the list shows only requests whose "mail" child
     * equals it, and the governorate filter stays hidden.
     */
    String email , edit_mail , user_telephone;
    City_Adapter city_adapter;
    /**
     * up and down record which animation ran last, so each change of scroll direction plays its
     * animation once instead of on every scroll event.
     */
    int up = 0;
    int down = 0;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_medicine);
        SharedPreferences prefs = getSharedPreferences("mail", MODE_PRIVATE);
         email = prefs.getString("mail", null);

        databaseReference = FirebaseDatabase.getInstance().getReference().child("Request");
        fab_add = findViewById(R.id.fab_add);
        progressBar = findViewById(R.id.progress);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.setCancelable(false);

        city_database = new City_Database(this);
        page_title = findViewById(R.id.page_title);
        loading = findViewById(R.id.loading);
        recyclerView = findViewById(R.id.recycler_food);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        root_layout = findViewById(R.id.root_layout);

        toolbar = findViewById(R.id.toolbar);

        emptyMessege = findViewById(R.id.emptyMessege);

        filter_img = findViewById(R.id.filter_image);
        filter_txt = findViewById(R.id.filter_txt);

        filter_layout = findViewById(R.id.filter_layout);

        edit_mail = getIntent().getStringExtra("Edit_Mail");

        SharedPreferences prefs_phone = getSharedPreferences("phone", MODE_PRIVATE);
        user_telephone = prefs_phone.getString("phone", null);

        // Grows the add button from zero to full size with an overshoot; the fill flags hold the
        // end frame so the button stays visible after the animation.
        final ScaleAnimation scaleAnimation= new ScaleAnimation(0f, 1f, 0f, 1f);
        scaleAnimation.setFillBefore(true);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setDuration(500);
        scaleAnimation.setInterpolator(new OvershootInterpolator());

        // The X scale stays 0 while the Y scale goes from 1 to 0, so the button is collapsed for
        // the whole run, and fillAfter keeps it collapsed.
        final ScaleAnimation scaleAnimation_fade= new ScaleAnimation(0f, 0f, 1f, 0f);
        scaleAnimation_fade.setFillBefore(true);
        scaleAnimation_fade.setFillAfter(true);
        scaleAnimation_fade.setFillEnabled(true);
        scaleAnimation_fade.setDuration(500);
        scaleAnimation_fade.setInterpolator(new OvershootInterpolator());

        filter_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_gov();
            }
        });

        // A positive dy means the list moved toward later items. The first such event plays the
        // collapse and sets up=1, so later downward events are skipped until an upward event
        // (dy<0) plays the grow animation and sets down=1.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0 && up == 0) {
                    fab_add.startAnimation(scaleAnimation_fade);
                    up = 1;
                    down = 0;
                }

                if (dy < 0 && down == 0) {
                    fab_add.startAnimation(scaleAnimation);
                    up = 0;
                    down = 1;
                }
            }
        });

        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-in user goes on to the quota check; otherwise a dialog offers to sign
                // in or go back.
                if (email != null) {
                    checkPosts_number();
                } else {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Request_medicine.this);
                    builder.setMessage("Please Sign In First");
                    builder.setPositiveButton("Sign In", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Request_medicine.this, Sign_In_Google.class);
                            intent.putExtra("Edit", false);
                            // finishAffinity closes this task's activities before the sign-in
                            // screen opens, so Back cannot return here.
                            finishAffinity();
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("Back", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

            }
          });

        // The first load goes through check_adapter, so an empty result shows the empty message
        // instead of a blank list.
        check_adapter();

    }
    private void check_adapter(){
        // Fetching at most one child of the list's own query is enough to decide between the
        // empty message and the full list without downloading every request.
        (edit_mail != null ? databaseReference.orderByChild("mail").equalTo(edit_mail) : databaseReference).limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only an empty result sets the empty-state views here. A non-empty one leaves the
                // view switching to the adapter's first bind.
                if(!dataSnapshot.exists()) {
                    progressBar.setVisibility(View.GONE);
                    emptyMessege.setVisibility(View.VISIBLE);
                    fab_add.setVisibility(View.VISIBLE);
                }else {
                    Load_Requested_Medicine();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On failure the spinner is hidden and the error is toasted, but neither the list
                // nor the empty message is shown.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(Request_medicine.this, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Builds a dialog listing the governorates from city_database.getGov(). Choosing one, or
     * removing the filter, changes filter_txt and then reloads the list through
     * Load_Requested_Medicine.
     */
    private void load_gov() {
        final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View convertView = layoutInflater.inflate(R.layout.layout_city, null);

        TextView city_title = convertView.findViewById(R.id.city_title);
        LinearLayout layout = convertView.findViewById(R.id.remove_filter);
        final RecyclerView recycler_city = convertView.findViewById(R.id.recycler_city);

        city_title.setText("المحافظة");
        recycler_city.setLayoutManager(new LinearLayoutManager(this));
        recycler_city.setHasFixedSize(true);
        city_adapter = new City_Adapter(this, city_database.getGov());
        recycler_city.setAdapter(city_adapter);

        // The remove-filter row appears only while a governorate filter is set.
        if(!filter_txt.getText().toString().trim().isEmpty()){
            layout.setVisibility(View.VISIBLE);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text makes Load_Requested_Medicine fall back to the unfiltered
                // node.
                filter_txt.setText(null);
                filter_txt.setVisibility(View.GONE);
                filter_img.setVisibility(View.VISIBLE);
                alertDialog.dismiss();
                Load_Requested_Medicine();
            }
        });

        city_adapter.setOnItemClickListener(new City_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                filter_img.setVisibility(View.GONE);
                filter_txt.setVisibility(View.VISIBLE);
                // The governorate name is read from the tapped row's displayed text and not from
                // the adapter's data.
                View view = recycler_city.findViewHolderForAdapterPosition(pos).itemView;
                TextView city_name = view.findViewById(R.id.city_name);
                String filter = city_name.getText().toString();
                filter_txt.setText(filter);
                // filter_txt is set before reloading because Load_Requested_Medicine reads the
                // filter from it.
                Load_Requested_Medicine();

                alertDialog.dismiss();
            }
        });

        alertDialog.setView(convertView);
        alertDialog.show();
    }
    /**
     * Counts this email's requests with a one-time query and opens the form only when there are
     * fewer than 25. For example, 24 existing requests open the form, while 25 show the limit
     * dialog with options for the profile screen or cancel. The non-cancelable progress dialog
     * blocks further taps until the count arrives.
     */
    private void checkPosts_number() {
        progressDialog.show();
        databaseReference.orderByChild("mail").equalTo(email).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // No matching child means zero requests, so the form opens right away.
                if(!dataSnapshot.exists()){
                    progressDialog.dismiss();
                    Intent intent = new Intent(Request_medicine.this , Request_medicine_Form.class);
                    startActivity(intent);
                }else {
                    if(dataSnapshot.getChildrenCount() < 25){
                        progressDialog.dismiss();
                        Intent intent = new Intent(Request_medicine.this, Request_medicine_Form.class);
                        startActivity(intent);
                    }else{
                        progressDialog.dismiss();
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Request_medicine.this);
                        builder.setMessage("لقد تجاوزت عدد الاعلانات المسموح بها (25) ، برجاء مسح بعضها لتتمكن من إضافة إعلان جديد");
                        builder.setPositiveButton("الملف الشخصي", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Request_medicine.this , Member_Card.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.dismiss();
                Toast.makeText(Request_medicine.this, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Chooses the query in order of precedence: edit_mail first, then a "gv" equality filter from
     * filter_txt, otherwise the whole node. keepSynced keeps a local copy of the whole Request
     * node up to date whatever query is chosen.
     */
    private void Load_Requested_Medicine() {
        databaseReference.keepSynced(true);
        if (edit_mail != null) {
            options = new FirebaseRecyclerOptions.Builder<Expired_Model>()
                    .setQuery(databaseReference.orderByChild("mail").equalTo(edit_mail), Expired_Model.class)
                    .build();
        } else {
            if (filter_txt.getText().toString().trim().isEmpty()) {
                options = new FirebaseRecyclerOptions.Builder<Expired_Model>()
                        .setQuery(databaseReference, Expired_Model.class)
                        .build();
            } else {
                options = new FirebaseRecyclerOptions.Builder<Expired_Model>()
                        .setQuery(databaseReference.orderByChild("gv").equalTo(filter_txt.getText().toString().trim()), Expired_Model.class)
                        .build();
            }
        }
        // Each call builds and starts a new adapter and replaces the one on the RecyclerView, so
        // changing the filter reloads the list from the new query. The old one stops listening.
        if (adapter != null) adapter.stopListening();
        adapter = new FirebaseRecyclerAdapter<Expired_Model, Expired_Item_ViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull final Expired_Item_ViewHolder holder, final int position, @NonNull Expired_Model model) {
                // Each row shows the medicine name and governorate from the model, plus a relative
                // time worked out from the row's key.
                holder.medicine_name.setText(model.getMed());
                holder.gov.setText(model.getGv());



                holder.item_logo.setImageDrawable(getResources().getDrawable(R.drawable.search_green));

                // keys hold 90000000000000 minus the post time
                Long post_time = 90000000000000L - Long.parseLong(adapter.getRef(position).getKey());
                // The age of the post in milliseconds. With a key of 88299999880000, the post
                // time is 1700000120000; at a current time of 1700000240000 the age is 120000,
                // shown as "2 mins ago".
                final Long post_age = System.currentTimeMillis() - post_time;

                // Ages are bucketed with integer division: under 60000 ms is "Just Now", under an
                // hour counts minutes, under a day counts hours, under 30 days counts days, and
                // longer counts 30-day months. For example, 119999 ms gives 1 min, and 7776000000
                // ms (90 days) gives "3 months ago". A post time ahead of the device clock gives a
                // negative age, which falls in the first bucket.
                if (post_age < 60000) {
                    holder.time.setText("Just Now");
                } else if (post_age < 3600000) {
                    if ((post_age / 60000) == 1) {
                        holder.time.setText("1 min ago");
                    } else {
                        holder.time.setText((post_age / 60000) + " mins ago");
                    }
                } else if (post_age < 86400000) {
                    if ((post_age / 3600000) == 1) {
                        holder.time.setText("1 hr ago");
                    } else {
                        holder.time.setText((post_age / 3600000) + " hrs ago");
                    }
                } else if (post_age < 2592000000L) {
                    if ((post_age / 86400000) == 1) {
                        holder.time.setText("Yesterday");
                    } else {
                        holder.time.setText((post_age / 86400000) + " days ago");
                    }
                } else if ((post_age / 2592000000L) == 1) {
                    holder.time.setText("1 month ago");
                } else {
                    holder.time.setText((post_age / 2592000000L) + " months ago");
                }

                // This runs on every bind but only sets fixed values, so repeating it has no
                // further effect. It shows the filter in the full list, or the personal-list title
                // when edit_mail is set.
                if (edit_mail == null) {
                    filter_layout.setVisibility(View.VISIBLE);
                }else {
                    page_title.setText("(الاعلانات الخاصة بي) مطلوب دواء");
                }

                // Switching from the spinner to the list happens on bind, so it happens only once
                // at least one row exists for the current query.
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                emptyMessege.setVisibility(View.GONE);
                fab_add.setVisibility(View.VISIBLE);

                // Opens the details screen with the row's key as "ReverseTime" and the poster's
                // mail, read through the current position when tapped.
                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {
                        Intent intent = new Intent(Request_medicine.this, Request_medicine_Details.class);
                        intent.putExtra("ReverseTime" , adapter.getRef(position).getKey());
                        intent.putExtra("mail" , adapter.getItem(position).getMail());
                        startActivity(intent);
                    }
                });
            }

            @NonNull
            @Override
            public Expired_Item_ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_item_expired, parent,false);
                return new Expired_Item_ViewHolder(itemView);
            }
        };

        // The adapter listens before it is attached, so rows stream in as Firebase delivers them.
        adapter.startListening();
        recyclerView.setAdapter(adapter);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity closed before any load built an adapter; stopping the
        // adapter removes its database listener along with the activity.
        if (adapter != null) adapter.stopListening();
    }
}
