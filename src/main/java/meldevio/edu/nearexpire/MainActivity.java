/*
 * Wires the main screen's three buttons, each to its own screen: Expired, Request_medicine or
 * Member_Card. None of the click handlers calls finish, so this activity stays underneath and Back
 * returns to it.
 */
package meldevio.edu.nearexpire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main screen: opens the available medicines, the requested medicines and the profile.
 */
public class MainActivity extends AppCompatActivity {
    Button expired_btn,request_btn,profile_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The views are looked up only after setContentView has attached the layout. Before that,
        // findViewById finds nothing and the listeners below would fail.
        expired_btn = findViewById(R.id.expired_btn);
        request_btn = findViewById(R.id.request_btn);
        profile_btn = findViewById(R.id.profile_btn);

        expired_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Expired.class));
            }
        });
        request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Request_medicine.class));
            }
        });
        profile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Member_Card.class));
            }
        });
    }
}
