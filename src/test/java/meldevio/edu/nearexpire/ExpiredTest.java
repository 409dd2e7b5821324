package meldevio.edu.nearexpire;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class ExpiredTest extends AppTest {

    @Test
    public void listsAvailablePostsAndOpensDetails() {
        String key = keyAgo(5 * 60000L);
        postAvailable(key, "Panadol", "sara@mail.example", "القاهرة", "المعادي", "Y", "True", "False", "False");
        Expired expired = start(Expired.class);
        RecyclerView list = expired.findViewById(R.id.recycler_food);
        assertEquals(1, rowCount(list));
        View row = row(list, 0);
        assertEquals("Panadol", ((TextView) row.findViewById(R.id.medicine_name)).getText().toString());
        assertEquals("5 mins ago", ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.delivery).getVisibility());
        click(row);
        Intent details = next(expired);
        assertEquals(Expired_Details.class.getName(), details.getComponent().getClassName());
        assertEquals(key, details.getStringExtra("ReverseTime"));
    }

    @Test
    public void filtersByGovernorateThenCity() {
        postAvailable(keyAgo(60000L), "Panadol", "sara@mail.example", "القاهرة", "المعادي", "N", "True", "False", "False");
        postAvailable(keyAgo(120000L), "Brufen", "sara@mail.example", "الجيزة", "الدقي", "N", "True", "False", "False");
        Expired expired = start(Expired.class);
        click(expired.findViewById(R.id.filter_layout));
        android.app.Dialog filter = dialog();
        click(filter.findViewById(R.id.gov));
        android.app.Dialog govs = dialog();
        RecyclerView govList = govs.findViewById(R.id.recycler_city);
        assertEquals(27, rowCount(govList));
        click(row(govList, 0));
        assertEquals("القاهرة", ((TextView) filter.findViewById(R.id.gov)).getText().toString());
        assertEquals("الحي", ((TextView) filter.findViewById(R.id.city_2)).getText().toString());
        click(filter.findViewById(R.id.apply_filter));
        RecyclerView list = expired.findViewById(R.id.recycler_food);
        assertEquals(1, rowCount(list));
        assertEquals("القاهرة", text(expired, R.id.filter_txt));
    }
}
