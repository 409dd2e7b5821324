package meldevio.edu.nearexpire;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splash() {
        SPLASH s = Robolectric.buildActivity(SPLASH.class).setup().get();
        assertEquals("Version : 0.0.3", ((TextView) s.findViewById(R.id.version)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(Sign_In_Google.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(Expired.class).setup();
        Robolectric.buildActivity(Expired_Form.class).setup();
    }
}
