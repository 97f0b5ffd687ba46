/*
 * Drives the treatment form LocustDelActivity and its list LocustDelListActivity under
 * Robolectric. A record is created from the list, saved, found again through the list's filter and
 * reopened. Other tests cover incomplete saves, the efficacy list, a photo slot, a failed
 * DBGUITable write and the settings menu, all checked against rows in frmlocustdel and
 * frmlocustdel_locations. seed() runs before every test and sets the device id, one country and
 * one vegetation entry.
 */
package kz.obrirex.locust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;

import dbfields.AutoCompleteTextViewDB;
import dbfields.fieldDB;
import dbfields.selectDB;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocustDelActivityTest {

    /**
     * Each call opens the database anew through DbOpenHelper.
     */
    private SQLiteDatabase db() {
        return new DbOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    @Before
    public void seed() {
        // The form saves ANDROID_ID as device_id, which is expected below as "dev1".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        SQLiteDatabase db = db();
        db.execSQL("insert into countries(id,name) values(1,'Kazakhstan')");
        // Vegetation id 7 is the value given to spiVegType, and it reads back as "Steppe".
        db.execSQL("insert into list_vegetation(id,name,sort) values(7,'Steppe',1)");
        db.close();
    }

    /**
     * Takes the intent the list started, checks its target and builds the form from it, so any
     * extras the list added reach the form.
     */
    private LocustDelActivity openFrom(Activity list) {
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(LocustDelActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LocustDelActivity.class, started).setup().get();
    }

    private void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void treatmentCreatedFromTheListIsSavedAndReopenedWithItsValuesAndPoints() {
        LocustDelListActivity list = Robolectric.buildActivity(LocustDelListActivity.class).setup().get();
        // The add button opens a form with no record.
        list.findViewById(R.id.btnAdd).performClick();
        LocustDelActivity form = openFrom(list);

        text(form, R.id.edtObserver, "Ivanov");
        text(form, R.id.edtDistrict, "Shu");
        text(form, R.id.edtTerrain, "Field 3");
        text(form, R.id.edtInsName, "Karate");
        ((selectDB) form.spiCountry).setValue("1");
        ((selectDB) form.spiVegType).setValue("7");
        // Pressed before any GPS position is received; the centre is then typed in by hand.
        form.findViewById(R.id.btnGetGPSCenter).performClick();
        text(form, R.id.edtLatCenter, "43.25");
        text(form, R.id.edtLonCenter, "76.95");
        // A new form already holds a date, read here in its stored yyyy-MM-dd form; it is compared
        // after reopening and is used to build the list label.
        String date = ((fieldDB) form.edtDate).getValue();

        // The map hands back the drawn points; a 0,0 point among them is dropped.
        form.findViewById(R.id.btnOnMap).performClick();
        Intent toMap = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MapsActivity.class.getName(), toMap.getComponent().getClassName());
        ArrayList<LatLon> drawn = new ArrayList<>();
        drawn.add(new LatLon("a", 43.1, 76.1));
        drawn.add(new LatLon("b", 0, 0));
        drawn.add(new LatLon("c", 43.2, 76.2));
        // Three drawn points, one of them at 0,0; two location rows are stored.
        shadowOf(form).receiveResult(toMap, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("LatLon", drawn));

        form.findViewById(R.id.btnOk).performClick();
        assertTrue(form.isFinishing());
        // A complete save finishes the form and starts MainService with ACTION "1".
        Intent sync = shadowOf(form).getNextStartedService();
        assertEquals(MainService.class.getName(), sync.getComponent().getClassName());
        assertEquals("1", sync.getStringExtra("ACTION"));

        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("select filled, device_id, insecticide_name, efficiency from frmlocustdel", null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals("dev1", c.getString(1));
        assertEquals("Karate", c.getString(2));
        // Efficacy was never picked, so it is stored as 0.
        assertEquals(0, c.getInt(3));
        c.close();
        c = db.rawQuery("select pos, lat from frmlocustdel_locations order by pos", null);
        assertEquals(2, c.getCount());
        c.close();
        db.close();

        // The saved treatment is filled and unsent: the "not submitted" filter lists it.
        list.spiList.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.llList.getChildCount());
        // The label is district, terrain and the date turned from yyyy-MM-dd into dd.MM.yyyy; for
        // 2024-03-15 the part in parentheses is 15.03.2024.
        assertEquals("Shu Field 3 (" + date.substring(8, 10) + "." + date.substring(5, 7) + "." + date.substring(0, 4) + ")",
                ((MyButton) list.llList.getChildAt(0)).getText().toString());
        // Clicking the record's button starts the form for it, which openFrom then builds.
        list.llList.getChildAt(0).performClick();
        LocustDelActivity again = openFrom(list);

        assertEquals("Ivanov", again.edtObserver.getText().toString());
        assertEquals(date, ((fieldDB) again.edtDate).getValue());
        assertEquals("1", ((selectDB) again.spiCountry).getValue());
        // The country shows its name, though the stored value is its id 1.
        assertEquals("Kazakhstan", ((selectDB) again.spiCountry).getText().toString());
        assertEquals("Steppe", ((selectDB) again.spiVegType).getText().toString());
        assertEquals("43.25", again.edtLatCenter.getText().toString());
        ArrayList<LatLon> points = ((LatLonAdapter) again.latlonList.getAdapter()).latlonList;
        // Two stored points come back as three entries: the two in order, then one at 0.
        assertEquals(3, points.size());
        assertEquals(43.1, points.get(0).lat, 1e-9);
        assertEquals(76.2, points.get(1).lon, 1e-9);
        assertEquals(0, points.get(2).lat, 0);
    }

    @Test
    public void incompleteTreatmentWarnsAndIsSavedUnfilledOnlyWhenTheUserSaysNo() {
        LocustDelActivity form = Robolectric.buildActivity(LocustDelActivity.class).setup().get();
        text(form, R.id.edtObserver, "Ivanov");
        text(form, R.id.edtLatCenter, "43.25");

        form.btnOk.performClick();
        // The form names the first missing field, here the longitude of the centre.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().contains(form.getString(R.string.Lon_center)));
        // The positive button returns to the form: it stays open and no row is written.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("select filled from frmlocustdel", null);
        assertEquals(0, c.getCount());
        c.close();

        form.btnOk.performClick();
        // The negative button saves anyway: the form finishes, no service starts and filled is 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedService());
        c = db.rawQuery("select filled, observer from frmlocustdel", null);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));
        assertEquals("Ivanov", c.getString(1));
        c.close();
        db.close();
    }

    @Test
    public void controlEfficacyOffersNoBlankEntrySoTheTreatmentIsStored() {
        LocustDelActivity form = Robolectric.buildActivity(LocustDelActivity.class).setup().get();
        text(form, R.id.edtObserver, "Ivanov");
        // The user picks the first entry of the "Control efficacy" list.
        AutoCompleteTextViewDB efficacy = (AutoCompleteTextViewDB) form.spiEffControl;
        // Sets the shown text and then fires the item listener with position 0, as a pick from the
        // dropdown does.
        efficacy.setText(efficacy.getAdapter().getItem(0).toString(), false);
        efficacy.getOnItemClickListener().onItemClick(null, null, 0, 0);

        form.btnOk.performClick();
        // Other required fields are still empty, so "No" is needed to store the record.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("select efficiency, observer from frmlocustdel", null);
        assertTrue(c.moveToFirst());
        // Position 0 is stored as 1, so the list's first entry is a real value, not an empty
        // choice.
        assertEquals(1, c.getInt(0));
        assertEquals("Ivanov", c.getString(1));
        c.close();
        db.close();
    }

    @Test
    public void photoIsScaledRenamedByItsChecksumAndSavedInItsSlot() throws Exception {
        LocustDelActivity form = Robolectric.buildActivity(LocustDelActivity.class).setup().get();
        form.findViewById(R.id.btnImage2).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The second photo button uses request code 2, and the photo then lands in the second
        // slot.
        assertEquals(2, camera.requestCode);
        // The form keeps the name it gave the camera under IMAGE_NAME in CommonPrefs; the test
        // writes a 960x480 JPEG under that name.
        String name = form.getSharedPreferences("CommonPrefs", 0).getString("IMAGE_NAME", null);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Locust");
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        Bitmap.createBitmap(960, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String stored = form.edtImage2.getText().toString();
        assertTrue(stored.endsWith("_" + name));
        assertFalse(new File(dir, name).exists());
        Bitmap saved = BitmapFactory.decodeFile(new File(dir, stored).getPath());
        // 960x480 becomes 1920x960: the width is set to 1920 and the 2:1 ratio stays.
        assertEquals(1920, saved.getWidth());
        assertEquals(960, saved.getHeight());
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(new File(dir, stored).toPath()));
        // As in the survey form, the stored name is the resized file's CRC32 in hex, then "_" and
        // the camera's name.
        assertEquals(Long.toHexString(crc.getValue()) + "_" + name, stored);
        // Only the slot that matches the request code is filled.
        assertEquals("", form.edtImage1.getText().toString());
    }

    @Test
    public void aTreatmentThatCannotBeStoredGetsNoUid() {
        // A bare DBGUITable on frmlocustdel, with one empty EditText bound to efficiency.
        DBGUITable t = new DBGUITable(RuntimeEnvironment.getApplication(), "frmlocustdel");
        t.add(new EditText(RuntimeEnvironment.getApplication()), "efficiency");
        // write gives null rather than a uid when no row was stored, and the table stays empty.
        assertNull(t.write());
        assertEquals(0, db().rawQuery("select uid from frmlocustdel", null).getCount());
    }

    @Test
    public void settingsMenuOpensSetup() {
        LocustDelActivity form = Robolectric.buildActivity(LocustDelActivity.class).setup().get();
        // clickMenuItem returns true only if the activity handled the item.
        assertTrue(shadowOf(form).clickMenuItem(R.id.action_settings));
        assertEquals(SetupActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }
}
