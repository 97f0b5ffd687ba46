/*
 * Runs the app's synchronization, MainService with MySynchronizationOld, against a local
 * SyncServer on its own schema, and checks both sides. Reference tables arrive and update, and
 * filled forms and photos go up and are marked sent. A bound terminal's treatment history comes
 * down. Records stay unsent after a rejected write or while the server is down. Each pass is
 * started through a service controller and waited on until the service's _syn count reaches zero.
 * local reads the device's SQLite database and remote reads the server's, so a test can change one
 * side and check the other after a pass.
 */
package kz.obrirex.locust;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.provider.Settings;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import belrovio.BelroVioTools;
import syncserver.SyncServer;

/**
 * MainService runs MySynchronizationOld against the stand-in sync server, which this class starts
 * on a database schema of its own, loaded afresh from the seed and dropped at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationTest {
    static SyncServer server;
    /**
     * The port is kept so the server-down test can restart the server on the same port that the
     * stored URL names.
     */
    static int port;
    /**
     * Written as ANDROID_ID before each test. Forms inserted here carry it as device_id, and the
     * terminal test binds it as a serial.
     */
    static final String DEVICE = "test-device";
    Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SyncServer("sync_test_" + ProcessHandle.current().pid());
        server.reset();
        server.start(0);
        port = server.getPort();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        server.dropSchema();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // commit writes the URL synchronously, before any service reads it, so every pass targets
        // this class's server.
        context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit().putString("URL", "http://127.0.0.1:" + port).commit();
    }

    /** Starts MainService, which runs the first pass, and waits until its queue is empty */
    ServiceController<MainService> startService() throws Exception {
        // create() alone runs the first pass; no start command is needed for it.
        ServiceController<MainService> sc = Robolectric.buildService(MainService.class).create();
        waitDone(sc);
        return sc;
    }

    /** Another pass, as Setup's Synchronization button asks it */
    void pass(ServiceController<MainService> sc) throws Exception {
        // An ACTION of 1 is what Setup's Synchronization button puts on its intent, as startedSync
        // checks.
        pass(sc, new Intent().putExtra(MainService.PARAM_ACTION, "1"));
    }

    void pass(ServiceController<MainService> sc, Intent intent) throws Exception {
        // Flags 0 and start id 1 go to the service's start command together with the given intent.
        sc.withIntent(intent).startCommand(0, 1);
        waitDone(sc);
    }

    void waitDone(ServiceController<MainService> sc) throws Exception {
        // Idling first runs whatever the service posted to the main thread before the count is
        // polled.
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 60000;
        // Polls every 50 ms for up to 60 s. The assert after it turns a timeout into a failure
        // instead of checks made on half-done data.
        while (sc.get()._syn.getCount() != 0 && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(0, sc.get()._syn.getCount());
    }

    void exec(String sql, Object... args) {
        // A new helper is opened per call and closed afterwards, so each statement stands alone
        // and local sees what the app wrote.
        SQLiteDatabase db = new DbOpenHelper(context).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    String local(String sql, String... args) {
        SQLiteDatabase db = new DbOpenHelper(context).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        // Returns the first column of the first row as text, or null when there is no row, so
        // counts come back as strings such as 2.
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return s;
    }

    static String remote(String sql, String... args) throws Exception {
        try (Connection c = server.connect(); PreparedStatement ps = c.prepareStatement(sql)) {
            // Every argument is bound as a string, in order, to the placeholders.
            for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
            // Only a statement starting with lowercase select returns a value. Anything else is
            // run as an update and yields null.
            if (!sql.startsWith("select")) {
                ps.executeUpdate();
                return null;
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    File photo(String name) throws Exception {
        // Photos are expected under Pictures/Locust in external storage, which is where this
        // writes them.
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Locust");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            // The content is the text photo followed by the name, so the server's copy can be
            // compared as UTF-8 text.
            os.write(("photo " + name).getBytes());
        }
        return f;
    }

    @Test
    public void referenceTablesArriveAndTheNextPassFetchesOnlyNewerRows() throws Exception {
        ServiceController<MainService> sc = startService();
        assertEquals("2", local("select count(*) from borns"));
        assertEquals("Мароккская саранча", local("select t.translation from _translations t join _languages l on l.id=t.language_id"
                + " where l.short_name='ru' and t.identifier='Moroccan locust'"));
        // The country row's bounds arrive with the reference tables as well.
        assertEquals("80.2", local("select lon_max from countriesregions where id=1"));
        // The region outline in res/raw/region_1 puts a point of the Almaty Region in it.
        assertArrayEquals(new int[] { 1, 1 }, new DbOpenHelper(context).inPerimeter(77.3f, 43.7f));
        assertArrayEquals(new int[] { 1, 0 }, new DbOpenHelper(context).inPerimeter(79.5f, 43.3f));

        // A row removed here is not fetched again; a row changed on the server is.
        exec("delete from list_phase where id=1");
        remote("update list_phase set name='Gregarious phase' where id=3");
        pass(sc);
        assertEquals("Gregarious phase", local("select name from list_phase where id=3"));
        assertEquals("0", local("select count(*) from list_phase where id=1"));
    }

    /** The started service intent, after checking it is an ACTION "1" for MainService */
    Intent startedSync() {
        // Robolectric only records startService, so the intent is read back here and then run by
        // the test through a controller.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra(MainService.PARAM_ACTION));
        return i;
    }

    @Test
    public void setupsSyncButtonFillsTheTablesAndAfterDeleteAllDataTheHomeScreensSyncFillsThemAgain() throws Exception {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.edtURL)).setText("http://127.0.0.1:" + port);
        // Drops services recorded earlier, so the next one read back is the one the button
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        setup.findViewById(R.id.btnSynchronization).performClick();
        // The controller's create runs a pass too, before the button's intent is handed to it.
        ServiceController<MainService> sc = Robolectric.buildService(MainService.class).create();
        pass(sc, startedSync());
        assertEquals("2", local("select count(*) from borns"));
        // The host hands the service's count to the screen, as launcher/StartApp does.
        setup.onActivityResult(SetupActivity.TASK1_CODE, SetupActivity.STATUS_FINISH, new Intent().putExtra("result", sc.get()._syn.getCount()));
        assertEquals("Synchronization tasks: 0", setup.tvSynchronization.getText().toString());

        setup.findViewById(R.id.btnDeleteAllData).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete's follow-up runs on the main looper. After it, borns and list_phase are empty
        // and the home screen has been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", local("select count(*) from borns"));
        assertEquals("0", local("select count(*) from list_phase"));
        Intent home = shadowOf(setup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Opening the home screen with that intent starts a sync service again, which startedSync
        // reads back.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        pass(sc, startedSync());
        assertEquals("2", local("select count(*) from borns"));
        assertEquals("3", local("select count(*) from list_phase"));
        // The home screen's check, every 10 s, shows its buttons once borns has rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, main.findViewById(R.id.form).getVisibility());
        // The same count, handed back with code 1 and status 200, shows on the home screen.
        main.onActivityResult(1, 200, new Intent().putExtra("result", sc.get()._syn.getCount()));
        assertEquals("Synchronization tasks: 0", ((TextView) main.findViewById(R.id.tvCountTasks)).getText().toString());
    }

    @Test
    public void filledRecordsReachTheServerAndAreMarkedSent() throws Exception {
        // The reference tables come first: the treatment takes a sprayer from each select's type.
        ServiceController<MainService> sc = startService();
        photo("s1.jpg");
        photo("t1.jpg");
        photo("h1.jpg");
        // survey-1 is filled and carries a photo, an observer and eggs set to 1, and its date is
        // stored as text.
        exec("insert into frmlocust(uid,filled,device_id,image_name1,country_id,region_id,observer,date,lat_center,lon_center,eggs)"
                + " values('survey-1',1,?,'s1.jpg',1,1,'Observer','1700000000',43.7,77.3,1)", DEVICE);
        // Three vertices at longitudes 77.30, 77.31 and 77.32, all at latitude 43.7.
        for (int i = 0; i < 3; i++)
            exec("insert into frmlocust_locations(uid,frmlocust_uid,pos,lon,lat) values(?,'survey-1',?,?,43.7)", "sp" + i, i, 77.3 + i * 0.01);
        // Marked with list_markings 2, GPS; sprayers as the aerial, ground and hand-held selects list them.
        exec("insert into frmlocustdel(uid,filled,device_id,image_name1,country_id,observer,date,treated_area,spray_marking_id,"
                + "spray_platform_a,spray_platform_g,spray_platform_h) values('treat-1',1,?,'t1.jpg',1,'Observer','1700000000',12.5,2,"
                + "(select id from sprayers where sprayer_type_id=1),(select id from sprayers where sprayer_type_id=3),"
                + "(select id from sprayers where sprayer_type_id=5))", DEVICE);
        for (int i = 0; i < 3; i++)
            exec("insert into frmlocustdel_locations(uid,frmlocustdel_uid,pos,lon,lat) values(?,'treat-1',?,?,43.7)", "tp" + i, i, 77.3 + i * 0.01);
        exec("insert into frmlocusthealth(uid,frmlocustdel_uid,filled,device_id,image_name1,brigade_count,spr_leak)"
                + " values('health-1','treat-1',1,?,'h1.jpg',3,1)", DEVICE);
        // Not filled yet: stays on the device.
        exec("insert into frmlocust(uid,filled,device_id) values('survey-2',0,?)", DEVICE);

        // One pass sends all three filled forms, with their locations and photos.
        pass(sc);

        assertEquals("1", local("select send from frmlocust where uid='survey-1'"));
        assertEquals("1", local("select send from frmlocustdel where uid='treat-1'"));
        assertEquals("1", local("select send from frmlocusthealth where uid='health-1'"));
        assertEquals("0", local("select send from frmlocust where uid='survey-2'"));
        for (String name : new String[] { "s1.jpg", "t1.jpg", "h1.jpg" }) {
            // A sent photo gets an underscore prefixed to its file name on the device, and its
            // bytes end up in the server's photos table.
            assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/Locust/_" + name).exists());
            assertEquals("photo " + name, remote("select convert_from(data,'UTF8') from photos where name=?", name));
        }
        // The server stores eggs as a PostgreSQL boolean, which reads back as t for the local 1.
        assertEquals("t", remote("select eggs from frmlocust where uid='survey-1' and observer='Observer' and country_id=1"));
        // With three vertices, index 3 of the first ring is the closing point that repeats the
        // first one: 77.3, 43.7.
        assertEquals("[77.3, 43.7]", remote("select geom->'coordinates'->0->3 from frmlocust where uid='survey-1'"));
        assertEquals("12.5", remote("select treated_area from frmlocustdel where uid='treat-1'"));
        // Marking 2 is sent as given. The platforms resolve through sprayer_type_id 1, 3 and 5 to
        // sprayers 3, 2 and 1, so the server row reads 2 3 2 1.
        assertEquals("2 3 2 1", remote("select spray_marking_id || ' ' || spray_platform_a || ' ' || spray_platform_g || ' ' || spray_platform_h"
                + " from frmlocustdel where uid='treat-1'"));
        assertEquals("3", remote("select count(*) from frmlocustdel_locations where frmlocustdel_uid='treat-1'"));
        assertEquals("3", remote("select brigade_count from frmlocusthealth where uid='health-1' and frmlocustdel_uid='treat-1'"));
        // survey-2, which is not filled, never reaches the server.
        assertEquals(null, remote("select uid from frmlocust where uid='survey-2'"));
    }

    @Test
    public void aTableWriteThatFailsIsReported() throws Exception {
        try (Connection c = server.connect(); ResultSet rs = c.createStatement().executeQuery("select * from borns")) {
            // The stream throws on every write, so copying borns fails, and the call must report
            // false rather than throw.
            assertFalse(BelroVioTools.getBelroVioFromResultSet("borns", 0, rs, new OutputStream() {
                public void write(int b) throws IOException {
                    throw new IOException("No space left on device");
                }
            }));
        }
    }

    @Test
    public void aBoundTerminalGetsItsCountrysRecentTreatments() throws Exception {
        // Setting the serial of the server's terminal 1 to DEVICE binds that terminal to this
        // device.
        remote("update terminals set serial=? where id=1", DEVICE);
        // Another device's treatment of two days ago, dated as the forms write it.
        remote("insert into frmlocustdel(uid, device_id, country_id, terrain, date) values ('text-date-1', 'other-device', 1, 'Field C',"
                + " to_char(now() - interval '2 days', 'YYYY-MM-DD HH24:MI:SS'))");
        ServiceController<MainService> sc = startService();
        // The first pass brought the terminal; the next one asks for the history.
        assertEquals(null, local("select uid from frmlocustdel where uid='seed-del-1'"));
        pass(sc);
        assertEquals("Field A", local("select terrain from frmlocustdel where uid='seed-del-1'"));
        assertEquals("3", local("select count(*) from frmlocustdel_locations where frmlocustdel_uid='seed-del-1'"));
        // seed-del-2 stays on the server. The other device's two-day-old row, dated as text, is
        // fetched.
        assertEquals(null, local("select uid from frmlocustdel where uid='seed-del-2'"));
        assertEquals("Field C", local("select terrain from frmlocustdel where uid='text-date-1'"));
        // The binding is undone because the later tests of this class share the same server
        // schema.
        remote("update terminals set serial=null where id=1");
    }

    @Test
    public void anErrorAnswerLeavesTheRecordUnsent() throws Exception {
        photo("e1.jpg");
        // A text country_id here, and a text brigade_count below, give the server values it
        // rejects, so both records stay unsent.
        exec("insert into frmlocust(uid,filled,device_id,image_name1,country_id) values('survey-e',1,?,'e1.jpg','abc')", DEVICE);
        exec("insert into frmlocusthealth(uid,frmlocustdel_uid,filled,device_id,brigade_count) values('health-e','x',1,?,'many')", DEVICE);
        ServiceController<MainService> sc = startService();
        assertEquals("0", local("select send from frmlocust where uid='survey-e'"));
        assertEquals("0", local("select send from frmlocusthealth where uid='health-e'"));
        // An unsent photo keeps its original name, without the underscore that a sent one gets.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/Locust/e1.jpg").exists());

        // With valid values the next pass sends both records, and the server then holds country 2.
        exec("update frmlocust set country_id=2 where uid='survey-e'");
        exec("update frmlocusthealth set brigade_count=2 where uid='health-e'");
        pass(sc);
        assertEquals("1", local("select send from frmlocust where uid='survey-e'"));
        assertEquals("1", local("select send from frmlocusthealth where uid='health-e'"));
        assertEquals("2", remote("select country_id from frmlocust where uid='survey-e'"));
    }

    @Test
    public void withTheServerDownRecordsWaitForALaterPass() throws Exception {
        exec("insert into frmlocust(uid,filled,device_id) values('survey-d',1,?)", DEVICE);
        // With the server stopped, the first pass cannot reach it: the record stays unsent and no
        // reference rows arrive.
        server.stop();
        ServiceController<MainService> sc;
        try {
            sc = startService();
            assertEquals("0", local("select send from frmlocust where uid='survey-d'"));
            assertEquals("0", local("select count(*) from borns"));
        } finally {
            // The server is restarted on the saved port, so the URL in prefs reaches it again even
            // if an assertion above failed.
            server.start(port);
        }
        // A later pass on the same service catches up in both directions.
        pass(sc);
        assertEquals("1", local("select send from frmlocust where uid='survey-d'"));
        assertEquals("2", local("select count(*) from borns"));
    }
}
