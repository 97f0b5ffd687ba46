package kz.obrirex.locust;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part of starting the app, played under Robolectric: launches SplashScreen as the
 * launcher does, hands its intents on (the next activity, MainService and its commands), passes
 * the service's task count to MainActivity as the activity result it sends (Robolectric's
 * createPendingResult gives the service no PendingIntent), lets the main looper run for a while
 * and prints the visible texts of the screen it reaches.
 * Run by launcher/start.sh; the sync URL setting points at the stand-in server on this machine
 * (LOCUST_URL, else http://127.0.0.1:8080).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        String url = System.getenv("LOCUST_URL");
        app.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit()
                .putString("URL", url == null || url.isEmpty() ? "http://127.0.0.1:8080" : url).commit();
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        print(splash);
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView counter = main.findViewById(R.id.tvCountTasks);
        String shown = "";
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
            if (service != null) {
                main.onActivityResult(1, 200, new Intent().putExtra("result", service.get()._syn.getCount()));
                if (!shown.equals(counter.getText().toString())) {
                    shown = counter.getText().toString();
                    System.out.println(shown);
                }
            }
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
