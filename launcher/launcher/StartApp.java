package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import kz.obrirex.locust.MainActivity;
import kz.obrirex.locust.MainService;
import kz.obrirex.locust.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part of starting the app, played under Robolectric: launches SplashScreen as the
 * launcher does, hands its intents on (the next activity, MainService and its commands), lets the
 * main looper run for a while and prints the visible texts of the screen it reaches.
 * Run by launcher/start.sh; the sync URL comes from LOCUST_URL when it is set.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = System.getenv("LOCUST_URL");
        if (url != null && !url.isEmpty()) {
            app.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit().putString("URL", url).commit();
        }
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        print(splash);
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ServiceController<MainService> service = null;
        int seconds = Integer.parseInt(System.getProperty("locust.seconds", "30"));
        for (int i = 0; i < seconds * 2; i++) {
            for (Intent si = shadowOf(app).getNextStartedService(); si != null; si = shadowOf(app).getNextStartedService()) {
                if (service == null) {
                    service = Robolectric.buildService(MainService.class, si).create();
                }
                service.withIntent(si).startCommand(0, i);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(500);
        }
        print(main);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
