/*
 * Drives Expired_Form and the Expired list's add button. fill picks a drug, a governorate, a city
 * and an expiry month through the form's dialogs and types quantity, price and discount. The tests
 * then check the document written to Firestore, the order of the validation messages, the live
 * total, the city picker and the limit on a user's own posts. rowWith finds picker rows by their
 * text.
 */
package meldevio.edu.nearexpire;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ExpiredFormTest extends AppTest {

    private static String t(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Only laid-out rows can be scanned, and the test fails when no row shows the text.
     */
    private static View rowWith(Dialog d, int list, int id, String text) {
        RecyclerView r = d.findViewById(list);
        for (int i = 0; i < rowCount(r); i++) if (t(row(r, i), id).equals(text)) return row(r, i);
        throw new AssertionError("no row " + text);
    }

    private static Dialog open(Activity a, int id) {
        click(a.findViewById(id));
        return dialog();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
        idle();
    }

    private static DocumentSnapshot doc(String key) {
        return FirebaseFirestore.getInstance().document("Available/" + key).get().getResult();
    }

    /** Fills all but contact and delivery through the form's pickers. */
    private static void fill(Activity f) {
        Dialog drugs = open(f, R.id.drug_list);
        ((EditText) drugs.findViewById(R.id.search_drug)).setText("pa");
        idle();
        RecyclerView found = drugs.findViewById(R.id.recycler_drug);
        assertEquals(2, rowCount(found));
        assertEquals("Paracetamol", t(row(found, 1), R.id.medicine_name));
        click(rowWith(drugs, R.id.recycler_drug, R.id.medicine_name, "Panadol"));
        type(f, R.id.qnt, "10");
        type(f, R.id.price, "5");
        type(f, R.id.discount, "20");
        // The governorate is picked before the city, because the city picker depends on it.
        click(rowWith(open(f, R.id.gov), R.id.recycler_city, R.id.city_name, "القاهرة"));
        click(rowWith(open(f, R.id.city), R.id.recycler_city, R.id.city_name, "المعادي"));
        // The month picker's OK button runs the form's own date callback
        DatePickerDialog date = (DatePickerDialog) open(f, R.id.exp_date);
        // DatePicker months count from zero, so month 4 is May and the form shows "5 - 2027".
        date.updateDate(2027, 4, 1);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void postsMedicineFromExpiredAndOpensItsDetails() {
        signIn(MAIL, PHONE, "Dr Ali");
        Expired expired = start(Expired.class);
        click(expired.findViewById(R.id.fab_add));
        Intent form = next(expired);
        assertEquals(Expired_Form.class.getName(), form.getComponent().getClassName());
        Expired_Form f = start(Expired_Form.class, form);
        fill(f);
        assertEquals("Panadol", text(f, R.id.medicine));
        assertEquals("5 - 2027", text(f, R.id.exp_date));
        click(f.findViewById(R.id.call));
        click(f.findViewById(R.id.able));
        // A refused post must close the dialog, keep the post button enabled and start nothing.
        deny(true);
        click(f.findViewById(R.id.postbtn));
        assertFalse(dialog().isShowing());
        assertTrue(f.findViewById(R.id.postbtn).isEnabled());
        assertNull(next(f));
        deny(false);
        click(f.findViewById(R.id.postbtn));
        assertEquals("Your Item Posted Successfully", ShadowToast.getTextOfLatestToast());
        // A successful post starts the details screen with the new key as "ReverseTime" and
        // finishes the form.
        Intent details = next(f);
        assertEquals(Expired_Details.class.getName(), details.getComponent().getClassName());
        assertTrue(f.isFinishing());
        String key = details.getStringExtra("ReverseTime");
        DocumentSnapshot d = doc(key);
        // The array holds pairs of field name and expected value. Telephone and User match the
        // preferences written by signIn, and Edit_Times starts at "0".
        String[] want = {"Medicine", "Panadol", "Qnt", "10", "Price", "5", "Discount", "20", "Expiry", "5 - 2027",
                "Gov", "القاهرة", "City", "المعادي", "Email", MAIL, "Telephone", PHONE, "User", "Dr Ali",
                "Call", "True", "SMS", "False", "WhatsApp", "False", "Delivery", "Y", "Edit_Times", "0"};
        for (int i = 0; i < want.length; i += 2) assertEquals(want[i], want[i + 1], d.getString(want[i]));
        // A fresh Expired list shows the one post, and tapping it opens details with the same key.
        RecyclerView list = start(Expired.class).findViewById(R.id.recycler_food);
        assertEquals(1, rowCount(list));
        click(row(list, 0));
        assertEquals(key, next((Activity) list.getContext()).getStringExtra("ReverseTime"));
    }

    @Test
    public void addButtonOpensFormBelowTwentyFiveOwnPosts() {
        signIn(MAIL, PHONE, "Dr Ali");
        // The 25 seeded posts include one by another mail, so they leave 24 of the user's own and
        // the add button still opens the form.
        for (int n = 0; n < 25; n++)
            postAvailable(keyAgo(n * 60000L + 1000), "Brufen", n == 0 ? "sara@mail.example" : MAIL, "القاهرة", "شبرا", "N", "True", "False", "False");
        Expired expired = start(Expired.class);
        // When the count cannot be read, the dialog closes and nothing starts.
        deny(true);
        click(expired.findViewById(R.id.fab_add));
        assertFalse(dialog().isShowing());
        assertNull(next(expired));
        deny(false);
        click(expired.findViewById(R.id.fab_add));
        assertEquals(Expired_Form.class.getName(), next(expired).getComponent().getClassName());
        // A 25th post of the user's own makes the add button show an alert instead of opening the
        // form.
        postAvailable(keyAgo(30 * 60000L), "Brufen", MAIL, "القاهرة", "شبرا", "N", "True", "False", "False");
        click(expired.findViewById(R.id.fab_add));
        assertTrue(shadowOf((android.app.AlertDialog) dialog()).getMessage().toString().startsWith("لقد تجاوزت"));
        assertNull(next(expired));
    }

    @Test
    public void postRefusesIncompleteFormsWithoutWriting() {
        signIn(MAIL, PHONE, "Dr Ali");
        Expired_Form f = start(Expired_Form.class);
        View post = f.findViewById(R.id.postbtn);
        long before = System.currentTimeMillis();
        click(post);
        // Each message stops the post: missing fields are checked first, then the contact method,
        // then delivery.
        assertEquals("برجاء إكمال كامل البيانات", ShadowToast.getTextOfLatestToast());
        fill(f);
        click(post);
        assertEquals("برجاء اختيار وسيلة التواصل", ShadowToast.getTextOfLatestToast());
        click(f.findViewById(R.id.sms));
        click(post);
        assertEquals("برجاء تحديد إمكانية التوصيل", ShadowToast.getTextOfLatestToast());
        // Every key the form could have made since the test began, 90000000000000 minus each
        // millisecond, must be absent from Firestore.
        for (long ms = before; ms <= System.currentTimeMillis(); ms++)
            assertFalse(doc(String.valueOf(90000000000000L - ms)).exists());
        assertTrue(post.isEnabled());
        assertNull(next(f));
    }

    @Test
    public void totalFollowsQuantityPriceAndDiscount() {
        Expired_Form f = start(Expired_Form.class);
        type(f, R.id.qnt, "10");
        type(f, R.id.price, "5");
        // The total matches quantity × price × (1 − discount/100): 10 × 5 gives 50.0, and a 20%
        // discount gives 40.0. A 100% discount leaves the total blank.
        assertEquals("50.0 ج.م", text(f, R.id.total_price));
        type(f, R.id.discount, "20");
        assertEquals("40.0 ج.م", text(f, R.id.total_price));
        type(f, R.id.discount, "100");
        assertEquals("", text(f, R.id.total_price));
    }

    @Test
    public void cityPickerNeedsGovernorateAndListsOnlyItsCities() {
        Expired_Form f = start(Expired_Form.class);
        click(f.findViewById(R.id.city));
        assertEquals("برجاء اختيار المحافظة أولا", ShadowToast.getTextOfLatestToast());
        click(rowWith(open(f, R.id.gov), R.id.recycler_city, R.id.city_name, "القاهرة"));
        // The label above the city field changes with the chosen governorate.
        assertEquals("الحي", text(f, R.id.city_2));
        click(rowWith(open(f, R.id.city), R.id.recycler_city, R.id.city_name, "المعادي"));
        click(rowWith(open(f, R.id.gov), R.id.recycler_city, R.id.city_name, "الجيزة"));
        assertEquals("المدينة", text(f, R.id.city_2));
        // Choosing another governorate clears the city already picked.
        assertEquals("", text(f, R.id.city));
        RecyclerView cities = open(f, R.id.city).findViewById(R.id.recycler_city);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rowCount(cities); i++) names.append(t(row(cities, i), R.id.city_name)).append(',');
        // Only the second governorate's four cities are listed, in this order.
        assertEquals("الدقي,الهرم,6 أكتوبر,الشيخ زايد,", names.toString());
    }
}
