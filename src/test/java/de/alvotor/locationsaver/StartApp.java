/*
 * Opens the main screen under Robolectric with native graphics on a 360 x 640 dp xhdpi screen and
 * waits until loading has settled. It then walks the decor view's tree to print what is visible,
 * and draws that same view into a bitmap saved as a PNG.
 */
package de.alvotor.locationsaver;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app (README): launches MainActivity with a fresh files dir, lets the work file
 * load, prints what the screen shows and writes a screenshot to target/screenshots/main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions must hold: the static work file has been set, and the location list has
        // left VISIBLE.
        waitFor("the work file", () -> SecureGPXParserAndroid.GPX_WORKFILE != null
                && activity.findViewById(R.id.locationlist).getVisibility() != View.VISIBLE);
        // lets the layout pass that follows the list's change run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle() + " ==");
        print(root, "");

        // The bitmap takes the decor view's laid-out size, so it needs the layout pass let run
        // above; a width or height of zero would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        // FileOutputStream cannot create missing folders, so target/screenshots is made first,
        // relative to the working directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * Prints a visible subtree depth-first, two more spaces per level. A GONE or INVISIBLE view is
     * skipped with all its children. A TextView with text prints its class and text, for example
     * "Button: Save". Any other non-group view, including a TextView with empty text, prints only
     * its class. A ViewGroup prints nothing itself but recurses into each child.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
