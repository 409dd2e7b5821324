// Part of the FirebaseUI Auth stand-in: a plain sign-in screen. Phone asks for a number, Google for
// an account's mail and name; OK signs that user in through FirebaseAuth and returns RESULT_OK,
// Back returns RESULT_CANCELED with no data. With no network it returns the NO_NETWORK error.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class SignInActivity extends Activity {
    private EditText phone, mail, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            setResult(RESULT_CANCELED, new Intent().putExtra(IdpResponse.EXTRA_ERROR_CODE, ErrorCodes.NO_NETWORK));
            finish();
            return;
        }
        // When both Google and phone are offered, only the Google form shows, whereas real
        // FirebaseUI lets the person pick a sign-in method.
        boolean google = getIntent().getStringArrayListExtra(AuthUI.EXTRA_PROVIDERS).contains(AuthUI.GOOGLE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText(google ? "Sign in with Google" : "Sign in with phone");
        title.setTextSize(22);
        layout.addView(title);
        if (google) {
            mail = field(layout, "Email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            name = field(layout, "Name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        } else {
            phone = field(layout, "Phone number", InputType.TYPE_CLASS_PHONE);
        }
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> signIn());
        layout.addView(ok);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
        layout.addView(field);
        return field;
    }

    private void signIn() {
        FirebaseUser user;
        if (phone != null) {
            if (phone.getText().toString().trim().isEmpty()) {
                phone.setError("Required");
                return;
            }
            // No code is sent or checked for the number, unlike real phone sign-in.
            user = new FirebaseUser(null, null, phone.getText().toString().trim());
        } else {
            if (mail.getText().toString().trim().isEmpty() || name.getText().toString().trim().isEmpty()) {
                mail.setError("Required");
                return;
            }
            user = new FirebaseUser(mail.getText().toString().trim(), name.getText().toString().trim(), null);
        }
        FirebaseAuth.getInstance().updateCurrentUser(user);
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
