/*
 * Exercises the profile card, Member_Card, its edit form Member_Info_Edite, and the admin report
 * list, Report. profile() writes a Users document to Firestore and signs that mail in, so the card
 * finds a matching document. report() writes Report_Model entries into the Report realtime node.
 * user() and prefs() read stored state back for the checks.
 */
package meldevio.edu.nearexpire;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import meldevio.edu.nearexpire.Model.Report_Model;

public class ProfileAndReportsTest extends AppTest {

    private static void profile(String mail, String name) {
        // Edit_Times starts at "3", so one saved edit must move it to "4".
        Map<String, Object> doc = new HashMap<>();
        doc.put("Email", mail); doc.put("FirstName", name); doc.put("Telephone", PHONE);
        doc.put("Gender", "Female"); doc.put("Edit_Times", "3");
        // merge keeps fields already in the document; the write finishes at the idle() below.
        FirebaseFirestore.getInstance().document("Users/" + mail).set(doc, SetOptions.merge());
        signIn(mail, PHONE, name);
        idle();
    }

    private static DocumentSnapshot user(String mail) {
        // The task completes only after idle(); getResult() throws if it is read before then.
        var task = FirebaseFirestore.getInstance().document("Users/" + mail).get();
        idle();
        return task.getResult();
    }

    private static String prefs(String name) {
        // Returns null when the file has no key of its own name, which means nothing is stored.
        return app().getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, null);
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) click(view);
    }

    private static void report(String key, String post, String comment, String med, String note) {
        // The post argument becomes the ReverseTime extra when the report is opened. The comment's
        // "Request:" or "Expired:" prefix matches which details screen opens in the report list
        // test.
        FirebaseDatabase.getInstance().getReference("Report").child(key).setValue(
                new Report_Model(PHONE, post, PHONE, MAIL, comment, med, note), (e, r) -> { });
        idle();
    }

    private static void delete(RecyclerView list) {
        // Always deletes row 0 and confirms with the positive button, so the top report is the one
        // removed.
        click(row(list, 0).findViewById(R.id.delete_report));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Intent opened(Activity from, Class<?> screen) {
        // If nothing was started, next returns null and getComponent throws NullPointerException.
        Intent intent = next(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String at(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsUserDataAndOwnPostCountsAndOpensOwnLists() {
        String mail = "mona.card@mail.example";
        profile(mail, "Mona");
        // For i = 1 and 2 the owner is mail, and for i = 3 it is MAIL, so the card must count 2
        // available posts; the single request counts 1.
        for (int i = 1; i <= 3; i++) {
            postAvailable(keyAgo(i * 60000L), "Panadol", i < 3 ? mail : MAIL, "القاهرة", "المعادي", "N", "True", "False", "False");
        }
        postRequest(keyAgo(0L), "Concor", mail, "القاهرة", "True", "False", "False");
        Member_Card card = start(Member_Card.class);
        assertEquals("Mona", text(card, R.id.manager_name));
        assertEquals(PHONE, text(card, R.id.phone2));
        assertEquals(mail, text(card, R.id.email));
        assertEquals("Female", text(card, R.id.gender));
        assertEquals("2", text(card, R.id.expired_number));
        assertEquals("1", text(card, R.id.request_number));
        assertTrue(shown(card, R.id.layout));
        assertTrue(shown(card, R.id.btnedit));
        assertTrue(shown(card, R.id.member_Image_women));
        assertTrue(shown(card, R.id.layout_posts));
        assertFalse(shown(card, R.id.emptyMessege));
        // For this non-admin profile the image is disabled, and eleven taps must open nothing.
        assertFalse(card.findViewById(R.id.member_Image).isEnabled());
        tap(card.findViewById(R.id.member_Image), 11);
        assertNull(next(card));
        click(card.findViewById(R.id.expired_layout));
        assertEquals(mail, opened(card, Expired.class).getStringExtra("Edit_Mail"));
        click(card.findViewById(R.id.request_layout));
        assertEquals(mail, opened(card, Request_medicine.class).getStringExtra("Edit_Mail"));
    }

    @Test
    public void missingProfileClearsLoginSignsOutAndCloses() {
        // Login state is stored but no Users document is written, so the card must close and clear
        // the preferences and the Firebase user.
        signIn("ghost@mail.example", PHONE, "Ghost");
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("ghost@mail.example", "Ghost", PHONE));
        Member_Card card = start(Member_Card.class);
        assertTrue(card.isFinishing());
        assertNull(prefs("mail"));
        assertNull(prefs("phone"));
        assertNull(prefs("Dr"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void editProfileValidatesThenMergesIntoUserDocument() {
        String mail = "mona.edit@mail.example";
        profile(mail, "Mona");
        Member_Card card = start(Member_Card.class);
        // This profile has no posts, so the card shows the empty message instead of the post
        // counts.
        assertTrue(shown(card, R.id.emptyMessege));
        assertFalse(shown(card, R.id.layout_posts));
        click(card.findViewById(R.id.btnedit));
        Member_Info_Edite edit = start(Member_Info_Edite.class, opened(card, Member_Info_Edite.class));
        assertEquals("Mona", text(edit, R.id.first_name));
        assertEquals(mail, text(edit, R.id.mail));
        assertEquals(PHONE, text(edit, R.id.telephone));
        // Position 2 of the gender spinner must match the stored "Female".
        assertEquals(2, ((Spinner) edit.findViewById(R.id.gender)).getSelectedItemPosition());
        type(edit, R.id.first_name, "Mona Ali");
        click(edit.findViewById(R.id.address));
        click(row(dialog().findViewById(R.id.recycler_city), 0));
        assertEquals("القاهرة", text(edit, R.id.address));
        // University is still empty, so saving must show the toast and write nothing; FirstName
        // stays at its old value.
        type(edit, R.id.gradu_date, "2019");
        click(edit.findViewById(R.id.postbtn));
        assertEquals("Please, complete all fields", ShadowToast.getTextOfLatestToast());
        assertEquals("Mona", user(mail).getString("FirstName"));
        type(edit, R.id.university, "Cairo University");
        // With deny(true) the save shows no dialog and leaves the button enabled so it can be
        // retried.
        deny(true);
        click(edit.findViewById(R.id.postbtn));
        assertFalse(dialog().isShowing());
        assertTrue(edit.findViewById(R.id.postbtn).isEnabled());
        deny(false);
        click(edit.findViewById(R.id.postbtn));
        DocumentSnapshot doc = user(mail);
        assertEquals("Mona Ali", doc.getString("FirstName"));
        assertEquals("Female", doc.getString("Gender"));
        assertEquals("القاهرة", doc.getString("Address"));
        assertEquals("Cairo University", doc.getString("University"));
        assertEquals("2019", doc.getString("GradDate"));
        // Edit_Times went from "3" to "4"; Email survives because the save merges into the
        // document.
        assertEquals("4", doc.getString("Edit_Times"));
        assertEquals(mail, doc.getString("Email"));
        assertEquals("Mona Ali", prefs("Dr"));
        // On success the done image replaces the save button.
        assertTrue(shown(edit, R.id.img_done));
        assertEquals(View.GONE, edit.findViewById(R.id.postbtn).getVisibility());
    }

    @Test
    public void adminOpensReportsOnEleventhImageTap() {
        profile("admin@mail.example", "Admin");
        Member_Card card = start(Member_Card.class);
        View image = card.findViewById(R.id.member_Image);
        // Ten taps on an admin's image open nothing; the eleventh opens Report.
        tap(image, 10);
        assertNull(next(card));
        click(image);
        opened(card, Report.class);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void reportsListOpensReportedPostAndDeletes() {
        String e1 = keyAgo(5 * 60000L);
        // The three reports are 0, 5 and 9 minutes old, so in newest-first order R1 is row 0
        // ("Just Now") and E1 is row 1 ("5 mins ago").
        report(keyAgo(0L), "R1", "Request: urgent", "Concor", "Sold out");
        report(e1, "E1", "Expired: sealed", "Panadol", "Fake");
        report(keyAgo(9 * 60000L), "E2", "Expired: opened", "Brufen", "Sold");
        ActivityController<Report> screen = Robolectric.buildActivity(Report.class).setup();
        idle();
        Report report = screen.get();
        RecyclerView list = report.findViewById(R.id.recycler_food);
        assertEquals(3, rowCount(list));
        View first = row(list, 0), second = row(list, 1);
        assertEquals(PHONE, at(first, R.id.sender_phone));
        assertEquals("Concor", at(first, R.id.medicine));
        assertEquals("Sold out", at(first, R.id.issue));
        assertEquals("Just Now", at(first, R.id.time));
        assertEquals("5 mins ago", at(second, R.id.time));
        click(first);
        // R1's "Request:" comment opens the request details screen, and E1's "Expired:" comment
        // opens the expired one.
        assertEquals("R1", opened(report, Request_medicine_Details.class).getStringExtra("ReverseTime"));
        click(second);
        assertEquals("E1", opened(report, Expired_Details.class).getStringExtra("ReverseTime"));
        // A denied delete must leave all three rows.
        deny(true);
        delete(list);
        assertFalse(dialog().isShowing());
        assertEquals(3, rowCount(list));
        deny(false);
        // A delete replaces the adapter, and the old one must end up empty.
        RecyclerView.Adapter<?> before = list.getAdapter();
        delete(list);
        assertEquals(2, rowCount(list));
        assertEquals(0, before.getItemCount());
        // With R1 gone, E1 (Panadol) moves to row 0.
        assertEquals("Panadol", at(row(list, 0), R.id.medicine));
        assertFalse(shown(report, R.id.emptyMessege));
        // Another admin deletes E1: the row that moved up deletes its own report, E2
        FirebaseDatabase.getInstance().getReference("Report").child(e1).removeValue();
        idle();
        // The row now on top belongs to E2, so deleting it leaves nothing.
        delete(list);
        assertEquals(0, rowCount(list));
        assertTrue(shown(report, R.id.emptyMessege));
        screen.destroy();
        // After destroy, a new report must not reach the list.
        report(keyAgo(0L), "R2", "Request: urgent", "Concor", "Sold out");
        assertEquals(0, rowCount(list));
    }

    @Test
    public void reportsShowEmptyMessageWhenNone() {
        Report report = start(Report.class);
        assertTrue(shown(report, R.id.emptyMessege));
    }
}
