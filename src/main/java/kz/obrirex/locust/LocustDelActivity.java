/*
 * Builds and saves one treatment record in the local SQLite database. onCreate finds each view,
 * binds it to a frmlocustdel column through guiTable, fills most selects from reference tables,
 * wires the buttons, then calls editData to load the stored row or preset a new one. saveData
 * checks a few required fields, writes the row with guiTable.write, and passes the returned uid to
 * saveLocations, which rewrites the record's points. GPS fixes land in _lat and _lon, which the
 * centre button copies and getLat/getLon expose. The adapter's latlonList is the one point list
 * shared by editData, saveLocations, the map button and onActivityResult.
 */
package kz.obrirex.locust;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import dbfields.StringDB;
import dbfields.fieldDB;
import dbfields.selectDB;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

import tools.LatLonListener;
import tools.OnClickListenerDateTime;
import tools.OnClickListenerImage;
import tools.OnClickListenerImageShow;

/**
 * Form for one locust treatment record. Its fields are bound to columns of the frmlocustdel table
 * through guiTable, with the same views and reference lists the health form uses for them, and its
 * points are kept in frmlocustdel_locations.
 */
public class LocustDelActivity extends FragmentActivity implements LocationListener, LatLonListener {

    /**
     * Record uid from the starting intent. Null means a new record.
     */
    public String uid = null;
    /**
     * Bound to the "filled" column: "1" for a complete save and "0" when the user saves with
     * missing fields.
     */
    public StringDB m_Filled = new StringDB("1");

    /**
     * Each image field holds a photo file name bound to image_name1..3; onActivityResult sets it
     * after request code 1, 2 or 3 has renamed the file.
     */
    public EditText edtImage1 = null;
    public EditText edtImage2 = null;
    public EditText edtImage3 = null;

    /**
     * Select fields are typed as View, but they are cast to selectDB to add entries, so the
     * layout's view for each must implement that interface or onCreate fails with a
     * ClassCastException.
     */
    public View spiCountry = null;
    public View spiRegion = null;
    public EditText edtArea = null;
    public EditText edtDistrict = null;
    public EditText edtVillage = null;
    public EditText edtTerrain = null;
    public EditText edtObserver = null;
    public EditText edtDate = null;
    /**
     * The record's centre point, typed in or copied from the last GPS fix; saveData refuses a
     * blank or zero value in either one.
     */
    public EditText edtLatCenter = null;
    public EditText edtLonCenter = null;
    /**
     * The ListView of extra points; its LatLonAdapter owns the ArrayList that every point
     * operation in this class reads and replaces.
     */
    public ListView latlonList = null;

    public View spiVegType = null;
    public EditText edtVegHeight = null;
    public View spiVegCover = null;
    public EditText edtVegCrop = null;
    public EditText edtInsName = null;
    public EditText edtInsActiveSubstance = null;
    public EditText edtInsConcentration = null;
    public View spiInsFormulation = null;
    public EditText edtInsDose = null;
    public View spiInsDiluted = null;
    public EditText edtInsProportion = null;
    public EditText edtInsRate = null;
    public View spiWeaTimeStart = null;
    public View spiWeaTimeEnd = null;
    public EditText edtWeaTemperatureStart = null;
    public EditText edtWeaTemperatureEnd = null;
    public View spiWindDirectionStart = null;
    public View spiWindDirectionEnd = null;
    public View spiSprayDirectionStart = null;
    public View spiSprayDirectionEnd = null;
    public View spiLocSpecies = null;
    public View spiLocHoppers = null;
    public EditText edtLocDensity = null;
    public View spiMainPurpose = null;
    public View spiSprPlatform = null;
    /**
     * The A, G and H sprayer selects are filled from one table, split by sprayer_type_id, and
     * bound to separate columns.
     */
    public View spiSprPlatformA = null;
    public View spiSprPlatformG = null;
    public View spiSprPlatformH = null;
    public EditText edtSprManufacturer = null;
    public EditText edtSprHeight = null;
    public View spiSprBarrier = null;
    public EditText edtSprBarrierSpace = null;
    public EditText edtSprSpeed = null;
    public View spiSprMarking = null;
    public EditText edtTreatedArea = null;
    public EditText edtInsUsedVolume = null;
    /**
     * Unlike most selects this one gets no empty entry, so it holds either "1" or "0".
     */
    public View spiEffControl = null;
    public View spiEffTypeImpact = null;
    public EditText edtEffMortality = null;
    public EditText edtEffPassedTime = null;
    public View spiEffMethod = null;
    public EditText edtClothing = null;
    public View spiOperatorExposedInsecticide = null;
    public EditText edtDescription = null;
    public EditText edtSafEmptyContainers = null;
    public View spiSafNonTarget = null;
    public EditText edtSafNonTargetEffect = null;
    public View spiSafIncident = null;
    public EditText edtSafIncidentEffect = null;
    public EditText edtComments = null;

    /**
     * Set in onCreate and given click listeners there; none of these is read again afterwards.
     */
    public View btnOk = null;
    public View btnGetGPSCenter = null;
    public View btnOnMap = null;

    /**
     * Last GPS fix; 0 means none has arrived yet.
     */
    private double _lat = 0, _lon = 0;

    /**
     * Assigned in onCreate before the permission check can return early, so onDestroy can call
     * removeUpdates on it even when no updates were requested.
     */
    private LocationManager lm;

    /**
     * The ancestor at which scrollTo stops adding offsets and scrolls.
     */
    private ScrollView scrollView1 = null;

    /**
     * Maps bound views and values to frmlocustdel columns: read fills them for a uid, and write
     * stores them and returns the uid of the stored row.
     */
    private DBGUITable guiTable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locust_del);

        Tools.loadLocale(this);

        Intent intent = getIntent();
        // Null when the intent carries no "uid" extra, which editData and saveData treat as a new
        // record.
        uid = intent.getStringExtra("uid");

        guiTable = new DBGUITable(this, "frmlocustdel");
        // uid and device_id are bound as plain values with no view, so the user cannot edit either
        // of them.
        guiTable.add(uid, "uid");
        // The same ANDROID_ID that onStart looks up in terminals.serial.
        guiTable.add(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), "device_id");
        scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        // m_Filled is a view-less fieldDB, so saveData can set it to "1" or "0" just before
        // guiTable.write stores it.
        guiTable.add(m_Filled, "filled");

        edtImage1 = (EditText) findViewById(R.id.edtImage1);
        guiTable.add(edtImage1, "image_name1");
        edtImage2 = (EditText) findViewById(R.id.edtImage2);
        guiTable.add(edtImage2, "image_name2");
        edtImage3 = (EditText) findViewById(R.id.edtImage3);
        guiTable.add(edtImage3, "image_name3");

        // These three locals are reused by every lookup block below; each block sets db and cursor
        // back to null first, so its finally clause closes only what that block opened.
        DbOpenHelper dbOpenHelper;
        SQLiteDatabase db;
        Cursor cursor;

        // Each reference select follows the same steps: bind the view to its column, add an empty
        // entry with label "" and value "" so a blank choice exists, then add one entry per row
        // with the row's name as label and its id as value. A query that throws only prints the
        // stack trace, and the select keeps whatever entries were added up to that point.
        spiCountry = findViewById(R.id.spiCountry);
        guiTable.add(spiCountry, "country_id");
        ((selectDB) spiCountry).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            // Country names are shown as stored, without the _translations lookup the later lists
            // use, and they are sorted by name only.
            cursor = db.rawQuery("select id, uid, name from countries where del=0 order by name", null);
            // moveToFirst returns false on an empty result, so an empty table leaves only the
            // blank entry.
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiCountry).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            // The cursor is closed before the database, and the helper after both, whichever way
            // the try block ends.
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        spiRegion = findViewById(R.id.spiRegion);
        guiTable.add(spiRegion, "region_id");
        ((selectDB) spiRegion).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            // Regions are not narrowed by the chosen country: every row of countriesregions with
            // del=0 is listed.
            cursor = db.rawQuery("select id, name from countriesregions where del=0 order by name", null);
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiRegion).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        edtArea = (EditText) findViewById(R.id.edtArea);
        guiTable.add(edtArea, "area");
        edtDistrict = (EditText) findViewById(R.id.edtDistrict);
        guiTable.add(edtDistrict, "district");
        edtVillage = (EditText) findViewById(R.id.edtVillage);
        guiTable.add(edtVillage, "village");
        edtTerrain = (EditText) findViewById(R.id.edtTerrain);
        guiTable.add(edtTerrain, "terrain");
        edtObserver = (EditText) findViewById(R.id.edtObserver);
        guiTable.add(edtObserver, "observer");

        // edtDate is also used as a fieldDB, and its value is not the shown text: editData presets
        // it as epoch seconds, and saveData checks getValue rather than getText.
        edtDate = (EditText) findViewById(R.id.edtDate);
        guiTable.add(edtDate, "date");
        // The date picker listener gets the field as a fieldDB, so it writes the value the same
        // way editData does.
        findViewById(R.id.btnGetDate).setOnClickListener(
                new OnClickListenerDateTime((fieldDB) edtDate, this)
        );

        edtLatCenter = (EditText) findViewById(R.id.edtLatCenter);
        guiTable.add(edtLatCenter, "lat_center");
        edtLonCenter = (EditText) findViewById(R.id.edtLonCenter);
        guiTable.add(edtLonCenter, "lon_center");

        // This list object becomes the adapter's latlonList, so the later code reaches the very
        // same list through latlonList.getAdapter().
        ArrayList<LatLon> latlons = new ArrayList<LatLon>();
        // The list always starts with one empty 0,0 row so the adapter has a row to enter into.
        latlons.add(new LatLon(UUID.randomUUID().toString(), 0, 0));
        latlonList = (ListView) findViewById(R.id.latlonList);
        // The final local lets the clc listener below refer to the adapter.
        final LatLonAdapter latAdapter = new LatLonAdapter(LocustDelActivity.this, R.layout.list_lat_lon, latlons, LocustDelActivity.this, latlonList, false);
        latlonList.setAdapter(latAdapter);
        // The adapter triggers clc; each call re-runs the same list height update that onCreate
        // runs after editData and that onActivityResult runs after map results.
        latAdapter.clc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.setListViewHeightBasedOnItems(latlonList);
            }
        };

        spiVegType = findViewById(R.id.spiVegType);
        guiTable.add(spiVegType, "vegetation_type_id");
        ((selectDB) spiVegType).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            // COALESCE takes the first non-deleted translation whose identifier equals the row's
            // name in the language from Tools.getLang(), and falls back to the raw name. For
            // example, a row named "Grass" with no matching translation is listed as "Grass". Rows
            // are ordered by sort, then by name.
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name from list_vegetation d where d.del=0 order by d.sort, d.name", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiVegType).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        // Plain text fields have no entry list; guiTable moves their text to and from the named
        // column.
        edtVegHeight = (EditText) findViewById(R.id.edtVegHeight);
        guiTable.add(edtVegHeight, "vegetation_height");

        spiVegCover = findViewById(R.id.spiVegCover);
        guiTable.add(spiVegCover, "vegetation_cover_id");
        ((selectDB) spiVegCover).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name from list_cover d where d.del=0 order by d.sort, d.name", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiVegCover).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        edtVegCrop = (EditText) findViewById(R.id.edtVegCrop);
        guiTable.add(edtVegCrop, "vegetation_crop");

        edtInsName = (EditText) findViewById(R.id.edtInsName);
        guiTable.add(edtInsName, "insecticide_name");
        edtInsActiveSubstance = (EditText) findViewById(R.id.edtInsActiveSubstance);
        guiTable.add(edtInsActiveSubstance, "insecticide_active_substance");
        edtInsConcentration = (EditText) findViewById(R.id.edtInsConcentration);
        guiTable.add(edtInsConcentration, "insecticide_concentration");

        spiInsFormulation = findViewById(R.id.spiInsFormulation);
        guiTable.add(spiInsFormulation, "insecticide_formulation_id");
        ((selectDB) spiInsFormulation).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name from list_formulation d where d.del=0 order by d.sort, d.name", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiInsFormulation).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        edtInsDose = (EditText) findViewById(R.id.edtInsDose);
        guiTable.add(edtInsDose, "insecticide_dose");

        spiInsDiluted = findViewById(R.id.spiInsDiluted);
        guiTable.add(spiInsDiluted, "insecticide_diluted_id");
        ((selectDB) spiInsDiluted).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name from list_diluted d where d.del=0 order by d.sort, d.name", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiInsDiluted).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        edtInsProportion = (EditText) findViewById(R.id.edtInsProportion);
        guiTable.add(edtInsProportion, "insecticide_proportion");
        edtInsRate = (EditText) findViewById(R.id.edtInsRate);
        guiTable.add(edtInsRate, "insecticide_rate");

        // The weather hour selects are not read from the database: they get a blank entry plus
        // hours 0 to 23.
        spiWeaTimeStart = findViewById(R.id.spiWeaTimeStart);
        guiTable.add(spiWeaTimeStart, "weather_time_start");
        ((selectDB) spiWeaTimeStart).addField("", "");
        // Hours are stored with a ".0" suffix, the form the float column is read back in: hour 7
        // shows "7" and stores "7.0".
        for (int i = 0; i < 24; i++) {
            ((selectDB) spiWeaTimeStart).addField(String.valueOf(i), String.valueOf(i) + ".0");
        }
        // The end hour uses the same 24 entries and stored values as the start hour.
        spiWeaTimeEnd = findViewById(R.id.spiWeaTimeEnd);
        guiTable.add(spiWeaTimeEnd, "weather_time_end");
        ((selectDB) spiWeaTimeEnd).addField("", "");
        for (int i = 0; i < 24; i++) {
            ((selectDB) spiWeaTimeEnd).addField(String.valueOf(i), String.valueOf(i) + ".0");
        }

        edtWeaTemperatureStart = (EditText) findViewById(R.id.edtWeaTemperatureStart);
        guiTable.add(edtWeaTemperatureStart, "weather_temperature_start");
        edtWeaTemperatureEnd = (EditText) findViewById(R.id.edtWeaTemperatureEnd);
        guiTable.add(edtWeaTemperatureEnd, "weather_temperature_end");

        // Wind directions include every non-deleted row, negative degrees too, ordered by degree;
        // the degree column is selected but only name and id are read.
        spiWindDirectionStart = findViewById(R.id.spiWindDirectionStart);
        guiTable.add(spiWindDirectionStart, "weather_direction_start");
        ((selectDB) spiWindDirectionStart).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name, degree from list_directions d where d.del=0 order by d.degree", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiWindDirectionStart).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        // The end wind direction repeats the start query, so both selects offer the same entries
        // in the same order.
        spiWindDirectionEnd = findViewById(R.id.spiWindDirectionEnd);
        guiTable.add(spiWindDirectionEnd, "weather_direction_end");
        ((selectDB) spiWindDirectionEnd).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name, degree from list_directions d where d.del=0 order by d.degree", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiWindDirectionEnd).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        // Spray directions list only rows with degree >= 0.
        spiSprayDirectionStart = findViewById(R.id.spiSprayDirectionStart);
        guiTable.add(spiSprayDirectionStart, "weather_spray_direction_start");
        ((selectDB) spiSprayDirectionStart).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name, d.degree from list_directions d where d.del=0 and d.degree>=0 order by d.degree", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiSprayDirectionStart).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        // Same filter as the start spray direction: only rows with degree >= 0.
        spiSprayDirectionEnd = findViewById(R.id.spiSprayDirectionEnd);
        guiTable.add(spiSprayDirectionEnd, "weather_spray_direction_end");
        ((selectDB) spiSprayDirectionEnd).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name, degree from list_directions d where d.del=0 and d.degree>=0 order by d.degree", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiSprayDirectionEnd).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        // Locust species come from LocustsTypes with the same translation fallback as the other
        // lists.
        spiLocSpecies = findViewById(R.id.spiLocSpecies);
        guiTable.add(spiLocSpecies, "locust_type_id");
        ((selectDB) spiLocSpecies).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name from LocustsTypes d where d.del=0 order by d.sort, d.name", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiLocSpecies).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        // Hopper ages come from list_age; the chosen id is stored in locust_hoppers_id.
        spiLocHoppers = findViewById(R.id.spiLocHoppers);
        guiTable.add(spiLocHoppers, "locust_hoppers_id");
        ((selectDB) spiLocHoppers).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name from list_age d where d.del=0 order by d.sort, d.name", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiLocHoppers).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        edtLocDensity = (EditText) findViewById(R.id.edtLocDensity);
        guiTable.add(edtLocDensity, "locust_density");

        spiMainPurpose = findViewById(R.id.spiMainPurpose);
        guiTable.add(spiMainPurpose, "locust_purpose_id");
        ((selectDB) spiMainPurpose).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name from list_purpose d where d.del=0 order by d.sort, d.name", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiMainPurpose).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        // The main platform select lists sprayer types, while the three selects below list
        // sprayers of one type each.
        spiSprPlatform = findViewById(R.id.spiSprPlatform);
        guiTable.add(spiSprPlatform, "spray_platform");
        ((selectDB) spiSprPlatform).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name from sprayers_types d where d.del=0 order by d.sort,d.name", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiSprPlatform).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        // Each of the three sprayer selects lists only sprayers of one sprayer_type_id (1, 3 or 5).
        spiSprPlatformA = findViewById(R.id.spiSprPlatformA);
        guiTable.add(spiSprPlatformA, "spray_platform_a");
        ((selectDB) spiSprPlatformA).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name from sprayers d where d.del=0 and d.sprayer_type_id=1 order by d.sort,d.name", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiSprPlatformA).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        spiSprPlatformG = findViewById(R.id.spiSprPlatformG);
        guiTable.add(spiSprPlatformG, "spray_platform_g");
        ((selectDB) spiSprPlatformG).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name from sprayers d where d.del=0 and d.sprayer_type_id=3 order by d.sort,d.name", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiSprPlatformG).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        spiSprPlatformH = findViewById(R.id.spiSprPlatformH);
        guiTable.add(spiSprPlatformH, "spray_platform_h");
        ((selectDB) spiSprPlatformH).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name from sprayers d where d.del=0 and d.sprayer_type_id=5 order by d.sort,d.name", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiSprPlatformH).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        edtSprManufacturer = (EditText) findViewById(R.id.edtSprManufacturer);
        guiTable.add(edtSprManufacturer, "spray_manufacturer_name");
        edtSprHeight = (EditText) findViewById(R.id.edtSprHeight);
        guiTable.add(edtSprHeight, "spray_height");

        // Fixed entries: "1" stands for barrier spraying and "0" for continuous, with a blank
        // entry first.
        spiSprBarrier = findViewById(R.id.spiSprBarrier);
        guiTable.add(spiSprBarrier, "spray_barrier");
        ((selectDB) spiSprBarrier).addField("", "");
        ((selectDB) spiSprBarrier).addField(getString(R.string.Barriers), "1");
        ((selectDB) spiSprBarrier).addField(getString(R.string.Continuous), "0");

        edtSprBarrierSpace = (EditText) findViewById(R.id.edtSprBarrierSpace);
        guiTable.add(edtSprBarrierSpace, "spray_barrier_space");
        edtSprSpeed = (EditText) findViewById(R.id.edtSprSpeed);
        guiTable.add(edtSprSpeed, "spray_speed");

        spiSprMarking = findViewById(R.id.spiSprMarking);
        guiTable.add(spiSprMarking, "spray_marking_id");
        ((selectDB) spiSprMarking).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name from list_markings d where d.del=0 order by d.sort,d.name", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiSprMarking).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        edtTreatedArea = (EditText) findViewById(R.id.edtTreatedArea);
        guiTable.add(edtTreatedArea, "treated_area");
        edtInsUsedVolume = (EditText) findViewById(R.id.edtInsUsedVolume);
        guiTable.add(edtInsUsedVolume, "insecticide_used_volume");

        // Only Yes ("1") and No ("0"); editData picks "0" for a new form.
        spiEffControl = findViewById(R.id.spiEffControl);
        guiTable.add(spiEffControl, "efficiency");
        ((selectDB) spiEffControl).addField(getString(R.string.Yes), "1");
        ((selectDB) spiEffControl).addField(getString(R.string.No), "0");

        spiEffTypeImpact = findViewById(R.id.spiEffTypeImpact);
        guiTable.add(spiEffTypeImpact, "efficacy_impact_id");
        ((selectDB) spiEffTypeImpact).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name from list_impact d where d.del=0 order by d.sort,d.name", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiEffTypeImpact).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        edtEffMortality = (EditText) findViewById(R.id.edtEffMortality);
        guiTable.add(edtEffMortality, "efficacy_mortality");
        edtEffPassedTime = (EditText) findViewById(R.id.edtEffPassedTime);
        guiTable.add(edtEffPassedTime, "efficacy_passed_time");

        spiEffMethod = findViewById(R.id.spiEffMethod);
        guiTable.add(spiEffMethod, "efficacy_mortality_method");
        ((selectDB) spiEffMethod).addField("", "");
        dbOpenHelper = new DbOpenHelper(this);
        db = null;
        cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name=? LIMIT 1),d.name) name from list_mortality d where d.del=0 order by d.sort,d.name", new String[]{Tools.getLang()});
            if (cursor.moveToFirst()) {
                do {
                    ((selectDB) spiEffMethod).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        dbOpenHelper.close();

        edtClothing = (EditText) findViewById(R.id.edtClothing);
        guiTable.add(edtClothing, "safety_clothing");

        // The yes/no safety selects get a blank entry first, so unlike efficiency they can stay
        // empty.
        spiOperatorExposedInsecticide = findViewById(R.id.spiOperatorExposedInsecticide);
        guiTable.add(spiOperatorExposedInsecticide, "safety_operator_health");
        ((selectDB) spiOperatorExposedInsecticide).addField("", "");
        ((selectDB) spiOperatorExposedInsecticide).addField(getString(R.string.Yes), "1");
        ((selectDB) spiOperatorExposedInsecticide).addField(getString(R.string.No), "0");

        edtDescription = (EditText) findViewById(R.id.edtDescription);
        guiTable.add(edtDescription, "description");
        edtSafEmptyContainers = (EditText) findViewById(R.id.edtSafEmptyContainers);
        guiTable.add(edtSafEmptyContainers, "safety_container");

        // The non-target select and its free-text effect field are separate columns; nothing here
        // links the two.
        spiSafNonTarget = findViewById(R.id.spiSafNonTarget);
        guiTable.add(spiSafNonTarget, "safety_non_target");
        ((selectDB) spiSafNonTarget).addField("", "");
        ((selectDB) spiSafNonTarget).addField(getString(R.string.Yes), "1");
        ((selectDB) spiSafNonTarget).addField(getString(R.string.No), "0");
        edtSafNonTargetEffect = (EditText) findViewById(R.id.edtSafNonTargetEffect);
        guiTable.add(edtSafNonTargetEffect, "safety_non_target_effect");

        spiSafIncident = findViewById(R.id.spiSafIncident);
        guiTable.add(spiSafIncident, "safety_incident");
        ((selectDB) spiSafIncident).addField("", "");
        ((selectDB) spiSafIncident).addField(getString(R.string.Yes), "1");
        ((selectDB) spiSafIncident).addField(getString(R.string.No), "0");
        edtSafIncidentEffect = (EditText) findViewById(R.id.edtSafIncidentEffect);
        guiTable.add(edtSafIncidentEffect, "safety_incident_effect");

        edtComments = (EditText) findViewById(R.id.edtComments);
        guiTable.add(edtComments, "comments");

        // The centre button reads the last fix held in _lat and _lon; it does not request a new
        // position.
        btnGetGPSCenter = findViewById(R.id.btnGetGPSCenter);
        btnGetGPSCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Coordinates are always written with a dot and seven decimals, whatever the
                // device locale. Nothing is copied before the first fix.
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("en", "US"));
                symbols.setDecimalSeparator('.');
                DecimalFormat decimalFormat = new DecimalFormat("0.0000000");
                decimalFormat.setDecimalFormatSymbols(symbols);
                // Both coordinates must be non-zero; a fix with latitude 0.0 copies nothing. For
                // example, _lat 43.25 and _lon 76.9 become "43.2500000" and "76.9000000".
                if (_lat != 0 && _lon != 0) {
                    edtLatCenter.setText(decimalFormat.format(_lat));
                    edtLonCenter.setText(decimalFormat.format(_lon));
                }
                // The GPS check runs after the copy, so the toast can appear even when a stored
                // fix was just copied.
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    Toast.makeText(LocustDelActivity.this, getResources().getString(R.string.Please_activate_GPS), Toast.LENGTH_LONG).show();
            }
        });

        // The map screen gets the current point list and the record uid; its result comes back in
        // onActivityResult under request code 4.
        btnOnMap = findViewById(R.id.btnOnMap);
        btnOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocustDelActivity.this, MapsActivity.class);
                // Request code 4 brings the edited points back in onActivityResult.
                intent.putParcelableArrayListExtra("LatLon", ((LatLonAdapter) latlonList.getAdapter()).latlonList);
                intent.putExtra("uid", uid);
                startActivityForResult(intent, 4);
            }
        });

        // Request codes 1 to 3 tell onActivityResult which image field receives the name.
        findViewById(R.id.btnImage1).setOnClickListener(new OnClickListenerImage(this, 1));
        // OnClickListenerImage gets the request code that onActivityResult later uses to pick the
        // target field.
        findViewById(R.id.btnImage2).setOnClickListener(new OnClickListenerImage(this, 2));
        findViewById(R.id.btnImage3).setOnClickListener(new OnClickListenerImage(this, 3));
        // The show buttons get the name fields themselves, so they use whatever name is in the
        // field when clicked.
        findViewById(R.id.btnShowImage1).setOnClickListener(new OnClickListenerImageShow(this, edtImage1));
        findViewById(R.id.btnShowImage2).setOnClickListener(new OnClickListenerImageShow(this, edtImage2));
        findViewById(R.id.btnShowImage3).setOnClickListener(new OnClickListenerImageShow(this, edtImage3));

        // Saving runs through saveData, which may finish the activity or show a dialog instead.
        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveData();
            }
        });

        // editData must run after every guiTable.add above, because guiTable.read fills only the
        // bound views.
        editData(uid);
        // editData may have replaced the list contents, so the adapter is told to refresh and the
        // list is resized.
        latAdapter.notifyDataSetChanged();
        Tools.setListViewHeightBasedOnItems(latlonList);

        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without either location permission no updates are requested; _lat and _lon stay 0, and
        // the centre button copies nothing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates come at most every 500 ms and after at least 1 m of movement, and are delivered
        // to onLocationChanged on this activity.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 1, this);
    }

    /**
     * Puts a record into the bound fields and the point list; a null uid means a new form with
     * presets and the single empty point row from onCreate.
     */
    public void editData(String _uid) {
        // A new form starts with the current time in epoch seconds, and with "No" in efficiency:
        // that column is NOT NULL, so a row written with it empty would not be stored.
        if (_uid == null) {
            ((fieldDB) edtDate).setValue(String.valueOf(new Date().getTime() / 1000L));
            ((selectDB) spiEffControl).setValue("0");
        }
        // For an existing uid this fills every bound view from the stored row; it has to run after
        // the presets so that stored values win.
        guiTable.read(_uid);

        if (_uid != null) {
            // An existing record replaces the empty row onCreate added with its stored points.
            ArrayList<LatLon> l = ((LatLonAdapter) latlonList.getAdapter()).latlonList;
            l.clear();
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = dbHelper.getReadableDatabase();
                // pos holds the list index from saveLocations, so points come back in saved order;
                // rows with del set are skipped.
                c = db.rawQuery("select uid,lat,lon from frmlocustdel_locations where del=0 and frmlocustdel_uid=? order by pos", new String[]{_uid});
                if (c.moveToFirst()) {
                    do {
                        // Columns are read by position, matching the order uid, lat, lon in the
                        // select.
                        l.add(new LatLon(c.getString(0), c.getDouble(1), c.getDouble(2)));
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) c.close();
                if (db != null) db.close();
            }
            dbHelper.close();
            // The list always ends with one empty 0,0 row for new input.
            l.add(new LatLon(UUID.randomUUID().toString(), 0, 0));
        }
    }

    /**
     * Checks the observer, date and centre fields in that order, then either saves as complete or
     * asks the user with the record marked incomplete.
     */
    public void saveData() {
        // The checks stop at the first missing field, which is scrolled to and named.
        boolean res = false;
        String message = getString(R.string.Not_filled);
        // Hidden or non-clickable fields are not checked, which isGONE decides.
        if (!isGONE(edtObserver) && edtObserver.getText().toString().isBlank()) {
            res = true;
            scrollTo(edtObserver);
            message += ": \"" + getResources().getString(R.string.del_Name_of_treatment_team_leader) + "\"!";
        }
        // Tests the date's stored value rather than its text, because the value is what guiTable
        // writes.
        if (!res && !isGONE(edtDate) && (((fieldDB) edtDate).getValue() == null || ((fieldDB) edtDate).getValue().isBlank())) {
            res = true;
            scrollTo(edtDate);
            message += ": \"" + getResources().getString(R.string.Date) + "\"!";
        }
        // A centre coordinate that is blank, or that reads as 0, fails.
        if (!res && ((!isGONE(edtLatCenter) && edtLatCenter.getText().toString().isBlank()) || Tools.getDouble(edtLatCenter.getText().toString(), 0.0).doubleValue() == 0)) {
            res = true;
            scrollTo(edtLatCenter);
            message += ": \"" + getResources().getString(R.string.Lat_center) + "\"!";
        }
        if (!res && ((!isGONE(edtLonCenter) && edtLonCenter.getText().toString().isBlank()) || Tools.getDouble(edtLonCenter.getText().toString(), 0.0).doubleValue() == 0)) {
            res = true;
            scrollTo(edtLonCenter);
            message += ": \"" + getResources().getString(R.string.Lon_center) + "\"!";
        }

        if (res) {
            // "Yes" returns to the form; "No" saves the record marked incomplete and closes it.
            m_Filled.setValue("0");
            AlertDialog.Builder popDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            popDialog.setTitle(getString(R.string.Warning));
            popDialog.setMessage(message + "\n" + getString(R.string.not_filled_fields));
            popDialog.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            popDialog.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // write returns the row's uid, also for a new record, and the points are saved
                    // under that uid.
                    String uid = guiTable.write();
                    saveLocations(uid);
                    finish();
                }
            });
            AlertDialog dlg = popDialog.show();
            // The button colours are set after show because AlertDialog.getButton returns the
            // buttons only once the dialog has been shown.
            dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        } else {
            // A complete save writes "1" even if an earlier incomplete attempt on this form set
            // "0".
            m_Filled.setValue("1");
            String uid = guiTable.write();
            saveLocations(uid);
            // The service is started with ACTION "1" only after a complete save.
            Intent mServiceIntent = new Intent(this, MainService.class);
            // Only this branch starts MainService; saving through the dialog's No button does not.
            mServiceIntent.putExtra("ACTION", "1");
            startService(mServiceIntent);
            finish();
        }
    }

    /**
     * Replaces every stored point of one record with the adapter's current list.
     */
    public void saveLocations(String _uid) {
        // A null uid writes no points and leaves the table untouched.
        if (_uid == null) return;
        DbOpenHelper dbHelper = new DbOpenHelper(this);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The stored points are replaced by the adapter's list; rows with a 0 coordinate,
            // such as the trailing empty row, are skipped, and pos keeps the list index.
            db.execSQL("delete from frmlocustdel_locations where frmlocustdel_uid=?", new Object[]{_uid});
            ArrayList<LatLon> l = ((LatLonAdapter) latlonList.getAdapter()).latlonList;
            for (int i = 0; i < l.size(); i++) {
                if (l.get(i) != null && l.get(i).lon != 0 && l.get(i).lat != 0) {
                    // The insert statement is compiled anew for each kept point.
                    SQLiteStatement st_insert = db.compileStatement("insert into frmlocustdel_locations(uid,frmlocustdel_uid,pos,lat,lon)values(?,?,?,?,?)");
                    st_insert.bindString(1, UUID.randomUUID().toString());
                    st_insert.bindString(2, _uid);
                    st_insert.bindLong(3, i);
                    st_insert.bindDouble(4, l.get(i).lat);
                    st_insert.bindDouble(5, l.get(i).lon);
                    st_insert.executeInsert();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Any failure, in the delete or in one insert, is only printed; points inserted before
            // it stay in the table.
            if (db != null) db.close();
        }
        dbHelper.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1 || requestCode == 2 || requestCode == 3) && resultCode == RESULT_OK) {
            // OnClickListenerImage stored the photo's file name under "IMAGE_NAME". The photo is
            // scaled to 1920 on its longer side, re-saved as JPEG and renamed "<crc32>_<name>".
            SharedPreferences prefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            // If no name was stored, the path ends in "null"; decodeFile returns null for a
            // missing file, and the IOException below skips the field update.
            String photofile = prefs.getString("IMAGE_NAME", null);
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/";
            try {
                Bitmap bmp = BitmapFactory.decodeFile(dir + photofile);
                if (bmp == null) throw new IOException("Cannot decode " + photofile);
                // For example, a 4000x3000 photo is resized, while a 1920x1080 one keeps its size
                // but is still re-saved as JPEG at quality 90.
                if (Math.max(bmp.getWidth(), bmp.getHeight()) != 1920) {
                    bmp = Tools.getResizeBMP(bmp, 1920);
                }
                FileOutputStream out = new FileOutputStream(dir + photofile);
                // The file is overwritten in place, so the checksum below covers the re-saved JPEG
                // rather than the camera's original.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();

                BufferedInputStream in = new BufferedInputStream(new FileInputStream(dir + photofile));
                CRC32 crc = new CRC32();
                int c;
                // read() returns one byte at a time as 0 to 255, and -1 at the end of the file;
                // each byte is fed to the CRC.
                while ((c = in.read()) != -1) {
                    crc.update(c);
                }
                in.close();
                // Long.toHexString adds no leading zeros: a CRC of 0x0000abcd gives "abcd_" in
                // front of the name.
                String ImageName = Long.toHexString(crc.getValue()) + "_" + photofile;
                // The field gets the new name whatever renameTo returns.
                new File(dir + photofile).renameTo(new File(dir + ImageName));
                if (requestCode == 1) edtImage1.setText(ImageName);
                if (requestCode == 2) edtImage2.setText(ImageName);
                if (requestCode == 3) edtImage3.setText(ImageName);
            } catch (IOException e) {
                // On any IOException the image field keeps its previous text.
                Log.e("CCALM", "Error: ", e);
            }
        }
        if (requestCode == 4 && resultCode == RESULT_OK) {
            // Points from the map replace the whole list. Points with a 0 coordinate are dropped,
            // the kept ones keep their uid, and an empty 0,0 row is appended for input.
            ArrayList<LatLon> latlons = data.getParcelableArrayListExtra("LatLon");
            LatLonAdapter latAdapter = (LatLonAdapter) latlonList.getAdapter();
            ArrayList<LatLon> l = latAdapter.latlonList;
            l.clear();
            for (int i = 0; i < latlons.size(); i++) {
                if (latlons.get(i) != null && latlons.get(i).lon != 0 && latlons.get(i).lat != 0) {
                    l.add(new LatLon(latlons.get(i).uid, latlons.get(i).lat, latlons.get(i).lon));
                }
            }
            l.add(new LatLon("" + UUID.randomUUID(), 0, 0));
            // After the list changes, the adapter must be told and the height recomputed, as in
            // onCreate.
            latAdapter.notifyDataSetChanged();
            Tools.setListViewHeightBasedOnItems(latlonList);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu holds the settings entry handled below.
        getMenuInflater().inflate(R.menu.locust_del, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings opens over this form; returning from it leaves the form's entries untouched.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SetupActivity.class));
            return true;
        }
        // Returns false for other items, without calling the superclass, so they are left
        // unhandled.
        return false;
    }

    /**
     * Sums getTop() of the element and each ancestor up to scrollView1, which is the element's
     * offset inside the scrolled content.
     */
    public void scrollTo(View _element) {
        // For example, an element at top 40 inside a layout at top 300 within the scrolled content
        // gives y = 340.
        int y = 0;
        View currentView = _element;
        // If scrollView1 is not an ancestor, the loop ends at the root with no scroll and no focus
        // change.
        while (currentView != null) {
            if (currentView == scrollView1) {
                scrollView1.scrollTo(0, y);
                // Focus is requested only after the scroll, and only when scrollView1 was found.
                _element.requestFocus();
                break;
            } else {
                y = y + currentView.getTop();
            }
            currentView = (View) currentView.getParent();
        }
    }

    /**
     * A field counts as hidden when it is not clickable, or when it or an ancestor below the
     * window's root view is GONE.
     */
    public boolean isGONE(View _element) {
        // A non-clickable field counts as hidden, so saveData skips its check even when it is
        // visible.
        if (!_element.isClickable()) return true;
        View currentView = _element;
        try {
            while (currentView != null) {
                if (currentView.getVisibility() == View.GONE) return true;
                currentView = (View) currentView.getParent();
                // The walk stops before the decor root, so that root's own visibility is never
                // tested.
                if (currentView == getWindow().getDecorView().getRootView()) break;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        DbOpenHelper dbHelper = new DbOpenHelper(this);
        SQLiteDatabase db = null;
        Cursor c = null;
        // Without a terminal row for this device's ANDROID_ID only a toast asks for
        // authorisation; the form stays usable.
        try {
            db = dbHelper.getReadableDatabase();
            // The lookup key is ANDROID_ID, the same value onCreate binds to device_id.
            c = db.rawQuery("select * from terminals where del=0 and serial=?", new String[]{Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)});
            if (!c.moveToFirst()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_authorize_the_tablet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("CCALM", "Database error occurred", e);
        } finally {
            if (c != null) c.close();
            if (db != null) db.close();
        }
        dbHelper.close();
    }

    @Override
    protected void onDestroy() {
        // The updates requested in onCreate end with the screen, so the closed screen is not kept alive.
        lm.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        _lat = location.getLatitude();
        _lon = location.getLongitude();
    }

    @Override
    public double getLat() {
        return _lat;
    }

    @Override
    public double getLon() {
        return _lon;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
