/*
 * Collects a medicine request, checks it, and saves it in two steps: first a Firestore document in
 * the Request collection, then an Expired_Model under the same key in the Realtime Database
 * Request node. onCreate fills the phone and user fields from the phone and Dr preferences. When
 * the Edit extra is "True", it switches to edit mode and loads the values and the document key
 * from the intent. A new post keys both writes by reverse_time and opens Request_medicine_Details
 * on success. An edit reuses key and raises Edit_Times. A failure at either step hides the
 * progress dialog and turns the starting button back on.
 */
package meldevio.edu.nearexpire;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

import meldevio.edu.nearexpire.Common.Common;
import meldevio.edu.nearexpire.Databases.City_Database;
import meldevio.edu.nearexpire.Databases.Local_Medicine_Database;
import meldevio.edu.nearexpire.Model.Expired_Model;
import meldevio.edu.nearexpire.ViewHolder.City_Adapter;
import meldevio.edu.nearexpire.ViewHolder.Local_Medicine_Adapter;

public class Request_medicine_Form extends AppCompatActivity {
    TextView drug_list;
    EditText medicine,comment,user;
    TextView gov;
    TextView telephone;
    ImageView img_done;
    Button postbtn,editbtn;
    FirebaseFirestore db;
    Expired_Model expired_model;
    /**
     * Key for a new post. It is set on each accepted post tap and read by both fireStore_post and
     * realtime_post, so the two stores share one id.
     */
    String reverse_time;
    Local_Medicine_Adapter localMedicine_adapter;
    Local_Medicine_Database database;
    City_Adapter city_adapter;
    City_Database city_database;
    CheckBox call,sms,whatsApp;
    /**
     * Alert tone played after a successful write; onDestroy releases it.
     */
    MediaPlayer mp;
    /**
     * Cannot be cancelled by the user, so only the write callbacks close it, and each of them
     * does.
     */
    ProgressDialog mDialog;
    /**
     * Each preference file holds one string under a key with the same name as the file.
     */
    SharedPreferences sharedPreferences_mail,sharedPreferences_phone,sharedPreferences_name;
    /**
     * key is only set in edit mode, and both update writes use it as the document and node id.
     */
    String email,key;
    /**
     * Stays 0 when the Edit_Times extra is absent, so the first update writes "1".
     */
    int edit_times;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_medicine__form);


        drug_list = findViewById(R.id.drug_list);
        // OR-ing keeps the flags already set and adds the underline.
        drug_list.setPaintFlags(drug_list.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        medicine = findViewById(R.id.medicine);
        gov = findViewById(R.id.gov);
        telephone = findViewById(R.id.telephone);
        comment = findViewById(R.id.comment);
        user = findViewById(R.id.user);
        postbtn = findViewById(R.id.postbtn);
        editbtn = findViewById(R.id.edit_btn);
        img_done = findViewById(R.id.img_done);
        call = findViewById(R.id.call);
        sms = findViewById(R.id.sms);
        whatsApp = findViewById(R.id.whatsApp);
        city_database = new City_Database(this);
        database = new Local_Medicine_Database(this);
        db = FirebaseFirestore.getInstance();
        mp = MediaPlayer.create(this,R.raw.alert_sound2);
        mDialog = new ProgressDialog(this);
        mDialog.setCancelable(false);
        mDialog.setMessage("Please wait....");
        sharedPreferences_phone = getSharedPreferences("phone", Context.MODE_PRIVATE);
        sharedPreferences_mail = getSharedPreferences("mail", Context.MODE_PRIVATE);
        sharedPreferences_name = getSharedPreferences("Dr", Context.MODE_PRIVATE);
        // Either value may be null when the preferences are empty; the field then shows no text,
        // and the checks on the buttons reject a blank phone or user.
        telephone.setText(sharedPreferences_phone.getString("phone",null));
        user.setText(sharedPreferences_name.getString("Dr",null));
        email = sharedPreferences_mail.getString("mail",null);


        // Without an Edit extra neither branch runs, so both buttons keep the visibility set in
        // the layout.
        if(getIntent().getStringExtra("Edit")!= null){
            if(getIntent().getStringExtra("Edit").equals("True")){
                postbtn.setVisibility(View.GONE);
                editbtn.setVisibility(View.VISIBLE);
                medicine.setText(getIntent().getStringExtra("Requested_Drug"));
                gov.setText(getIntent().getStringExtra("Gov"));
                // In edit mode the phone still comes from preferences, while the user name comes
                // from the intent.
                telephone.setText(sharedPreferences_phone.getString("phone",null));
                user.setText(getIntent().getStringExtra("User"));
                comment.setText(getIntent().getStringExtra("Comment"));
                key = getIntent().getStringExtra("Key");
                if(getIntent().getStringExtra("Edit_Times")!=null){
                    // For example, "2" gives 2 and the next update writes "3". A non-numeric extra
                    // makes parseInt throw.
                    edit_times = Integer.parseInt(getIntent().getStringExtra("Edit_Times"));
                }
                // Each checkbox is only touched when its extra exists, and any value other than
                // exactly "True" unchecks it.
                if(getIntent().getStringExtra("Call") != null){
                    if(getIntent().getStringExtra("Call").equals("True")){
                        call.setChecked(true);
                    }else {
                        call.setChecked(false);
                    }
                }
                if(getIntent().getStringExtra("SMS") != null){
                    if(getIntent().getStringExtra("SMS").equals("True")){
                        sms.setChecked(true);
                    }else {
                        sms.setChecked(false);
                    }
                }

                if(getIntent().getStringExtra("Whats") != null){
                    if(getIntent().getStringExtra("Whats").equals("True")){
                        whatsApp.setChecked(true);
                    }else {
                        whatsApp.setChecked(false);
                    }
                }
            }else{
                postbtn.setVisibility(View.VISIBLE);
                editbtn.setVisibility(View.GONE);
            }
        }

        drug_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_drug_list();
            }
        });

        gov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               load_gov();
            }
        });
        editbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comment is the only field that may be blank. The other four need non-whitespace
                // text, and at least one contact method must be checked before any write starts.
                if(!medicine.getText().toString().trim().isEmpty() && !telephone.getText().toString().trim().isEmpty() && !user.getText().toString().trim().isEmpty() && !gov.getText().toString().trim().isEmpty()){
                    if(!call.isChecked() && !sms.isChecked() && !whatsApp.isChecked()){
                        Toast.makeText(Request_medicine_Form.this, "\u0628\u0631\u062c\u0627\u0621 \u0627\u062e\u062a\u064a\u0627\u0631 \u0648\u0633\u064a\u0644\u0629 \u0627\u0644\u062a\u0648\u0627\u0635\u0644", Toast.LENGTH_SHORT).show();
                    }else{
                        mDialog.show();
                        // The button is disabled before the asynchronous writes start, so repeated
                        // taps cannot submit twice. Only a write's error path turns it back on.
                        editbtn.setEnabled(false);
                        fireStore_update();
                    }
                }else{
                    Toast.makeText(Request_medicine_Form.this, "\u0628\u0631\u062c\u0627\u0621 \u0625\u0643\u0645\u0627\u0644 \u0643\u0627\u0645\u0644 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a", Toast.LENGTH_SHORT).show();
                }
            }
        });

        postbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!medicine.getText().toString().trim().isEmpty() && !telephone.getText().toString().trim().isEmpty() && !user.getText().toString().trim().isEmpty() && !gov.getText().toString().trim().isEmpty()){
                    if(!call.isChecked() && !sms.isChecked() && !whatsApp.isChecked()){
                        Toast.makeText(Request_medicine_Form.this, "\u0628\u0631\u062c\u0627\u0621 \u0627\u062e\u062a\u064a\u0627\u0631 \u0648\u0633\u064a\u0644\u0629 \u0627\u0644\u062a\u0648\u0627\u0635\u0644", Toast.LENGTH_SHORT).show();
                    }else{
                        mDialog.show();
                        // As on the edit button, disabling here stops a second tap from starting
                        // another post while the first is in flight.
                        postbtn.setEnabled(false);

                        // Later posts get smaller keys: a clock of 1,000 ms gives 89999999999000.
                        // While the clock stays below 8e13 ms, every key has 14 digits, so string
                        // order matches numeric order. A retry after a failure recomputes this, so
                        // it writes under a new key.
                        reverse_time = String.valueOf(90000000000000L - System.currentTimeMillis());
                        fireStore_post();
                    }
                }else{
                    Toast.makeText(Request_medicine_Form.this, "\u0628\u0631\u062c\u0627\u0621 \u0625\u0643\u0645\u0627\u0644 \u0643\u0627\u0645\u0644 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens a dialog listing the rows from City_Database.getGov(). Tapping a row copies its text
     * into gov and closes the dialog.
     */
    private void load_gov() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.layout_city,null);
        TextView city_title = view.findViewById(R.id.city_title);
        final RecyclerView recycler_city = view.findViewById(R.id.recycler_city);
        city_title.setText("\u0627\u0644\u0645\u062d\u0627\u0641\u0638\u0629");
        recycler_city.setLayoutManager(new LinearLayoutManager(this));
        recycler_city.setHasFixedSize(true);
        // A new adapter is built each time the dialog opens, so the list is queried again every
        // time.
        city_adapter = new City_Adapter(this, city_database.getGov());
        recycler_city.setAdapter(city_adapter);
        city_adapter.setOnItemClickListener(new City_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped row's text is read back from its view holder, so gov receives exactly
                // the text the row shows.
                TextView name = recycler_city.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.city_name);
                gov.setText(name.getText().toString());
                    dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Opens a searchable drug picker. The list stays hidden until the search text is at least two
     * characters long. Tapping a result copies its name into medicine and closes the dialog.
     */
    private void load_drug_list() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.layout_drug_list,null);
        final EditText searchdrug = view.findViewById(R.id.search_drug);
        final RecyclerView recycler_drug = view.findViewById(R.id.recycler_drug);
        recycler_drug.setLayoutManager(new LinearLayoutManager(this));
        recycler_drug.setHasFixedSize(true);
        // Hidden at first, so the full list set below is never shown before a search.
        recycler_drug.setVisibility(View.INVISIBLE);
        // This first adapter holds the whole get_drug() result and has no click listener; only
        // adapters built while typing react to taps.
        localMedicine_adapter = new Local_Medicine_Adapter(this,database.get_drug());
        searchdrug.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }
            @Override
            public void afterTextChanged(Editable s) {
                // Quotes, spaces and dashes become wildcards for the search
                String without_quotes= s.toString().replace("'","%").trim();
                // For example, "it's para-cet" becomes "it%s%para%cet".
                String without_spaces = without_quotes.replace(" ","%").trim();
                String pattern = without_spaces.replace("-","%");

                // The length test uses the raw text, so "a " passes even though the pattern is
                // just "a".
                if (s.toString().length() > 1 ) {
                    // Every change that passes the length test builds a fresh adapter and listener
                    // from a new get_drug_byName query.
                    localMedicine_adapter = new Local_Medicine_Adapter(Request_medicine_Form.this,database.get_drug_byName(pattern.trim()));
                    recycler_drug.setAdapter(localMedicine_adapter);
                    recycler_drug.setVisibility(View.VISIBLE);
                    localMedicine_adapter.setOnItemClickListener(new Local_Medicine_Adapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            TextView name = recycler_drug.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.medicine_name);
                            medicine.setText(name.getText().toString());
                            dialog.dismiss();
                        }
                    });
                }else{
                    recycler_drug.setVisibility(View.INVISIBLE);
                }
            }
        });
        recycler_drug.setAdapter(localMedicine_adapter);
        dialog.setView(view);
        dialog.show();
    }

    /**
     * First stage of a post: writes the form to Firestore under reverse_time and, on success,
     * hands off to realtime_post.
     */
    private void fireStore_post() {
        CollectionReference reference = db.collection("Request");
        Map<String, Object> data = new HashMap<>();
        data.put("Requested_Drug", medicine.getText().toString().trim());
        data.put("Gov", gov.getText().toString().trim());
        data.put("Telephone", telephone.getText().toString().trim());
        data.put("User", user.getText().toString().trim());
        data.put("Email", email);
        data.put("Comment", comment.getText().toString().trim());
        // New requests start with an edit count of "0", which the edit path later reads back as a
        // string.
        data.put("Edit_Times", "0");
        // Flags are stored as the strings "True" and "False", the same values onCreate compares
        // against when editing.
        if(call.isChecked()){
            data.put("Call", "True");
        }else {
            data.put("Call", "False");
        }
        if(sms.isChecked()){
            data.put("SMS", "True");
        }else {
            data.put("SMS", "False");
        }
        if(whatsApp.isChecked()){
            data.put("WhatsApp", "True");
        }else {
            data.put("WhatsApp", "False");
        }

        // With merge, fields already in the document that are missing from the map are kept; for a
        // fresh key the document is simply created.
        reference.document(reverse_time)
                .set(data, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The Realtime write only starts after Firestore has accepted the
                        // document.
                        realtime_post();
                        }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mDialog.dismiss();
                        postbtn.setEnabled(true);
                        // The "" + concatenation makes a null message show as "null" instead of
                        // passing null to the toast.
                        Toast.makeText(Request_medicine_Form.this, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Second stage of a post: stores a short Expired_Model under the same reverse_time key, then
     * announces success and moves to the details screen.
     */
    private void realtime_post() {
        DatabaseReference realtime = FirebaseDatabase.getInstance().getReference("Request");
        // The Realtime copy carries only the drug, the email and the Gov value.
        expired_model = new Expired_Model(medicine.getText().toString().trim(),email,gov.getText().toString().trim());
        realtime.child(reverse_time).setValue(expired_model, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                if (error != null) {
                    mDialog.dismiss();
                    postbtn.setEnabled(true);
                    Toast.makeText(Request_medicine_Form.this, ""+error.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // Sets a static flag in Common that other screens can read after a post or
                    // edit.
                    Common.after_new_post = "True";
                    mDialog.dismiss();
                    mp.start();
                    Toast.makeText(Request_medicine_Form.this, "Your  Item Request Posted Successfully", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Request_medicine_Form.this, Request_medicine_Details.class);
                    // The details screen receives the shared key so it can find the request just
                    // written.
                    intent.putExtra("ReverseTime",reverse_time);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * First stage of an edit: merges the form into the existing Firestore document named by key,
     * then calls realtime_update.
     */
    private void fireStore_update() {
        // The count comes from the intent, not from the stored document. For example, edit_times 0
        // writes "1".
        String edit_time = String.valueOf(edit_times + 1);
        CollectionReference reference = db.collection("Request");
        Map<String, Object> data = new HashMap<>();
        data.put("Requested_Drug", medicine.getText().toString().trim());
        data.put("Gov", gov.getText().toString().trim());
        data.put("Telephone", telephone.getText().toString().trim());
        data.put("User", user.getText().toString().trim());
        data.put("Email", email);
        data.put("Comment", comment.getText().toString().trim());
        data.put("Edit_Times",edit_time);
        if(call.isChecked()){
            data.put("Call", "True");
        }else {
            data.put("Call", "False");
        }
        if(sms.isChecked()){
            data.put("SMS", "True");
        }else {
            data.put("SMS", "False");
        }
        if(whatsApp.isChecked()){
            data.put("WhatsApp", "True");
        }else {
            data.put("WhatsApp", "False");
        }

        reference.document(key)
                .set(data, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        realtime_update();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mDialog.dismiss();
                        editbtn.setEnabled(true);
                        Toast.makeText(Request_medicine_Form.this, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Second stage of an edit: replaces the Realtime node under key with a new Expired_Model, then
     * closes this screen.
     */
    private void realtime_update() {
        DatabaseReference realtime = FirebaseDatabase.getInstance().getReference("Request");
        expired_model = new Expired_Model(medicine.getText().toString().trim(),email,gov.getText().toString().trim());
        realtime.child(key).setValue(expired_model, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                if (error != null) {
                    mDialog.dismiss();
                    editbtn.setEnabled(true);
                    Toast.makeText(Request_medicine_Form.this, ""+error.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Common.after_new_post = "True";
                    mDialog.dismiss();
                    mp.start();
                    Toast.makeText(Request_medicine_Form.this, "Your Requested Item  Updated Successfully", Toast.LENGTH_LONG).show();
                    // Unlike a new post, a successful edit simply returns to the previous screen.
                    finish();
                }
            }
        });
    }

    /**
     * Releases the alert player: immediately if it is silent, otherwise through the completion
     * listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A tone still playing lets its player go when it ends.
        if (mp.isPlaying()) {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
        } else {
            mp.release();
        }
    }
}
