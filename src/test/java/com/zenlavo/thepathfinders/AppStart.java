package com.zenlavo.thepathfinders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;

/**
 * The start (not a test: mvn test's defaults leave it out; the README's start command runs it).
 * Robolectric is the host: it creates the app from the manifest and launches Splash against the
 * server stand-in; this grants the permissions Splash asks for, runs the looper, follows each
 * activity that is started and prints the screen that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
            print(screen);
            Host.answerPermissions(screen, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Activity next = Host.follow(screen); next != null; next = Host.follow(screen)) {
                screen = next;
            }
            print(screen);
        } finally {
            server.stop();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : "") + ", title: " + screen.getTitle());
        System.out.println("   shows: " + Host.texts(screen.getWindow().getDecorView()));
        System.out.println("   dialog: " + Host.dialogTexts());
    }
}
