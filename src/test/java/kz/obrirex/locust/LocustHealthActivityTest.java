/*
 * Drives LocustHealthActivity under Robolectric against the real DbOpenHelper database. Each test
 * seeds a treatment with seedTreatment, and sometimes a health record by direct inserts. It then
 * opens the form through open with the intent extras the health list sends, types into fields and
 * presses Save through save. The warning dialog, or null when there is none, is checked with
 * assertNames. What Save wrote is read back as strings with rows.
 */
package kz.obrirex.locust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import dbfields.fieldDB;
import dbfields.selectDB;

@RunWith(RobolectricTestRunner.class)
public class LocustHealthActivityTest {
    /**
     * The Robolectric application is the context for every DbOpenHelper opened here and resolves
     * the string resources the warnings are compared with.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The selects Save requires, in the order it checks them. */
    private static final int[] REQUIRED_SELECTS = {R.id.spiCalibrConsumptionCheck, R.id.spiCalibrPrecipitation,
            R.id.spiHlthProtectiveClothingClean, R.id.spiSafObservedPollution, R.id.spiSafNonTarget2,
            R.id.spiRiskHouse, R.id.spiRiskWater, R.id.spiRiskApiary, R.id.spiRiskAgricultural,
            R.id.spiRiskSilk, R.id.spiRiskPastures, R.id.spiRiskPark, R.id.spiRiskProbeAnalysis};

    /** A filled treatment with three points, the middle one on the prime meridian. */
    private void seedTreatment() {
        // Writes through its own helper and closes it before the activity starts, so the form
        // reads rows already stored.
        SQLiteDatabase db = new DbOpenHelper(app).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("uid", "del-1");
        cv.put("filled", 1);
        cv.put("area", "Almaty");
        cv.put("district", "Talgar");
        cv.put("date", "2024-05-01 10:00:00");
        cv.put("lat_center", 43.25);
        cv.put("lon_center", 76.95);
        cv.put("insecticide_name", "Fastac");
        db.insert("frmlocustdel", null, cv);
        // Point order becomes pos 0 to 2. The second point's longitude of 0 is the one the first
        // test expects Save to drop, which leaves stored positions 0 and 2.
        double[][] points = {{43.1, 76.9}, {43.2, 0}, {43.3, 77.0}};
        for (int i = 0; i < points.length; i++) {
            cv = new ContentValues();
            cv.put("frmlocustdel_uid", "del-1");
            cv.put("pos", i);
            cv.put("lat", points[i][0]);
            cv.put("lon", points[i][1]);
            db.insert("frmlocustdel_locations", null, cv);
        }
        db.close();
    }

    /** Opens the form the way LocustHealthListActivity's buttons do. */
    private LocustHealthActivity open(String delUid, String healthUid) {
        // Both extras are always set. A null health uid asks for a new record, while a non-null
        // one opens that existing row.
        Intent i = new Intent(app, LocustHealthActivity.class);
        i.putExtra("frmlocustdel_uid", delUid);
        i.putExtra("frmlocusthealth_uid", healthUid);
        // setup() takes the activity through create, start and resume, so its fields are already
        // filled from the database when it is returned.
        return Robolectric.buildActivity(LocustHealthActivity.class, i).setup().get();
    }

    private static void text(LocustHealthActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void fillRequiredSelects(LocustHealthActivity a) {
        // Sets each required select to "0", a value Save accepts as answered, since the first test
        // saves with these values and gets no warning.
        for (int id : REQUIRED_SELECTS) ((selectDB) a.findViewById(id)).setValue("0");
    }

    /** Clicks Save and returns the warning it shows, or null when it shows none. */
    private static AlertDialog save(LocustHealthActivity a) {
        // Clearing earlier dialogs first keeps a warning from a previous save from being returned
        // for this click.
        ShadowAlertDialog.reset();
        a.findViewById(R.id.btnOk).performClick();
        // Runs the work the click queued on the main looper before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void assertNames(AlertDialog dialog, int label) {
        assertNotNull(dialog);
        String message = shadowOf(dialog).getMessage().toString();
        // For example, with Not_filled resolved to A and the label to B, the message must begin A:
        // "B"!. startsWith lets more text follow, and the message itself is the failure text.
        assertTrue(message, message.startsWith(app.getString(R.string.Not_filled) + ": \"" + app.getString(label) + "\"!"));
    }

    private String[][] rows(String sql, String... args) {
        SQLiteDatabase db = new DbOpenHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        // The result is sized from the row count and filled by walking the cursor. Every column is
        // read with getString, so numbers come back as text such as "1" or "43.1".
        String[][] r = new String[c.getCount()][];
        for (int n = 0; c.moveToNext(); n++) {
            r[n] = new String[c.getColumnCount()];
            for (int i = 0; i < c.getColumnCount(); i++) r[n][i] = c.getString(i);
        }
        c.close();
        db.close();
        return r;
    }

    @Test
    public void newHealthRecordSavedCompleteWithTheTreatmentsPoints() {
        seedTreatment();
        LocustHealthActivity a = open("del-1", null);

        // The treatment's data and its points (plus the empty trailing row) are shown.
        assertEquals("Almaty", ((EditText) a.findViewById(R.id.edtArea)).getText().toString());
        assertEquals("Fastac", ((EditText) a.findViewById(R.id.edtInsName)).getText().toString());
        assertEquals(4, ((ListView) a.findViewById(R.id.latlonList)).getAdapter().getCount());
        // A new record gets a monitoring date before anything is typed.
        assertNotNull(((fieldDB) a.findViewById(R.id.edtMonitoringDate)).getValue());

        text(a, R.id.edtObserverHealth, "Ivanov");
        text(a, R.id.edtBrigadeCount, "5");
        text(a, R.id.edtBrigadeCountTrained, "3");
        fillRequiredSelects(a);
        // Null here means Save found every required field filled and showed no warning.
        assertNull(save(a));

        String[][] h = rows("select uid, frmlocustdel_uid, filled, observer, brigade_count, send from frmlocusthealth");
        assertEquals(1, h.length);
        assertEquals("del-1", h[0][1]);
        assertEquals("1", h[0][2]);
        assertEquals("Ivanov", h[0][3]);
        assertEquals("5", h[0][4]);
        // A saved record is marked filled 1 and send 0, so it still awaits sending.
        assertEquals("0", h[0][5]);
        // The point on the prime meridian and the empty trailing row are not stored; pos keeps
        // the list index.
        String[][] p = rows("select pos, lat, lon from frmlocusthealth_locations where frmlocusthealth_uid=? order by pos", h[0][0]);
        // Of list indexes 0, 1, 2 and the trailing 3, only 0 and 2 remain, holding the first and
        // third seeded points.
        assertEquals(2, p.length);
        assertEquals("0", p[0][0]);
        assertEquals(43.1, Double.parseDouble(p[0][1]), 1e-9);
        assertEquals("2", p[1][0]);
        assertEquals(77.0, Double.parseDouble(p[1][2]), 1e-9);

        // A complete save closes the form and starts MainService with the ACTION extra "1". An
        // incomplete save in the next test starts nothing.
        assertTrue(a.isFinishing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        assertEquals("1", service.getStringExtra("ACTION"));
    }

    @Test
    public void existingHealthRecordSavedIncompleteAfterTheWarning() {
        seedTreatment();
        SQLiteDatabase db = new DbOpenHelper(app).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("uid", "h-1");
        cv.put("frmlocustdel_uid", "del-1");
        cv.put("filled", 1);
        cv.put("observer", "Petrov");
        cv.put("date", "2024-05-03 09:00:00");
        // risk_apiary 0 is the apiary "No" of the later comment. risk_agricultural_inform 1 is the
        // value that must survive the save.
        cv.put("risk_apiary", 0);
        cv.put("risk_agricultural", 1);
        cv.put("risk_agricultural_inform", 1);
        db.insert("frmlocusthealth", null, cv);
        cv = new ContentValues();
        cv.put("frmlocusthealth_uid", "h-1");
        cv.put("pos", 0);
        cv.put("lat", 10.0);
        cv.put("lon", 10.0);
        // The record's one old point, (10, 10), is what the save must replace.
        db.insert("frmlocusthealth_locations", null, cv);
        db.close();

        LocustHealthActivity a = open("del-1", "h-1");
        assertEquals("Petrov", ((EditText) a.findViewById(R.id.edtObserverHealth)).getText().toString());

        // The brigade count is blank here, so it is the first missing field, and the warning names
        // its label.
        AlertDialog dialog = save(a);
        assertNames(dialog, R.string.Number_of_agents_in_control_team);
        // Besides warning, Save moves focus to the missing field and scrolls the form towards it.
        assertTrue(a.findViewById(R.id.edtBrigadeCount).isFocused());
        assertTrue(a.findViewById(R.id.scrollView1).getScrollY() > 0);
        // The negative button saves the record anyway. The idle runs the queued work before the
        // database is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The same row is updated, marked not filled; the agricultural answer shown with the
        // apiary answer "No" is kept.
        String[][] h = rows("select uid, frmlocustdel_uid, filled, observer, risk_agricultural_inform from frmlocusthealth");
        assertEquals(1, h.length);
        assertEquals("h-1", h[0][0]);
        assertEquals("del-1", h[0][1]);
        // filled 0 marks the record incomplete, although the seed set it to 1.
        assertEquals("0", h[0][2]);
        assertEquals("Petrov", h[0][3]);
        assertEquals("1", h[0][4]);
        // The earlier points are replaced by the shown ones.
        assertEquals(2, rows("select 1 from frmlocusthealth_locations where frmlocusthealth_uid='h-1'").length);
        assertTrue(a.isFinishing());
        // An incomplete save finishes the form without starting MainService.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void saveNamesTheFirstMissingFieldInOrder() {
        seedTreatment();
        LocustHealthActivity a = open("del-1", null);
        fillRequiredSelects(a);

        // Observer and brigade count are both blank: the observer comes first. "Yes" keeps the
        // form open and writes nothing.
        AlertDialog dialog = save(a);
        assertNames(dialog, R.string.Name_of_the_HH_Env_monitoring_team_leader);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(a.isFinishing());
        assertEquals(0, rows("select 1 from frmlocusthealth").length);

        // A treatment centre of 0 counts as missing.
        text(a, R.id.edtObserverHealth, "Ivanov");
        text(a, R.id.edtLatCenter, "0");
        assertNames(save(a), R.string.Lat_center);

        text(a, R.id.edtLatCenter, "43.25");
        // Once the centre is 43.25 that check passes, and the next missing field, the brigade
        // count, is named.
        assertNames(save(a), R.string.Number_of_agents_in_control_team);

        // Efficacy checked by the monitoring team makes its mortality required.
        text(a, R.id.edtBrigadeCount, "5");
        text(a, R.id.edtBrigadeCountTrained, "3");
        ((selectDB) a.findViewById(R.id.spiEffControl2)).setValue("1");
        assertNames(save(a), R.string.Biological_efficiency_of_treatment);
    }
}
