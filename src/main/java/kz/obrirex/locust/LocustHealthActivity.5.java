package kz.obrirex.locust;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import dbfields.StringDB;
import dbfields.fieldDB;
import dbfields.selectDB;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import tools.LatLonListener;

/**
 * Form for a locust health and environment monitoring record. It validates the required fields,
 * saves the record and its point list, and supplies the last GPS fix through LatLonListener.
 */
public class LocustHealthActivity extends FragmentActivity implements LocationListener, LatLonListener {

    private ScrollView scrollView1 = null;


    private double _lat = 0;
    private double _lon = 0;


    public StringDB m_Filled = new StringDB("1");



    //region common
    public EditText edtLatCenter = null;
    public EditText edtLonCenter = null;

    public ListView latlonList = null;
    //endregion

    //region creating main form
    public EditText edtObserverHealth = null;
    public EditText edtMonitoringDate = null;
    public EditText edtMonitoringTimeZone = null;
    public EditText edtBrigadeCount = null;
    public EditText edtBrigadeCountTrained = null;
    public View spiCalibrConsumptionCheck = null;
    public View spiCalibrPrecipitation = null;
    public View spiEffControl2 = null;
    public EditText edtEffMortality2 = null;
    public EditText edtEffPassedTime2 = null;
    public View spiHlthProtectiveClothingClean = null;
    public View spiSafObservedPollution = null;
    public View spiSafNonTarget2 = null;
    public View spiRiskHouse = null;
    public View spiRiskWater = null;
    public View spiRiskApiary = null;
    public View spiRiskAgricultural = null;
    public View spiRiskSilk = null;
    public View spiRiskPastures = null;
    public View spiRiskPark = null;
    public View spiRiskProbeAnalysis = null;
    //endregion

    //region used tables
    private DBGUITable guiTableDel = null;
    private DBGUITable guiTableHealth = null;



    //endregion


//region toolbar

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.locust_del, menu);
        return true;
    }


    //endregion

    //region data saving

    public void saveLocations(String uid) {
        // With no uid, nothing is deleted or inserted.
        if (uid == null)
            return;
        SQLiteDatabase db = null;
        DbOpenHelper dbHelper = new DbOpenHelper(this);
        try {
            db = dbHelper.getWritableDatabase();
            // Existing points for this uid are removed first, so saving again replaces the stored
            // set instead of appending to it.
            db.execSQL("delete from frmlocusthealth_locations where frmlocusthealth_uid=?", new Object[]{uid});
        } finally {
            if (db != null)
                db.close();
        }
        // Assumes the list's adapter is a LatLonAdapter; the stored points come from its backing
        // list.
        ArrayList<LatLon> latlonList = ((LatLonAdapter)this.latlonList.getAdapter()).latlonList;
        for (int i = 0; i < latlonList.size(); i++) {
            if (latlonList.get(i) == null)
                continue;
            // Points with a latitude or longitude of exactly 0 are skipped. This includes the
            // empty (0, 0) row that editDataDel appends for new input.
            if (latlonList.get(i).lon != 0 && latlonList.get(i).lat != 0) {
                try {
                    db = dbHelper.getWritableDatabase();
                    SQLiteStatement stmt = db.compileStatement("insert into frmlocusthealth_locations(frmlocusthealth_uid,pos,lat,lon)" +
                            "values(?,?,?,?)");
                    stmt.bindString(1, uid);
                    // pos is the index in the adapter list, not the count of stored rows, so
                    // skipped entries leave gaps in pos. Readers order by pos, so the order still
                    // holds.
                    stmt.bindLong(2, i);
                    stmt.bindDouble(3, latlonList.get(i).lat);
                    stmt.bindDouble(4, latlonList.get(i).lon);
                    stmt.executeInsert();

                } finally {
                    if (db != null)
                        db.close();
                }
            }
        }
        dbHelper.close();
    }
    //endregion

    //region GPS
    @Override
    public void onLocationChanged(Location location) {
        // Caches the last fix for getLat/getLon. Both stay 0 until the first location arrives.
        _lat = location.getLatitude();
        _lon = location.getLongitude();

    }


    //endregion

    //region editData
    public void editDataDel(String locustdel_id) {
        // read runs even for a null id, but the point list is only reloaded when an id is given.
        guiTableDel.read(locustdel_id);
        if (locustdel_id != null) {

            ArrayList<LatLon> latlonList = ((LatLonAdapter) this.latlonList.getAdapter()).latlonList;
            latlonList.clear();
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getWritableDatabase();
                cursor = db.rawQuery("select uid,lat,lon from frmlocustdel_locations where frmlocustdel_uid=? order by pos", new String[]{locustdel_id});
                if (cursor.moveToFirst()) {
                    do {
                        latlonList.add(new LatLon(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2)));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
            dbHelper.close();
            // A trailing (0, 0) row with a fresh uid gives the list an empty slot for the next
            // point. saveLocations never stores it.
            latlonList.add(new LatLon(UUID.randomUUID().toString(), 0, 0));
        }

    }


    /**
     * Only a new record gets defaults: the current time in Unix seconds, e.g. 1700000000123 ms /
     * 1000 = 1700000000, and the device time zone.
     */
    public void editDataHealth(String locusthealth_id) {
        if (locusthealth_id == null || locusthealth_id.isBlank()) {
            ((fieldDB) this.edtMonitoringDate).setValue(String.valueOf(new Date().getTime() / 1000));
            edtMonitoringTimeZone.setText(Tools.getTimezone());
        }
        this.guiTableHealth.read(locusthealth_id);
    }

    //endregion

    //region activity stuf
    public void scrollTo(View view) {
        // Adds up getTop of the view and each ancestor below scrollView1, which gives the view's
        // offset inside the scrolled content. If scrollView1 is never reached, the loop ends at
        // the root without scrolling or focusing.
        View current = view;
        int y = 0;
        for (; current != null; ) {
            if (current == scrollView1) {
                scrollView1.scrollTo(0, y);
                view.requestFocus();
                return;
            } else {
                y += current.getTop();
            }
            current = (View) current.getParent();
        }
    }

//endregion

    public void alert(String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(text);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.show();
        Button bq = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        bq.setTextColor(Color.BLACK);
    }


    /**
     * A null view counts as not hidden. A non-clickable view counts as hidden, so its
     * required-field check is skipped.
     */
    public boolean isGONE(View view) {
        if (view == null)
            return false;
        if (!view.isClickable())
            return true;
        View current = view;

        // Walks up the parents until one is GONE or the window's root view is reached.
        while (current != null) {
            try {
                if (current.getVisibility() == View.GONE) return true;
                current = (View) current.getParent();
                if (current == this.getWindow().getDecorView().getRootView()) return false;
            } catch (Exception ex) {
                break;
            }
        }
        return false;
    }

    public void saveData() {
        // The checks run in this order and stop at the first missing field. Only that field is
        // scrolled to and named in the message.
        boolean error_found = false;
        String error_string = getString(R.string.Not_filled);



        if (!isGONE(edtObserverHealth) && edtObserverHealth.getText().toString().isBlank()) {
            error_found = true;
            scrollTo(edtObserverHealth);
            error_string += ": \"" + getResources().getString(R.string.Name_of_the_HH_Env_monitoring_team_leader) + "\"!";
        }
        if (!error_found && !isGONE(edtMonitoringDate) && (((fieldDB) this.edtMonitoringDate).getValue() == null || ((fieldDB) this.edtMonitoringDate).getValue().isBlank())) {
            error_found = true;
            scrollTo(edtMonitoringDate);
            error_string += ": \"" + getResources().getString(R.string.Date_of_monitoring) + "\"!";
        }

        // A centre latitude is rejected when it is visible and blank, or whenever its text yields
        // 0, even if the field is hidden. Unparsed text takes the 0.0 default, so it also counts
        // as missing.
        if (!error_found && ((!isGONE(edtLatCenter) && edtLatCenter.getText().toString().isBlank()) || Tools.getDouble(edtLatCenter.getText().toString(), 0.0).doubleValue() == 0)) {
            error_found = true;
            scrollTo(edtLatCenter);
            error_string += ": \"" + getResources().getString(R.string.Lat_center) + "\"!";
        }
        // Same rule as the latitude: a value of 0 is never accepted as a longitude.
        if (!error_found && ((!isGONE(edtLonCenter) && edtLonCenter.getText().toString().isBlank()) || Tools.getDouble(edtLonCenter.getText().toString(), 0.0).doubleValue() == 0)) {
            error_found = true;
            scrollTo(edtLonCenter);
            error_string += ": \"" + getResources().getString(R.string.Lon_center) + "\"!";
        }

        if (!error_found && !isGONE(edtBrigadeCount) && edtBrigadeCount.getText().toString().isBlank()) {
            error_found = true;
            scrollTo(edtBrigadeCount);
            error_string += ": \"" + getResources().getString(R.string.Number_of_agents_in_control_team) + "\"!";
        }
        if (!error_found && !isGONE(edtBrigadeCountTrained) && edtBrigadeCountTrained.getText().toString().isBlank()) {
            error_found = true;
            scrollTo(edtBrigadeCountTrained);
            error_string += ": \"" + getResources().getString(R.string.Number_of_agents_previously_trained_in_insecticide_handling_and_application) + "\"!";
        }
        if (!error_found && !isGONE(spiCalibrConsumptionCheck) && ((selectDB) spiCalibrConsumptionCheck).getText().toString().isBlank()) {
            error_found = true;
            scrollTo(spiCalibrConsumptionCheck);
            error_string += ": \"" + getResources().getString(R.string.Flow_rate_of_sprayer_verified_during_this_monitoring_visit) + "\"!";
        }
        if (!error_found && !isGONE(spiCalibrPrecipitation) && ((selectDB) spiCalibrPrecipitation).getText().toString().isBlank()) {
            error_found = true;
            scrollTo(spiCalibrPrecipitation);
            error_string += ": \"" + getResources().getString(R.string.Droplet_deposition_verified_during_this_monitoring_visit) + "\"!";
        }
        // The efficiency fields are required only when spiEffControl2 holds the value "1".
        // getValue is expected to be non-null here.
        if (((selectDB) this.spiEffControl2).getValue().equals("1")) {


            if (!error_found && !isGONE(edtEffMortality2) && edtEffMortality2.getText().toString().isBlank()) {
                error_found = true;
                scrollTo(edtEffMortality2);
                error_string += ": \"" + getResources().getString(R.string.Biological_efficiency_of_treatment) + "\"!";
            }

            if (!error_found && !isGONE(edtEffPassedTime2) && edtEffPassedTime2.getText().toString().isBlank()) {
                error_found = true;
                scrollTo(edtEffPassedTime2);
                error_string += ": \"" + getResources().getString(R.string.Time_after_treatment_hours) + "\"!";
            }

        }


        if (!error_found && !isGONE(spiHlthProtectiveClothingClean) && ((selectDB) spiHlthProtectiveClothingClean).getText().toString().isBlank()) {
            error_found = true;
            scrollTo(spiHlthProtectiveClothingClean);
            error_string += ": \"" + getResources().getString(R.string.Protective_clothing_clean_and_in_good_state) + "\"!";
        }
        if (!error_found && !isGONE(spiSafObservedPollution) && ((selectDB) spiSafObservedPollution).getText().toString().isBlank()) {
            error_found = true;
            scrollTo(spiSafObservedPollution);
            error_string += ": \"" + getResources().getString(R.string.Accidental_contamination_observed_or_reported) + "\"!";
        }
        if (!error_found && !isGONE(spiSafNonTarget2) && ((selectDB) spiSafNonTarget2).getText().toString().isBlank()) {
            error_found = true;
            scrollTo(spiSafNonTarget2);
            error_string += ": \"" + getResources().getString(R.string.Effects_on_non_target_organisms_observed_or_reported) + "\"!";
        }
        if (!error_found && !isGONE(spiRiskHouse) && ((selectDB) spiRiskHouse).getText().toString().isBlank()) {
            error_found = true;
            scrollTo(spiRiskHouse);
            error_string += ": \"" + getResources().getString(R.string.Any_dwellings_or_housing_nearby_the_treatment) + "\"!";
        }
        if (!error_found && !isGONE(spiRiskWater) && ((selectDB) spiRiskWater).getText().toString().isBlank()) {
            error_found = true;
            scrollTo(spiRiskWater);
            error_string += ": \"" + getResources().getString(R.string.Any_surface_waters_nearby_the_treatment) + "\"!";
        }
        if (!error_found && !isGONE(spiRiskApiary) && ((selectDB) spiRiskApiary).getText().toString().isBlank()) {
            error_found = true;
            scrollTo(spiRiskApiary);
            error_string += ": \"" + getResources().getString(R.string.Any_apiculture_nearby_the_treatment) + "\"!";
        }
        if (!error_found && !isGONE(spiRiskAgricultural) && ((selectDB) spiRiskAgricultural).getText().toString().isBlank()) {
            error_found = true;
            scrollTo(spiRiskAgricultural);
            error_string += ": \"" + getResources().getString(R.string.Any_crops_treated_or_exposed_by_the_insecticide) + "\"!";
        }
        if (!error_found && !isGONE(spiRiskSilk) && ((selectDB) spiRiskSilk).getText().toString().isBlank()) {
            error_found = true;
            scrollTo(spiRiskSilk);
            error_string += ": \"" + getResources().getString(R.string.Any_sericulture_nearby_the_treatment) + "\"!";
        }
        if (!error_found && !isGONE(spiRiskPastures) && ((selectDB) spiRiskPastures).getText().toString().isBlank()) {
            error_found = true;
            scrollTo(spiRiskPastures);
            error_string += ": \"" + getResources().getString(R.string.Any_grassland_or_grazing_land_treated) + "\"!";
        }
        if (!error_found && !isGONE(spiRiskPark) && ((selectDB) spiRiskPark).getText().toString().isBlank()) {
            error_found = true;
            scrollTo(spiRiskPark);
            error_string += ": \"" + getResources().getString(R.string.Any_other_ecologically_sensitive_areas_nearby_the_treatment) + "\"!";
        }
        if (!error_found && !isGONE(spiRiskProbeAnalysis) && ((selectDB) spiRiskProbeAnalysis).getText().toString().isBlank()) {
            error_found = true;
            scrollTo(spiRiskProbeAnalysis);
            error_string += ": \"" + getResources().getString(R.string.Samples_taken_for_residue_analysis) + "\"!";
        }


        if (error_found) {
            // "0" marks the record as not completely filled. It is set before the dialog, so it
            // already holds if the user chooses to save anyway.
            m_Filled.setValue("0");
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setTitle(getString(R.string.Warning));
            builder.setMessage(error_string + "\n" + getString(R.string.not_filled_fields));

            // Yes only closes the dialog and leaves the form open, so the missing field can be
            // filled in.
            builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // No saves the incomplete record and its points and closes the form, without starting
            // MainService.
            builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String uid = guiTableHealth.write();
                    saveLocations(uid);
                    finish();
                }
            });

            // getButton returns null until the dialog is shown, so the buttons are recoloured
            // after show().
            final AlertDialog dialog = builder.show();
            Button bq = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            bq.setTextColor(Color.BLACK);
            bq = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            bq.setTextColor(Color.BLACK);

        } else {
            m_Filled.setValue("1");
            saveLocations(this.guiTableHealth.write());
            // MainService is started only after a complete record has been saved.
            startService(new Intent(LocustHealthActivity.this, MainService.class).putExtra("ACTION", "1"));
            finish();
        }


    }

    //endregion

    //region onStart
    @Override
    public void onStart() {
        super.onStart();

        SQLiteDatabase db = null;
        DbOpenHelper dbHelper = new DbOpenHelper(this);
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "select * from terminals where del=0 and serial='" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) + "';";
            cursor = db.rawQuery(sql, null);
            // A missing row for this device's ANDROID_ID among the non-deleted terminals only
            // shows a toast; the form stays usable.
            if (!cursor.moveToFirst()) {
                android.widget.Toast toast = android.widget.Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_authorize_the_tablet), android.widget.Toast.LENGTH_LONG);
                toast.show();
            }
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        dbHelper.close();
    }
//endregion

    //region gps handler
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status,
                                Bundle extras) {
    }

    @Override
    public double getLat() {
        return _lat;
    }

    @Override
    public double getLon() {
        return _lon;
    }

//endregion

    //region inrange
    private boolean isInRange(final double min, final double max, final double value) {
        // The bounds may come in either order and are inclusive, e.g. isInRange(10, 5, 7) and
        // isInRange(5, 10, 7) both return true.
        if (max > min) {
            return (value >= min && value <= max);
        } else {
            return (value >= max && value <= min);
        }
    }
    //endregion
}
