/*
 * Splash screen that ends a stored login after four days and then routes to sign-in or to the main
 * screen. onCreate compares the current time with the millisecond value in the shared_time
 * preference. Past the limit, it signs out of FirebaseAuth, clears the stored mail and phone, and
 * restarts the clock; on first launch it only stores the time. A delayed task then picks the next
 * screen from the mail and phone preferences.
 */
package meldevio.edu.nearexpire;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class SPLASH extends AppCompatActivity {
    /**
     * Delay in milliseconds before leaving the splash screen.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    TextView versionName;
    FirebaseAuth firebaseAuth;
    SharedPreferences shared_phone,sharedPreferences_log_time,sharedPreferences_mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        firebaseAuth= FirebaseAuth.getInstance();
        versionName = findViewById(R.id.version);
        versionName.setText("Version : " + "0.0.3");
        shared_phone = getSharedPreferences("phone", Context.MODE_PRIVATE);
        sharedPreferences_log_time = getSharedPreferences("shared_time", Context.MODE_PRIVATE);
        sharedPreferences_mail = getSharedPreferences("mail", Context.MODE_PRIVATE);
        // Same unit as the stored value: milliseconds since the epoch.
        Long tsLong = System.currentTimeMillis();
        // Sign out when more than four days have passed since the stored time
        if(sharedPreferences_log_time.getString("shared_time",null) != null){
            // 345600000 ms is 4 × 24 × 60 × 60 × 1000. A non-numeric stored value makes parseLong
            // throw.
            if(tsLong - Long.parseLong(sharedPreferences_log_time.getString("shared_time",null)) >  345600000l ){
                firebaseAuth.signOut();
                SharedPreferences.Editor mail = sharedPreferences_mail.edit();
                // Storing null under a key removes it, so the routing below sees no mail and opens
                // sign-in.
                mail.putString("mail",null);
                mail.apply();
                SharedPreferences.Editor phone = shared_phone.edit();
                phone.putString("phone",null);
                phone.apply();
                SharedPreferences.Editor time = sharedPreferences_log_time.edit();
                // The clock is only reset here and on first launch, so the four days count from
                // that time, not from the last time the app was opened.
                time.putString("shared_time",String.valueOf(tsLong));
                time.apply();
            }
        }else{
            SharedPreferences.Editor time = sharedPreferences_log_time.edit();
            time.putString("shared_time",String.valueOf(tsLong));
            time.apply();
        }
        /* After a short delay, open the sign-in screen unless both mail and phone
         * are stored, otherwise the main screen, and close this splash screen. */
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // A missing mail or a missing phone each leads to Sign_In_Google; only when both
                // are stored does MainActivity open.
                if(sharedPreferences_mail.getString("mail",null) == null){
                    Intent mainIntent = new Intent(SPLASH.this,Sign_In_Google.class);
                    SPLASH.this.startActivity(mainIntent);
                    SPLASH.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out ) ;
                    SPLASH.this.finish();
                }else  if(shared_phone.getString("phone",null) == null){
                    Intent mainIntent = new Intent(SPLASH.this,Sign_In_Google.class);
                    SPLASH.this.startActivity(mainIntent);
                    SPLASH.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out ) ;
                    SPLASH.this.finish();
                }else{
                    Intent mainIntent = new Intent(SPLASH.this,MainActivity.class);
                    SPLASH.this.startActivity(mainIntent);
                    SPLASH.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out ) ;
                    SPLASH.this.finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }
}
