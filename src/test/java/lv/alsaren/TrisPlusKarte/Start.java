/*
 * Not a check but a launcher run through JUnit: it starts IntroActivity with a launcher intent,
 * lets its timer and token request finish, then builds each activity the current one started, with
 * its intent, until one starts nothing. It prints the visible texts of the last screen and writes
 * its picture as a PNG. NATIVE graphics mode makes drawing produce real pixels, so the file shows
 * the screen as laid out.
 */
package lv.alsaren.TrisPlusKarte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a start (not a test): launches the app from IntroActivity against the backend
 * stand-in, follows each screen it opens, prints the screen reached and writes target/start.png.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // No token here, so the intro has to fetch one.
        MainApplication gl = Backend.app();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(gl, IntroActivity.class);
        Activity screen = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        // The intro waits about three seconds before moving on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final Activity intro = screen;
        // Ends on either outcome: the intro finishing, or a toast such as a refused token.
        Backend.waitFor(() -> intro.isFinishing() || ShadowToast.getLatestToast() != null);
        while ((intent = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // Sized from the laid-out decor view, which setup() has measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Depth first; an invisible or gone view is skipped with all its children, and only non-empty
     * texts are printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
