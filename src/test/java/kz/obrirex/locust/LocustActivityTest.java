/*
 * Drives LocustActivity, the survey form, under Robolectric against a seeded local database. Each
 * test fills widgets, feeds GPS positions and camera and map results, presses Save, and reads the
 * frmlocust and frmlocust_locations rows it writes. seed() runs before a form opens so its lists
 * have entries, and FileProvider's cache is cleared around every test. A complete save finishes
 * the form and starts a service with ACTION "1". An incomplete one is stored only after the user
 * answers "No", with filled 0 and no service started.
 */
package kz.obrirex.locust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.CRC32;

import dbfields.selectDB;

@RunWith(RobolectricTestRunner.class)
public class LocustActivityTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /** FileProvider caches the storage roots it first saw; every Robolectric test has its own. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field of FileProvider, reached by reflection; left filled, a
        // later test would resolve photo URIs against an earlier test's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Reference rows the form's lists read: one country with a region, and one entry per list. */
    private void seed() {
        // DbOpenHelper builds the schema on first open; the reference rows go in with plain SQL,
        // not through any form.
        SQLiteDatabase db = new DbOpenHelper(app).getWritableDatabase();
        db.execSQL("insert into countries(id,name) values(?,?)", new Object[]{1, "Kazakhstan"});
        // region 1's outline ships as res/raw/region_1; its box is the outline's
        db.execSQL("insert into countriesregions(id,country_id,name,lon_min,lon_max,lat_min,lat_max,area) values(?,?,?,?,?,?,?,?)",
                new Object[]{1, 1, "Almaty", 74.0, 80.2, 43.0, 46.0, 1.0});
        // Each list gets id 3 named after its table plus " three", so setting any selectDB to "3"
        // is valid and reads back as, for example, "list_enemies three".
        for (String t : new String[]{"list_biotope", "list_greenery", "list_cover", "locuststypes", "list_enemies"})
            db.execSQL("insert into " + t + "(id,name,sort) values(?,?,?)", new Object[]{3, t + " three", 1});
        db.close();
        // The form stores ANDROID_ID as device_id, which the tests then expect to be "tablet-7".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tablet-7");
    }

    /**
     * Without a uid the form starts a new record; with one it loads that record. setup() takes the
     * activity through create, start and resume before returning.
     */
    private LocustActivity open(String uid) {
        Intent intent = new Intent(app, LocustActivity.class);
        if (uid != null) intent.putExtra("uid", uid);
        return Robolectric.buildActivity(LocustActivity.class, intent).setup().get();
    }

    /**
     * A selectDB takes the stored id, not its shown text; any other view is treated as an
     * EditText.
     */
    private static void set(View v, String value) {
        if (v instanceof selectDB) ((selectDB) v).setValue(value); else ((EditText) v).setText(value);
    }

    /** Everything the form requires while no section is checked. */
    private void fillRequired(LocustActivity a) {
        set(a.spiCountry, "1");
        set(a.spiRegion, "1");
        set(a.edtArea, "Enbekshikazakh");
        set(a.edtObserver, "Ivanov");
        set(a.edtLatCenter, "43.25");
        set(a.edtLonCenter, "76.95");
        set(a.edtBioHectare, "12.5");
        set(a.spiBioBiotope, "3");
        set(a.spiBioGreenery, "3");
        set(a.spiBioGreeneryCover, "3");
        set(a.spiLocustHave, "0");
        set(a.spiLocustType, "3");
        set(a.edtLocustPopulated, "2");
    }

    /**
     * Only latitude and longitude are set; the provider name is "gps".
     */
    private static Location fix(double lat, double lon) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /**
     * The cursor is moved to its first row so callers can read columns at once; each call opens
     * the database anew.
     */
    private Cursor query(String sql, String... args) {
        Cursor c = new DbOpenHelper(app).getReadableDatabase().rawQuery(sql, args);
        c.moveToFirst();
        return c;
    }

    /**
     * Message of the most recently shown AlertDialog, where the form names missing fields and asks
     * for confirmations.
     */
    private static String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void newSurveyFilledWithGpsPhotoDateAndMapIsSavedComplete() throws Exception {
        seed();
        LocustActivity a = open(null);
        ShadowActivity sa = shadowOf(a);
        fillRequired(a);
        assertEquals("Almaty", name(a.spiRegion, 1)); // the country picked loads its regions
        // GPS centre from the last fix
        a.onLocationChanged(fix(43.2567, 76.9286));
        a.btnGetGPSCenter.performClick();
        assertEquals("43.2567000", a.edtLatCenter.getText().toString());
        assertEquals("76.9286000", a.edtLonCenter.getText().toString());

        // a point from the GPS button of the list's empty row, which adds a new empty row
        ListAdapter points = a.latlonList.getAdapter();
        // Row 0 is the list's empty row: its GPS button fills it from the last location, and the
        // list grows to two rows.
        points.getView(0, null, a.latlonList).findViewById(R.id.btnGetGPS).performClick();
        assertEquals(2, points.getCount());

        // the map returns a polygon that replaces the points; 0,0 entries are dropped
        a.btnOnMap.performClick();
        ShadowActivity.IntentForResult map = sa.getNextStartedActivityForResult();
        assertEquals(MapsActivity.class.getName(), map.intent.getComponent().getClassName());
        // Both current rows are handed to the map.
        assertEquals(2, map.intent.getParcelableArrayListExtra("LatLon").size());
        ArrayList<LatLon> polygon = new ArrayList<>();
        polygon.add(new LatLon("p1", 43.1, 76.1));
        polygon.add(new LatLon("p0", 0, 0));
        polygon.add(new LatLon("p2", 43.2, 76.2));
        polygon.add(new LatLon("p3", 43.3, 76.1));
        // The result has four entries, one of them at 0,0; three location rows are stored at the
        // end of this test.
        sa.receiveResult(map.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("LatLon", polygon));
        assertEquals(4, points.getCount());

        // the camera writes its photo where the form asked; the form resizes and renames it
        a.btnImage1.performClick();
        ShadowActivity.IntentForResult cam = sa.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        // The form picks the file name and passes it as EXTRA_OUTPUT; the test writes a 400x300
        // JPEG under that name, as the camera would.
        String shot = ((android.net.Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Locust");
        try (FileOutputStream out = new FileOutputStream(new File(dir, shot))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No result data is given, so the form must find the photo by the name it chose.
        sa.receiveResult(cam.intent, Activity.RESULT_OK, null);
        String photo = a.edtImage1.getText().toString();
        assertTrue(photo, photo.endsWith("_" + shot));
        File stored = new File(dir, photo);
        assertFalse(new File(dir, shot).exists());
        Bitmap b = BitmapFactory.decodeFile(stored.getPath());
        // 400x300 becomes 1920x1440: the width is set to 1920 and the height keeps the 4:3 ratio.
        assertEquals(1920, b.getWidth());
        assertEquals(1440, b.getHeight());
        CRC32 crc = new CRC32();
        try (FileInputStream in = new FileInputStream(stored)) {
            for (int c; (c = in.read()) != -1; ) crc.update(c);
        }
        // The stored name is the hex CRC32 of the resized file's bytes, then "_" and the camera's
        // name; the camera's own file is removed.
        assertEquals(Long.toHexString(crc.getValue()) + "_" + shot, photo);

        // the date button: a date, then a time
        a.findViewById(R.id.btnGetDate).performClick();
        DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is March because DatePicker counts months from 0; the time dialog appears only
        // after the date is confirmed.
        dd.updateDate(2024, 2, 15);
        dd.onClick(dd, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog td = (TimePickerDialog) ShadowDialog.getLatestDialog();
        td.updateTime(9, 30);
        td.onClick(td, DialogInterface.BUTTON_POSITIVE);
        assertEquals("15.03.2024 09:30", a.edtDate.getText().toString());

        // With every required field set, Save finishes the form at once, with no dialog.
        a.btnOk.performClick();
        assertTrue(a.isFinishing());
        assertEquals("1", shadowOf(app).getNextStartedService().getStringExtra("ACTION"));

        Cursor c = query("select * from frmlocust");
        assertEquals(1, c.getCount());
        String uid = c.getString(c.getColumnIndex("uid"));
        assertEquals(1, c.getInt(c.getColumnIndex("filled")));
        assertEquals("tablet-7", c.getString(c.getColumnIndex("device_id")));
        assertEquals(photo, c.getString(c.getColumnIndex("image_name1")));
        // Shown as dd.MM.yyyy HH:mm but stored as yyyy-MM-dd HH:mm:ss.
        assertEquals("2024-03-15 09:30:00", c.getString(c.getColumnIndex("date")));
        assertEquals(43.2567, c.getDouble(c.getColumnIndex("lat_center")), 1e-9);
        assertEquals(1, c.getInt(c.getColumnIndex("region_id")));
        c.close();
        c = query("select pos,lat,lon from frmlocust_locations where frmlocust_uid=? order by pos", uid);
        // Three rows for four returned entries: the 0,0 entry is not stored, and positions run
        // from 0 to 2.
        assertEquals(3, c.getCount());
        assertEquals(43.1, c.getDouble(1), 0);
        c.moveToLast();
        assertEquals(2, c.getInt(0));
        assertEquals(43.3, c.getDouble(1), 0);
        c.close();
    }

    /**
     * Text of item i in the AutoCompleteTextViewDB's adapter.
     */
    private static String name(View spi, int i) {
        return ((dbfields.AutoCompleteTextViewDB) spi).getAdapter().getItem(i).toString();
    }

    /** Save walks the required fields in order: it scrolls to the first one missing and names it. */
    @Test
    public void saveNamesTheFirstMissingFieldInOrderAndCanSaveItUnfilled() {
        seed();
        LocustActivity a = open(null);
        ((dbfields.fieldDB) a.edtDate).setValue(null);
        // Each step holds the field, the string resource of its label, and the value to enter once
        // that field is named; null marks the date, which is set through fieldDB instead. Surveyed
        // area appears twice because after 1500 the next save still names it, and only 10 passes.
        Object[][] order = {
                {a.spiCountry, R.string.Country, "1"}, {a.spiRegion, R.string.Region, "1"},
                {a.edtArea, R.string.Area, "Talgar"}, {a.edtObserver, R.string.Name_of_survey_team_leader, "Ivanov"},
                {a.edtDate, R.string.Date, null}, {a.edtLatCenter, R.string.Lat, "43.2"}, {a.edtLonCenter, R.string.Lon, "76.9"},
                {a.edtBioHectare, R.string.Surveyed_area_ha, "1500"}, {a.edtBioHectare, R.string.Surveyed_area_ha, "10"},
                {a.spiBioBiotope, R.string.Type_of_biotope, "3"}, {a.spiBioGreenery, R.string.Vegetation, "3"},
                {a.spiBioGreeneryCover, R.string.Vegetation_cover, "3"}, {a.spiLocustHave, R.string.Are_locusts_present, "0"},
                {a.spiLocustType, R.string.Locust_species, "3"}};
        for (Object[] step : order) {
            // Each save stops at the first failing field, shows its label in quotes and focuses
            // that field.
            a.btnOk.performClick();
            String label = a.getString((Integer) step[1]);
            assertTrue(lastMessage(), lastMessage().contains("\"" + label + "\""));
            assertTrue(((View) step[0]).isFocused());
            // The positive button only closes the message; nothing is saved, so the next click
            // moves on to the next field.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            if (step[0] == a.edtDate) ((dbfields.fieldDB) a.edtDate).setValue("1700000000");
            else set((View) step[0], (String) step[2]);
        }
        // Focusing fields further down has scrolled the form.
        assertTrue(a.findViewById(R.id.scrollView1).getScrollY() > 0);
        // a range failure replaces the message; infested area above the surveyed one is refused
        set(a.edtLocustPopulated, "20");
        a.btnOk.performClick();
        assertEquals(a.getString(R.string.Area_infested_ha) + " > " + a.getString(R.string.Surveyed_area_ha) + "\n" + a.getString(R.string.not_filled_fields), lastMessage());
        set(a.edtLocustPopulated, "");
        a.btnOk.performClick();
        assertTrue(lastMessage().contains(a.getString(R.string.Area_infested_ha)));
        // "No" saves the record anyway, marked not filled
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // No service starts for an incomplete record, and filled is stored as 0.
        assertNull(shadowOf(app).getNextStartedService());
        Cursor c = query("select filled,device_id,observer from frmlocust");
        assertEquals(0, c.getInt(0));
        assertEquals("tablet-7", c.getString(1));
        assertEquals("Ivanov", c.getString(2));
        c.close();
    }

    @Test
    public void sectionsShowWhenCheckedAndAreClearedWhenUncheckedAndMenuOpensSetup() {
        seed();
        LocustActivity a = open(null);
        // The eggs section stays hidden until its checkbox is checked.
        View eggs = a.findViewById(R.id.llEggs);
        assertEquals(View.GONE, eggs.getVisibility());
        a.cbEggs.performClick();
        assertEquals(View.VISIBLE, eggs.getVisibility());
        set(a.edtEggsLive, "80");
        set(a.spiEggsEnemies, "3");
        // a shown section's fields are required
        fillRequired(a);
        // With the section shown, its egg-pod density is named as missing even though every base
        // field is filled.
        a.btnOk.performClick();
        assertTrue(lastMessage().contains(a.getString(R.string.Egg_pods_density_m2)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // unchecking asks: "No" keeps the section, "Yes" clears and hides it
        a.cbEggs.performClick();
        assertEquals(a.getString(R.string.Cancel_filling_section), lastMessage());
        // "No" keeps the box checked and the typed value in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.cbEggs.isChecked());
        assertEquals("80", a.edtEggsLive.getText().toString());
        a.cbEggs.performClick();
        // "Yes" empties both the text field and the selectDB, and hides the section.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, eggs.getVisibility());
        assertEquals("", a.edtEggsLive.getText().toString());
        assertEquals("", ((selectDB) a.spiEggsEnemies).getValue());
        // "are locusts present" opens its section
        set(a.spiLocustHave, "4");
        assertTrue(a.cbBands.isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llBands).getVisibility());
        // the menu's settings item opens Setup
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertEquals(SetupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countryAndRegionComeFromTheGpsFixWhenIdentifyIsOn() {
        seed();
        LocustActivity a = open(null);
        // The region's box is only a first filter: a position inside the box but outside the
        // outline selects no country.
        a.onLocationChanged(fix(43.1, 74.1)); // inside region 1's box, outside its outline
        assertNull(((selectDB) a.spiCountry).getValue());
        SQLiteDatabase db = new DbOpenHelper(app).getWritableDatabase();
        // Region 9 has no outline; its box covers 44.5,77.0, which also lies inside region 1's
        // box.
        db.execSQL("insert into countriesregions(id,country_id,name,lon_min,lon_max,lat_min,lat_max,area) values(9,1,'No outline',76,78,44,45,0.5)");
        db.close();
        // With both boxes matching, the form picks country 1 and region Almaty.
        a.onLocationChanged(fix(44.5, 77.0));
        assertEquals("1", ((selectDB) a.spiCountry).getValue());
        assertEquals("Almaty", ((selectDB) a.spiRegion).getText().toString());

        // Identify set to "0" in CommonPrefs turns the lookup off for a form opened afterwards;
        // commit writes it before that form starts.
        app.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit().putString("Identify", "0").commit();
        a = open(null);
        a.onLocationChanged(fix(44.5, 77.0));
        assertNull(((selectDB) a.spiCountry).getValue());
        // The position is still taken: getLat reports it, though no country is set.
        assertEquals(44.5, a.getLat(), 0);
    }

    /** Each bound type is written and read back; an opened record is updated in place with its points. */
    @Test
    public void anExistingRecordReopensWithEveryBoundValueAndItsPoints() {
        seed();
        LocustActivity a = open(null);
        fillRequired(a);
        set(a.edtDistrict, "Talgar");
        set(a.edtBioTemperature, "21.5");
        // Checking the box shows the eggs section, so its fields are saved along with the rest.
        a.cbEggs.performClick();
        set(a.edtEggsCapsulesDensity, "4");
        set(a.edtEggsCapsulesDensityTo, "6");
        set(a.edtEggsLive, "80");
        set(a.spiEggsEnemies, "3");
        a.cbTest.setChecked(true);
        ((dbfields.fieldDB) a.edtDate).setValue("2024-05-01 08:00:00");
        // points A, then a row set while the fix was 0,0, then C: the 0,0 rows are not stored
        ListAdapter points = a.latlonList.getAdapter();
        // Row 1 is set twice, first to B and then, with the position at 0,0, to 0,0; rows 0 and 2
        // get A and C.
        double[][] fixes = {{43.1, 76.1}, {43.2, 76.2}, {0, 0}, {43.3, 76.3}};
        int[] rows = {0, 1, 1, 2};
        for (int i = 0; i < fixes.length; i++) {
            a.onLocationChanged(fix(fixes[i][0], fixes[i][1]));
            points.getView(rows[i], null, a.latlonList).findViewById(R.id.btnGetGPS).performClick();
        }
        assertEquals(4, points.getCount());
        a.btnOk.performClick();
        Cursor c = query("select uid,pos,lat from frmlocust_locations order by pos");
        // Only A and C are stored, at positions 0 and 2: the position is the row's index, so the
        // 0,0 row leaves a gap rather than renumbering.
        assertEquals(2, c.getCount());
        String uid = query("select uid from frmlocust").getString(0);
        assertEquals(0, c.getInt(1));
        c.moveToNext();
        assertEquals(2, c.getInt(1));
        c.close();

        // Opened with the uid, the form loads its row back into text, number, selectDB, date and
        // checkbox fields, and shows the sections that are checked.
        LocustActivity b = open(uid);
        assertEquals("Talgar", b.edtDistrict.getText().toString());
        assertEquals("21.5", b.edtBioTemperature.getText().toString());
        assertEquals("43.25", b.edtLatCenter.getText().toString());
        assertEquals("Almaty", ((selectDB) b.spiRegion).getText().toString());
        assertEquals("list_enemies three", ((selectDB) b.spiEggsEnemies).getText().toString());
        assertEquals("01.05.2024 08:00", b.edtDate.getText().toString());
        assertTrue(b.cbEggs.isChecked());
        assertEquals(View.VISIBLE, b.findViewById(R.id.llEggs).getVisibility());
        assertTrue(b.cbTest.isChecked());
        assertEquals("1", b.m_Filled.getValue());
        // Two stored points read back as three rows, with C now at index 1, so stored positions
        // are not reused as list indexes.
        assertEquals(3, b.latlonList.getAdapter().getCount());
        assertEquals(43.3, ((LatLon) b.latlonList.getAdapter().getItem(1)).lat, 0);

        set(b.edtDistrict, "Uygur");
        // The save updates the row with the same uid and its points: there is still one record and
        // two location rows.
        b.btnOk.performClick();
        c = query("select uid,district,bio_temperature,eggs_live,test,eggs_enemies_id from frmlocust");
        assertEquals(1, c.getCount());
        assertEquals(uid, c.getString(0));
        assertEquals("Uygur", c.getString(1));
        assertEquals(21.5, c.getDouble(2), 0);
        assertEquals(80, c.getInt(3));
        assertEquals(1, c.getInt(4));
        assertEquals(3, c.getInt(5));
        c.close();
        assertEquals(2, query("select * from frmlocust_locations").getCount());
    }
}
