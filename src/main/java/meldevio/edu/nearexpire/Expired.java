/*
 * Shows a live list of posts stored under the "Available" node of Firebase Realtime Database, each
 * with a medicine name, governorate, city, delivery flag and relative post time, and lets users
 * filter, search and add posts. onCreate wires the views and listeners and then calls
 * check_adapter, which probes the query and either shows the empty state or calls Load_Medicine to
 * build a FirebaseRecyclerAdapter. The filter fields filter_gove and filter_city, and edit_mail
 * from the launching intent, decide which query that adapter uses. Text search does not query
 * Firebase: loaded rows are first copied into Expired_Local_Database, and the search bar then
 * swaps in an Expired_Local_Adapter over that copy. Each reload stops the previous Firebase
 * adapter before starting a new one.
 */
package meldevio.edu.nearexpire;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import meldevio.edu.nearexpire.Common.Common;
import meldevio.edu.nearexpire.Databases.City_Database;
import meldevio.edu.nearexpire.Databases.Expired_Local_Database;
import meldevio.edu.nearexpire.Interface.ItemClickListener;
import meldevio.edu.nearexpire.Model.Expired_Model;
import meldevio.edu.nearexpire.ViewHolder.City_Adapter;
import meldevio.edu.nearexpire.ViewHolder.Expired_Item_ViewHolder;
import meldevio.edu.nearexpire.ViewHolder.Expired_Local_Adapter;

public class Expired extends AppCompatActivity {

    DatabaseReference databaseReference;
    ProgressBar progressBar;
    FloatingActionButton fab_add;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * The live Firebase list, replaced on every reload; create_local_database reads its rows, so
     * whatever it currently holds is what text search can find.
     */
    FirebaseRecyclerAdapter<Expired_Model , Expired_Item_ViewHolder> adapter;
    FirebaseRecyclerOptions<Expired_Model> options;
    /**
     * Direction flags for the add button animation: up is 1 after the hide animation has played
     * and down is 1 after the show animation, so each plays once per change of scroll direction.
     */
    int up = 0,down = 0;
    RelativeLayout root_layout;
    /**
     * Signed-in user's address from preferences; null means not signed in, which makes the add
     * button ask for sign in instead of checking the post count.
     */
    String email;
    EditText loading;
    Toolbar toolbar;
    LinearLayout search;
    EditText search_bar;
    Expired_Local_Adapter expired_local_adapter;
    Expired_Local_Database expired_local_database;
    TextView filter_txt;
    ImageView filter_image;
    //progressDialog
    ProgressDialog progressDialog;
    /**
     * Taken from the "Edit_Mail" extra; when non-null the list holds only posts whose mail equals
     * it, the filters are ignored and onResume does no reset.
     */
    String edit_mail;
    TextView page_title;
    LayoutInflater inflater;
    //filter
    TextView gov_filter,city_filter;
    TextView apply_filter;
    View filter_layout;
    TextView city_2;
    LinearLayout remove_filter;
    LinearLayout filter_layout_btn;
    City_Database city_database;
    City_Adapter city_adapter;
    LinearLayout emptyMessege;
    /**
     * Applied filter, null meaning none. filter_city is only ever set together with filter_gove,
     * and when set it alone decides the query.
     */
    String filter_gove,filter_city;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expired);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Blocking dialog shown while the post-count query runs or while the local search copy is
        // built, and dismissed when either finishes.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.setCancelable(false);
        // Every query, count and sync in this screen goes through this reference to the
        // "Available" child of the root.
        databaseReference = FirebaseDatabase.getInstance().getReference().child("Available");
        // Both the preference file and the key are named "mail"; a missing key yields null.
        SharedPreferences mail = getSharedPreferences("mail" , MODE_PRIVATE );
        email = mail.getString("mail",null);

        progressBar = findViewById(R.id.progress);
        filter_layout_btn = findViewById(R.id.filter_layout);
        filter_txt = findViewById(R.id.filter_txt);
        fab_add = findViewById(R.id.fab_add);
        loading = findViewById(R.id.loading);
        recyclerView = findViewById(R.id.recycler_food);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        root_layout = findViewById(R.id.root_layout);
        toolbar = findViewById(R.id.toolbar);
        emptyMessege = findViewById(R.id.emptyMessege);
        search = findViewById(R.id.search);
        filter_image = findViewById(R.id.filter_image);
        // Local store that text search reads from; it is filled only by create_local_database.
        expired_local_database = new Expired_Local_Database(this);
        search_bar = findViewById(R.id.search_bar);
        edit_mail = getIntent().getStringExtra("Edit_Mail");
        page_title = findViewById(R.id.page_title);
        // Supplies the governorate and city names for the two picker dialogs.
        city_database = new City_Database(this);



        // Show animation: scales the add button from 0 to full size on both axes with a slight
        // overshoot, and fill after keeps the final size once the 500 ms run ends.
        ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f);
        anim.setFillBefore(true);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setDuration(500);
        anim.setInterpolator(new OvershootInterpolator());
        // Hide animation: x scale stays at 0 while y goes from 1 to 0, and fill after keeps the
        // button collapsed after the run.
        ScaleAnimation anim_fade = new ScaleAnimation(0 , 0 ,1 , 0);
        anim_fade.setFillBefore(true);
        anim_fade.setFillAfter(true);
        anim_fade.setFillEnabled(true);
        anim_fade.setDuration(500);
        anim_fade.setInterpolator(new OvershootInterpolator());



        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy > 0 means scrolling toward later items. Example: three downward events in a
                // row play the hide animation only on the first, because up becomes 1; the next
                // upward event plays the show animation and sets up back to 0.
                if(dy>0 && up==0){
                    fab_add.startAnimation(anim_fade);
                    up=1;
                    down=0;
                }
                if(dy<0 && down==0){
                    fab_add.startAnimation(anim);
                    up=0;
                    down=1;
                }
            }
        });

        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-in users go through the 25-post check before the form opens.
                if(email!=null){
                    checkPosts_number();
                }
                else{
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Expired.this);
                    alertDialog.setMessage("Please Sign In First");

                    alertDialog.setPositiveButton("Sign In",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            Intent intent = new Intent(Expired.this , Sign_In_Google.class);
                            intent.putExtra("Edit" , false);
                            // finishAffinity finishes this activity and those below it in the
                            // task, so Back from the sign-in screen does not return to this list.
                            finishAffinity();
                            startActivity(intent);
                        }
                    });

                    alertDialog.setNegativeButton("Back",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        });




        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a filter applied, search drops it and reloads the full list through
                // Load_Medicine_forSearch, whose binds fill the local copy and close the dialog;
                // with no filter, the rows already loaded are copied at once.
                if(filter_gove != null || filter_city != null)
                {
                    // Clearing the text fires the search watcher, which attaches a local adapter;
                    // the reload below runs after it, so the Firebase adapter ends up on the list.
                    search_bar.setText(null);
                    filter_gove = null;
                    filter_city = null;
                    filter_txt.setText(null);
                    filter_txt.setVisibility(View.GONE);
                    filter_image.setVisibility(View.VISIBLE);
                    progressDialog.show();
                    Load_Medicine_forSearch();
                }
                else
                {
                    progressDialog.show();
                    create_local_database();
                }

            }
        });

        filter_layout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a text search the list shows the local adapter. The text is cleared first,
                // as its watcher swaps in the local adapter, and then the Firebase list is restored
                // before the filter dialog opens.
                if(!search_bar.getText().toString().trim().isEmpty())
                {
                    search_bar.setText(null);
                    Load_Medicine();
                }
                // The search bar stays hidden until the next search rebuilds the local copy.
                search_bar.setVisibility(View.GONE);
                filter_medicine();


            }
        });

        search_bar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Apostrophes, spaces and hyphens all become % before the local lookup. Example:
                // "pan adol-x" becomes "pan%adol%x". An emptied field gives an empty string, which
                // still builds and attaches a new local adapter.
                String newText = s.toString().replace("'","%").trim();
                newText =  newText.replace(" ","%").trim();
                newText =  newText.replace("-","%");
                expired_local_adapter = new Expired_Local_Adapter( Expired.this,expired_local_database.get_med_byName(newText.trim()));

                // This puts the local adapter on the list in place of the Firebase one, which is
                // kept in its field; the filter and reload paths attach a Firebase adapter again.
                recyclerView.setAdapter(expired_local_adapter);
            }
        });

        // Nothing is listed until this probe returns.
        check_adapter();
    }

    /**
     * Opens the filter dialog pre-filled from the applied filter. Picks made in it only change the
     * dialog's own fields until apply or remove writes filter_gove and filter_city and reloads the
     * list.
     */
    private void filter_medicine() {

        androidx.appcompat.app.AlertDialog.Builder city = new androidx.appcompat.app.AlertDialog.Builder( Expired.this);
        androidx.appcompat.app.AlertDialog alertDialog = city.create();

        // The dialog views are inflated anew on each opening and kept in fields so load_gov and
        // load_city can write into them.
        filter_layout = inflater.inflate(R.layout.layout_filter,null);
        gov_filter = filter_layout.findViewById(R.id.gov);
        city_filter = filter_layout.findViewById(R.id.city);
        apply_filter = filter_layout.findViewById(R.id.apply_filter);
        city_2 = filter_layout.findViewById(R.id.city_2);
        remove_filter = filter_layout.findViewById(R.id.remove_filter);

        // The governorate is written before the city because the governorate watcher clears the
        // city field; in the reverse order the city would end up blank.
        if(filter_gove!=null){
            gov_filter.setText(filter_gove);
            apply_filter.setVisibility(View.VISIBLE);
        }
        if(filter_city!=null){
            city_filter.setText(filter_city);
            apply_filter.setVisibility(View.VISIBLE);
        }
        // Remove shows whenever a governorate is set, which holds whenever any filter is applied,
        // since a city is never stored without one.
        if(filter_gove!=null){
            remove_filter.setVisibility(View.VISIBLE);
        }
        gov_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_gov();
            }
        });

        city_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cities are listed per governorate, so an empty governorate field only produces a
                // short toast.
                if(!gov_filter.getText().toString().isEmpty())
                load_city();
                else
                    Toast.makeText(Expired.this, "برجاء اختيار لمحافظة أولا", Toast.LENGTH_SHORT).show();
            }
        });

        remove_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the filter reloads the unfiltered list; the label text is emptied and
                // the filter icon shown again.
                filter_gove = null;
                filter_city = null;
                filter_image.setVisibility(View.VISIBLE);
                filter_txt.setText(null);
                Load_Medicine();
                alertDialog.dismiss();
            }
        });

        apply_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: with both fields empty the stored filter is left as it was and only
                // the label and icon reset; with only a governorate the list filters by gv; with a
                // city it filters by ct and the label shows the city. Example: governorate G with
                // city C gives filter_gove G, filter_city C and label C.
                if(gov_filter.getText().toString().isEmpty() && city_filter.getText().toString().isEmpty())
                {
                    filter_image.setVisibility(View.VISIBLE);
                    filter_txt.setText(null);
                }
                else if(city_filter.getText().toString().isEmpty())
                {
                    filter_gove = gov_filter.getText().toString().trim();
                    filter_city = null;
                    filter_image.setVisibility(View.GONE);
                    filter_txt.setVisibility(View.VISIBLE);
                    filter_txt.setText(gov_filter.getText().toString().trim());
                }
                else
                {
                    filter_gove = gov_filter.getText().toString().trim();
                    filter_city = city_filter.getText().toString().trim();
                    filter_image.setVisibility(View.GONE);
                    filter_txt.setVisibility(View.VISIBLE);
                    filter_txt.setText(city_filter.getText().toString().trim());
                }
                Load_Medicine();
                alertDialog.dismiss();
            }
        });

        gov_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Picking a new governorate invalidates any city chosen under the old one, so the
                // field is cleared; the filter itself changes only through apply or remove.
                city_filter.setText(null);
                 // Apply is hidden again when the governorate field is emptied.
                 if(!s.toString().isEmpty()){
                    apply_filter.setVisibility(View.VISIBLE);
                 }
                 else
                 {
                     apply_filter.setVisibility(View.INVISIBLE);
                 }

            }
        });

        alertDialog.setView(filter_layout);
        alertDialog.show();
    }

    /**
     * Lists the governorates from City_Database in a second dialog; a tap copies that row's
     * displayed name into the filter dialog's governorate field.
     */
    private void load_gov() {

        androidx.appcompat.app.AlertDialog.Builder city = new androidx.appcompat.app.AlertDialog.Builder( Expired.this);
        androidx.appcompat.app.AlertDialog alertDialog = city.create();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_city,null);
        TextView city_title = view.findViewById(R.id.city_title);
        RecyclerView recyclerView;
        RecyclerView.LayoutManager layoutManager;

        recyclerView = view.findViewById(R.id.recycler_city);
        city_title.setText("المحافظة");
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

         city_adapter = new City_Adapter(Expired.this,city_database.getGov());
        recyclerView.setAdapter(city_adapter);

        city_adapter.setOnItemClickListener(new City_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The name is read from the tapped row's own TextView rather than from the
                // adapter's data.
                gov_filter.setText(((TextView)recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.city_name))
                        .getText().toString());
                // For the two governorates named in this check the label above the city field gets
                // one caption, and every other governorate gets the other.
                if(((TextView)recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.city_name))
                .getText().toString().equals("القاهرة") || ((TextView)recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.city_name))
                        .getText().toString().equals("الإسكندرية"))
                {
                    city_2.setText("الحي");

                }
                else {
                    city_2.setText("المدينة");
                }
                // The city field is cleared here as well as in the watcher, so it is reset even
                // when the same governorate is picked again.
                city_filter.setText(null);
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(view);
        alertDialog.show();
    }

    /**
     * Lists the cities City_Database holds for the governorate now in the filter dialog, titled
     * with that governorate; a tap fills the city field and closes this picker.
     */
    private void load_city() {

        androidx.appcompat.app.AlertDialog.Builder city = new androidx.appcompat.app.AlertDialog.Builder( Expired.this);
        androidx.appcompat.app.AlertDialog alertDialog = city.create();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_city,null);
        TextView city_title = view.findViewById(R.id.city_title);
        RecyclerView recyclerView;
        RecyclerView.LayoutManager layoutManager;


        recyclerView = view.findViewById(R.id.recycler_city);
        city_title.setText(gov_filter.getText().toString());
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
         // The lookup uses the trimmed governorate text, while the title shows it untrimmed.
         city_adapter = new City_Adapter(Expired.this,city_database.getCity(gov_filter.getText().toString().trim()));
        recyclerView.setAdapter(city_adapter);
        city_adapter.setOnItemClickListener(new City_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                city_filter.setText(((TextView)recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.city_name))
                        .getText().toString());
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(view);
        alertDialog.show();
    }


    /**
     * Replaces the local table with one row per item the Firebase adapter currently holds, storing
     * key, medicine, mail, governorate, city and delivery value. adapter must be non-null here.
     * After the last row is written the dialog closes and the search bar appears; with no items
     * the dialog closes and an error toast shows.
     */
    private void create_local_database() {
        if(adapter.getItemCount()>0) {
            // Clearing first keeps rows from earlier lists out of the search results.
            expired_local_database.clean_Local_Expire();
            for(int index=0 ; index<adapter.getItemCount() ; index++) {
                String key=adapter.getRef(index).getKey();
                String med_name = adapter.getItem(index).getMed();
                String mail = adapter.getItem(index).getMail();
                String gov = adapter.getItem(index).getGv();
                String city = adapter.getItem(index).getCt();
                String Delivery = adapter.getItem(index).getDl();

                expired_local_database.insert_expired_row(key , med_name ,mail , gov , city,Delivery);
                // True only on the last index, e.g. index 4 when the adapter holds 5 items.
                if(index >= adapter.getItemCount()-1){
                    progressDialog.dismiss();
                    search_bar.setVisibility(View.VISIBLE);
                }
            }
        }

        else{
            progressDialog.dismiss();
            Toast.makeText(Expired.this, "Error in Search", Toast.LENGTH_SHORT).show();
        }

    }





    /**
     * Counts this user's posts with a one-time query for children whose mail equals the stored
     * email. No match, or fewer than 25, opens Expired_Form; 25 or more shows a dialog offering
     * Member_Card or cancel. Each outcome, including a failed query, closes the progress dialog.
     */
    private void checkPosts_number() {

        progressDialog.show();
        Query userQuery = databaseReference.orderByChild("mail").equalTo(email);
        userQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(!dataSnapshot.exists()) {
                    progressDialog.dismiss();
                    Intent intent = new Intent(Expired.this, Expired_Form.class);
                    startActivity(intent);
                }
                else {
                    // The limit is inclusive: a user with exactly 25 posts is already blocked.
                    if (dataSnapshot.getChildrenCount() >= 25) {
                    progressDialog.dismiss();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Expired.this);
                    alertDialog.setMessage("لقد تجاوزت عدد الاعلانات المسموح بها (25) ، برجاء مسح بعضها لتتمكن من إضافة إعلان جديد");

                    alertDialog.setPositiveButton("الملف الشخصي",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            Intent intent = new Intent(Expired.this, Member_Card.class);
                            startActivity(intent);
                            // finish closes this list, so Back from Member_Card does not return to
                            // it.
                            finish();
                        }
                    });

                    alertDialog.setNegativeButton("إلغاء",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.show();
                    }
                    else {
                        progressDialog.dismiss();
                        Intent intent = new Intent(Expired.this, Expired_Form.class);
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.dismiss();
                Toast.makeText(Expired.this, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void check_adapter() {
        // This probes for at least one child of the list's own query before building the adapter.
        // An empty result binds no rows, and only a bind hides the progress bar. The empty state
        // has to be set here instead.
        Query checkAdapterLoading = (edit_mail != null ? databaseReference.orderByChild("mail").equalTo(edit_mail) : databaseReference).limitToFirst(1);
        checkAdapterLoading.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The empty state also shows the add button so that a first post can still be
                // made.
                if (!snapshot.exists()) {
                        fab_add.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        emptyMessege.setVisibility(View.VISIBLE);
                }else
                Load_Medicine();
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On failure the progress bar goes away and the empty message is left unchanged.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(Expired.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds and attaches a new Firebase adapter for the current mode. Query precedence: edit_mail
     * first, then the city filter, then the governorate filter, else the whole node. Each bind
     * also reveals the list and its controls, so the first bound row ends the loading state.
     */
    private void Load_Medicine() {

        // Keeps the whole "Available" node synced in the local cache, not only the filtered part.
        databaseReference.keepSynced(true);
        if(edit_mail!=null){
            options = new FirebaseRecyclerOptions.Builder<Expired_Model>()
                    .setQuery(databaseReference.orderByChild("mail").equalTo(edit_mail), Expired_Model.class)
                    .build();
        }
        else {
            if(filter_gove==null){
                options = new FirebaseRecyclerOptions.Builder<Expired_Model>()
                        .setQuery(databaseReference, Expired_Model.class)
                        .build();
            }
            else{
                if(filter_city==null){
                    options = new FirebaseRecyclerOptions.Builder<Expired_Model>()
                            .setQuery(databaseReference.orderByChild("gv").equalTo(filter_gove), Expired_Model.class)
                            .build();
                }
                else{
                    // A city filter queries on ct alone, since a Realtime Database query orders by
                    // a single child; the governorate is not compared again.
                    options = new FirebaseRecyclerOptions.Builder<Expired_Model>()
                            .setQuery(databaseReference.orderByChild("ct").equalTo(filter_city), Expired_Model.class)
                            .build();
                }
            }

        }

        // The list being replaced stops listening.
        if (adapter != null) adapter.stopListening();
        adapter = new FirebaseRecyclerAdapter<Expired_Model, Expired_Item_ViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull Expired_Item_ViewHolder holder, int position, @NonNull Expired_Model model) {
                // Text comes from the bound model, while the delivery flag and the key are read
                // through adapter at the same position.
                holder.medicine_name.setText(model.getMed());
                holder.gov.setText(model.getGv());
                holder.city.setText(model.getCt());
                holder.dash.setVisibility(View.VISIBLE);
                // Only the exact value "Y" shows the delivery badge; any other string hides it.
                if(adapter.getItem(position).getDl().equals("Y")){
                    holder.delivery.setVisibility(View.VISIBLE);
                }
                else
                    holder.delivery.setVisibility(View.GONE);
                // keys hold 90000000000000 minus the post time in millis
                Long time_long = Long.parseLong(adapter.getRef(position).getKey().trim());
                // Example: key 88300000000000 gives a post time of 1700000000000; with the clock
                // at 1700000180000 the gap is 180000 ms, shown as "3 mins ago".
                Long expired_long = 90000000000000L-time_long;
                Long today_long = System.currentTimeMillis();
                Long Gap = today_long -  expired_long;
                // Buckets by gap: under 1 minute, under 1 hour, under 1 day, under 30 days, then
                // months of 30 days. Integer division truncates, so 119999 ms still reads "1 min
                // ago" and a gap of 47 hours reads "Yesterday".
                if (Gap < 60000l){
                    holder.time.setText("Just Now");
                } else if (Gap <  3600000l){
                    if(Gap/60000l==1)
                        holder.time.setText("1 min ago");
                    else
                        holder.time.setText(Gap/(60000l)+" mins ago");
                } else if (Gap < 86400000l){
                    if(Gap/3600000==1)
                        holder.time.setText("1 hr ago");
                    else
                        holder.time.setText(Gap/(3600000)+" hrs ago");
                } else if (Gap < 2592000000l){
                    if(Gap/86400000l==1)
                        holder.time.setText("Yesterday");
                    else
                        holder.time.setText(Gap/(86400000)+" days ago");
                } else {
                    // Example: 75 days is 6480000000 ms, which divides to 2 and shows "2 months
                    // ago".
                    if(Gap/2592000000l==1)
                        holder.time.setText("1 month ago");
                    else
                    holder.time.setText(Gap/(2592000000l)+" months ago");
                }
                fab_add.setVisibility(View.VISIBLE);
                // In own-posts mode the search and filter buttons are not revealed and the page
                // title changes instead.
                if(edit_mail==null) {
                    search.setVisibility(View.VISIBLE);
                    filter_layout_btn.setVisibility(View.VISIBLE);
                }
                else{

                    page_title.setText("(الاعلانات الخاصة بي) متاح دواء");

                }
                // These run on every bind; the first one ends the loading state and hides any
                // empty message left from before.
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                emptyMessege.setVisibility(View.GONE);
                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick)
                    {
                        Intent intent = new Intent(Expired.this , Expired_Details.class);
                        // The key goes to Expired_Details as "ReverseTime", together with the
                        // post's mail.
                        intent.putExtra("ReverseTime",adapter.getRef(position).getKey());
                        intent.putExtra("mail",adapter.getItem(position).getMail());
                        startActivity(intent);
                    }
                });


            }
            @NonNull
            @Override
            public Expired_Item_ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_expired, parent, false);
                return new Expired_Item_ViewHolder(view);
            }
        };
        // startListening starts loading; rows appear only through the binds above.
        adapter.startListening();
        recyclerView.setAdapter(adapter);
    }
    /**
     * Same list as Load_Medicine but never limited to edit_mail, and every bind rebuilds the local
     * search copy, which is how a search started with a filter applied finishes.
     */
    private void Load_Medicine_forSearch() {

        databaseReference.keepSynced(true);
        if(filter_gove==null){
            options = new FirebaseRecyclerOptions.Builder<Expired_Model>()
                    .setQuery(databaseReference, Expired_Model.class)
                    .build();
        }
        else{
            if(filter_city==null){
                options = new FirebaseRecyclerOptions.Builder<Expired_Model>()
                        .setQuery(databaseReference.orderByChild("gv").equalTo(filter_gove), Expired_Model.class)
                        .build();
            }
            else{
                options = new FirebaseRecyclerOptions.Builder<Expired_Model>()
                        .setQuery(databaseReference.orderByChild("ct").equalTo(filter_city), Expired_Model.class)
                        .build();
            }
        }
        // The list being replaced stops listening.
        if (adapter != null) adapter.stopListening();
        adapter = new FirebaseRecyclerAdapter<Expired_Model, Expired_Item_ViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull Expired_Item_ViewHolder holder, int position, @NonNull Expired_Model model) {
                holder.medicine_name.setText(model.getMed());
                holder.gov.setText(model.getGv());
                holder.city.setText(model.getCt());
                if(adapter.getItem(position).getDl().equals("Y")){
                    holder.delivery.setVisibility(View.VISIBLE);
                }
                else
                    holder.delivery.setVisibility(View.GONE);
                // keys hold 90000000000000 minus the post time in millis
                Long time_long = Long.parseLong(adapter.getRef(position).getKey().trim());
                Long expired_long = 90000000000000L-time_long;
                Long today_long = System.currentTimeMillis();
                Long Gap = today_long -  expired_long;
                if (Gap < 60000l){
                    holder.time.setText("Just Now");
                } else if (Gap <  3600000){
                    if(Gap/60000l==1)
                        holder.time.setText("1 min ago");
                    else
                        holder.time.setText(Gap/(60000l)+" mins ago");
                } else if (Gap < 86400000){
                    if(Gap/3600000==1)
                        holder.time.setText("1 hr ago");
                    else
                        holder.time.setText(Gap/(3600000)+" hrs ago");
                } else if (Gap < 2592000000l){
                    if(Gap/86400000l==1)
                        holder.time.setText("Yesterday");
                    else
                        holder.time.setText(Gap/(86400000)+" days ago");
                } else {
                    if(Gap/2592000000l==1)
                        holder.time.setText("1 month ago");
                    else
                        holder.time.setText(Gap/(2592000000l)+" months ago");
                }
                fab_add.setVisibility(View.VISIBLE);
                search.setVisibility(View.VISIBLE);
                filter_layout_btn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                emptyMessege.setVisibility(View.GONE);
                // Every bind clears and refills the local table from all loaded rows and, at its
                // last row, closes the progress dialog shown by the search click and reveals the
                // search bar.
                create_local_database();
                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick)
                    {
                        Intent intent = new Intent(Expired.this , Expired_Details.class);
                        intent.putExtra("ReverseTime",adapter.getRef(position).getKey());
                        intent.putExtra("mail",adapter.getItem(position).getMail());
                        startActivity(intent);
                    }
                });


            }
            @NonNull
            @Override
            public Expired_Item_ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_expired, parent, false);
                return new Expired_Item_ViewHolder(view);
            }
        };
        adapter.startListening();
        recyclerView.setAdapter(adapter);
    }




        /**
         * Runs on every return to this screen. On the shared list, a non-null
         * Common.after_new_post resets search and filter and reloads the full list, and the flag
         * is then cleared so the reset happens once.
         */
        @Override
    protected void onResume() {
        super.onResume();

            if(edit_mail==null) {
                if(Common.after_new_post!=null)
                {
                    search_bar.setText(null);
                    search_bar.setVisibility(View.GONE);
                    filter_gove = null;
                    filter_city = null;
                    filter_txt.setText(null);
                    filter_txt.setVisibility(View.GONE);
                    filter_image.setVisibility(View.VISIBLE);
                    Load_Medicine();
                    Common.after_new_post = null;
                }
                // Cleared even when it was already null, so a later resume does not react to it.
                Common.after_new_post = null;
            }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter still listening as the screen closes; adapters replaced earlier were
        // stopped at reload.
        if (adapter != null) adapter.stopListening();
    }
}
