/*
 * Collects the details of one medicine offer and saves it, either as a new listing or as an edit
 * of an existing one. Picker dialogs fill the medicine, governorate and city fields from local
 * databases, and a date dialog fills the expiry field. Quantity, price and discount keep a total
 * shown up to date. On submit the form is validated. The data is then written to the Firestore
 * "Available" collection, and only on success to the Realtime Database "Available" node, under the
 * same id. That id is `reverse_time` for a new post and `key` for an edit.
 */
package meldevio.edu.nearexpire;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import meldevio.edu.nearexpire.Common.Common;
import meldevio.edu.nearexpire.Databases.City_Database;
import meldevio.edu.nearexpire.Databases.Local_Medicine_Database;
import meldevio.edu.nearexpire.Model.Expired_Model;
import meldevio.edu.nearexpire.ViewHolder.City_Adapter;
import meldevio.edu.nearexpire.ViewHolder.Local_Medicine_Adapter;

public class Expired_Form extends AppCompatActivity {
    TextView drug_list,exp_date,gov,city,total_price,telephone,city_2;
    EditText medicine,qnt,price,comment,discount,user;
    CheckBox call,sms,whatsApp;
    RadioButton able_deliver,no_deliver;
    Button postbtn,editbtn;
    ImageView img_done;
    ProgressDialog mDialog;
    /**
     * Source of governorate and city rows for the two location pickers. Its `getCity` is queried
     * by the governorate name as shown in the `gov` field.
     */
    City_Database city_database;
    City_Adapter city_adapter;
    Local_Medicine_Adapter localMedicine_adapter;
    /**
     * Local drug catalogue behind the medicine picker: `get_drug` for the initial list and
     * `get_drug_byName` for searches.
     */
    Local_Medicine_Database database;
    Expired_Model expired_model;
    FirebaseFirestore db;
    MediaPlayer mp;
    /**
     * `reverse_time` is the document id for a new post, set when the post button is clicked. `key`
     * is the id of the item being edited, taken from the intent. Each is shared by the Firestore
     * write and the Realtime Database write that follows it, so both stores use the same id.
     * `email` comes from preferences and is written to both stores.
     */
    String reverse_time,key,gov_code,city_code,email;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    /**
     * Edit count read from the intent in edit mode. It stays 0 when the extra is absent, so the
     * first update writes "1".
     */
    int edit_times;
    SharedPreferences sharedPreferences_name,sharedPreferences_phone,sharedPreferences_mail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expired__form);

        drug_list = findViewById(R.id.drug_list);
        // ORs the underline flag into the existing paint flags, so any flags already set on the
        // view are kept.
        drug_list.setPaintFlags(drug_list.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        medicine = findViewById(R.id.medicine);
        qnt = findViewById(R.id.qnt);
        discount = findViewById(R.id.discount);
        user = findViewById(R.id.user);
        exp_date = findViewById(R.id.exp_date);
        gov = findViewById(R.id.gov);
        city = findViewById(R.id.city);
        telephone = findViewById(R.id.telephone);
        comment = findViewById(R.id.comment);

        able_deliver = findViewById(R.id.able);
        no_deliver = findViewById(R.id.not_able);

        price = findViewById(R.id.price);
        total_price = findViewById(R.id.total_price);
        city_2 = findViewById(R.id.city_2);

        // The total follows qnt, price and discount as they change.
        TextWatcher totalWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calculate_total_price();
            }
        };
        qnt.addTextChangedListener(totalWatcher);
        price.addTextChangedListener(totalWatcher);
        discount.addTextChangedListener(totalWatcher);

        // Each delivery button checks itself and clears the other in code. After any click exactly
        // one of the two is checked.
        View.OnClickListener ableListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                able_deliver.setChecked(true);
                no_deliver.setChecked(false);
            }
        };

        View.OnClickListener notAbleListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                able_deliver.setChecked(false);
                no_deliver.setChecked(true);
            }
        };

        no_deliver.setOnClickListener(notAbleListener);
        able_deliver.setOnClickListener(ableListener);

        postbtn = findViewById(R.id.postbtn);
        editbtn = findViewById(R.id.edit_btn);
        img_done = findViewById(R.id.img_done);


        call = findViewById(R.id.call);
        sms = findViewById(R.id.sms);
        whatsApp = findViewById(R.id.whatsApp);


        city_database = new City_Database(this);
        database = new Local_Medicine_Database(this);



        db = FirebaseFirestore.getInstance();

        // Tone played after a successful post or update. It is released in `onDestroy`.
        mp = MediaPlayer.create(this,R.raw.alert_sound2);


        // Not cancelable, so the user cannot dismiss it while the chained writes run. Each success
        // or failure path dismisses it.
        mDialog = new ProgressDialog(this);
        mDialog.setCancelable(false);
        mDialog.setMessage("Please wait....");

        // Three separate preference files, each read with a key equal to its file name.
        sharedPreferences_phone = getSharedPreferences("phone", Context.MODE_PRIVATE);
        sharedPreferences_mail = getSharedPreferences("mail", Context.MODE_PRIVATE);
        sharedPreferences_name = getSharedPreferences("Dr", Context.MODE_PRIVATE);


        // With nothing saved, the null default leaves the field empty, and the required-field
        // check on submit then blocks the form.
        user.setText(sharedPreferences_name.getString("Dr", null));

        telephone.setText(sharedPreferences_phone.getString("phone", null));

        email = sharedPreferences_mail.getString("mail", null);


        // Edit mode is entered only when the "Edit" extra is exactly "True". Any other value, or
        // no extra, leaves the form as a blank new post prefilled only with the saved name and
        // phone.
        if (getIntent().getStringExtra("Edit") != null) {
            if (getIntent().getStringExtra("Edit").equals("True")) {
                postbtn.setVisibility(View.GONE);
                editbtn.setVisibility(View.VISIBLE);


                medicine.setText(getIntent().getStringExtra("Medicine"));
                qnt.setText(getIntent().getStringExtra("Qnt"));
                price.setText(getIntent().getStringExtra("Price"));
                discount.setText(getIntent().getStringExtra("Discount"));
                exp_date.setText(getIntent().getStringExtra("Exp"));
                gov.setText(getIntent().getStringExtra("Gov"));
                city.setText(getIntent().getStringExtra("City"));
                // In edit mode the phone still comes from preferences, not from the intent. The
                // name, by contrast, is replaced by the intent's "User" value.
                telephone.setText(sharedPreferences_phone.getString("phone", null));
                user.setText(getIntent().getStringExtra("User"));
                comment.setText(getIntent().getStringExtra("Comment"));
                key = getIntent().getStringExtra("Key");

                // parseInt expects a plain integer string, as the update path writes it. For
                // example "2" gives 2, and the next update stores "3".
                if (getIntent().getStringExtra("Edit_Times")!=null){
                    edit_times = Integer.parseInt(getIntent().getStringExtra("Edit_Times"));
                }


                // The delivery choice and the three contact checkboxes are restored only when a
                // "Delivery" extra is present. Any "Delivery" value other than "Y" selects not
                // able to deliver.
                if (getIntent().getStringExtra("Delivery") != null) {

                    if (getIntent().getStringExtra("Delivery").equals("Y")) {
                        able_deliver.setChecked(true);
                        no_deliver.setChecked(false);
                    } else {
                        able_deliver.setChecked(false);
                        no_deliver.setChecked(true);
                    }

                    if (getIntent().getStringExtra("Call") != null) {
                        if (getIntent().getStringExtra("Call").equals("True")) {
                            call.setChecked(true);
                        } else {
                            call.setChecked(false);
                        }
                    }

                    if (getIntent().getStringExtra("SMS") != null) {
                        if (getIntent().getStringExtra("SMS").equals("True")) {
                            sms.setChecked(true);
                        } else {
                            sms.setChecked(false);
                        }
                    }

                    if (getIntent().getStringExtra("Whats") != null) {
                        if (getIntent().getStringExtra("Whats").equals("True")) {
                            whatsApp.setChecked(true);
                        } else {
                            whatsApp.setChecked(false);
                        }
                    }


                } else {
                    // With "Edit" set but no "Delivery" extra, the post button comes back and the
                    // edit button hides. The fields stay prefilled, so a submit creates a new
                    // listing rather than updating `key`.
                    postbtn.setVisibility(View.VISIBLE);
                    editbtn.setVisibility(View.GONE);

                }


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

        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                load_city();

            }
        });

        exp_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                                // The picker opens on today's date. The dialog reads
                                // `mDateSetListener` when clicked, and that field is assigned
                                // later in `onCreate`, before any click can occur.
                                Calendar cal = Calendar.getInstance();
                                int year = cal.get(Calendar.YEAR);
                                int month = cal.get(Calendar.MONTH);
                                int day = cal.get(Calendar.DAY_OF_MONTH);

                                DatePickerDialog dialog = new DatePickerDialog(
                                        Expired_Form.this,
                                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                                        mDateSetListener,
                                        year,month,day
                                );

                                // Clears the window background so that only the picker's own
                                // themed content is drawn.
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();


            }
        });
        mDateSetListener = new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are 0-based, so index 2 becomes 3. The text is then "3 - "
                // followed by the year. The day is dropped.
                month = month +1;
                String date = month + " - " + year;
                exp_date.setText(date);
            }
        };

        editbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Required fields are medicine, quantity, expiry, price, telephone, user,
                // governorate and city. Discount and comment may be blank. Each is trimmed, so
                // spaces alone count as empty.
                if (!medicine.getText().toString().trim().isEmpty() && !qnt.getText().toString().trim().isEmpty() && !exp_date.getText().toString().trim().isEmpty() && !price.getText().toString().trim().isEmpty() && !telephone.getText().toString().trim().isEmpty() && !user.getText().toString().trim().isEmpty() && !gov.getText().toString().trim().isEmpty() && !city.getText().toString().trim().isEmpty()) {

                    // At least one contact method must be ticked. A toast is shown otherwise.
                    if (call.isChecked() || sms.isChecked() || whatsApp.isChecked() ){

                        // Checks that one delivery option is chosen. The form can open with
                        // neither checked, and the listeners at the top only ever leave exactly
                        // one checked after a click.
                        if (able_deliver.isChecked() || no_deliver.isChecked()){
                            mDialog.show();
                            // Disabled to block a second submit while the writes run. It is
                            // re-enabled only when a write reports an error.
                            editbtn.setEnabled(false);
                            fireStore_update();
                        }
                        else {
                            Toast.makeText(Expired_Form.this, "برجاء تحديد إمكانية التوصيل", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(Expired_Form.this, "برجاء اختيار وسيلة التواصل", Toast.LENGTH_SHORT).show();
                    }



                } else {
                    Toast.makeText(Expired_Form.this, "برجاء إكمال كامل البيانات", Toast.LENGTH_SHORT).show();
                }
            }
        });

        postbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same three checks, in the same order and with the same messages, as the edit
                // button.
                if (!medicine.getText().toString().trim().isEmpty() && !qnt.getText().toString().trim().isEmpty() && !exp_date.getText().toString().trim().isEmpty() && !price.getText().toString().trim().isEmpty() && !telephone.getText().toString().trim().isEmpty() && !user.getText().toString().trim().isEmpty() && !gov.getText().toString().trim().isEmpty() && !city.getText().toString().trim().isEmpty()) {

                    if (call.isChecked() || sms.isChecked() || whatsApp.isChecked() ){

                        if (able_deliver.isChecked() || no_deliver.isChecked()){
                            mDialog.show();
                            // Disabled to block a second submit. It is re-enabled only when a
                            // write reports an error.
                            postbtn.setEnabled(false);

                            // Later posts get smaller ids. For a post made 1000 ms after another,
                            // the id is 1000 lower. The ids stay the same length, so sorting them
                            // as strings matches sorting them as numbers, and the newest post
                            // comes first.
                            reverse_time = String.valueOf(90000000000000L - System.currentTimeMillis());

                            // `reverse_time` must be set before this call, because both the
                            // Firestore and the Realtime Database writes use it as their id.
                            fireStore_post();
                        }
                        else {
                            Toast.makeText(Expired_Form.this, "برجاء تحديد إمكانية التوصيل", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(Expired_Form.this, "برجاء اختيار وسيلة التواصل", Toast.LENGTH_SHORT).show();
                    }



                } else {
                    Toast.makeText(Expired_Form.this, "برجاء إكمال كامل البيانات", Toast.LENGTH_SHORT).show();
                }



            }
        });

    }

    private void load_gov() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is created before its view is set. The item listener below closes over this
        // instance to dismiss it.
        AlertDialog dialog = builder.create();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.layout_city,null);
        final TextView title = view.findViewById(R.id.city_title);
        final RecyclerView recyclerCity = view.findViewById(R.id.recycler_city);
        title.setText("المحافظة");
        recyclerCity.setLayoutManager(new LinearLayoutManager(this));
        recyclerCity.setHasFixedSize(true);
        // A fresh adapter is built on every open and replaces the `city_adapter` field, which the
        // city picker also overwrites.
        city_adapter = new City_Adapter(this,city_database.getGov());
        recyclerCity.setAdapter(city_adapter);

        city_adapter.setOnItemClickListener(new City_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // Name and code are read back from the clicked row's own text views, not from the
                // adapter's data. `gov_code` keeps the code of the last selection.
                gov.setText(((TextView)(recyclerCity.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.city_name))).getText().toString().trim());
                gov_code = ((TextView)(recyclerCity.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.city_code))).getText().toString().trim();

                 // The two governorates named here switch the city label to one wording. All
                 // others use the other wording.
                 if (((TextView)(recyclerCity.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.city_name))).getText().toString().trim().equals("القاهرة") || ((TextView)(recyclerCity.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.city_name))).getText().toString().trim().equals("الإسكندرية"))
                 {
                     city_2.setText("الحي");
                 }
                 else {
                     city_2.setText("المدينة");
                 }

                // A city belongs to the previous governorate, so it is cleared. The user must pick
                // a city again before the required-field check passes.
                city.setText(null);
                dialog.dismiss();

            }
        });

        dialog.setView(view);
        dialog.show();

    }

    private void load_city() {

        // Cities are listed per governorate, so the picker refuses to open until one is chosen and
        // shows a toast instead.
        if (!gov.getText().toString().trim().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog dialog = builder.create();

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.layout_city, null);
            final TextView title = view.findViewById(R.id.city_title);
            final RecyclerView recyclerCity = view.findViewById(R.id.recycler_city);
            title.setText(gov.getText().toString());
            recyclerCity.setLayoutManager(new LinearLayoutManager(this));
            recyclerCity.setHasFixedSize(true);
            // The lookup uses the trimmed governorate name shown in the field, as set by
            // `load_gov`.
            city_adapter = new City_Adapter(this, city_database.getCity(gov.getText().toString().trim()));
            recyclerCity.setAdapter(city_adapter);

            city_adapter.setOnItemClickListener(new City_Adapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    // As in the governorate picker, the values come from the clicked row's text
                    // views.
                    city.setText(((TextView) (recyclerCity.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.city_name))).getText().toString().trim());
                    city_code = ((TextView) (recyclerCity.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.city_code))).getText().toString().trim();

                    dialog.dismiss();

                }
            });

            dialog.setView(view);
            dialog.show();
        }
        else {
            Toast.makeText(this, "برجاء اختيار المحافظة أولا", Toast.LENGTH_SHORT).show();
        }

    }

    private void load_drug_list() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.layout_drug_list,null);
        final EditText searchDrug = view.findViewById(R.id.search_drug);
        final RecyclerView recyclerDrug = view.findViewById(R.id.recycler_drug);
        recyclerDrug.setLayoutManager(new LinearLayoutManager(this));
        recyclerDrug.setHasFixedSize(true);
        // The list stays hidden until a search of two or more characters has run.
        recyclerDrug.setVisibility(View.INVISIBLE);
        // This full-catalogue adapter has no item listener. It is replaced on the first search
        // longer than one character.
        localMedicine_adapter = new Local_Medicine_Adapter(this,database.get_drug());



        searchDrug.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each quote, space and hyphen becomes "%". For example "para cet-amol" becomes
                // "para%cet%amol". Trimming happens before the space replacement, so outer spaces
                // are dropped rather than turned into "%".
                String without_quotes = s.toString().replace("'" , "%").trim();
                String without_spaces = without_quotes.replace(" " , "%").trim();
                String pattern = without_spaces.replace("-" , "%");

                // The length test uses the raw text, untrimmed. So a single letter plus a space
                // counts as two characters and runs a search.
                if (s.toString().length() > 1){

                    // A new adapter is built on every keystroke past the threshold. The click
                    // listener must therefore be attached to each new instance, which the next
                    // statement does.
                    localMedicine_adapter = new Local_Medicine_Adapter(Expired_Form.this,database.get_drug_byName(pattern.trim()));
                    recyclerDrug.setAdapter(localMedicine_adapter);
                    recyclerDrug.setVisibility(View.VISIBLE);

                    // Picking a row copies its name into the medicine field and closes the dialog.
                    // The quantity, price and other fields are left as they were.
                    localMedicine_adapter.setOnItemClickListener(new Local_Medicine_Adapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {

                            medicine.setText(((TextView)(recyclerDrug.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.medicine_name))).getText().toString().trim());

                            dialog.dismiss();

                        }
                    });

                }
                else {
                    recyclerDrug.setVisibility(View.INVISIBLE);
                }


            }
        });

        // Attached after the watcher is registered. Until the user types, the hidden list shows
        // the full catalogue from `get_drug`.
        recyclerDrug.setAdapter(localMedicine_adapter);

        dialog.setView(view);
        dialog.show();

    }

    private void fireStore_post(){

        // Flags are stored as the strings "True"/"False", delivery as "Y"/"N", and every value as
        // text, including numbers. The edit path reads these strings back when it prefills the
        // form.
        final CollectionReference collectionReference = db.collection("Available");
        Map<String, Object> data = new HashMap<>();
        data.put("Medicine" , medicine.getText().toString().trim());
        data.put("Qnt" , qnt.getText().toString().trim());
        data.put("Discount" , discount.getText().toString().trim());
        data.put("Expiry" , exp_date.getText().toString().trim());
        data.put("Price" , price.getText().toString().trim());
        data.put("Gov" , gov.getText().toString().trim());
        data.put("City" , city.getText().toString().trim());
        data.put("Telephone" , telephone.getText().toString().trim());
        data.put("User" , user.getText().toString().trim());
        data.put("Email" , email);
        data.put("Comment" , comment.getText().toString().trim());
        // A new post always starts with an edit count of "0". `fireStore_update` writes the
        // incremented count.
        data.put("Edit_Times" , "0");


        // The contact flags are written under "Call", "SMS" and "WhatsApp".
        if (call.isChecked()){
            data.put("Call" , "True");
        }
        else {
            data.put("Call" , "False");
        }

        if (sms.isChecked()){
            data.put("SMS" , "True");
        }
        else {
            data.put("SMS" , "False");
        }

        if (whatsApp.isChecked()){
            data.put("WhatsApp" , "True");
        }
        else {
            data.put("WhatsApp" , "False");
        }

        if (able_deliver.isChecked()){
            data.put("Delivery" , "Y");
        }
        else {
            data.put("Delivery" , "N");
        }


        // Merge keeps any fields of an existing document with this id that are not in `data`. On
        // success the Realtime Database write follows with the same id. On failure the chain stops
        // there.
        collectionReference.document(reverse_time)
                .set(data , SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        realtime_post();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failure ends the chain. The dialog closes and the post button is enabled
                        // again so the user can retry.
                        mDialog.dismiss();
                        postbtn.setEnabled(true);
                        Toast.makeText(Expired_Form.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });



    }

    private void realtime_post(){

        String delivery ;

        // The Realtime Database entry holds only medicine, email, governorate, city and the
        // delivery flag. The full record lives in Firestore.
        if (able_deliver.isChecked()) {
            delivery = "Y";
        } else {
            delivery = "N";
        }


        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Available");
        expired_model = new Expired_Model(medicine.getText().toString().trim(),email,gov.getText().toString().trim(),city.getText().toString().trim() ,delivery );
        // Writes under `reverse_time`, the same id as the Firestore document just written. The
        // listener runs once, with `databaseError` null on success.
        databaseReference.child(reverse_time).setValue(expired_model, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {

                if (databaseError != null){
                    mDialog.dismiss();
                    postbtn.setEnabled(true);
                    Toast.makeText(Expired_Form.this, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
                else {
                    // A shared flag set on success; it is not read in this activity.
                    Common.after_new_post = "True";
                    mDialog.dismiss();
                    mp.start();
                    Toast.makeText(Expired_Form.this, "Your Item Posted Successfully", Toast.LENGTH_LONG).show();

                    // The details screen is given the new id under "ReverseTime".
                    Intent intent = new Intent(Expired_Form.this, Expired_Details.class);
                    intent.putExtra("ReverseTime", reverse_time);
                    startActivity(intent);


                    // Closes the form so that back from the details screen does not return to it.
                    finish();
                }

            }
        });

    }

    private void fireStore_update(){

        // Computed from the count read in `onCreate`. With no "Edit_Times" extra this gives "1".
        String total_times = String.valueOf(edit_times + 1);


        final CollectionReference collectionReference = db.collection("Available");
        Map<String, Object> data = new HashMap<>();
        data.put("Medicine" , medicine.getText().toString().trim());
        data.put("Qnt" , qnt.getText().toString().trim());
        data.put("Discount" , discount.getText().toString().trim());
        data.put("Expiry" , exp_date.getText().toString().trim());
        data.put("Price" , price.getText().toString().trim());
        data.put("Gov" , gov.getText().toString().trim());
        data.put("City" , city.getText().toString().trim());
        data.put("User" , user.getText().toString().trim());
        data.put("Telephone" , telephone.getText().toString().trim());
        data.put("Email" , email);
        data.put("Comment" , comment.getText().toString().trim());
        // The map has the same fields as a new post, apart from this count, and merges into the
        // existing document at `key`.
        data.put("Edit_Times" , total_times);


        if (call.isChecked()){
            data.put("Call" , "True");
        }
        else {
            data.put("Call" , "False");
        }

        if (sms.isChecked()){
            data.put("SMS" , "True");
        }
        else {
            data.put("SMS" , "False");
        }

        if (whatsApp.isChecked()){
            data.put("WhatsApp" , "True");
        }
        else {
            data.put("WhatsApp" , "False");
        }

        if (able_deliver.isChecked()){
            data.put("Delivery" , "Y");
        }
        else {
            data.put("Delivery" , "N");
        }


        // `key` comes from the "Key" extra. The flow is the same as for a new post: a Firestore
        // merge, then the Realtime Database write on success, and the edit button is enabled again
        // on failure.
        collectionReference.document(key)
                .set(data , SetOptions.merge())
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
                        Toast.makeText(Expired_Form.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });



    }

    private void realtime_update(){

        String delivery ;

        if (able_deliver.isChecked()) {
            delivery = "Y";
        } else {
            delivery = "N";
        }


        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Available");
        expired_model = new Expired_Model(medicine.getText().toString().trim(),email,gov.getText().toString().trim(),city.getText().toString().trim() ,delivery );
        // Overwrites the Realtime Database entry at the same `key` as the Firestore document.
        databaseReference.child(key).setValue(expired_model, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {

                if (databaseError != null){
                    mDialog.dismiss();
                    editbtn.setEnabled(true);
                    Toast.makeText(Expired_Form.this, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
                else {
                    // Sets the same shared flag as a new post. Unlike a post, success only
                    // finishes the form and opens no details screen.
                    Common.after_new_post = "True";
                    mDialog.dismiss();
                    mp.start();
                    Toast.makeText(Expired_Form.this, "Your Item Updated Successfully", Toast.LENGTH_LONG).show();

                    finish();
                }

            }
        });

    }

    private void clean(){

        medicine.setText(null);
        exp_date.setText(null);
        telephone.setText(null);
        gov.setText(null);
        comment.setText(null);

    }

    private void calculate_total_price(){

        // Both quantity and price must be present. The emptiness test here is untrimmed, while
        // parsing trims.
        if (!qnt.getText().toString().isEmpty() && !price.getText().toString().isEmpty()){

            // With no discount the total is quantity times price. For example 3 × 20 gives "60.0",
            // followed by the currency text.
            if (discount.getText().toString().isEmpty()){
                total_price.setText((Float.parseFloat(qnt.getText().toString().trim()) * Float.parseFloat(price.getText().toString().trim())) + " ج.م");
            }
            else {
                // A discount is a percentage. For example 3 × 20 with 25 gives 60 × 75 / 100 =
                // 45.0.
                if (Float.parseFloat(discount.getText().toString().trim()) < 100) {
                    total_price.setText(((Float.parseFloat(qnt.getText().toString().trim()) * Float.parseFloat(price.getText().toString().trim())) * (100 - Float.parseFloat(discount.getText().toString().trim()))) / 100 + " ج.م");
                }
                else {
                    // A discount of 100 or more blanks the total instead of showing zero or a
                    // negative value.
                    total_price.setText("");
                }
            }

        }
        else {
            total_price.setText("");
        }

    }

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
