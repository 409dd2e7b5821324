/*
 * Tests the medicine-request screens: the list Request_medicine, the form Request_medicine_Form
 * used for both posting and editing, and Request_medicine_Details. Each request is checked in both
 * the Firestore Request collection and the realtime Request node. doc() and inRealtime() read
 * those two stores, tapGov() picks a governorate in the picker dialog by its label, and details()
 * opens a request by its key.
 */
package meldevio.edu.nearexpire;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class RequestTest extends AppTest {
    /**
     * A second mail, distinct from MAIL, for requests owned by someone other than the signed-in
     * user.
     */
    static final String SARA = "sara@mail.example";

    private static DocumentSnapshot doc(String key) {
        // The task is read only after idle(), because getResult() throws while the task is still
        // pending.
        Task<DocumentSnapshot> t = FirebaseFirestore.getInstance().document("Request/" + key).get();
        idle();
        return t.getResult();
    }

    private static boolean inRealtime(String key) {
        // A one-element array lets the anonymous listener pass its answer out. If onCancelled
        // fires, or no event is delivered during idle(), the result stays false.
        boolean[] found = new boolean[1];
        FirebaseDatabase.getInstance().getReference("Request").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { found[0] = s.exists(); }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return found[0];
    }

    private static void request(String key, String med, String mail, String gov) {
        postRequest(key, med, mail, gov, "True", "False", "False");
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tapGov(String gov) {
        RecyclerView list = dialog().findViewById(R.id.recycler_city);
        // Compares labels exactly and clicks the first match; if no row matches, the test fails
        // with the label as its message.
        for (int i = 0; i < rowCount(list); i++) {
            if (rowText(row(list, i), R.id.city_name).equals(gov)) { click(row(list, i)); return; }
        }
        fail(gov);
    }

    private static Request_medicine_Details details(String key) {
        // Opens details with only the ReverseTime extra, with no mail extra.
        return start(Request_medicine_Details.class, new Intent(app(), Request_medicine_Details.class).putExtra("ReverseTime", key));
    }

    @Test
    public void listsRequestsWithAgeAndOpensDetails() {
        // Checked before anything is seeded: an empty store shows the empty message.
        assertEquals(View.VISIBLE, start(Request_medicine.class).findViewById(R.id.emptyMessege).getVisibility());
        // Two hours and one minute; the extra minute keeps the age clear of the boundary, so it
        // renders as "2 hrs ago".
        String key = keyAgo(2 * 3600000L + 60000L);
        request(key, "Concor", SARA, "القاهرة");
        Request_medicine screen = start(Request_medicine.class);
        RecyclerView list = screen.findViewById(R.id.recycler_food);
        assertEquals(1, rowCount(list));
        View row = row(list, 0);
        assertEquals("Concor", rowText(row, R.id.medicine_name));
        assertEquals("القاهرة", rowText(row, R.id.gov));
        assertEquals("2 hrs ago", rowText(row, R.id.time));
        click(row);
        Intent opened = next(screen);
        assertEquals(Request_medicine_Details.class.getName(), opened.getComponent().getClassName());
        assertEquals(key, opened.getStringExtra("ReverseTime"));
        assertEquals(SARA, opened.getStringExtra("mail"));
    }

    @Test
    public void filtersByGovernorateAndRemovesFilter() {
        request(keyAgo(61000L), "Concor", SARA, "القاهرة");
        request(keyAgo(62000L), "Lasix", SARA, "الجيزة");
        ActivityController<Request_medicine> controller = Robolectric.buildActivity(Request_medicine.class).setup();
        idle();
        Request_medicine screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.recycler_food);
        // The unfiltered adapter is kept to show it empties once a filter is applied.
        RecyclerView.Adapter<?> all = list.getAdapter();
        click(screen.findViewById(R.id.filter_layout));
        // With no filter active, the remove option is hidden.
        assertEquals(View.GONE, dialog().findViewById(R.id.remove_filter).getVisibility());
        // Picking a governorate applies the filter at once; there is no apply step as in Expired.
        tapGov("الجيزة");
        assertEquals(0, all.getItemCount());
        assertEquals(1, rowCount(list));
        assertEquals("Lasix", rowText(row(list, 0), R.id.medicine_name));
        assertEquals("الجيزة", text(screen, R.id.filter_txt));
        click(screen.findViewById(R.id.filter_layout));
        View remove = dialog().findViewById(R.id.remove_filter);
        assertEquals(View.VISIBLE, remove.getVisibility());
        click(remove);
        assertEquals(2, rowCount(screen.findViewById(R.id.recycler_food)));
        // Removing the filter clears the filter label to an empty string.
        assertEquals("", text(screen, R.id.filter_txt));
        // Closing the screen stops the list
        controller.pause().stop().destroy();
        assertEquals(0, rowCount(list));
    }

    @Test
    public void ownListShowsOnlyThatMailsRequests() {
        // The two keys differ by one second, so each request is stored separately.
        request(keyAgo(63000L), "Concor", MAIL, "القاهرة");
        request(keyAgo(64000L), "Lasix", SARA, "الجيزة");
        Request_medicine screen = start(Request_medicine.class, new Intent(app(), Request_medicine.class).putExtra("Edit_Mail", MAIL));
        RecyclerView list = screen.findViewById(R.id.recycler_food);
        assertEquals(1, rowCount(list));
        assertEquals("Concor", rowText(row(list, 0), R.id.medicine_name));
        assertEquals("(الاعلانات الخاصة بي) مطلوب دواء", text(screen, R.id.page_title));
        screen = start(Request_medicine.class, new Intent(app(), Request_medicine.class).putExtra("Edit_Mail", "nobody@mail.example"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyMessege).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void addButtonOpensFormBelowLimitAndWarnsAtLimit() {
        signIn(MAIL, PHONE, "Dr Ali");
        // 24 own requests, with keys spaced a second apart, still allow the form to open. The
        // 25th, added at the step after, makes the add button warn instead.
        for (int i = 0; i < 24; i++) request(keyAgo(70000L + i * 1000L), "Concor", MAIL, "القاهرة");
        Request_medicine screen = start(Request_medicine.class);
        // deny(true) must keep the form from opening and leave no dialog.
        deny(true);
        click(screen.findViewById(R.id.fab_add));
        assertFalse(dialog().isShowing());
        assertNull(next(screen));
        deny(false);
        click(screen.findViewById(R.id.fab_add));
        assertEquals(Request_medicine_Form.class.getName(), next(screen).getComponent().getClassName());
        request(keyAgo(99000L), "Concor", MAIL, "القاهرة");
        click(screen.findViewById(R.id.fab_add));
        assertNull(next(screen));
        // The limit warning is a framework AlertDialog; only the start of its message is checked.
        assertTrue(shadowOf((android.app.AlertDialog) dialog()).getMessage().toString().startsWith("لقد تجاوزت"));
    }

    @Test
    public void postsRequestToBothStoresAndOpensDetails() {
        signIn(MAIL, PHONE, "Dr Ali");
        Request_medicine_Form form = start(Request_medicine_Form.class);
        click(form.findViewById(R.id.drug_list));
        ((EditText) dialog().findViewById(R.id.search_drug)).setText("pa");
        idle();
        View first = row(dialog().findViewById(R.id.recycler_drug), 0);
        String drug = rowText(first, R.id.medicine_name);
        click(first);
        assertEquals(drug, text(form, R.id.medicine));
        click(form.findViewById(R.id.gov));
        tapGov("الجيزة");
        // Choosing SMS sets the stored SMS flag to "True" and leaves Call at "False".
        click(form.findViewById(R.id.sms));
        deny(true);
        click(form.findViewById(R.id.postbtn));
        assertFalse(dialog().isShowing());
        assertTrue(form.findViewById(R.id.postbtn).isEnabled());
        deny(false);
        click(form.findViewById(R.id.postbtn));
        assertEquals("Your  Item Request Posted Successfully", ShadowToast.getTextOfLatestToast());
        // The details screen receives the new key, which is then used to check both stores.
        Intent opened = next(form);
        assertEquals(Request_medicine_Details.class.getName(), opened.getComponent().getClassName());
        String key = opened.getStringExtra("ReverseTime");
        DocumentSnapshot d = doc(key);
        assertEquals(drug, d.getString("Requested_Drug"));
        assertEquals("الجيزة", d.getString("Gov"));
        assertEquals(PHONE, d.getString("Telephone"));
        assertEquals("Dr Ali", d.getString("User"));
        assertEquals(MAIL, d.getString("Email"));
        assertEquals("True", d.getString("SMS"));
        assertEquals("False", d.getString("Call"));
        // A new request starts with Edit_Times "0".
        assertEquals("0", d.getString("Edit_Times"));
        assertTrue(inRealtime(key));
    }

    @Test
    public void postNeedsAllFieldsAndAContactMethod() {
        signIn(MAIL, PHONE, "Dr Ali");
        Request_medicine_Form form = start(Request_medicine_Form.class);
        // Validation runs in order: empty fields give the first toast, and only once medicine and
        // governorate are set does the missing contact method give the second.
        click(form.findViewById(R.id.postbtn));
        assertEquals("برجاء إكمال كامل البيانات", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.medicine)).setText("Concor");
        click(form.findViewById(R.id.gov));
        tapGov("القاهرة");
        click(form.findViewById(R.id.postbtn));
        assertEquals("برجاء اختيار وسيلة التواصل", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestSeesRequestAndWhatsAppContactNeedsTheApp() {
        String key = keyAgo(3 * 86400000L);
        // Only the last contact flag is "True", which is the case that leads to the WhatsApp path
        // checked below.
        postRequest(key, "Nexium", SARA, "الجيزة", "False", "False", "True");
        Request_medicine_Details screen = details(key);
        assertEquals("Nexium", text(screen, R.id.requested_drug));
        assertEquals("الجيزة", text(screen, R.id.gov));
        assertEquals("+201000000008", text(screen, R.id.phone));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_call).getVisibility());
        // A guest is not the owner, so the edit button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_edit_store).getVisibility());
        click(screen.findViewById(R.id.btn_call));
        // Without WhatsApp installed, the contact button shows a toast and starts nothing.
        assertEquals("WhatsApp app not installed in your phone", ShadowToast.getTextOfLatestToast());
        assertNull(next(screen));
    }

    @Test
    public void ownerEditsRequestUntilEditLimit() {
        signIn(MAIL, PHONE, "Dr Ali");
        String key = keyAgo(4 * 86400000L);
        request(key, "Concor", MAIL, "الجيزة");
        Request_medicine_Details screen = details(key);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delete).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_edit_store).getVisibility());
        click(screen.findViewById(R.id.btn_edit_store));
        // The edit Intent carries the request's fields, its key, its Edit_Times and Edit = "True",
        // so the form opens in edit mode.
        Intent edit = next(screen);
        assertEquals("True", edit.getStringExtra("Edit"));
        assertEquals("Concor", edit.getStringExtra("Requested_Drug"));
        assertEquals(key, edit.getStringExtra("Key"));
        assertEquals("0", edit.getStringExtra("Edit_Times"));
        Request_medicine_Form form = start(Request_medicine_Form.class, edit);
        assertEquals("الجيزة", text(form, R.id.gov));
        ((EditText) form.findViewById(R.id.medicine)).setText("Lasix");
        deny(true);
        // deny(true) blocks the save and keeps the edit button enabled.
        click(form.findViewById(R.id.edit_btn));
        assertFalse(dialog().isShowing());
        assertTrue(form.findViewById(R.id.edit_btn).isEnabled());
        deny(false);
        click(form.findViewById(R.id.edit_btn));
        assertTrue(form.isFinishing());
        // One saved edit replaces the drug and moves Edit_Times from "0" to "1".
        assertEquals("Lasix", doc(key).getString("Requested_Drug"));
        assertEquals("1", doc(key).getString("Edit_Times"));
        assertEquals("Lasix", text(details(key), R.id.requested_drug));
        // Forcing Edit_Times to "10" must make the edit button refuse with a toast; the test shows
        // only that 1 is allowed and 10 is not.
        FirebaseFirestore.getInstance().document("Request/" + key).set(Collections.singletonMap("Edit_Times", "10"), SetOptions.merge());
        screen = details(key);
        click(screen.findViewById(R.id.btn_edit_store));
        assertEquals("You have exceeded number of edit times", ShadowToast.getTextOfLatestToast());
        assertNull(next(screen));
    }

    @Test
    public void ownerDeletesRequestFromBothStores() {
        signIn(MAIL, PHONE, "Dr Ali");
        String key = keyAgo(5 * 86400000L);
        request(key, "Concor", MAIL, "القاهرة");
        Request_medicine_Details screen = details(key);
        // The denied confirmation must leave the screen open and the request still in the realtime
        // node.
        deny(true);
        click(screen.findViewById(R.id.delete));
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog().isShowing());
        assertFalse(screen.isFinishing());
        deny(false);
        assertTrue(inRealtime(key));
        click(screen.findViewById(R.id.delete));
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A confirmed delete closes the screen and removes the request from both stores.
        assertTrue(screen.isFinishing());
        assertFalse(inRealtime(key));
        assertFalse(doc(key).exists());
    }

    @Test
    public void reportOnARequestIsSentAsARequestReport() {
        // 4,000,000 ms is about 67 minutes.
        String key = keyAgo(4_000_000L);
        request(key, "Concor", SARA, "القاهرة");
        // Sign-in happens after seeding, so the reporter, MAIL, is not the owner of the request.
        signIn(MAIL, PHONE, "Dr Ali");
        Request_medicine_Details details = details(key);
        click(details.findViewById(R.id.report));
        ((EditText) dialog().findViewById(R.id.report_txt)).setText("spam");
        click(dialog().findViewById(R.id.report_btn));
        assertEquals("Your Feedback Sent Successfully", ShadowToast.getTextOfLatestToast());
        RecyclerView reports = start(Report.class).findViewById(R.id.recycler_food);
        assertEquals(1, rowCount(reports));
        // A report made from a request is stored with the "Request:" comment, which routes it back
        // to Request_medicine_Details; the typed text appears in the issue column.
        assertEquals("Request: urgent", rowText(row(reports, 0), R.id.comment));
        assertEquals("spam", rowText(row(reports, 0), R.id.issue));
        click(row(reports, 0));
        // The list's context is the Report activity, which is the screen that started the details.
        Intent opened = next((android.app.Activity) reports.getContext());
        assertEquals(Request_medicine_Details.class.getName(), opened.getComponent().getClassName());
        assertEquals(key, opened.getStringExtra("ReverseTime"));
    }
}
