/*
 * Shows the signed-in user's profile card with counts of their posts. The email saved in the
 * "mail" preferences drives the screen. When it is present, onCreate and onResume start a chain of
 * three asynchronous reads: check_expired counts "Available" nodes, check_med_request counts
 * "Request" nodes, and load_member_data fetches the Firestore user document and fills the views.
 * The two counts are kept in fields so the last step can choose between the empty message and the
 * post counters. The edit button passes the shown values to Member_Info_Edite, and a missing
 * profile document clears the stored login, signs out and closes the screen.
 */
package meldevio.edu.nearexpire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

public class Member_Card extends AppCompatActivity {

    /**
     * Display fields filled from the Firestore user document and from the two post counts. The
     * mail view also supplies the email that is passed to the other screens and used as the
     * document path.
     */
    TextView  phone,user_name,address,gender,university,mail,grad_date,emptymessage
            ,expired_number_txt,request_number_txt;
    ImageView member_image,image_woman;
    /**
     * editTimes holds the profile's Edit_Times string and stays null until the document loads or
     * if the document lacks the field. email is the stored login email, or null when no one is
     * signed in.
     */
    String editTimes,email;
    LinearLayout layout,expired_layout,request_layout,layout_posts;
    SharedPreferences sharedPreferences_mail,sharedPreferences_phone,sharedPreferences_fullName;
    FirebaseFirestore db;
    FloatingActionButton btnedit;
    FirebaseAuth firebaseAuth;
    View parentLayout;
    ProgressBar progressBar;
    AppBarLayout appBarLayout;
    NestedScrollView nestedScrollView;
    CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * times counts taps on the member image toward the Report screen. expired_number and
     * request_number are written by the two count queries before load_member_data reads them.
     */
    Integer times=0,expired_number=0,request_number=0;
    DatabaseReference databaseReference;

    @SuppressLint({"ClickableViewAccessibility", "ResourceAsColor"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_card);

        //Shared Preferences
        sharedPreferences_mail=getSharedPreferences("mail", Context.MODE_PRIVATE);
        sharedPreferences_fullName=getSharedPreferences("Dr",Context.MODE_PRIVATE);
        sharedPreferences_phone=getSharedPreferences("phone",Context.MODE_PRIVATE);
        // This is null when no login is stored; nothing is then loaded and the card keeps its
        // layout's initial state.
        email = sharedPreferences_mail.getString("mail",null);
        //progressbar
        progressBar=findViewById(R.id.progress);

        //Firebase
        firebaseAuth=FirebaseAuth.getInstance();

        appBarLayout=findViewById(R.id.app_bar_layout);
        btnedit =findViewById(R.id.btnedit);
        nestedScrollView=findViewById(R.id.nestedScrollView);
        phone=findViewById(R.id.phone2);
        user_name=findViewById(R.id.manager_name);
        gender=findViewById(R.id.gender);
        address=findViewById(R.id.address);
        university=findViewById(R.id.university);
        mail=findViewById(R.id.email);
        grad_date=findViewById(R.id.grad_date);
        layout=findViewById(R.id.layout);
        collapsingToolbarLayout=findViewById(R.id.collapsing);
        parentLayout = findViewById(android.R.id.content);
        expired_layout=findViewById(R.id.expired_layout);
        request_layout=findViewById(R.id.request_layout);
        image_woman=findViewById(R.id.member_Image_women);
        layout_posts=findViewById(R.id.layout_posts);
        member_image=findViewById(R.id.member_Image);
        emptymessage=findViewById(R.id.emptyMessege);
        request_number_txt=findViewById(R.id.request_number);
        expired_number_txt =findViewById(R.id.expired_number);
        // Both post lists open for the email shown on the card, which equals the stored email once
        // it is set further down.
        request_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Member_Card.this, Request_medicine.class);
                intent.putExtra("Edit_Mail",mail.getText().toString().trim());
                startActivity(intent);
            }
        });
        expired_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Member_Card.this,Expired.class);
                intent.putExtra("Edit_Mail",mail.getText().toString().trim());
                startActivity(intent);
            }
        });

        //Secret Activity
        if("admin@mail.example".equals(email)) {
            // Only the one hard-coded email gets the tap counter; for everyone else the image is
            // disabled. Eleven taps are needed: taps one to ten raise times from 0 to 10, and the
            // eleventh sees 10, resets it to 0 and opens Report.
            member_image.setEnabled(true);
            member_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (times == 10) {
                        times = 0;
                        Intent intent = new Intent(Member_Card.this, Report.class);
                        startActivity(intent);
                    } else {
                        times++;
                    }
                }
            });
        }else {
            member_image.setEnabled(false);
        }
        // The load chain starts only with a known email, because both queries and the document
        // path are built from it.
        if (email!=null){
            mail.setText(email);
            check_expired();
        }

        //FireStore database
        db= FirebaseFirestore.getInstance();

        btnedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing is blocked only when Edit_Times is exactly the string "50". A null
                // count, as for a profile never edited, or any other value opens the editor with
                // the card's current values, and the editor adds one to the count it receives.
                if (editTimes!=null){
                    if (editTimes.equals("50")){
                        Toast.makeText(Member_Card.this, "You have exceeded number of edit times",
                                Toast.LENGTH_SHORT).show();
                    }else{
                        Intent intent=new Intent(Member_Card.this,Member_Info_Edite.class);
                        intent.putExtra("firstname",user_name.getText().toString().trim());
                        intent.putExtra("gender",gender.getText().toString());
                        intent.putExtra("university",university.getText().toString().trim());
                        intent.putExtra("grade_date",grad_date.getText().toString());
                        intent.putExtra("address",address.getText().toString().trim());
                        intent.putExtra("Edit_Times",editTimes);
                        intent.putExtra("Telephone",phone.getText().toString().trim());
                        intent.putExtra("Mail",mail.getText().toString());
                        startActivity(intent);
                    }
                }else {
                    Intent intent=new Intent(Member_Card.this,Member_Info_Edite.class);
                    intent.putExtra("firstname",user_name.getText().toString().trim());
                    intent.putExtra("gender",gender.getText().toString());
                    intent.putExtra("university",university.getText().toString().trim());
                    intent.putExtra("grade_date",grad_date.getText().toString());
                    intent.putExtra("address",address.getText().toString().trim());
                    intent.putExtra("Edit_Times",editTimes);
                    intent.putExtra("Telephone",phone.getText().toString().trim());
                    intent.putExtra("Mail",mail.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * This is the last step of the chain and runs only from check_med_request, so both counts are
     * already set when the success callback reads them. The document id is the trimmed email in
     * the mail view, the same id Member_Info_Edite writes to.
     */
    private void load_member_data() {
        //User Data from Firestore
        db.document("Users/" + mail.getText().toString().trim()).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {

                            // The progress bar is hidden only when the document exists; otherwise
                            // the screen finishes instead.
                            progressBar.setVisibility(View.GONE);
                            user_name.setText(documentSnapshot.getString("FirstName"));
                            gender.setText(documentSnapshot.getString("Gender"));
                            address.setText(documentSnapshot.getString("Address"));
                            university.setText(documentSnapshot.getString("University"));
                            grad_date.setText(documentSnapshot.getString("GradDate"));
                            editTimes = documentSnapshot.getString("Edit_Times");
                            phone.setText(documentSnapshot.getString("Telephone"));
                            //Layout
                            btnedit.setVisibility(View.VISIBLE);
                            layout.setVisibility(View.VISIBLE);

                            // Only the exact value "Female" shows the woman image; "Male", any
                            // other value and an empty gender all show the default image.
                            if (!gender.getText().toString().isEmpty()) {
                                if (gender.getText().toString().equals("Female")) {
                                    member_image.setVisibility(View.INVISIBLE);
                                    image_woman.setVisibility(View.VISIBLE);
                                } else {
                                    member_image.setVisibility(View.VISIBLE);
                                    image_woman.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                member_image.setVisibility(View.VISIBLE);
                                image_woman.setVisibility(View.INVISIBLE);
                            }
                            // The empty message appears only when both counts are zero. For
                            // example, 0 expired and 2 requests shows the counters as "0" and "2".
                            if (expired_number == 0 && request_number == 0) {
                                emptymessage.setVisibility(View.VISIBLE);
                                layout_posts.setVisibility(View.INVISIBLE);
                            } else {
                                emptymessage.setVisibility(View.INVISIBLE);
                                layout_posts.setVisibility(View.VISIBLE);
                                expired_number_txt.setText("" + expired_number);
                                request_number_txt.setText("" + request_number);
                            }

                        }else {
                            // No profile document: clear the stored login and sign out
                            SharedPreferences.Editor editor1 = sharedPreferences_mail.edit();
                            SharedPreferences.Editor editor2 = sharedPreferences_phone.edit();
                            SharedPreferences.Editor editor3 = sharedPreferences_fullName.edit();
                            editor1.putString("mail", null);
                            editor2.putString("phone", null);
                            editor3.putString("Dr", null);
                            editor1.apply();editor2.apply();editor3.apply();
                            // After the preferences are cleared and the session is signed out,
                            // neither a stored email nor a Firebase session remains, and finish
                            // closes this card.
                            firebaseAuth.signOut();
                            Member_Card.this.finish();
                        }
                    }
                }).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Shows the exception's string form for a failed read; the progress bar stays
                // visible and the card stays hidden.
                Toast.makeText(Member_Card.this,""+e,Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * First step of the chain: counts the children of "Available" whose mail child equals the
     * stored email, then hands on to check_med_request on both branches. If the query is
     * cancelled, only a message is shown and the card is never filled.
     */
    private void check_expired() {
        databaseReference = FirebaseDatabase.getInstance().getReference().child("Available");
        Query query=databaseReference.orderByChild("mail").equalTo(email);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    // The long child count is narrowed to int to fit the Integer field.
                    expired_number=(int) snapshot.getChildrenCount();
                    check_med_request();
                }else{
                    // Database callbacks run on the main thread, so this field is set before the
                    // next query's callback can read it, even though the query starts first.
                    check_med_request();
                    expired_number=0;
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(Member_Card.this,""+error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Second step: applies the same email match to the "Request" node, stores the count and calls
     * load_member_data on either branch. On cancellation only a message is shown.
     */
    private void check_med_request() {
        databaseReference = FirebaseDatabase.getInstance().getReference().child("Request");
        Query query=databaseReference.orderByChild("mail").equalTo(email);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
               if(snapshot.exists()){
                   request_number=(int) snapshot.getChildrenCount();
                   load_member_data();
               }else{
                   request_number=0;
                   load_member_data();
               }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(Member_Card.this,""+databaseError.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The card is hidden and the spinner shown before each reload, so returning from the
        // editor redraws the card with fresh data once load_member_data succeeds.
        btnedit.setVisibility(View.INVISIBLE);
        layout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // As in onCreate, only a signed-in user's profile is loaded.
        if (email!=null)
            check_expired();
    }
}
