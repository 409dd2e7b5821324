/*
 * Walks the app's start-up chain under Robolectric. It resolves the launch intent from the package
 * manager, then builds and sets up that activity. It idles the main looper for one second so
 * posted work runs, draws the window's decor view into a bitmap and saves it as a PNG. It then
 * follows whatever activity that screen started. The walk ends when a screen starts nothing or
 * after ten screens.
 */
package meldevio.edu.nearexpire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as the launcher would: the manifest's MAIN/LAUNCHER activity,
 * then each activity it opens, until one waits for the person. Each screen reached is written to
 * target/screens as a PNG. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        // The cap of 10 steps ends the loop even if screens keep starting one another.
        for (int step = 1; intent != null && step <= 10; step++) {
            // The class is loaded by name from the intent's component, so any activity in the
            // chain can be built; asSubclass fails at once if the class is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // One second of looper time lets delayed posts run, so a screen that starts its
            // successor after a delay is still caught by getNextStartedActivity below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which follows the screen size set
            // in @Config.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The step number comes first, so files sort in visiting order; for example, step 2
            // reaching MainActivity gives 2-MainActivity.png.
            File png = new File(screens, step + "-" + screen.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + step + ": " + screen.getSimpleName() + " -> " + png);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
