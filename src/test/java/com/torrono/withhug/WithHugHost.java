package com.torrono.withhug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's host here: Robolectric plays the Android device. It starts WithHugMainActivity, runs
 * the main looper while the app's background tasks finish, opens the activity that the app
 * started, and saves the screen in front as target/screen.png. With the server's stand-in running:
 * mvn test -Dtest=WithHugHost -Dwithhug.url=http://127.0.0.1:8080/updator/withHUG_server_info.php
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WithHugHost {
    private static PausedExecutorService tasks;

    static ActivityController<WithHugMainActivity> start() throws InterruptedException {
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ActivityController<WithHugMainActivity> main = Robolectric.buildActivity(WithHugMainActivity.class).setup();
        settle();
        return main;
    }

    /** Runs the main looper and the app's background tasks and threads until all are idle, at most 20 s. */
    static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        do {
            looper.idle();
            Thread.sleep(50);
        } while ((tasks.runAll() > 0 || appThreadRunning() || !looper.isIdle()) && System.currentTimeMillis() < end);
    }

    /** Whether a thread that the app started, such as one fetching a banner image, still runs. */
    private static boolean appThreadRunning() {
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        threads.remove(Thread.currentThread());
        for (StackTraceElement[] frames : threads.values()) {
            for (StackTraceElement frame : frames) {
                if (frame.getClassName().startsWith("com.torrono.withhug.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The host's part of startActivity: opens the app's activity that from started last, if any. */
    static Activity open(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return from;
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity opened = Robolectric.buildActivity(cls, next).setup().get();
        settle();
        return opened;
    }

    @Test
    public void run() throws Exception {
        Activity front = open(start().get());
        View screen = front.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen in front: " + front.getClass().getSimpleName() + ", saved as " + png);
    }
}
