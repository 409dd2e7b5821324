/*
 * Edits the user's profile and merges it into the Firestore Users document whose id is the email.
 * Values arrive as intent extras from Member_Card and prefill the form, and the received edit
 * count is raised by one before saving. The graduation year comes from a date picker, and the
 * address comes from a dialog listing governorates read from City_Database. The post button checks
 * the required fields, disables itself and calls post_FireStore. That method writes the map and,
 * on success, stores the first name in the "Dr" preferences and plays a tone; on failure it
 * re-enables the button.
 */
package meldevio.edu.nearexpire;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import meldevio.edu.nearexpire.Databases.City_Database;
import meldevio.edu.nearexpire.ViewHolder.City_Adapter;

public class Member_Info_Edite extends AppCompatActivity {

    /**
     * mail and telephone are set only from the extras, so they are saved exactly as received.
     * address and graduDate are filled through pickers.
     */
    EditText firstName,university;
    TextView telephone,mail,graduDate,address;
    Spinner gender;
    Button postbtn;
    /**
     * Edit_Times value to save: one more than the received value, or "0" when none was passed.
     */
    String editTimes;
    FirebaseFirestore db;
    ImageView img_done;
    City_Database city_database;
    City_Adapter city_adapter;
    private static final String TAG = "Add_New_Drug";
    /**
     * The listener is assigned later in onCreate, which always finishes before any tap, so the
     * dialog finds it set when it reads the field at click time.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member__info__edite);

        firstName=findViewById(R.id.first_name);
        gender=findViewById(R.id.gender);
        graduDate=findViewById(R.id.gradu_date);
        telephone=findViewById(R.id.telephone);
        mail=findViewById(R.id.mail);
        university=findViewById(R.id.university);
        postbtn=findViewById(R.id.postbtn);
        img_done=findViewById(R.id.img_done);
        address=findViewById(R.id.address);

        //FireStore database
        db=FirebaseFirestore.getInstance();
        // Source of the governorate list shown by load_gov.
        city_database=new City_Database(Member_Info_Edite.this);

        //Get the value
        firstName.setText(getIntent().getStringExtra("firstname"));
        mail.setText(getIntent().getStringExtra("Mail"));
        telephone.setText(getIntent().getStringExtra("Telephone"));
        address.setText(getIntent().getStringExtra("address"));
        // The extra must be a decimal integer string for parseInt. For example, "49" becomes "50",
        // which Member_Card then treats as the edit limit.
        if (getIntent().getStringExtra("Edit_Times")!=null){
            editTimes=""+(Integer.parseInt(getIntent().getStringExtra("Edit_Times"))+1);
        }else{
            editTimes="0";
        }

        // Spinner positions 2 and 1 are taken to hold Female and Male, and any other value selects
        // position 0. A null gender leaves the spinner on its default.
        if (getIntent().getStringExtra("gender")!= null){
            if (getIntent().getStringExtra("gender").equals("Female")){
                gender.setSelection(2);
            }else if (getIntent().getStringExtra("gender").equals("Male")){
                gender.setSelection(1);
            }else {
                gender.setSelection(0);
            }
        }

        university.setText(getIntent().getStringExtra("university"));
        graduDate.setText(getIntent().getStringExtra("grade_date"));

        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_gov();
            }
        });


        graduDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, not on the saved graduation year.
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                final DatePickerDialog dialog = new DatePickerDialog(Member_Info_Edite.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        mDateSetListener, year, month, day);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Log.d(TAG, "onDateSet: dd/mm/yyy" + day + "/" + (month + 1) + "/" + year);
                // Only the year is kept. Calendar months are zero-based, hence month + 1, which
                // appears only in the log line.
                String date = year + "";
                Snackbar.make(datePicker, date, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                graduDate.setText(date);
            }
        };

        postbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These five fields are the only required ones. The gender check passes whenever
                // the selected item's text is non-empty, which depends on the spinner's entries.
                if (firstName.getText().toString().isEmpty() || gender.getSelectedItem().toString().isEmpty()
                        || graduDate.getText().toString().isEmpty() || university.getText().toString().isEmpty()||
                        address.getText().toString().isEmpty()){
                    Toast.makeText(Member_Info_Edite.this, "Please, complete all fields", Toast.LENGTH_SHORT).show();
                }else {
                    // The button is disabled before the write so repeated taps cannot start a
                    // second save; the failure path re-enables it.
                    postbtn.setEnabled(false);
                    post_FireStore();

                }
            }
        });

    }

    private void post_FireStore() {
        //Add the data To Firestore
        final ProgressDialog progressDialog=new ProgressDialog(Member_Info_Edite.this);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The player is created before the write so the success path can play it. The success path
        // releases it when playback completes, and the failure path releases it at once.
        final MediaPlayer mp= MediaPlayer.create(Member_Info_Edite.this,R.raw.alert_sound2);
        CollectionReference users = db.collection("Users");
        //Details of the user
        Map<String, Object> user = new HashMap<>();
        user.put("FirstName",firstName.getText().toString().trim());
        user.put("Gender",gender.getSelectedItem().toString().trim());
        user.put("Address",address.getText().toString().trim());
        user.put("University",university.getText().toString().trim());
        user.put("GradDate",graduDate.getText().toString().trim());
        user.put("Telephone",telephone.getText().toString().trim());
        user.put("Edit_Times",editTimes);

        // Merge keeps any document fields that are absent from this map. The trimmed email is the
        // same id that Member_Card reads from.
        users.document(mail.getText().toString().trim()).set(user, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The button is removed rather than re-enabled, so a second save needs the
                        // screen to be reopened.
                        postbtn.setVisibility(View.GONE);
                        img_done.setVisibility(View.VISIBLE);
                        // This is the same preference file and key that Member_Card clears when
                        // the profile document is missing.
                        SharedPreferences sharedPreferences_fullName=getSharedPreferences("Dr", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences_fullName.edit();
                        editor.putString("Dr", firstName.getText().toString().trim());
                        editor.apply();

                        progressDialog.dismiss();
                        // The player is let go once the tone has played.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        mp.start();
                        Snackbar.make(findViewById(android.R.id.content),
                                " Your Info. Updated Successfully", Snackbar.LENGTH_LONG).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressDialog.dismiss();
                        mp.release();
                        postbtn.setEnabled(true);
                        Toast.makeText(Member_Info_Edite.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

    }
    /**
     * Builds a dialog around layout_city that lists the governorates; tapping one copies its shown
     * name into address and closes the dialog. The dialog is created first so the click listener
     * can capture it before the view is attached.
     */
    private void load_gov() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Member_Info_Edite.this);
        final AlertDialog alertDialog=builder.create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View city_select=inflater.inflate(R.layout.layout_city,null);
        final TextView city_title;
        city_title = city_select.findViewById(R.id.city_title);
        @SuppressLint("ResourceType") final RecyclerView recycler_city;
        recycler_city=city_select.findViewById(R.id.recycler_city);
        city_title.setText("المحافظة");

        //Recycler
        recycler_city.setLayoutManager(new LinearLayoutManager(Member_Info_Edite.this));
        recycler_city.setHasFixedSize(true);
        //ارساء البيانات اللي جيناها من الداتا بيز للريسيكلر ڤيو
        city_adapter=new City_Adapter(Member_Info_Edite.this,city_database.getGov());
        recycler_city.setAdapter(city_adapter);
        city_adapter.setOnItemClickListener(new City_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The name is read from the bound row's view, not from the adapter's data.
                RecyclerView.ViewHolder view_holder=recycler_city.findViewHolderForAdapterPosition(position);
                TextView gov = view_holder.itemView.findViewById(R.id.city_name);
                address.setText(gov.getText().toString());
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(city_select);
        alertDialog.show();
    }

}
