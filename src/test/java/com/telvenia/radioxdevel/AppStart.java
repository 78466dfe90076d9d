/*
 * Starts MainActivity once, with no assertions, and lets the looper and the network threads run
 * for a fixed time. It then draws the window's decor view into a bitmap and walks its view tree
 * for texts. NATIVE graphics mode is what makes draw produce real pixels, and the qualifiers fix
 * the screen at 360 by 640 dp.
 */
package com.telvenia.radioxdevel;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The README's start command: runs MainActivity in Robolectric with the bundled config (the
 * backend stand-in of stubs/backend on 127.0.0.1:8000), then writes a screenshot and the visible
 * texts of the first screen to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // TestBackend.load is not called, so the config the application already holds stays in
        // force.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the feeds and images of the backend stand-in arrive on other threads
        for (int i = 0; i < 40; i++) {
            // 40 rounds of 100 ms of looper time plus 50 ms of real sleep give 4 s of main-thread
            // clock and at least 2 s of wall time, with no early exit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view must have been laid out by setup(); a zero width or height would make
        // createBitmap throw.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screenshot.png"))) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Files.write(new File(dir, "texts.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("Visible texts (also in target/start/texts.txt, screenshot in target/start/screenshot.png):\n" + texts);
    }

    /**
     * A pre-order walk: a view that is not shown, itself or through an ancestor, is skipped along
     * with its whole subtree, and empty TextViews add nothing. Each non-empty shown text therefore
     * gives one line, with parents before children.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
