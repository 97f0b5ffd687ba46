/*
 * Checks the Setup screen against the CommonPrefs store and the local database. The language
 * buttons restart the screen and change form list labels. The URL and sync-day fields save as they
 * are typed, but only when valid. Two checkboxes store a flag and toggle a panel, and
 * delete-all-data empties every table after a confirmation. MySynchronizationOld's static URL and
 * SyncDays are captured when the test instance is made and restored after each test, along with
 * the English locale, since the screen writes through to them.
 */
package kz.obrirex.locust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dbfields.AutoCompleteTextViewDB;

/** Setup: language, URL and sync days, identify, advanced settings, delete all data. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
    /**
     * These are read when the test object is created, before the test runs, so tearDown can undo
     * the screen's writes to the static fields.
     */
    private final String url = MySynchronizationOld.URL;
    private final int syncDays = MySynchronizationOld.SyncDays;

    private SetupActivity start() {
        return Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Saving and reloading en undoes the ru chosen by the language test, so later tests start
        // in English.
        Tools.saveLocale(app, "en");
        Tools.loadLocale(app);
        MySynchronizationOld.URL = url;
        MySynchronizationOld.SyncDays = syncDays;
    }

    @Test
    public void languageButtonStoresTheLanguageReopensAndFormListsPickItsTranslation() {
        SQLiteDatabase db = new DbOpenHelper(app).getWritableDatabase();
        // Both languages have a translation of Desert, so the chosen language, not merely the
        // presence of any translation, decides the label.
        db.execSQL("insert into _languages(id, short_name, name) values (1, 'en', 'English'), (2, 'ru', 'Russian')");
        db.execSQL("insert into _translations(id, language_id, identifier, translation) values (1, 2, 'Desert', 'Pustynya'), (2, 1, 'Desert', 'Desert EN')");
        db.execSQL("insert into list_biotope(id, name) values (1, 'Desert'), (2, 'Sand')");
        db.close();

        SetupActivity a = start();
        a.findViewById(R.id.btnRu).performClick();
        assertEquals("ru", prefs.getString("lang", ""));
        // The language button finishes this screen and starts Setup again. The recorded intent is
        // used to build the reopened screen.
        assertTrue(a.isFinishing());
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), again.getComponent().getClassName());
        SetupActivity reopened = Robolectric.buildActivity(SetupActivity.class, again).setup().get();
        assertEquals("ru", Tools.getLang());
        // After the restart the button label comes from the Russian resources.
        assertEquals("Синхронизация", ((Button) reopened.findViewById(R.id.btnSynchronization)).getText().toString());

        // The survey form's biotope list shows the translation, or the name where there is none.
        ListAdapter biotopes = ((AutoCompleteTextViewDB) Robolectric.buildActivity(LocustActivity.class).setup().get().spiBioBiotope).getAdapter();
        assertEquals("Pustynya", biotopes.getItem(1).toString());
        assertEquals("Sand", biotopes.getItem(2).toString());
    }

    @Test
    public void urlIsKeptOnlyWhenValidAndSyncDaysAreStored() {
        SetupActivity a = start();
        EditText url = a.findViewById(R.id.edtURL);
        // Setting the text alone, with no button pressed, stores the URL both in prefs and in the
        // static field.
        url.setText("http://localhost:8080/");
        assertEquals("http://localhost:8080/", prefs.getString("URL", ""));
        assertEquals("http://localhost:8080/", MySynchronizationOld.URL);
        // Text that is not a valid URL raises a toast and leaves the stored value as it was.
        url.setText("localhost 8080");
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
        assertEquals("http://localhost:8080/", prefs.getString("URL", ""));

        EditText days = a.findViewById(R.id.edtSyncDays);
        days.setText("7");
        assertEquals(7, prefs.getInt("SyncDays", 0));
        // A non-number is refused the same way: a toast appears and the stored 7 is kept.
        days.setText("x");
        assertEquals("Invalid integer", ShadowToast.getTextOfLatestToast());
        assertEquals(7, prefs.getInt("SyncDays", 0));
    }

    @Test
    public void identifyIsStoredAndAdvancedSettingsShowAndHide() {
        SetupActivity a = start();
        CheckBox identify = a.findViewById(R.id.cbIdentifyCountryRegion);
        // Identify starts checked, and each click stores the flag as the string 0 or 1.
        assertTrue(identify.isChecked());
        identify.performClick();
        assertEquals("0", prefs.getString("Identify", ""));
        // A freshly started screen reads the stored 0 and shows the box unchecked.
        assertFalse(start().cbIdentifyCountryRegion.isChecked());
        identify.performClick();
        assertEquals("1", prefs.getString("Identify", ""));

        View advanced = a.findViewById(R.id.llShowAdvancedSettings);
        // The advanced panel starts hidden, and each click on its checkbox flips its visibility.
        assertEquals(View.GONE, advanced.getVisibility());
        a.findViewById(R.id.cbShowAdvancedSettings).performClick();
        assertEquals(View.VISIBLE, advanced.getVisibility());
        a.findViewById(R.id.cbShowAdvancedSettings).performClick();
        assertEquals(View.GONE, advanced.getVisibility());
    }

    @Test
    public void deleteAllDataEmptiesEveryTableAfterTheWarningAndGoesHome() {
        SQLiteDatabase db = new DbOpenHelper(app).getWritableDatabase();
        // Every app table is counted except android_metadata and sqlite_sequence, which Android
        // and SQLite keep for themselves.
        Cursor t = db.rawQuery("select name from sqlite_master where type='table' and name not in ('android_metadata','sqlite_sequence')", null);
        int tables = t.getCount();
        while (t.moveToNext()) {
            ContentValues cv = new ContentValues();
            Cursor col = db.rawQuery("pragma table_info(" + t.getString(0) + ")", null);
            while (col.moveToNext()) cv.put(col.getString(1), "1");
            col.close();
            // insertOrThrow makes any table that refuses such a row fail the test here, so no
            // table is left empty by accident.
            db.insertOrThrow(t.getString(0), null, cv);
        }
        t.close();
        db.close();

        SetupActivity a = start();
        a.findViewById(R.id.btnDeleteAllData).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.Do_you_really_want_to_delete_all_data_from_the_app), shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion's follow-up is posted to the main looper, so the looper is idled before the
        // tables are read back.
        shadowOf(Looper.getMainLooper()).idle();

        db = new DbOpenHelper(app).getReadableDatabase();
        t = db.rawQuery("select name from sqlite_master where type='table' and name not in ('android_metadata','sqlite_sequence')", null);
        // The same table count afterwards shows the tables were emptied, not dropped.
        assertEquals(tables, t.getCount());
        while (t.moveToNext()) {
            Cursor n = db.rawQuery("select count(*) from " + t.getString(0), null);
            n.moveToFirst();
            // The table name is the failure message, so a leftover row names its table.
            assertEquals(t.getString(0), 0, n.getInt(0));
            n.close();
        }
        t.close();
        db.close();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home screen is started with EXIT set to true, and Setup itself finishes.
        assertTrue(home.getBooleanExtra("EXIT", false));
        assertTrue(a.isFinishing());
    }
}
