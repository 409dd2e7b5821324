/*
 * Drives the details screen of one available post as a guest, as another user and as the owner.
 * Each test seeds a post with postAvailable under its own keyAgo key and opens Expired_Details
 * with that key as "ReverseTime". The tests check the fields loaded from Firestore, which buttons
 * show, the contact intents, editing through Expired_Form, deletion from both stores, and the
 * report dialog with its per-device count. Calling deny(true) before an action checks that a
 * refused write leaves the screen and the data as they were.
 */
package meldevio.edu.nearexpire;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import meldevio.edu.nearexpire.Model.Report_Model;

public class ExpiredDetailsTest extends AppTest {
    /**
     * The first mail and phone equal the Email and Telephone that postAvailable stores, so signing
     * in with them makes the viewer the poster; the second pair is a different user.
     */
    static final String SARA = "sara@mail.example", SARA_PHONE = "+201000000009", OMAR = "omar@mail.example", OMAR_PHONE = "+201000000002";

    private static Intent open(String key) {
        // The screen gets the post key as "ReverseTime" and the poster's mail as "mail".
        return new Intent(app(), Expired_Details.class).putExtra("ReverseTime", key).putExtra("mail", SARA);
    }

    private static Expired_Details details(String key) {
        return start(Expired_Details.class, open(key));
    }

    private static String post(long ago) {
        // By default a post can be reached by call only: Call is "True", SMS and WhatsApp are
        // "False".
        return post(ago, "True", "False", "False");
    }

    private static String post(long ago, String call, String sms, String whats) {
        String key = keyAgo(ago);
        postAvailable(key, "Panadol", SARA, "القاهرة", "المعادي", "Y", call, sms, whats);
        return key;
    }

    private static DocumentReference fs(String key) {
        return FirebaseFirestore.getInstance().document("Available/" + key);
    }

    private static DocumentSnapshot doc(String key) {
        // get returns a Task. The idle lets it complete before getResult, which throws on a Task
        // that has not finished.
        Task<DocumentSnapshot> task = fs(key).get();
        idle();
        return task.getResult();
    }

    private static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand its snapshot out; it stays null if
        // the read is cancelled.
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s; }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return out[0];
    }

    private static void vis(int visibility, Window window, int... ids) {
        // Ids are looked up in the given window, so this works for activities and dialogs alike.
        for (int id : ids) assertEquals(visibility, window.findViewById(id).getVisibility());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsPostFromFirestoreWithContactButtonForOthers() {
        String key = post(901_000L);
        Expired_Details guest = details(key);
        int[] ids = {R.id.medicine, R.id.qnt, R.id.price, R.id.discount, R.id.exp, R.id.gov, R.id.city, R.id.phone, R.id.user, R.id.comment};
        // The stored price and discount come back with suffixes; for example, the stored "10"
        // shows as "10 % ".
        String[] want = {"Panadol", "3", "20 ج.م ", "10 % ", "5 - 2027", "القاهرة", "المعادي", SARA_PHONE, "Dr Sara", "sealed"};
        for (int i = 0; i < ids.length; i++) assertEquals(want[i], text(guest, ids[i]));
        vis(View.VISIBLE, guest.getWindow(), R.id.layout, R.id.btn_call);
        // A guest sees the contact button but not edit or delete. The same holds for a signed-in
        // user who did not make the post.
        vis(View.GONE, guest.getWindow(), R.id.progress, R.id.btn_edit_user, R.id.delete);
        signIn(OMAR, OMAR_PHONE, "Dr Omar");
        Expired_Details other = details(key);
        vis(View.VISIBLE, other.getWindow(), R.id.btn_call);
        vis(View.GONE, other.getWindow(), R.id.btn_edit_user, R.id.delete);
    }

    @Test
    public void contactDialsDirectlyForOneChannelAndOffersAChoiceForMore() {
        // With only Call enabled, the button skips the chooser and starts ACTION_DIAL with a tel:
        // URI of the post's phone.
        Expired_Details callOnly = details(post(902_000L));
        click(callOnly.findViewById(R.id.btn_call));
        Intent dial = next(callOnly);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + SARA_PHONE, dial.getData().toString());

        Expired_Details two = details(post(903_000L, "True", "True", "False"));
        click(two.findViewById(R.id.btn_call));
        // With two channels enabled, a chooser dialog shows just those two. Choosing SMS starts
        // ACTION_VIEW with an sms: URI.
        Dialog chooser = dialog();
        vis(View.VISIBLE, chooser.getWindow(), R.id.call_method, R.id.sms_method);
        vis(View.GONE, chooser.getWindow(), R.id.whatsApp_method);
        click(chooser.findViewById(R.id.sms_method));
        Intent sms = next(two);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:" + SARA_PHONE, sms.getData().toString());

        Expired_Details all = details(post(904_000L, "True", "True", "True"));
        click(all.findViewById(R.id.btn_call));
        vis(View.VISIBLE, dialog().getWindow(), R.id.call_method, R.id.sms_method, R.id.whatsApp_method);
    }

    @Test
    public void ownerEditsPostAndDetailsShowTheNewDiscount() {
        signIn(SARA, SARA_PHONE, "Dr Sara");
        String key = post(905_000L);
        // The screen is built through a controller rather than start, so the test can pause and
        // resume it around the edit, as when the form covers it.
        ActivityController<Expired_Details> screen = Robolectric.buildActivity(Expired_Details.class, open(key)).setup();
        idle();
        Expired_Details details = screen.get();
        vis(View.VISIBLE, details.getWindow(), R.id.btn_edit_user, R.id.delete);
        // The owner is offered no report button on their own post.
        vis(View.GONE, details.getWindow(), R.id.report);
        click(details.findViewById(R.id.btn_edit_user));
        Intent edit = next(details);
        assertEquals(Expired_Form.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries "Edit" set to "True", the post key and the current values, so
        // the form opens already filled.
        assertEquals("True", edit.getStringExtra("Edit"));
        assertEquals(key, edit.getStringExtra("Key"));
        assertEquals("20", edit.getStringExtra("Price"));
        assertEquals("10", edit.getStringExtra("Discount"));
        screen.pause();
        Expired_Form form = start(Expired_Form.class, edit);
        ((EditText) form.findViewById(R.id.discount)).setText("25");
        // A refused update must close the progress dialog, re-enable the edit button and leave
        // Discount at "10".
        deny(true);
        click(form.findViewById(R.id.edit_btn));
        assertFalse(dialog().isShowing());
        assertTrue(form.findViewById(R.id.edit_btn).isEnabled());
        deny(false);
        assertEquals("10", doc(key).getString("Discount"));
        click(form.findViewById(R.id.edit_btn));
        assertEquals("25", doc(key).getString("Discount"));
        // A successful edit raises Edit_Times from "0" to "1".
        assertEquals("1", doc(key).getString("Edit_Times"));
        assertEquals("Your Item Updated Successfully", toast());
        assertTrue(form.isFinishing());
        screen.resume();
        idle();
        // After resuming, the details screen shows the new discount of 25.
        assertEquals("25 % ", text(details, R.id.discount));
    }

    @Test
    public void editIsRefusedFromFifteenEdits() {
        signIn(SARA, SARA_PHONE, "Dr Sara");
        String key = post(906_000L);
        // At Edit_Times "15" the edit is refused with a toast and nothing starts; at "14" the form
        // still opens, so 15 is the limit. The merge keeps the post's other fields.
        fs(key).set(Map.of("Edit_Times", "15"), SetOptions.merge());
        Expired_Details details = details(key);
        click(details.findViewById(R.id.btn_edit_user));
        assertEquals("You have exceeded number of edit times", toast());
        assertNull(next(details));
        fs(key).set(Map.of("Edit_Times", "14"), SetOptions.merge());
        details = details(key);
        click(details.findViewById(R.id.btn_edit_user));
        assertEquals(Expired_Form.class.getName(), next(details).getComponent().getClassName());
    }

    @Test
    public void ownerDeletesPostFromBothStores() {
        signIn(SARA, SARA_PHONE, "Dr Sara");
        String key = post(907_000L);
        Expired_Details details = details(key);
        deny(true);
        // The delete button opens a confirmation dialog; only its positive button runs the delete.
        click(details.findViewById(R.id.delete));
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog().isShowing());
        // A refused delete shows the error as a toast, keeps the screen open and leaves the
        // realtime row in place.
        assertEquals("Permission denied", toast());
        assertFalse(details.isFinishing());
        deny(false);
        assertTrue(read("Available/" + key).exists());
        click(details.findViewById(R.id.delete));
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A permitted delete removes both the realtime row and the Firestore document, then
        // finishes the screen.
        assertFalse(read("Available/" + key).exists());
        assertFalse(doc(key).exists());
        assertTrue(details.isFinishing());
    }

    @Test
    public void reportSendsTheIssueAndCountsIt() {
        signIn(OMAR, OMAR_PHONE, "Dr Omar");
        String key = post(908_000L);
        Expired_Details details = details(key);
        click(details.findViewById(R.id.report));
        Dialog report = dialog();
        click(report.findViewById(R.id.report_btn));
        // An empty note is refused with a toast before anything is written.
        assertEquals("Please write the Issue", toast());
        ((EditText) report.findViewById(R.id.report_txt)).setText("wrong price");
        click(report.findViewById(R.id.report_btn));
        Map<?, ?> all = read("Report").getValue(Map.class);
        assertEquals(1, all.size());
        // The Report node holds exactly one entry under a generated key, which the test reads back
        // by that key.
        Report_Model sent = read("Report/" + all.keySet().iterator().next()).getValue(Report_Model.class);
        assertEquals(OMAR_PHONE, sent.getSenderTelephone());
        assertEquals(key, sent.getR_Post());
        assertEquals("Panadol", sent.getR_medicine());
        // The post's comment is stored with an "Expired: " prefix.
        assertEquals("Expired: sealed", sent.getR_comment());
        assertEquals("wrong price", sent.getReportNote());
        assertEquals("Your Feedback Sent Successfully", toast());
        // The device's report count is kept as a string in the sharedPrefs_report file and rises
        // from nothing to "1" after one report.
        assertEquals("1", app().getSharedPreferences("sharedPrefs_report", Context.MODE_PRIVATE).getString("", null));
    }

    @Test
    public void reportNeedsSignInAndStopsAtSeventyReports() {
        String key = post(909_000L);
        Expired_Details guest = details(key);
        click(guest.findViewById(R.id.report));
        // A guest pressing report gets an alert asking to sign in instead of the report dialog.
        assertEquals("Please Sign In First", shadowOf((android.app.AlertDialog) dialog()).getMessage().toString());
        signIn(OMAR, OMAR_PHONE, "Dr Omar");
        // With the stored count at "70", sending finishes the screen and writes no report.
        app().getSharedPreferences("sharedPrefs_report", Context.MODE_PRIVATE).edit().putString("", "70").apply();
        Expired_Details details = details(key);
        click(details.findViewById(R.id.report));
        ((EditText) dialog().findViewById(R.id.report_txt)).setText("wrong price");
        click(dialog().findViewById(R.id.report_btn));
        assertTrue(details.isFinishing());
        assertFalse(read("Report").exists());
    }

    @Test
    public void missingPostShowsNoticeAndHidesReport() {
        // Nothing is stored under this key, so the screen loads no post.
        Expired_Details details = details(keyAgo(910_000L));
        assertEquals("These information not available now or deleted", toast());
        vis(View.GONE, details.getWindow(), R.id.report);
    }
}
