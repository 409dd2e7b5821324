/*
 * Shows one medicine request read from Firestore and lets the viewer contact the poster or report
 * the post, or, if they wrote it, edit or delete it. onCreate binds the views and reads the
 * signed-in email and phone from shared preferences. It then calls load_post_data, which fetches
 * the post and fills in the text views, the three contact flags and the edit count. onResume
 * repeats that fetch so the screen refreshes whenever it returns to the foreground. Which buttons
 * appear depends on whether the stored email matches the post's "Email" field. Deleting removes
 * the post from the Realtime Database and then from Firestore, while reports go to the Realtime
 * Database "Report" node and are counted on the device.
 */
package meldevio.edu.nearexpire;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import meldevio.edu.nearexpire.Model.Report_Model;

public class Request_medicine_Details extends AppCompatActivity {
    /**
     * Rows of the contact chooser dialog; they are looked up again from a freshly inflated layout
     * every time the chooser is built.
     */
    LinearLayout call_method, whats_method, sms_method;
    CollapsingToolbarLayout collapsingToolbarLayout;
    TextView requested_drug, gov, phone, comment, user;
    FloatingActionButton btn_call, btn_edit_store;
    LinearLayout layout;
    FirebaseFirestore db;
    ProgressBar progressBar;
    ProgressDialog mDialog;
    ImageView delete;
    /**
     * report_layout is the on-screen report entry; the other three rows show which contact methods
     * the post allows and are hidden or shown from its flags.
     */
    LinearLayout report_layout, call_layout, sms_layout, whatsapp_layout ;
    /**
     * key identifies the post; current_user_email and user_telephone come from preferences and
     * stay null when nothing is stored; request_mail is the poster's email read from the document.
     */
    String key, current_user_email,  request_mail, user_telephone;
    View parentLayout;
    /**
     * call, whats and sms hold exactly "True" or "False" once load_post_data has run; editTimes
     * holds the post's edit count as text.
     */
    String whats, call, sms, editTimes;
    Report_Model report_model;

    SharedPreferences sharedPreferences_report;
    /**
     * Number of reports sent from this device; null until one is loaded from preferences or the
     * first report succeeds.
     */
    Integer report_time_int;
    EditText report_txt;
    Button report_btn;
    /**
     * Kept as a field so the completion callback in report_realtime can close the dialog after a
     * successful send.
     */
    AlertDialog report_alertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_medicine__details);
        // The stored email is compared with the post's email later to decide whether the viewer
        // owns the post.
        SharedPreferences shared = getSharedPreferences("mail", MODE_PRIVATE);
        current_user_email = shared.getString("mail", null);

        // The stored phone acts as the sign-in check for reporting and is also sent as the
        // reporter in each report.
        SharedPreferences preferences = getSharedPreferences("phone", MODE_PRIVATE);
        user_telephone = preferences.getString("phone", null);

        // One blocking wait dialog shared by delete and report; it is not cancelable, so it stays
        // up until a callback dismisses it.
        mDialog=new ProgressDialog(Request_medicine_Details.this);
        mDialog.setCancelable(false);
        mDialog.setMessage("Please wait....");

        // The post id from the caller; it names both the Firestore document under "Request" and
        // the child of the Realtime Database "Request" node.
        key = getIntent().getStringExtra("ReverseTime");

        requested_drug = findViewById(R.id.requested_drug);
        gov = findViewById(R.id.gov);
        phone = findViewById(R.id.phone);
        comment = findViewById(R.id.comment);
        user = findViewById(R.id.user);
        delete = findViewById(R.id.delete);
        report_layout = findViewById(R.id.report);


        btn_call = findViewById(R.id.btn_call);
        btn_edit_store = findViewById(R.id.btn_edit_store);


        layout = findViewById(R.id.layout);
        progressBar = findViewById(R.id.progress);
        call_layout = findViewById(R.id.call_layout);
        sms_layout = findViewById(R.id.sms_layout);
        whatsapp_layout = findViewById(R.id.whatsapp_layout);
        sharedPreferences_report = getSharedPreferences("sharedPrefs_report", MODE_PRIVATE);
        // The report count is stored as a string, so a saved "3" is parsed back into 3; with
        // nothing stored the count stays null.
        if (sharedPreferences_report.getString("",null) != null) {
            report_time_int = Integer.parseInt(sharedPreferences_report.getString("", null));
        }
        collapsingToolbarLayout = findViewById(R.id.collapsing);
        parentLayout = findViewById(android.R.id.content);

        // The progress bar shows until the document arrives; the content layout is revealed only
        // by the fetch callbacks.
        load_post_data();

        // The delete icon is made visible only for the post's owner, in load_post_data.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete_item();
            }
        });

        btn_edit_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts with an edit count of 10 or more cannot be edited again. The count comes
                // from the "Edit_Times" field, so this check relies on load_post_data having
                // filled editTimes first.
                if (Integer.parseInt(editTimes)>=10)
                {
                    Toast.makeText(Request_medicine_Details.this, "You have exceeded number of edit times", Toast.LENGTH_SHORT).show();
                }else
                {
                    // Sends the displayed values, the contact flags, the edit count and the key,
                    // with "Edit" set to "True", so the form can prefill itself and update this
                    // same post rather than create one.
                    Intent intent = new Intent(Request_medicine_Details.this, Request_medicine_Form.class);
                    intent.putExtra("Edit", "True");
                    intent.putExtra("Requested_Drug", requested_drug.getText().toString().trim());
                    intent.putExtra("Gov", gov.getText().toString().trim());
                    intent.putExtra("Telephone", phone.getText().toString().trim());
                    intent.putExtra("User",user.getText().toString().trim());
                    intent.putExtra("Comment", comment.getText().toString().trim());
                    intent.putExtra("Call",call);
                    intent.putExtra("SMS",sms);
                    intent.putExtra("Whats",whats);
                    intent.putExtra("Edit_Times",editTimes);
                    intent.putExtra("Key",key);

                    startActivity(intent);
                }
            }

        });

        // Chooses among eight flag combinations: exactly one method enabled opens it directly, two
        // enabled show a chooser with only those rows, and the final branch shows all three.
        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only calling is allowed, so the dialer opens with no chooser.
                if (call.equals("True") && whats.equals("False") && sms.equals("False")) {
                    call_final();
                }
                else if ((call.equals("False") && whats.equals("True") && sms.equals("False")))
                {
                    whats_final();
                }
                else if ((call.equals("False") && whats.equals("False") && sms.equals("True")))

                {
                    sms_final();
                }
                else if (call.equals("True") && whats.equals("True") && sms.equals("False"))
                {
                    // Inflated fresh on each press so the listeners below bind to the rows of this
                    // dialog instance.
                    View view = getLayoutInflater().inflate(R.layout.contact_methods_layout,null);

                    call_method = view.findViewById(R.id.call_method);
                    whats_method = view.findViewById(R.id.whatsApp_method);
                    sms_method= view.findViewById(R.id.sms_method);

                    AlertDialog.Builder builder = new AlertDialog.Builder(Request_medicine_Details.this);
                    builder.setView(view);
                    // Declared final so the row listeners can close this dialog after launching
                    // their action.
                    final AlertDialog alertDialog = builder.create();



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
                    // Visibility is set after show; that still takes effect because the rows
                    // belong to the view the dialog displays.
                    alertDialog.show();
                    call_method.setVisibility(View.VISIBLE);
                    whats_method.setVisibility(View.VISIBLE);
                    sms_method.setVisibility(View.GONE);

                }
                else if (call.equals("True") && whats.equals("False") && sms.equals("True"))

                {
                    View view = getLayoutInflater().inflate(R.layout.contact_methods_layout,null);

                    call_method = view.findViewById(R.id.call_method);
                    whats_method = view.findViewById(R.id.whatsApp_method);
                    sms_method= view.findViewById(R.id.sms_method);

                    AlertDialog.Builder builder = new AlertDialog.Builder(Request_medicine_Details.this);
                    builder.setView(view);
                    final AlertDialog alertDialog = builder.create();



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

                else if (call.equals("False") && whats.equals("True") && sms.equals("True"))
                {
                    View view = getLayoutInflater().inflate(R.layout.contact_methods_layout,null);

                    call_method = view.findViewById(R.id.call_method);
                    whats_method = view.findViewById(R.id.whatsApp_method);
                    sms_method= view.findViewById(R.id.sms_method);

                    AlertDialog.Builder builder = new AlertDialog.Builder(Request_medicine_Details.this);
                    builder.setView(view);
                    final AlertDialog alertDialog = builder.create();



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

                }else
                {

                    // Since the flags only ever hold "True" or "False", this branch covers all
                    // three enabled and all three disabled, and both cases show every row.
                    View view = getLayoutInflater().inflate(R.layout.contact_methods_layout,null);

                    call_method = view.findViewById(R.id.call_method);
                    whats_method = view.findViewById(R.id.whatsApp_method);
                    sms_method= view.findViewById(R.id.sms_method);

                    AlertDialog.Builder builder = new AlertDialog.Builder(Request_medicine_Details.this);
                    builder.setView(view);
                    final AlertDialog alertDialog = builder.create();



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
                // A missing stored phone means the user is not signed in, so a prompt replaces the
                // report dialog.
                if (user_telephone == null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Request_medicine_Details.this);
                    builder.setMessage("Please Sign In First");
                    builder.setPositiveButton("Sign In", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Request_medicine_Details.this, Sign_In_Google.class);
                            // finishAffinity closes this activity and the ones below it in the
                            // task before sign-in opens, so Back does not return here.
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
                }else {

                    View report_view = getLayoutInflater().inflate(R.layout.report_layout,null);

                    report_txt = report_view.findViewById(R.id.report_txt);
                    report_btn = report_view.findViewById(R.id.report_btn);

                    AlertDialog.Builder report_builder = new AlertDialog.Builder(Request_medicine_Details.this);
                    report_builder.setView(report_view);

                    report_alertDialog = report_builder.create();

                    report_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Empty text only shows a hint, a device that has reached 70 or more
                            // sent reports has this screen closed instead, and anything else is
                            // sent.
                            if (report_txt.getText().toString().trim().isEmpty()) {
                                Toast.makeText(Request_medicine_Details.this, "Please write the Issue", Toast.LENGTH_LONG).show();
                            } else if (report_time_int != null && report_time_int >= 70) {
                                finish();
                            } else {
                                // Disabled so repeated taps cannot send duplicates;
                                // report_realtime turns it back on only when the write fails.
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

    /**
     * Reads the post document once and copies its fields into the views and into the flag and
     * count fields that the button handlers use. Called from onCreate and from every onResume, so
     * edits made in the form show up on return.
     */
    private void load_post_data() {
        db = FirebaseFirestore.getInstance();

        // The document path is "Request/" followed by the key from the intent.
        DocumentReference post_ref = db.document("Request/" + key);

        post_ref.get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // A missing document still reveals the layout, with empty text and the
                        // report entry hidden, and explains with a toast.
                        if (documentSnapshot.exists()) {
                            requested_drug.setText(documentSnapshot.getString("Requested_Drug"));
                            gov.setText(documentSnapshot.getString("Gov"));
                            phone.setText(documentSnapshot.getString("Telephone"));
                            user.setText(documentSnapshot.getString("User"));
                            comment.setText(documentSnapshot.getString("Comment"));
                            request_mail = documentSnapshot.getString("Email");
                            // Kept as text and parsed by the edit handler; for example "10" blocks
                            // further edits.
                            editTimes = documentSnapshot.getString("Edit_Times");

                            // Any stored value other than "False" counts as enabled, which
                            // normalises the flag to "True" for the contact handler.
                            if (documentSnapshot.getString("Call").equals("False")) {
                                call = "False";
                                call_layout.setVisibility(View.GONE);
                            } else {
                                call = "True";
                                call_layout.setVisibility(View.VISIBLE);
                            }

                            if (documentSnapshot.getString("SMS").equals("False")) {
                                sms = "False";
                                sms_layout.setVisibility(View.GONE);
                            } else {
                                sms = "True";
                                sms_layout.setVisibility(View.VISIBLE);

                            }

                            if (documentSnapshot.getString("WhatsApp").equals("False")) {
                                whats = "False";
                                whatsapp_layout.setVisibility(View.GONE);
                            } else {
                                whats = "True";
                                whatsapp_layout.setVisibility(View.VISIBLE);

                            }

                            progressBar.setVisibility(View.GONE);
                            layout.setVisibility(View.VISIBLE);

                            // The owner gets edit and delete and loses report; everyone else,
                            // signed in or not, gets the contact button.
                            if (current_user_email != null) {
                                if (current_user_email.equals(request_mail)) {
                                    btn_edit_store.setVisibility(View.VISIBLE);
                                    delete.setVisibility(View.VISIBLE);
                                    report_layout.setVisibility(View.GONE);

                                } else {
                                    btn_call.setVisibility(View.VISIBLE);
                                }
                            } else {
                                btn_call.setVisibility(View.VISIBLE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            layout.setVisibility(View.VISIBLE);
                            report_layout.setVisibility(View.GONE);
                            Toast.makeText(Request_medicine_Details.this, "This item is not available now or deleted", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        // On failure only the progress bar is hidden; the content layout stays
                        // hidden and the toast carries the error message.
                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(Request_medicine_Details.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Asks for confirmation, then deletes the Realtime Database entry and the Firestore document
     * in that order, chaining each step on the success of the one before.
     */
    private void delete_item() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Request_medicine_Details.this);
        builder.setTitle("Delete Your Post !!!");
        builder.setIcon(getResources().getDrawable(R.drawable.ic_delete_red_24dp));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The wait dialog stays up across the chained requests and is dismissed on every
                // ending path, success or failure.
                mDialog.show();
                // A refused removal, read or delete closes the wait and says why.
                final OnFailureListener failed = new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mDialog.dismiss();
                        Toast.makeText(Request_medicine_Details.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                };

                // The Realtime Database "Request/<key>" entry is removed first; the Firestore
                // document is touched only after that removal succeeds.
                FirebaseDatabase.getInstance().getReference("Request")
                        .child(key)
                        .removeValue()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                db = FirebaseFirestore.getInstance();
                                final DocumentReference items_ref = db.document("Request/" + key);
                                items_ref.get()
                                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                            @Override
                                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                // The document is deleted only if it still exists;
                                                // otherwise the post counts as already gone.
                                                if (documentSnapshot.exists())
                                                {
                                                    items_ref.delete()
                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    mDialog.dismiss();
                                                                    Snackbar.make(findViewById(android.R.id.content), "post deleted.....", Snackbar.LENGTH_LONG)
                                                                            .setAction("", null).show();
                                                                    // The screen closes only after both deletions
                                                                    // succeed, because there is no post left to show.
                                                                    Request_medicine_Details.this.finish();
                                                                }
                                                            }).addOnFailureListener(failed);
                                                }else
                                                {
                                                    // When the document is already missing, the screen
                                                    // stays open and shows a notice instead of closing.
                                                    mDialog.dismiss();
                                                    Toast.makeText(Request_medicine_Details.this, "This Post Already deleted", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }).addOnFailureListener(failed);

                            }
                        }).addOnFailureListener(failed);
            }
        });
        builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void call_final() {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone.getText().toString().trim()));
        startActivity(intent);

    }
    private void sms_final() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The "sms:" URI opens a messaging app addressed to the post's phone number.
        intent.setData(Uri.parse("sms:" + phone.getText().toString().trim()));
        startActivity(intent);

    }

    private void whats_final() {

        // The number is put into the link exactly as it appears in the phone view, trimmed.
        String url = "https://api.whatsapp.com/send?phone=" + phone.getText().toString().trim();
        try {
            PackageManager pm = getPackageManager();
            // Used only as an installed-app check: if the WhatsApp package is missing, this throws
            // and the catch shows a toast instead of opening the link.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "WhatsApp app not installed in your phone", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, and again on each return to this screen, so values changed
        // in the edit form replace the old ones.
        load_post_data();
    }

    /**
     * Writes one report for this post to the Realtime Database and, on success, hides the report
     * entry and raises the stored count on the device.
     */
    private void report_realtime(String report_note) {
        mDialog.show();
        // Subtracting the current time from a fixed constant makes newer reports get smaller keys;
        // for example, a clock of 1,000,000,000,000 ms gives "89000000000000", and a later time
        // gives a smaller number.
        String reverseTimestamp = String.valueOf(90000000000000L - System.currentTimeMillis());

        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference().child("Report");

        // Passes the reporter's phone, the post key, the post's phone, the poster's email, the
        // comment prefixed with "Request: ", the drug name and the user's note.
        report_model = new Report_Model(user_telephone, key, phone.getText().toString().trim(), request_mail,
                "Request: " +comment.getText().toString().trim(), requested_drug.getText().toString().trim(), report_note);
        rootRef.child(reverseTimestamp).setValue(report_model, new DatabaseReference.CompletionListener() {

            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                // On error the button is enabled again so the user can retry; the dialog stays
                // open with the typed note.
                if (databaseError != null) {
                    mDialog.dismiss();
                    report_btn.setEnabled(true);
                    Toast.makeText(Request_medicine_Details.this, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Request_medicine_Details.this, "Your Feedback Sent Successfully", Toast.LENGTH_LONG).show();
                    // The report entry stays hidden for the rest of this screen's life, since
                    // load_post_data never makes it visible again.
                    report_layout.setVisibility(View.INVISIBLE);
                    report_layout.setEnabled(false);
                    report_alertDialog.dismiss();
                    mDialog.dismiss();

                    // The first success sets the count to 1 and later ones add 1; for example a
                    // stored 69 becomes 70, after which the report button closes the screen.
                    if (report_time_int == null) {
                        report_time_int = 1;
                    }else {
                        report_time_int = report_time_int+1;
                    }
                    SharedPreferences.Editor report_editor = sharedPreferences_report.edit();
                    // Saved as text because onCreate reads it back with getString and parseInt.
                    report_editor.putString("","" +report_time_int);
                    report_editor.apply();


                }
            }
        });

    }
}
