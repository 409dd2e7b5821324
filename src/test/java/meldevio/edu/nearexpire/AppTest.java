/*
 * Gives every Robolectric test the same starting point. Before each test it clears the denial
 * flags, empties three realtime-database nodes, signs out, and registers the alert tone with the
 * media player shadow. Helpers start activities, click views and then idle the main looper 50 ms,
 * so queued callbacks and database listeners run before assertions. signIn stores a login in three
 * preference files. postAvailable and postRequest seed Firestore with a full document and the
 * realtime database with a short Expired_Model row under the same key.
 */
package meldevio.edu.nearexpire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import meldevio.edu.nearexpire.Model.Expired_Model;

/** What the app's tests share: a clean store, a signed-in or guest device, and ways to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Fixed mail and phone used as the signed-in user by tests that post.
     */
    static final String MAIL = "ali@mail.example";
    static final String PHONE = "+201000000001";

    @Before
    public void cleanStores() {
        // Denial is cleared first so the removals below succeed even if the previous test ended
        // denied.
        FirebaseDatabase.getInstance().setDenied(false);
        FirebaseFirestore.getInstance().setDenied(false);
        // Emptying these nodes keeps rows posted by one test out of another test's lists and
        // report counts.
        for (String node : new String[]{"Available", "Request", "Report"}) {
            FirebaseDatabase.getInstance().getReference(node).removeValue();
        }
        FirebaseAuth.getInstance().signOut();
        // The device's media player knows the alert tone
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://meldevio.edu.nearexpire/" + R.raw.alert_sound2),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Idling lets the removals and the sign-out finish before the test body runs.
        idle();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a login as Phone_Authentication does. */
    static void signIn(String mail, String phone, String name) {
        // Each value goes in its own preference file under a key equal to the file name: "mail",
        // "phone" and "Dr". apply updates the in-memory values at once, so a screen started next
        // reads them.
        app().getSharedPreferences("mail", Context.MODE_PRIVATE).edit().putString("mail", mail).apply();
        app().getSharedPreferences("phone", Context.MODE_PRIVATE).edit().putString("phone", phone).apply();
        app().getSharedPreferences("Dr", Context.MODE_PRIVATE).edit().putString("Dr", name).apply();
    }

    static void idle() {
        // Runs work posted or delayed within the next 50 ms of looper time; anything delayed
        // longer stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup drives create, start, post-create, resume and visible, so the screen is showing
        // before the idle lets its listeners answer.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    static Intent next(Activity activity) {
        // Takes the next started intent off the shadow's queue. A second call gives the one after
        // it, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        // Only the most recently created dialog is returned, so a caller must open the dialog it
        // wants just before calling this.
        return ShadowDialog.getLatestDialog();
    }

    /** Makes both databases refuse this client, as their rules would, or allow it again. */
    static void deny(boolean denied) {
        FirebaseDatabase.getInstance().setDenied(denied);
        FirebaseFirestore.getInstance().setDenied(denied);
    }

    /** Key as the forms make it: 90000000000000 minus the post time. */
    static String keyAgo(long millisAgo) {
        // With the clock at 1,700,000,000,000 ms and millisAgo of 901,000, the key is
        // 90,000,000,000,000 − 1,699,999,099,000 = 88,300,000,901,000. Older posts get larger
        // keys, so ascending key order puts the newest first.
        return String.valueOf(90000000000000L - (System.currentTimeMillis() - millisAgo));
    }

    /** An available post in both stores, as Expired_Form writes it. */
    static void postAvailable(String key, String med, String mail, String gov, String city, String delivery, String call, String sms, String whats) {
        Map<String, Object> doc = new HashMap<>();
        // Quantity 3, discount 10, expiry "5 - 2027", price 20, phone, comment and user are fixed,
        // so every seeded post shows the same figures on its details screen.
        doc.put("Medicine", med); doc.put("Qnt", "3"); doc.put("Discount", "10"); doc.put("Expiry", "5 - 2027");
        doc.put("Price", "20"); doc.put("Gov", gov); doc.put("City", city); doc.put("Telephone", "+201000000009");
        doc.put("User", "Dr Sara"); doc.put("Email", mail); doc.put("Comment", "sealed"); doc.put("Edit_Times", "0");
        doc.put("Call", call); doc.put("SMS", sms); doc.put("WhatsApp", whats); doc.put("Delivery", delivery);
        // SetOptions.merge keeps any fields already stored under this key and overwrites only
        // those given here.
        FirebaseFirestore.getInstance().collection("Available").document(key).set(doc, SetOptions.merge());
        FirebaseDatabase.getInstance().getReference("Available").child(key)
                .setValue(new Expired_Model(med, mail, gov, city, delivery), (error, ref) -> { });
        idle();
    }

    /** A request in both stores, as Request_medicine_Form writes it. */
    static void postRequest(String key, String med, String mail, String gov, String call, String sms, String whats) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("Requested_Drug", med); doc.put("Gov", gov); doc.put("Telephone", "+201000000008");
        doc.put("User", "Dr Omar"); doc.put("Email", mail); doc.put("Comment", "urgent"); doc.put("Edit_Times", "0");
        doc.put("Call", call); doc.put("SMS", sms); doc.put("WhatsApp", whats);
        FirebaseFirestore.getInstance().collection("Request").document(key).set(doc, SetOptions.merge());
        FirebaseDatabase.getInstance().getReference("Request").child(key)
                .setValue(new Expired_Model(med, mail, gov), (error, ref) -> { });
        idle();
    }

    static int rowCount(RecyclerView list) {
        // A list that has no adapter yet counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row's view at position, laid out as on screen. */
    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // throws for rows off screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
