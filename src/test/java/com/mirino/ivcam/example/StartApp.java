package com.mirino.ivcam.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.mirino.ivcam.MainActivity;
import com.mirino.ivcam.VideoStreamTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import desktop.DesktopStandIn;
import unnamed.CameraStreamer;

/**
 * The README's start command: Robolectric plays the Android host. It creates the application from
 * the manifest, starts the launcher activity from the launcher intent and resumes it; the desktop
 * stand-in connects and the camera streams to it (Robolectric plays the phone's camera). It then prints
 * what the main screen shows and saves a picture of it as target/main-screen.png.
 * The addresses the app contacts are pointed at this machine first, where the desktop stand-in runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VideoStreamTest.SurfaceInputCodec.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The phone's part Robolectric lacks (a camera, a video encoder with an input surface) and
        // the desktop stand-in, which answers on loopback and prints what it receives.
        DesktopStandIn desktop = VideoStreamTest.phoneHost(app);
        desktop.print = true;
        // commit() writes synchronously, so the addresses are stored before the app starts. Each
        // one can be overridden by a system property.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pre_broadcast_address", System.getProperty("broadcast", "127.0.0.1"))
                .putString("pre_update_url", System.getProperty("updateUrl", "http://127.0.0.1:9/"))
                .putString("pre_activation_url", System.getProperty("activationUrl", "http://127.0.0.1:9/"))
                .commit();
        // The launcher starts the app; the desktop connects to it and the camera's stream starts.
        MainActivity activity = VideoStreamTest.startStreaming(app, desktop);
        // Runs for the "seconds" system property, 3 by default; for example, -Dseconds=10 streams
        // for ten seconds.
        long until = System.currentTimeMillis() + Long.getLong("seconds", 3) * 1000;
        while (System.currentTimeMillis() < until) {
            // Robolectric's paused loopers run nothing on their own. The capture handler's looper
            // and the main looper are idled by hand each round, or queued camera frames and UI
            // updates would never run.
            shadowOf(CameraStreamer.instance.captureHandler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets threads outside these two loopers make progress between rounds.
            Thread.sleep(100);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Main screen of " + app.getClass().getSimpleName() + " / " + activity.getClass().getSimpleName() + ":");
        print(root, "  ");
        // The decor view must be laid out by now, because createBitmap throws for a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist or the
        // stream cannot be opened.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        desktop.close();
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
        // A text view with text prints that text. Any other leaf view prints only when it has an
        // id. Groups print nothing themselves.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + name + ": \"" + ((TextView) view).getText() + "\"");
        } else if (!name.isEmpty() && !(view instanceof ViewGroup)) {
            System.out.println(indent + name + " (" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the parent's indent, so the listing is flat.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
