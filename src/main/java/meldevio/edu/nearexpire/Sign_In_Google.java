/*
 * Runs the FirebaseUI sign-in flow with Google as its only provider. When that flow returns
 * success, it reads the current FirebaseAuth user and passes the user's email and display name to
 * the phone step as the "mail" and "user_name" extras. Both ways out, success and skip, call
 * finish, so Back from the next screen does not come back here.
 */
package meldevio.edu.nearexpire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Arrays;
import java.util.List;

/**
 * Signs in with a Google account, then hands its mail and name to Phone_Authentication. The skip
 * button goes on to MainActivity without signing in.
 */
public class Sign_In_Google extends AppCompatActivity {

    /**
     * This request code ties the result seen in onActivityResult to the launch made by the sign-in
     * button.
     */
    private final int REQUEST_LOGIN=1000;
    Button sign_in_btn;
    TextView skip_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_google);
        sign_in_btn = findViewById(R.id.sign_in_btn);
        skip_btn = findViewById(R.id.skip_btn);

        sign_in_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AuthUI.IdpConfig> providers= Arrays.asList(
                        new AuthUI.IdpConfig.GoogleBuilder().build()
                );
                startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .build(),REQUEST_LOGIN);
            }
        });

        skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Sign_In_Google.this, MainActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed sign-in, or a result for any other request code, starts nothing
        // and leaves the person on this screen.
        if (requestCode==REQUEST_LOGIN && resultCode==RESULT_OK) {
            // The current user is read only after RESULT_OK, when FirebaseUI has completed the
            // sign-in.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            Intent intent = new Intent(Sign_In_Google.this, Phone_Authentication.class);
            intent.putExtra("mail", user.getEmail());
            intent.putExtra("user_name", user.getDisplayName());
            startActivity(intent);
            finish();
        }
    }
}
