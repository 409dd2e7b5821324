/*
 * Shows one expired-medicine post read from the Firestore document at "Available/" plus the key
 * passed in the intent as "ReverseTime", and adapts the screen to whoever is viewing it.
 * load_post_data fills the views and records the contact flags, the edit count and the poster's
 * email. It also decides whether the viewer is the owner, by comparing against the email saved in
 * the "mail" preferences. The owner can edit the post through Expired_Form, within an edit limit,
 * or delete it from both the Realtime Database and Firestore. Other viewers can contact the poster
 * by dialer, SMS or WhatsApp, as the post allows, or send a report to the Realtime Database
 * "Report" node.
 */
package meldevio.edu.nearexpire;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import meldevio.edu.nearexpire.Common.Common;
import meldevio.edu.nearexpire.Model.Report_Model;

/**
 * Holds the loaded post in views and plain fields so the click handlers can read it back. Every
 * handler relies on load_post_data having filled those fields first.
 */
public class Expired_Details extends AppCompatActivity {
TextView medicine,qnt,price,exp,gov,city,phone,comment,user,discount;
/**
 * call, sms and whats hold the strings "True" or "False", and delivery holds "Y" or "N", all as
 * set by load_post_data. The contact button picks its path by comparing these strings. price_value
 * and discount_value keep the stored values without the display suffixes, so the edit form
 * receives bare numbers. key is the post id, used for both databases and the report.
 */
String current_user_email,price_value,discount_value,expired_mail,key,user_telephone,editTimes,delivery,call,sms,whats;
LinearLayout layout,report_layout,delivery_layout,call_layout,sms_layout,whatsapp_layout;
ImageView delete;
FloatingActionButton btn_call ,btn_edit_user;
Report_Model report_model;
FirebaseFirestore db;
ProgressDialog mDialog;
CollapsingToolbarLayout collapsingToolbarLayout;
View parentLayout;
ProgressBar progressBar;
LinearLayout call_method ,whats_method,sms_method;
EditText report_txt;
Button report_btn;
AlertDialog report_alertDialog;
SharedPreferences sharedPreferences_report;
/**
 * Number of reports this device has sent successfully. It stays null until the first one, is
 * raised by report_realtime, and is persisted as a string in sharedPrefs_report.
 */
Integer report_time_int;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expired__details);
        mDialog = new ProgressDialog(this);
        mDialog.setCancelable(false);
        mDialog.setMessage("Please wait....");
        // The same key names the Firestore document, the Realtime Database child under
        // "Available", the edited post and the reported post, so all of them address one listing.
        key = getIntent().getStringExtra("ReverseTime");
        SharedPreferences sharedPreferences = getSharedPreferences("mail", Context.MODE_PRIVATE);
        // A null email means nobody is signed in, and load_post_data then treats the viewer as a
        // visitor and shows the contact button.
        current_user_email = sharedPreferences.getString("mail", null);
        SharedPreferences preferences = getSharedPreferences("phone", Context.MODE_PRIVATE);
        // The saved phone doubles as the sign-in check for reporting: when it is null, the report
        // entry asks the user to sign in instead of opening the report form.
        user_telephone = preferences.getString("phone", null);
        sharedPreferences_report = getSharedPreferences("sharedPrefs_report", Context.MODE_PRIVATE);
        // report_realtime writes the count as a decimal string, so it is parsed back to an int
        // here. When the entry is absent, the count stays null, meaning no report has been sent
        // yet.
        String report_time = sharedPreferences_report.getString("", null);
        if (report_time != null) {
            report_time_int = Integer.parseInt(report_time);
        }
        delete = findViewById(R.id.delete);
        btn_call = findViewById(R.id.btn_call);
        btn_edit_user = findViewById(R.id.btn_edit_user);
        progressBar = findViewById(R.id.progress);
        layout = findViewById(R.id.layout);
        report_layout = findViewById(R.id.report);
        delivery_layout = findViewById(R.id.delivery);
        medicine = findViewById(R.id.medicine);
        qnt = findViewById(R.id.qnt);
        discount = findViewById(R.id.discount);
        price = findViewById(R.id.price);
        phone = findViewById(R.id.phone);
        user = findViewById(R.id.user);
        comment = findViewById(R.id.comment);
        exp = findViewById(R.id.exp);
        gov = findViewById(R.id.gov);
        city = findViewById(R.id.city);
        call_layout = findViewById(R.id.call_layout);
        sms_layout = findViewById(R.id.sms_layout);
        whatsapp_layout = findViewById(R.id.whatsapp_layout);
        collapsingToolbarLayout= findViewById(R.id.collapsing);
        parentLayout = findViewById(android.R.id.content);
        // Called only after every view is bound, because the asynchronous callbacks write straight
        // into these views.
        load_post_data();
    btn_edit_user.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null edit count, from a post without "Edit_Times", goes straight to the form. A
            // stored count is parsed and compared with 15. For example, "14" opens the form, while
            // "15" or more shows the limit toast.
            if (editTimes != null) {
                if (Integer.parseInt(editTimes) >= 15) {
                    Toast toast = Toast.makeText(Expired_Details.this, "You have exceeded number of edit times", Toast.LENGTH_SHORT);
                    toast.show();
                }else {
                    Intent intent = new Intent(Expired_Details.this, Expired_Form.class);
                    // "Edit" set to "True", together with "Key" and "Edit_Times", tells
                    // Expired_Form that it is changing this existing document. The count is passed
                    // on exactly as read.
                    intent.putExtra("Edit", "True");
                    intent.putExtra("Medicine", medicine.getText().toString().trim());
                    intent.putExtra("Qnt", qnt.getText().toString().trim());
                    intent.putExtra("Price", price_value);
                    intent.putExtra("Discount", discount_value);
                    intent.putExtra("Exp", exp.getText().toString().trim());
                    intent.putExtra("Gov", gov.getText().toString().trim());
                    intent.putExtra("City", city.getText().toString().trim());
                    intent.putExtra("Phone", phone.getText().toString().trim());
                    intent.putExtra("User", user.getText().toString().trim());
                    intent.putExtra("Comment", comment.getText().toString().trim());
                    intent.putExtra("Delivery", delivery);
                    intent.putExtra("Call", call);
                    intent.putExtra("SMS", sms);
                    intent.putExtra("Whats", whats);
                    intent.putExtra("Edit_Times", editTimes);
                    intent.putExtra("Key", key);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(Expired_Details.this, Expired_Form.class);
                intent.putExtra("Edit", "True");
                intent.putExtra("Medicine", medicine.getText().toString().trim());
                intent.putExtra("Qnt", qnt.getText().toString().trim());
                intent.putExtra("Price", price_value);
                intent.putExtra("Discount", discount_value);
                intent.putExtra("Exp", exp.getText().toString().trim());
                intent.putExtra("Gov", gov.getText().toString().trim());
                intent.putExtra("City", city.getText().toString().trim());
                intent.putExtra("Phone", phone.getText().toString().trim());
                intent.putExtra("Comment", comment.getText().toString().trim());
                intent.putExtra("Delivery", delivery);
                intent.putExtra("Call", call);
                intent.putExtra("SMS", sms);
                intent.putExtra("Whats", whats);
                intent.putExtra("Edit_Times", editTimes);
                intent.putExtra("Key", key);
                startActivity(intent);
            }
        }
    });
    delete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            delete_item();
        }
    });

        // Chooses how to reach the poster from the three flags. When exactly one method is "True",
        // it launches directly. When two are "True", a dialog offers just those two. Any other
        // combination, including all three "True", shows all three choices.
        btn_call.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (call.equals("True") && whats.equals("False") && sms.equals("False")){
                call_final();
            }
            else if (call.equals("False") && whats.equals("True") && sms.equals("False")){
                whats_final();
            }
            else if (call.equals("False") && whats.equals("False") && sms.equals("True")){
                sms_final();
            }
            else if (call.equals("True") && whats.equals("True") && sms.equals("False")) {
                // The dialog body is inflated fresh on each click, so its three option rows and
                // their listeners belong to this one dialog. Each option dismisses the dialog
                // after launching its method.
                View bottomSheetView =getLayoutInflater().inflate(R.layout.contact_methods_layout,null );
                call_method = bottomSheetView.findViewById(R.id.call_method);
                whats_method = bottomSheetView.findViewById(R.id.whatsApp_method);
                sms_method = bottomSheetView.findViewById(R.id.sms_method);
                AlertDialog.Builder builder= new AlertDialog.Builder(Expired_Details.this);
                builder.setView(bottomSheetView);
                AlertDialog alertDialog=builder.create();
                call_method.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        call_final();
                        alertDialog.dismiss();
                    }
                });
                whats_method.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        whats_final();
                        alertDialog.dismiss();
                    }
                });
                sms_method.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sms_final();
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                // The rows are shown or hidden after show(), so the option that is not allowed,
                // SMS here, never appears in the dialog.
                call_method.setVisibility(View.VISIBLE);
                whats_method.setVisibility(View.VISIBLE);
                sms_method.setVisibility(View.GONE);
            }
            else if (call.equals("True") && whats.equals("False") && sms.equals("True")){
                View bottomSheetView =getLayoutInflater().inflate(R.layout.contact_methods_layout,null );
                call_method = bottomSheetView.findViewById(R.id.call_method);
                whats_method = bottomSheetView.findViewById(R.id.whatsApp_method);
                sms_method = bottomSheetView.findViewById(R.id.sms_method);
                AlertDialog.Builder builder= new AlertDialog.Builder(Expired_Details.this);
                builder.setView(bottomSheetView);
                AlertDialog alertDialog=builder.create();
                call_method.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        call_final();
                        alertDialog.dismiss();
                    }
                });
                whats_method.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        whats_final();
                        alertDialog.dismiss();
                    }
                });
                sms_method.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sms_final();
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                call_method.setVisibility(View.VISIBLE);
                whats_method.setVisibility(View.GONE);
                sms_method.setVisibility(View.VISIBLE);
            }
            else if (call.equals("False") && whats.equals("True") && sms.equals("True")){
                View bottomSheetView =getLayoutInflater().inflate(R.layout.contact_methods_layout,null );
                call_method = bottomSheetView.findViewById(R.id.call_method);
                whats_method = bottomSheetView.findViewById(R.id.whatsApp_method);
                sms_method = bottomSheetView.findViewById(R.id.sms_method);
                AlertDialog.Builder builder= new AlertDialog.Builder(Expired_Details.this);
                builder.setView(bottomSheetView);
                AlertDialog alertDialog =builder.create();
                call_method.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        call_final();
                        alertDialog.dismiss();
                    }
                });
                whats_method.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        whats_final();
                        alertDialog.dismiss();
                    }
                });
                sms_method.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sms_final();
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                call_method.setVisibility(View.GONE);
                whats_method.setVisibility(View.VISIBLE);
                sms_method.setVisibility(View.VISIBLE);
            }
            else {
                // Reached by every flag combination that the branches above do not match, so all
                // three options stay visible.
                View bottomSheetView =getLayoutInflater().inflate(R.layout.contact_methods_layout,null );
                call_method = bottomSheetView.findViewById(R.id.call_method);
                whats_method = bottomSheetView.findViewById(R.id.whatsApp_method);
                sms_method = bottomSheetView.findViewById(R.id.sms_method);
                AlertDialog.Builder builder= new AlertDialog.Builder(Expired_Details.this);
                builder.setView(bottomSheetView);
                AlertDialog alertDialog=builder.create();
                call_method.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        call_final();
                        alertDialog.dismiss();
                    }
                });
                whats_method.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        whats_final();
                        alertDialog.dismiss();
                    }
                });
                sms_method.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sms_final();
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                call_method.setVisibility(View.VISIBLE);
                whats_method.setVisibility(View.VISIBLE);
                sms_method.setVisibility(View.VISIBLE);
            }
        }
    });

        report_layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A visitor without a saved phone is offered sign-in instead of the report form.
            if(user_telephone == null) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(Expired_Details.this);
                builder1.setMessage("Please Sign In First");
                builder1.setPositiveButton("Sign In", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Expired_Details.this, Sign_In_Google.class);
                        // finishAffinity closes this activity and the ones beneath it in the task
                        // before the sign-in screen starts, so Back does not return to this post.
                        finishAffinity();
                        startActivity(intent);
                    }
                });
                builder1.setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder1.show();
            }
            else {
                // A new report dialog is built on each click. report_alertDialog keeps it so that
                // report_realtime can dismiss it after a successful send.
                View bottomSheetView =getLayoutInflater().inflate(R.layout.report_layout,null );
                report_txt = bottomSheetView.findViewById(R.id.report_txt);
                report_btn = bottomSheetView.findViewById(R.id.report_btn);
                AlertDialog.Builder builder= new AlertDialog.Builder(Expired_Details.this);
                builder.setView(bottomSheetView);
                report_alertDialog=builder.create();
                report_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order. Empty text first shows a prompt. Then, once this
                        // device has sent 70 or more reports, the button closes the activity
                        // instead of sending. Otherwise, the trimmed text is sent.
                        if (report_txt.getText().toString().trim().isEmpty()) {
                            Toast toast = Toast.makeText(Expired_Details.this, "Please write the Issue", Toast.LENGTH_LONG);
                            toast.show();
                        }else if(report_time_int != null && report_time_int >= 70) {
                            finish();
                        }else {
                            // Disabling the button until the write completes stops a second tap
                            // from sending a duplicate report. report_realtime enables it again
                            // only on failure.
                            report_btn.setEnabled(false);
                            report_realtime(report_txt.getText().toString().trim());
                        }
                    }
                });
                report_alertDialog.show();
            }
        }
    });
    }

    private void call_final() {
        // ACTION_DIAL opens the dialer with the number filled in, leaving the user to place the
        // call, so no call permission is needed.
        Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone.getText().toString().trim()));
        startActivity(intent);
    }

    private void sms_final() {
        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+phone.getText().toString().trim()));
        startActivity(intent);
    }

    private void whats_final() {
        // The number is taken from the phone view as displayed, after trimming, and added to the
        // WhatsApp send link.
        String url="https://api.whatsapp.com/send?phone="+phone.getText().toString().trim();
        try {
            PackageManager pm=getPackageManager();
            // getPackageInfo throws NameNotFoundException when WhatsApp is not installed, which
            // sends control to the catch block's toast instead of opening the link.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "WhatsApp app not installed in your phone",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void load_post_data() {
        db=FirebaseFirestore.getInstance();
        // Runs on every resume as well as on create, so the views always show the document's
        // current contents.
        db.document("Available/"+key)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            medicine.setText(documentSnapshot.getString("Medicine"));
                            qnt.setText(documentSnapshot.getString("Qnt"));
                            price_value =documentSnapshot.getString("Price");
                            // The stored price is shown with a currency suffix, and the discount
                            // below with "%". The bare values are kept in price_value and
                            // discount_value for editing.
                            price.setText(price_value+" "+"ج.م"+" ");
                            discount_value = documentSnapshot.getString("Discount");
                            discount.setText(discount_value+" "+"%"+" ");
                            exp.setText(documentSnapshot.getString("Expiry"));
                            gov.setText(documentSnapshot.getString("Gov"));
                            city.setText(documentSnapshot.getString("City"));
                            phone.setText(documentSnapshot.getString("Telephone"));
                            user.setText(documentSnapshot.getString("User"));
                            comment.setText(documentSnapshot.getString("Comment"));
                            phone.setText(documentSnapshot.getString("Telephone"));
                            // A "mail" extra in the intent takes precedence over the document's
                            // "Email" field as the owner's email for the ownership check and for
                            // reports.
                            if (getIntent().getStringExtra("mail") == null)
                                expired_mail = documentSnapshot.getString("Email");
                            else
                                expired_mail = getIntent().getStringExtra("mail");
                            editTimes = documentSnapshot.getString("Edit_Times");
                            // Only the exact value "Y" turns delivery on. Any other string is
                            // stored as "N", and the delivery row is hidden.
                            if (documentSnapshot.getString("Delivery").equals("Y")) {
                                delivery = "Y";
                                delivery_layout.setVisibility(View.VISIBLE);
                            }else {
                                delivery = "N";
                                delivery_layout.setVisibility(View.GONE);
                            }
                            // Only the exact string "False" hides a contact method. Any other
                            // stored value is treated as "True", and the same rule applies to SMS
                            // and WhatsApp below.
                            if (documentSnapshot.getString("Call").equals("False")) {
                                call ="False";
                                call_layout.setVisibility(View.GONE);
                            }
                            else {
                                call ="True";
                                call_layout.setVisibility(View.VISIBLE);
                            }
                            if (documentSnapshot.getString("SMS").equals("False")) {
                                sms = "False";
                                sms_layout.setVisibility(View.GONE);
                            }
                            else {
                                sms ="True";
                                sms_layout.setVisibility(View.VISIBLE);
                            }
                            if (documentSnapshot.getString("WhatsApp").equals("False")) {
                                whats ="False";
                                whatsapp_layout.setVisibility(View.GONE);
                            }
                            else {
                                whats ="True";
                                whatsapp_layout.setVisibility(View.VISIBLE);
                            }
                            progressBar.setVisibility(View.GONE);
                            layout.setVisibility(View.VISIBLE);
                            // When the viewer's email matches the poster's email, the edit and
                            // delete controls appear and the report entry is hidden. Any other
                            // viewer, including one with no saved email, gets the contact button
                            // instead.
                            if (current_user_email != null) {
                                if (current_user_email.equals(expired_mail)) {
                                    btn_edit_user.setVisibility(View.VISIBLE);
                                    delete.setVisibility(View.VISIBLE);
                                    report_layout.setVisibility(View.GONE);
                                }
                                else {
                                    btn_call.setVisibility(View.VISIBLE);
                                }
                            }
                            else {
                                btn_call.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // For a missing document, the layout is still shown so the message has
                            // a screen behind it. The report entry is hidden because there is
                            // nothing to report.
                            layout.setVisibility(View.VISIBLE);
                            report_layout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            Toast toast= Toast.makeText(Expired_Details.this, "These information not available now or deleted", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On a failed read, only the spinner is hidden and the layout stays
                        // invisible, so the user sees the error toast on an empty screen.
                        progressBar.setVisibility(View.GONE);
                        Toast toast =Toast.makeText(Expired_Details.this, ""+ e.getMessage() ,Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
    }

    /**
     * After the user confirms, the post is removed in sequence. The Realtime Database node goes
     * first, then the Firestore document is read, and it is deleted only if it still exists. The
     * wait dialog stays up across all three asynchronous steps.
     */
    private void delete_item() {
        androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Delete Your Item !!!");
        builder.setIcon(getResources().getDrawable(R.drawable.ic_delete_red_24dp));
        builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mDialog.show();
                // A refused removal, read or delete closes the wait and says why.
                final OnFailureListener failed = new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mDialog.dismiss();
                        Toast.makeText(Expired_Details.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                };
                // The Realtime Database removal finishes before Firestore is touched. If it fails,
                // the shared failure listener reports the error and nothing in Firestore changes.
                FirebaseDatabase.getInstance().getReference("Available")
                        .child(key)
                        .removeValue()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                db=FirebaseFirestore.getInstance();
                                final DocumentReference items_ref=db.document("Available/"+key);
                                items_ref.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        // If Firestore no longer has the document, the Realtime
                                        // node has already been removed, so only the "already
                                        // deleted" message is shown and the activity stays open.
                                        if (documentSnapshot.exists()){
                                            items_ref.delete()
                                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            mDialog.dismiss();
                                                            Snackbar mySnackbar = Snackbar.make(findViewById(android.R.id.content), "post deleted.....",Snackbar.LENGTH_LONG);
                                                            mySnackbar.setAction("", null);
                                                            mySnackbar.show();
                                                            // Clears the shared Common.after_new_post field
                                                            // before this activity finishes.
                                                            Common.after_new_post = null;
                                                            Expired_Details.this.finish();
                                                        }
                                                    }).addOnFailureListener(failed);
                                        }
                                        else {
                                            mDialog.dismiss();
                                            Toast.makeText(Expired_Details.this, "This Post Already deleted", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }).addOnFailureListener(failed);
                            }
                        }).addOnFailureListener(failed);
            }
        });

        builder.setNegativeButton("no",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onResume right after onCreate, so the post is fetched twice on first
        // start. After returning from Expired_Form, this reload shows the edited values.
        load_post_data();
    }

    /**
     * Writes one report under the "Report" node, keyed by UniqueKey. On success, it hides the
     * report entry and raises the device's report count.
     */
    private void report_realtime(String report_note) {
        mDialog.show();
        // Decreasing key so newer reports sort first
        final String UniqueKey = String.valueOf(90000000000000L - System.currentTimeMillis());
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Report");
        // The post's comment is sent with an "Expired: " prefix, and the user's written issue is
        // passed separately as report_note.
        report_model = new Report_Model(user_telephone, key, phone.getText().toString().trim(), expired_mail,
                "Expired: " + comment.getText().toString().trim(), medicine.getText().toString().trim(), report_note);
        // setValue replaces whatever sits at this child. The completion listener runs once with a
        // null error on success, or a DatabaseError on failure.
        ref.child(UniqueKey)
                .setValue(report_model, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // On failure, the wait dialog closes and the report button is enabled
                        // again. The report dialog stays open so the user can retry with the same
                        // text.
                        if (databaseError != null) {
                            mDialog.dismiss();
                            report_btn.setEnabled(true);
                            Toast.makeText(Expired_Details.this,"" + databaseError.getMessage(),Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Expired_Details.this,"Your Feedback Sent Successfully" ,Toast.LENGTH_LONG).show();
                            // The report entry is hidden after a successful send. load_post_data
                            // never makes it visible again, so it stays hidden until this activity
                            // is recreated.
                            report_layout.setVisibility(View.INVISIBLE);
                            report_layout.setEnabled(false);
                            report_alertDialog.dismiss();
                            mDialog.dismiss();
                            // A first report sets the count to 1, and later reports add one, so a
                            // stored 3 becomes 4. This count is what the 70-report check in the
                            // report button compares.
                            if (report_time_int == null) {
                                report_time_int = 1;
                            } else {
                                report_time_int=report_time_int+1;
                            }
                            SharedPreferences.Editor editor = sharedPreferences_report.edit();
                            // apply saves asynchronously, and the in-memory report_time_int
                            // already holds the new count for any further reports in this
                            // activity.
                            editor.putString("", "" + report_time_int);
                            editor.apply();
                        }
                    }
                });
    }
}
