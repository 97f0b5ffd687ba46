/*
 * Checks the app's entry path under Robolectric. The splash screen hands over to MainActivity,
 * which shows the device id and version. The home buttons and the settings item start their
 * screens. A destroyed home screen and MainService leave nothing scheduled on the main looper.
 * Start-up deletes photos in Pictures/Locust that no form record names.
 */
package kz.obrirex.locust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashHandsOverToHomeScreenWithDeviceIdAndVersion() throws Exception {
        // This id must reappear as the text of tvAndroidID on the home screen.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = null;
        // The hand-over is polled with real sleeps, up to 50 times 100 ms (about five seconds),
        // before the test gives up.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("SplashScreen started nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the splash's own intent, so the extras it carries reach the
        // home screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("a1b2c3d4e5f60718", ((TextView) main.findViewById(R.id.tvAndroidID)).getText().toString());
        assertEquals("v 3.0.0", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void homeButtonsAndSettingsOpenTheirScreens() {
        // Location, camera and storage permissions are granted before setup, so the home screen
        // starts with them already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btnLocust, R.id.btnLocustDel, R.id.btnLocustHealth, R.id.btnSetup};
        Class<?>[] screens = {LocustListActivity.class, LocustDelListActivity.class,
                LocustHealthListActivity.class, SetupActivity.class};
        // buttons and screens are paired by index and must keep the same length and order.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.onOptionsItemSelected(new RoboMenuItem(R.id.itemSettings));
        assertEquals(SetupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closedHomeScreenAndServiceStopPolling() {
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        Robolectric.buildService(MainService.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Zero as the next task time means neither the activity nor the service left a task on the
        // main looper.
        assertEquals(java.time.Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void startRemovesOnlyPhotosNoFormNames() throws Exception {
        SQLiteDatabase db = new DbOpenHelper(app).getWritableDatabase();
        // Each form table names one photo, each in a different image column.
        db.execSQL("insert into frmlocust(uid, image_name2) values ('a', 'survey.jpg')");
        db.execSQL("insert into frmlocustdel(uid, image_name3) values ('b', 'treatment.jpg')");
        db.execSQL("insert into frmlocusthealth(uid, frmlocustdel_uid, image_name5) values ('c', 'b', 'health.jpg')");
        db.close();
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Locust");
        dir.mkdirs();
        // The kept files are the named photos and underscore-prefixed copies of them. orphan.jpg
        // is named by no record.
        String[] kept = {"survey.jpg", "_treatment.jpg", "health.jpg", "_health.jpg"};
        for (String name : kept) {
            assertTrue(new File(dir, name).createNewFile());
        }
        File orphan = new File(dir, "orphan.jpg");
        assertTrue(orphan.createNewFile());

        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs any pending start-up work before the files are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(orphan.exists());
        for (String name : kept) {
            assertTrue(name, new File(dir, name).exists());
        }
    }
}
