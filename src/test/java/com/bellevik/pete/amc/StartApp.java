/*
 * Drives the app's launch path under Robolectric with native graphics on a 360x740dp screen. A
 * launcher intent starts MainActivity, and each screen after that is built from the intent the
 * previous activity started: AccIntro1Activity, then AccIntro2Activity, then MainActivity again
 * after the Later button. After each screen is set up, shoot renders its decor view into a bitmap
 * and writes two files into the shared out folder: a PNG, and a text file of the visible text, in
 * tree order.
 */
package com.bellevik.pete.amc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command (see README): starts the app from its launcher intent as a device would, follows the
 * screens it opens (splash, the intro, "Later"), and writes a PNG and the visible text of each to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone's screen, where the whole book tab shows.
@Config(qualifiers = "w360dp-h740dp")
public class StartApp {
    /**
     * The path is relative to the working directory the test runs in. start calls mkdirs on it
     * before any shot is written.
     */
    File out = new File("target/start");

    @Test
    public void start() throws Exception {
        Host.setUp();
        out.mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // getNextStartedActivity pops the intent MainActivity started. Building the splash from
        // that intent, rather than from a fresh one, carries over whatever extras the app put in
        // it.
        Activity splash = Robolectric.buildActivity(AccIntro1Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shoot(splash, "1-splash");
        // Moves the clock 2500 ms before the splash's started intent is read. If the splash starts
        // the intro only after a delay, reading it earlier would find no intent.
        Host.idleFor(2500);
        Activity intro = Robolectric.buildActivity(AccIntro2Activity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shoot(intro, "2-intro");
        // performClick runs the Later button's listener at once, so the intent it starts can be
        // popped on the next line.
        intro.findViewById(R.id.buttonLater).performClick();
        Activity later = Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        Host.idleFor(3000);
        Host.waitFor(() -> true);
        shoot(later, "3-main");
    }

    private void shoot(Activity activity, String name) throws Exception {
        Host.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A width or height of 0 makes
        // createBitmap throw, so the activity must already be set up and laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter text = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
            write(root, text);
        }
        System.out.println("start: wrote " + new File(out, name + ".png"));
    }

    /**
     * Walks the tree depth-first in child order and prints each shown, non-empty TextView on its
     * own line, so button labels appear too. A view that is not shown is skipped together with all
     * its children, because isShown is false whenever an ancestor is hidden.
     */
    private void write(View view, PrintWriter text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                write(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
