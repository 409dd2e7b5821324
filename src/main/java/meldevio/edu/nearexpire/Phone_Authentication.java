/*
 * Runs phone-number sign-in and then records the user. onCreate reads the "mail" and "user_name"
 * extras and launches the FirebaseUI phone flow with startActivityForResult, and onActivityResult
 * handles the outcome. On success, the email, the name and the signed-in phone number are merged
 * into the "Users" document keyed by the email. The same values are then copied into three private
 * preference files before MainActivity opens and this activity finishes. The email and name fields
 * set in onCreate are shared with the result callbacks.
 */
package meldevio.edu.nearexpire;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Phone_Authentication extends AppCompatActivity {

    /**
     * Request code that ties the result seen in onActivityResult back to the launch in onCreate.
     */
    private final int REQUEST_LOGIN=1000;
String email;
    String user_name;
    ProgressDialog mDialog;
    FirebaseFirestore db;
FirebaseAuth firebaseAuth;
    /**
     * Three separate preference files, each holding one key with the same name as its file:
     * "mail", "phone" and "Dr".
     */
    SharedPreferences sharedPreferences_mail,sharedPreferences_phone,sharedPreferences_full_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        email=getIntent().getStringExtra("mail");
        user_name=getIntent().getStringExtra("user_name");
        firebaseAuth=FirebaseAuth.getInstance();

        sharedPreferences_mail=getSharedPreferences("mail",Context.MODE_PRIVATE);
        sharedPreferences_phone=getSharedPreferences("phone",Context.MODE_PRIVATE);
        sharedPreferences_full_name=getSharedPreferences("Dr",Context.MODE_PRIVATE);
        // Phone is the only provider offered to the sign-in screen.
        List<AuthUI.IdpConfig> providers= Arrays.asList(
                new AuthUI.IdpConfig.PhoneBuilder().build()
        );
        // No layout is set, so the activity only hosts this launch and handles its result.
        startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder()
        .setAvailableProviders(providers)
        .build(),REQUEST_LOGIN);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==REQUEST_LOGIN)
        {
            IdpResponse response=IdpResponse.fromResultIntent(data);

            // On RESULT_OK, FirebaseAuth has a current user whose phone number the write and the
            // success callback both read.
            if (resultCode==RESULT_OK)
            {

                mDialog=new ProgressDialog(this);
                mDialog.setCancelable(false);
                mDialog.setMessage("Please wait....");
                mDialog.show();
                 db=FirebaseFirestore.getInstance();
                CollectionReference usersRef=db.collection("Users");
                Map<String, Object> data_users=new HashMap<>();
                data_users.put("Email",email);
                data_users.put("FirstName",user_name);
                data_users.put("Telephone",firebaseAuth.getCurrentUser().getPhoneNumber());
                // The email is the document ID, so a repeat sign-in with the same email updates
                // that one document, and SetOptions.merge keeps any other fields already stored on
                // it.
                usersRef.document(email).set(data_users, SetOptions.merge())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                                             // The preferences are written only after the
                                                             // Firestore write succeeds, and apply() saves each
                                                             // one asynchronously.
                                                             SharedPreferences.Editor editor_phone=sharedPreferences_phone.edit();
                                editor_phone.putString("phone",firebaseAuth.getCurrentUser().getPhoneNumber());
                                editor_phone.apply();

                                SharedPreferences.Editor editor=sharedPreferences_mail.edit();
                                editor.putString("mail",email);
                                editor.apply();

                                SharedPreferences.Editor editor_full_name=sharedPreferences_full_name.edit();
                                editor_full_name.putString("Dr",user_name);
                                editor_full_name.apply();

                                mDialog.dismiss();
                                Intent start_main=new Intent(Phone_Authentication.this,MainActivity.class);
                                startActivity(start_main);
                                // finish() takes this screen off the back stack, so Back from
                                // MainActivity does not restart the sign-in flow.
                                finish();

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                mDialog.dismiss();
                                // The exception's string form is shown as is, and the activity
                                // stays open.
                                Toast.makeText(Phone_Authentication.this, ""+e, Toast.LENGTH_LONG).show();

                            }
                        });


            }
            else
            {
                // A null response means the user left the sign-in flow, for example with Back, so
                // they are sent to the Google sign-in screen instead.
                if (response==null)
                {
                    Intent sign_in_google=new Intent(Phone_Authentication.this,Sign_In_Google.class);
                    startActivity(sign_in_google);
                    finish();
                    return;
                }
             
                 else if (response.getError().getErrorCode()== ErrorCodes.NO_NETWORK)
                {
                    // mDialog is created only in the success branch, so it can still be null on
                    // these error paths.
                    if (mDialog!=null)
                        mDialog.dismiss();
                    Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (response.getError().getErrorCode()== ErrorCodes.UNKNOWN_ERROR)
                {
                    if (mDialog!=null)
                        mDialog.dismiss();
                    Toast.makeText(this, "Unknown Error", Toast.LENGTH_SHORT).show();
                    return;

                }



                // Any error code other than the two above falls through to this generic message.
                if (mDialog!=null)
                    mDialog.dismiss();
                Toast.makeText(this, "Unknown Sign In Error !!!", Toast.LENGTH_SHORT).show();
                }

        }

    }
}
