/*
 * Builds one start intent from system properties and runs MainActivity through its full setup. It
 * then lets real time and looper time pass together, draws the laid-out window into a bitmap, and
 * writes that bitmap out. Native graphics mode makes Robolectric draw real pixels, so the saved
 * PNG shows the rendered screen.
 */
package com.talmeria.videouget;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (README, "Start"): MainActivity from the launcher intent, or from -Dstart.action
 * (with -Dstart.text as the shared text for android.intent.action.SEND); runs the main looper for
 * -Dstart.millis while the app's own threads work; saves the window as -Dstart.png and prints the
 * texts that it shows. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.prepare();
        String action = System.getProperty("start.action", Intent.ACTION_MAIN);
        // The explicit class name sends the intent to MainActivity whatever the action. Only the
        // launcher action also gets the launcher category.
        Intent intent = new Intent(action).setClassName("com.talmeria.videouget",
                "com.talmeria.videouget.MainActivity");
        if (Intent.ACTION_MAIN.equals(action)) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        String text = System.getProperty("start.text");
        if (text != null) {
            // Shared text also sets the text/plain type, so the intent looks like one from a share
            // sheet.
            intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // With no property the run lasts 3000 ms. Each round advances the looper 100 ms and sleeps
        // 100 ms, so looper time keeps roughly level with wall time.
        long end = System.currentTimeMillis() + Long.getLong("start.millis", 3000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size. If layout left either side at zero,
        // createBitmap throws before anything is saved.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        printTexts(decor);
    }

    /**
     * Skips every subtree that is not VISIBLE, whether INVISIBLE or GONE, and prints each
     * non-empty TextView text in preorder.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
