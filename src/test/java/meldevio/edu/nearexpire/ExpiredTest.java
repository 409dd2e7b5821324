/*
 * Drives the available-medicine list screen, Expired, under Robolectric against posts seeded in
 * the Available realtime node. It checks row content, age labels, search, governorate and city
 * filtering, the own-posts mode reached through the Edit_Mail extra, and live updates. Most tests
 * seed posts with the inherited helpers, start the screen, read rows back through row and rowText,
 * and check the Intent a tap started through next.
 */
package meldevio.edu.nearexpire;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import meldevio.edu.nearexpire.ViewHolder.Expired_Local_Adapter;

public class ExpiredTest extends AppTest {

    /**
     * Reads the text of the view with the given id in the row at position; the cast throws
     * ClassCastException if that id is not a TextView.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsAvailablePostsAndOpensDetails() {
        // A key made five minutes in the past, which the time column below must render as "5 mins
        // ago".
        String key = keyAgo(5 * 60000L);
        // The "Y" argument is what makes the delivery badge below VISIBLE; the age test seeds "N"
        // and expects that badge GONE.
        postAvailable(key, "Panadol", "sara@mail.example", "القاهرة", "المعادي", "Y", "True", "False", "False");
        Expired expired = start(Expired.class);
        RecyclerView list = expired.findViewById(R.id.recycler_food);
        assertEquals(1, rowCount(list));
        assertEquals("Panadol", rowText(list, 0, R.id.medicine_name));
        assertEquals("المعادي", rowText(list, 0, R.id.city));
        assertEquals("5 mins ago", rowText(list, 0, R.id.time));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.delivery).getVisibility());
        assertEquals(View.VISIBLE, expired.findViewById(R.id.search).getVisibility());
        // The tap must pass the post's own key as ReverseTime and the owner's mail as mail to
        // Expired_Details.
        click(row(list, 0));
        Intent details = next(expired);
        assertEquals(Expired_Details.class.getName(), details.getComponent().getClassName());
        assertEquals(key, details.getStringExtra("ReverseTime"));
        assertEquals("sara@mail.example", details.getStringExtra("mail"));
    }

    @Test
    public void showsEmptyMessageWithNoPosts() {
        // Nothing is seeded, so the screen must settle in its empty state: message shown, progress
        // hidden, add button still offered.
        Expired expired = start(Expired.class);
        assertEquals(View.VISIBLE, expired.findViewById(R.id.emptyMessege).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, expired.findViewById(R.id.fab_add).getVisibility());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void showsHowLongAgoEachPostWasMade() {
        long min = 60000L, hr = 60 * min, day = 24 * hr;
        // Ages and labels pair up by index: 10 s is "Just Now", 25 h is "Yesterday", 31 days is "1
        // month ago". Because ages grow with the index and shown[i] is checked against row i, the
        // list must be ordered newest first.
        long[] ages = {10000L, min, hr, 2 * hr, 25 * hr, 3 * day, 31 * day, 61 * day};
        String[] shown = {"Just Now", "1 min ago", "1 hr ago", "2 hrs ago", "Yesterday", "3 days ago", "1 month ago", "2 months ago"};
        for (long age : ages) {
            // Each name is made unique by its age, and every post uses "N", so no row shows the
            // delivery badge.
            postAvailable(keyAgo(age), "Med" + age, "sara@mail.example", "القاهرة", "المعادي", "N", "True", "False", "False");
        }
        RecyclerView list = start(Expired.class).findViewById(R.id.recycler_food);
        assertEquals(ages.length, rowCount(list));
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], rowText(list, i, R.id.time));
        }
        // Row 0 is the 10-second post, seeded with "N".
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.delivery).getVisibility());
    }

    @Test
    public void searchFindsPostsByPartOfTheirName() {
        String key = keyAgo(60000L);
        postAvailable(key, "Panadol Extra", "sara@mail.example", "القاهرة", "المعادي", "Y", "True", "False", "False");
        postAvailable(keyAgo(120000L), "Brufen", "sara@mail.example", "الجيزة", "الدقي", "N", "True", "False", "False");
        Expired expired = start(Expired.class);
        click(expired.findViewById(R.id.search));
        click(expired.findViewById(R.id.search));
        EditText bar = expired.findViewById(R.id.search_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        RecyclerView list = expired.findViewById(R.id.recycler_food);
        // Each query mixes case, spaces, a hyphen or an apostrophe. "dol'ext" still matches
        // "Panadol Extra" alone, so the search must ignore case and those separators before it
        // matches part of a name.
        bar.setText("PAN ex");
        idle();
        // While a query is typed, the list runs on a local adapter, not on the live one it started
        // with.
        assertTrue(list.getAdapter() instanceof Expired_Local_Adapter);
        assertEquals(1, rowCount(list));
        assertEquals("Panadol Extra", rowText(list, 0, R.id.medicine_name));
        bar.setText("bru-fen");
        idle();
        assertEquals("Brufen", rowText(list, 0, R.id.medicine_name));
        bar.setText("dol'ext");
        idle();
        assertEquals(1, rowCount(list));
        click(row(list, 0));
        // A row from the filtered list must still hand on the key of the post it came from.
        assertEquals(key, next(expired).getStringExtra("ReverseTime"));
    }

    @Test
    public void filtersByGovernorateThenCityAndRemovesTheFilter() {
        postAvailable(keyAgo(60000L), "Panadol", "sara@mail.example", "القاهرة", "المعادي", "N", "True", "False", "False");
        postAvailable(keyAgo(120000L), "Aspirin", "sara@mail.example", "القاهرة", "حلوان", "N", "True", "False", "False");
        postAvailable(keyAgo(180000L), "Brufen", "sara@mail.example", "الجيزة", "الدقي", "N", "True", "False", "False");
        Expired expired = start(Expired.class);
        RecyclerView list = expired.findViewById(R.id.recycler_food);
        click(expired.findViewById(R.id.filter_layout));
        Dialog filter = dialog();
        // City is tapped before any governorate is chosen, so the screen must answer with a toast
        // and open no city list.
        click(filter.findViewById(R.id.city));
        assertEquals("برجاء اختيار لمحافظة أولا", ShadowToast.getTextOfLatestToast());
        click(filter.findViewById(R.id.gov));
        RecyclerView govs = dialog().findViewById(R.id.recycler_city);
        // The governorate picker lists 27 entries, and row 0 must be the one shown as القاهرة just
        // below.
        assertEquals(27, rowCount(govs));
        click(row(govs, 0));
        assertEquals("القاهرة", ((TextView) filter.findViewById(R.id.gov)).getText().toString());
        // Choosing a governorate resets the city label to its placeholder.
        assertEquals("الحي", ((TextView) filter.findViewById(R.id.city_2)).getText().toString());
        // The unfiltered adapter is kept so the test can check that applying a filter empties it.
        RecyclerView.Adapter<?> all = list.getAdapter();
        click(filter.findViewById(R.id.apply_filter));
        // Two of the three seeded posts are in the chosen governorate.
        assertEquals(2, rowCount(list));
        // The replaced list stops listening
        assertEquals(0, all.getItemCount());
        assertEquals("القاهرة", text(expired, R.id.filter_txt));

        click(expired.findViewById(R.id.filter_layout));
        filter = dialog();
        assertEquals("القاهرة", ((TextView) filter.findViewById(R.id.gov)).getText().toString());
        click(filter.findViewById(R.id.city));
        RecyclerView cities = dialog().findViewById(R.id.recycler_city);
        // Row 3 of that governorate's city list must be حلوان, the city of the Aspirin post.
        assertEquals("حلوان", rowText(cities, 3, R.id.city_name));
        click(row(cities, 3));
        click(filter.findViewById(R.id.apply_filter));
        assertEquals(1, rowCount(list));
        assertEquals("Aspirin", rowText(list, 0, R.id.medicine_name));
        assertEquals("حلوان", text(expired, R.id.filter_txt));

        click(expired.findViewById(R.id.filter_layout));
        click(dialog().findViewById(R.id.remove_filter));
        // Removing the filter brings back all three posts.
        assertEquals(3, rowCount(list));
    }

    @Test
    public void ownPostsComeBeforeAnyFilter() {
        // Only the first post belongs to MAIL, so with Edit_Mail set to MAIL the list must hold
        // just that one.
        postAvailable(keyAgo(60000L), "Panadol", MAIL, "القاهرة", "المعادي", "N", "True", "False", "False");
        postAvailable(keyAgo(120000L), "Brufen", "sara@mail.example", "القاهرة", "المعادي", "N", "True", "False", "False");
        Expired expired = start(Expired.class, new Intent(app(), Expired.class).putExtra("Edit_Mail", MAIL));
        RecyclerView list = expired.findViewById(R.id.recycler_food);
        assertEquals(1, rowCount(list));
        assertEquals("Panadol", rowText(list, 0, R.id.medicine_name));
        assertEquals("(الاعلانات الخاصة بي) متاح دواء", text(expired, R.id.page_title));
        // In own-posts mode the search button and the filter bar are hidden.
        assertEquals(View.GONE, expired.findViewById(R.id.search).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.filter_layout).getVisibility());
        // A mail with no posts must reach the empty state and hide the progress view.
        expired = start(Expired.class, new Intent(app(), Expired.class).putExtra("Edit_Mail", "nobody@mail.example"));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.emptyMessege).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void listFollowsPostsAddedAndRemovedWhileOpen() {
        String key = keyAgo(60000L);
        postAvailable(key, "Panadol", "sara@mail.example", "القاهرة", "المعادي", "N", "True", "False", "False");
        // The controller is kept so the screen can be destroyed at the end.
        ActivityController<Expired> screen = Robolectric.buildActivity(Expired.class).setup();
        idle();
        RecyclerView list = screen.get().findViewById(R.id.recycler_food);
        // Posted while the screen is open; a zero age makes it the newest, so it must appear at
        // row 0.
        postAvailable(keyAgo(0L), "Brufen", "sara@mail.example", "الجيزة", "الدقي", "N", "True", "False", "False");
        assertEquals(2, rowCount(list));
        assertEquals("Brufen", rowText(list, 0, R.id.medicine_name));
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("Available").child(key).removeValue();
        idle();
        assertEquals(1, rowCount(list));
        // After destroy the list drops its rows, which shows it stopped following the store.
        screen.destroy();
        assertEquals(0, rowCount(list));
    }
}
