/*
 * Exercises the survey, treatment and health lists under Robolectric with a UTC clock and device
 * id "dev1". Rows are inserted straight into the database and a list is started. labels then
 * switches its filter spinner and reads back the button captions. The tests click list buttons,
 * the add button and the create and delete menu items to see which form starts with which uid.
 * They also check that destroyed lists leave nothing scheduled on the main looper, and check the
 * authorisation toast against the terminals table.
 */
package kz.obrirex.locust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The survey, treatment and health lists: filter, open, create, delete, authorisation. */
@RunWith(RobolectricTestRunner.class)
public class LocustListsTest {
    private final android.content.Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The device id has to match the seeded device_id "dev1" and the terminal serial in the
        // last test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        // With UTC, the epoch-seconds date 1709373600 formats as 02.03.2024 10:00:00: 1 Jan 2024
        // is 1704067200, plus 60 days and 10 hours.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
    }

    private void insert(String table, Object... kv) {
        SQLiteDatabase db = new DbOpenHelper(app).getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Arguments alternate column and value, and every value is passed as a string through
        // String.valueOf.
        for (int i = 0; i < kv.length; i += 2) cv.put((String) kv[i], String.valueOf(kv[i + 1]));
        // insertOrThrow makes a rejected row fail the test instead of being skipped.
        db.insertOrThrow(table, null, cv);
        db.close();
    }

    /** A record of this device: 0 waiting, 1 filled unsent, 2 sent; 1 Mar 2024 as text, 2 Mar as seconds. */
    private void seed(String table) {
        insert(table, "uid", "u0", "filled", 0, "send", 0, "district", "D0", "terrain", "T0", "date", "2024-03-01 10:00:00", "device_id", "dev1");
        insert(table, "uid", "u1", "filled", 1, "send", 0, "district", "D1", "terrain", "T1", "date", "1709373600", "device_id", "dev1");
        insert(table, "uid", "u2", "filled", 1, "send", 1, "district", "D2", "terrain", "T2", "date", "2024-03-01 10:00:00", "device_id", "dev1");
        // u3 is marked del 1, so no filter shows it, and filter 3 lists only u0, u1 and u2.
        insert(table, "uid", "u3", "filled", 1, "send", 0, "district", "D3", "terrain", "T3", "date", "2024-03-01 10:00:00", "device_id", "dev1", "del", 1);
    }

    private List<String> labels(Activity a, int filter) {
        ((Spinner) a.findViewById(R.id.spiList)).setSelection(filter);
        // idleFor advances the main looper by one second, so the refresh triggered by the
        // selection has run before the buttons are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LinearLayout ll = a.findViewById(R.id.llList);
        List<String> res = new ArrayList<>();
        for (int i = 0; i < ll.getChildCount(); i++) res.add(((MyButton) ll.getChildAt(i)).getText().toString());
        return res;
    }

    @Test
    public void surveyListFiltersOpensCreatesAndDeletes() {
        seed("frmlocust");
        LocustListActivity a = Robolectric.buildActivity(LocustListActivity.class).setup().get();
        // Filters 0, 1 and 2 select waiting, filled-unsent and sent records. The survey label is
        // district, terrain and the date with seconds.
        assertEquals(List.of("D0 T0 (01.03.2024 10:00:00)"), labels(a, 0));
        assertEquals(List.of("D1 T1 (02.03.2024 10:00:00)"), labels(a, 1));
        assertEquals(List.of("D2 T2 (01.03.2024 10:00:00)"), labels(a, 2));
        assertEquals(3, labels(a, 3).size());

        ((LinearLayout) a.findViewById(R.id.llList)).getChildAt(1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(LocustActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("u1", open.getStringExtra("uid"));

        // The add button and the create menu item both start the form with no uid extra.
        a.findViewById(R.id.btnAdd).performClick();
        Intent create = shadowOf(a).getNextStartedActivity();
        assertEquals(LocustActivity.class.getName(), create.getComponent().getClassName());
        assertNull(create.getStringExtra("uid"));
        shadowOf(a).clickMenuItem(R.id.itemCreate);
        assertNull(shadowOf(a).getNextStartedActivity().getStringExtra("uid"));

        // Once confirmed, the delete removes the sent record u2 and keeps u0 and u1.
        shadowOf(a).clickMenuItem(R.id.itemDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("D0 T0 (01.03.2024 10:00:00)", "D1 T1 (02.03.2024 10:00:00)"), labels(a, 3));
    }

    @Test
    public void treatmentListShowsThisDevicesRecordsAndDeletesSent() {
        seed("frmlocustdel");
        // Record x is filled and unsent but belongs to device "other", so filter 3 must still
        // count only three.
        insert("frmlocustdel", "uid", "x", "filled", 1, "send", 0, "district", "X", "terrain", "X", "date", "1709373600", "device_id", "other");
        LocustDelListActivity a = Robolectric.buildActivity(LocustDelListActivity.class).setup().get();
        // Treatment labels carry the date without the time.
        assertEquals(List.of("D0 T0 (01.03.2024)"), labels(a, 0));
        assertEquals(List.of("D1 T1 (02.03.2024)"), labels(a, 1));
        assertEquals(List.of("D2 T2 (01.03.2024)"), labels(a, 2));
        assertEquals(3, labels(a, 3).size());

        ((LinearLayout) a.findViewById(R.id.llList)).getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(LocustDelActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("u0", open.getStringExtra("uid"));

        shadowOf(a).clickMenuItem(R.id.itemDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(2, labels(a, 3).size());
    }

    @Test
    public void healthListMarksTreatmentsWithoutHealthRecordPinkAndOpensBoth() {
        // d1 gets no health record, while d2 gets one that is not filled.
        insert("frmlocustdel", "uid", "d1", "filled", 1, "district", "D1", "terrain", "T1", "date", "1709373600");
        insert("frmlocustdel", "uid", "d2", "filled", 1, "district", "D2", "terrain", "T2", "date", "1709373600");
        insert("frmlocusthealth", "uid", "h2", "frmlocustdel_uid", "d2", "filled", 0, "date", "2024-03-05 08:00:00");
        LocustHealthListActivity a = Robolectric.buildActivity(LocustHealthListActivity.class).setup().get();
        // Filter 0 shows only d2, whose health record is filled 0. Its label carries the health
        // record's date, not the treatment's.
        assertEquals(List.of("D2 T2 (05.03.2024)"), labels(a, 0));
        assertEquals(List.of("D1 T1 (02.03.2024)", "D2 T2 (05.03.2024)"), labels(a, 3));

        LinearLayout ll = a.findViewById(R.id.llList);
        Object pink = app.getDrawable(R.drawable.button_pink).getConstantState();
        // Drawables loaded from the same resource share one ConstantState, so an identity
        // comparison tells whether a button uses button_pink. Here only d1, which has no health
        // record, does.
        assertTrue(ll.getChildAt(0).getBackground().getConstantState() == pink);
        assertFalse(ll.getChildAt(1).getBackground().getConstantState() == pink);

        ll.getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(LocustHealthActivity.class.getName(), open.getComponent().getClassName());
        // A treatment without a health record opens the health form with only its treatment uid.
        // One with a record also passes that record's uid.
        assertEquals("d1", open.getStringExtra("frmlocustdel_uid"));
        assertNull(open.getStringExtra("frmlocusthealth_uid"));
        ll.getChildAt(1).performClick();
        assertEquals("h2", shadowOf(a).getNextStartedActivity().getStringExtra("frmlocusthealth_uid"));
    }

    @Test
    public void closedListsStopRefreshing() {
        for (Class<? extends Activity> c : List.of(LocustListActivity.class, LocustDelListActivity.class, LocustHealthListActivity.class)) {
            // Each list is created and destroyed. After idling, a next task time of zero means no
            // refresh is left scheduled on the main looper.
            Robolectric.buildActivity(c).setup().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c.getName(), Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        }
    }

    @Test
    public void listsAskToAuthoriseTheTabletUntilATerminalIsBoundToIt() {
        for (Class<? extends Activity> c : List.of(LocustListActivity.class, LocustDelListActivity.class, LocustHealthListActivity.class)) {
            ShadowToast.reset();
            Robolectric.buildActivity(c).setup();
            // With an empty terminals table, every list shows the authorisation toast.
            assertEquals(c.getName(), app.getString(R.string.Please_authorize_the_tablet), ShadowToast.getTextOfLatestToast());
        }
        insert("terminals", "id", 1, "serial", "other");
        insert("terminals", "id", 2, "serial", "dev1", "del", 1);
        ShadowToast.reset();
        Robolectric.buildActivity(LocustDelListActivity.class).setup();
        // A terminal with another serial, or one with this serial but del 1, does not count, so
        // the toast still appears once.
        assertEquals(1, ShadowToast.shownToastCount());
        // An undeleted terminal with serial dev1 authorises the device, and afterwards no list
        // shows a toast.
        insert("terminals", "id", 3, "serial", "dev1");
        for (Class<? extends Activity> c : List.of(LocustListActivity.class, LocustDelListActivity.class, LocustHealthListActivity.class)) {
            ShadowToast.reset();
            Robolectric.buildActivity(c).setup();
            assertEquals(c.getName(), 0, ShadowToast.shownToastCount());
        }
    }
}
