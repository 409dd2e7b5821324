/*
 * Covers the path from SPLASH to either the sign-in screen or MainActivity, the Google-then-phone
 * sign-in chain, guest mode, and the expiry of old logins. Login state lives in preference files
 * named mail, phone, shared_time and Dr, each holding one key of the same name. launch() starts
 * SPLASH, moves its clock on one second and returns the screen it opened. answer() fills the
 * sign-in form, then feeds its result back to the calling screen by hand.
 */
package meldevio.edu.nearexpire;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.firebase.ui.auth.SignInActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LaunchAndSignInTest extends AppTest {
    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600000L;

    private static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Launches SPLASH, waits its second and returns the screen it opened. */
    private static String launch() {
        SPLASH splash = start(SPLASH.class);
        // Before its one-second delay, SPLASH must show its version and must not have opened any
        // screen yet.
        assertEquals("Version : 0.0.3", text(splash, R.id.version));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return screen(next(splash));
    }

    /** Answers the stand-in sign-in screen: types the values and taps OK, or presses Back when none. */
    private static void answer(Activity caller, Intent asked, String... typed) {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, asked).setup().get();
        // Children of the form are handled in layout order: each EditText takes the next typed
        // value and each Button is clicked when reached, so the form's child order decides which
        // value goes where and when it submits.
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        // No values means a cancelled sign-in, made by pressing Back.
        if (typed.length == 0) signIn.onBackPressed();
        else for (int i = 0, t = 0; form != null && i < form.getChildCount(); i++) {
            View v = form.getChildAt(i);
            if (v instanceof EditText) ((EditText) v).setText(typed[t++]);
            else if (v instanceof Button) v.performClick();
        }
        assertTrue(signIn.isFinishing());
        // These activities are not linked by a real task, so the sign-in result is delivered to
        // the caller here.
        shadowOf(caller).receiveResult(asked, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();
    }

    @Test
    public void splashOpensSignInUntilMailAndPhoneAreStored() {
        // A stored mail alone still leads to sign-in; only after signIn also stores the phone does
        // SPLASH open MainActivity.
        assertEquals(Sign_In_Google.class.getName(), launch());
        prefs("mail").edit().putString("mail", MAIL).commit();
        assertEquals(Sign_In_Google.class.getName(), launch());
        signIn(MAIL, PHONE, "Ali");
        assertEquals(MainActivity.class.getName(), launch());
    }

    @Test
    public void splashSignsOutLoginOlderThanFourDays() {
        signIn(MAIL, PHONE, "Ali");
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(MAIL, "Ali", null));
        // A login three days old is kept; at five days it must be signed out, which puts the
        // cutoff somewhere between three and five days.
        prefs("shared_time").edit().putString("shared_time", String.valueOf(System.currentTimeMillis() - 3 * DAY)).commit();
        assertEquals(MainActivity.class.getName(), launch());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        prefs("shared_time").edit().putString("shared_time", String.valueOf(System.currentTimeMillis() - 5 * DAY)).commit();
        assertEquals(Sign_In_Google.class.getName(), launch());
        assertNull(prefs("mail").getString("mail", null));
        assertNull(prefs("phone").getString("phone", null));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // a new four-day window starts now
        assertTrue(Long.parseLong(prefs("shared_time").getString("shared_time", "0")) > System.currentTimeMillis() - DAY);
    }

    @Test
    public void signsInWithGoogleThenPhoneAndOpensMain() {
        String mail = "launch.signin@mail.example";
        Sign_In_Google google = start(Sign_In_Google.class);
        click(google.findViewById(R.id.sign_in_btn));
        // The mail and name typed here must reach the phone step as the mail and user_name extras.
        answer(google, next(google), mail, "Mona");
        Intent phoneStep = next(google);
        assertEquals(Phone_Authentication.class.getName(), screen(phoneStep));
        assertEquals(mail, phoneStep.getStringExtra("mail"));
        assertEquals("Mona", phoneStep.getStringExtra("user_name"));
        assertTrue(google.isFinishing());
        Phone_Authentication phone = start(Phone_Authentication.class, phoneStep);
        // A typed phone finishes the chain: MainActivity opens, Users/<mail> gets Email, FirstName
        // and Telephone, and mail, phone and Dr are stored.
        answer(phone, next(phone), PHONE);
        assertEquals(MainActivity.class.getName(), screen(next(phone)));
        assertTrue(phone.isFinishing());
        Task<DocumentSnapshot> user = FirebaseFirestore.getInstance().document("Users/" + mail).get();
        idle();
        assertEquals(mail, user.getResult().getString("Email"));
        assertEquals("Mona", user.getResult().getString("FirstName"));
        assertEquals(PHONE, user.getResult().getString("Telephone"));
        assertEquals(mail, prefs("mail").getString("mail", null));
        assertEquals(PHONE, prefs("phone").getString("phone", null));
        assertEquals("Mona", prefs("Dr").getString("Dr", null));
    }

    /**
     * Three failing phone steps in a row: Back goes back to Sign_In_Google, deny(true) leaves no
     * dialog and no next screen, and with no active network a "No Internet" toast appears. None of
     * them stores a mail.
     */
    @Test
    public void cancelledRefusedOrOfflinePhoneStepSignsNoOneIn() {
        Intent phoneStep = new Intent(app(), Phone_Authentication.class)
                .putExtra("mail", "launch.cancel@mail.example").putExtra("user_name", "Ali");
        Phone_Authentication phone = start(Phone_Authentication.class, phoneStep);
        answer(phone, next(phone));
        assertEquals(Sign_In_Google.class.getName(), screen(next(phone)));
        assertTrue(phone.isFinishing());
        deny(true);
        phone = start(Phone_Authentication.class, phoneStep);
        answer(phone, next(phone), PHONE);
        assertFalse(dialog().isShowing());
        assertNull(next(phone));
        deny(false);
        // A null active network is the offline case.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        phone = start(Phone_Authentication.class, phoneStep);
        answer(phone, next(phone), PHONE);
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertNull(next(phone));
        assertNull(prefs("mail").getString("mail", null));
    }

    @Test
    public void guestSkipsSignInAndMainOpensItsThreeScreens() {
        Sign_In_Google google = start(Sign_In_Google.class);
        click(google.findViewById(R.id.skip_btn));
        Intent main = next(google);
        assertEquals(MainActivity.class.getName(), screen(main));
        assertTrue(google.isFinishing());
        MainActivity home = start(MainActivity.class, main);
        // The two arrays pair each home button with the screen it must open.
        int[] buttons = {R.id.expired_btn, R.id.request_btn, R.id.profile_btn};
        Class<?>[] screens = {Expired.class, Request_medicine.class, Member_Card.class};
        for (int i = 0; i < buttons.length; i++) {
            click(home.findViewById(buttons[i]));
            assertEquals(screens[i].getName(), screen(next(home)));
        }
        // A guest's profile screen reads no profile
        assertFalse(start(Member_Card.class).isFinishing());
    }

    @Test
    public void guestAddingAvailablePostIsSentToSignIn() {
        postAvailable(keyAgo(7 * 60000L), "Panadol", "sara@mail.example", "القاهرة", "المعادي", "N", "True", "False", "False");
        Expired expired = start(Expired.class);
        View fab = expired.findViewById(R.id.fab_add);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // A guest tapping add gets a sign-in prompt; its positive button opens Sign_In_Google and
        // closes the list.
        click(fab);
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals("Please Sign In First", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Sign_In_Google.class.getName(), screen(next(expired)));
        assertTrue(expired.isFinishing());
    }
}
