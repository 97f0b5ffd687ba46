/*
 * Runs one locust field-survey form. onCreate binds each input widget to a column of the frmlocust
 * table through a DBGUITable, fills the drop-down selectors from lookup tables with translated
 * names, and loads the record named by the "uid" intent extra through editData. Five section
 * checkboxes decide which sections updateAlpha shows, clears and locks; the user drives them
 * directly, or the presence selector drives them through hideInterfaceByID. saveData validates the
 * visible fields in screen order, then writes the row and its point list through guiTable.write
 * and saveLocations. The camera, map and GPS callbacks put photo names, survey points and the
 * latest position into the same widgets and fields.
 */
package kz.obrirex.locust;

import android.Manifest;
import android.app.Activity;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import dbfields.AutoCompleteTextViewDB;
import dbfields.StringDB;
import dbfields.fieldDB;
import dbfields.selectDB;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

import tools.LatLonListener;
import tools.OnClickListenerDateTime;

/**
 * Implements LocationListener so GPS positions land in _lat and _lon. It also implements
 * LatLonListener so getLat and getLon hand that position to code that holds this activity as a
 * listener; the LatLonAdapter built in onCreate receives the activity as one of its arguments.
 */
public class LocustActivity extends FragmentActivity implements LocationListener, LatLonListener  {

    /**
     * Key of the record being edited, copied from the "uid" intent extra. Null or empty makes
     * editData prefill the date and timezone as for a new form; only a non-null value makes it
     * reload stored points.
     */
    public String uid = "";
    public Integer del=null;
    public Long seq=null;
    /**
     * Bound to the "filled" column. saveData sets it to "1" when every check passes and to "0"
     * when the user saves an incomplete form, and always before guiTable.write, so the flag is
     * stored in the same row.
     */
    public StringDB m_Filled = new StringDB("1");

    /**
     * Final photo name after onActivityResult has added the checksum prefix; it is then copied
     * into the edtImage field that matches the request code.
     */
    public String ImageName =null;
    /**
     * Name the camera was asked to write to, held between the capture request and its result. The
     * three photo buttons share this one value, so the latest request decides which file
     * onActivityResult processes.
     */
    public String tmp_ImageName =null;
    /**
     * Each edtImage field holds a bare file name under Pictures/Locust on external storage, bound
     * to image_name1, image_name2 or image_name3; the show buttons resolve that name back to a
     * file.
     */
    public EditText edtImage1 = null;
    public EditText edtImage2 = null;
    public EditText edtImage3 = null;

    /**
     * Selector widgets are held as View and cast to selectDB wherever entries or values are
     * needed, so the layout must supply selectDB widgets under these ids.
     */
    public View spiCountry = null;
    public View spiRegion = null;
    public EditText edtArea = null;
    public EditText edtDistrict = null;
    public EditText edtVillage = null;
    public EditText edtTerrain = null;
    public EditText edtObserver = null;
    public EditText edtDate = null;
    public EditText edtTimeZone = null;
    public EditText edtLatCenter = null;
    public EditText edtLonCenter = null;
    /**
     * Shows the survey points. Its LatLonAdapter's latlonList is the one list that editData fills,
     * the map screen replaces, instance state saves and saveLocations writes.
     */
    public ListView latlonList = null;

    public EditText edtBioHectare = null;
    public View spiBioBiotope = null;
    public View spiBioGreenery = null;
    public View spiBioGreeneryCover = null;
    public EditText edtBioTemperature = null;
    public EditText edtBioWind = null;

    public View spiLocustType = null;
    public View spiLocustHave = null;
    public EditText edtLocustPopulated = null;

    public CheckBox cbEggs = null;
    public EditText edtEggsCapsulesArea = null;
    public EditText edtEggsCapsulesDensity = null;
    public EditText edtEggsCapsulesDensityTo = null;
    public EditText edtEggsCapsules = null;
    public EditText edtEggsLive = null;
    public View spiEggsEnemies = null;

    public CheckBox cbHoppers = null;
    public View spiLarvaBorn = null;
    public View spiLarvaAge = null;
    public View spiLarvaPainting = null;
    public View spiLarvaBehavior = null;
    public EditText edtLarvaDensity = null;
    public EditText edtLarvaDensityTo = null;

    public CheckBox cbBands = null;
    public EditText edtKuliguliDensity = null;
    public EditText edtKuliguliDensityTo = null;
    public EditText edtKuliguliSize = null;
    public EditText edtKuliguliCount = null;
    public View spiKuliguliAction = null;
    public View spiKuliguliAge = null;

    public CheckBox cbAdults = null;
    public View spiImagoWing = null;
    public View spiImagoMaturity = null;
    public View spiImagoPhase = null;
    public View spiImagoAction = null;
    public EditText edtImagoDensity = null;
    public EditText edtImagoDensityGa = null;
    public View spiImagoFeeding = null;
    public View spiImagoCopulation = null;
    public View spiImagolaying = null;
    public View spiImagoFlying = null;

    public CheckBox cbSwarms = null;
    public View spiSwarmMaturity = null;
    public View spiSwarmDensity = null;
    public EditText edtSwarmSize = null;
    public EditText edtSwarmCount = null;
    public View spiSwarmFlying = null;
    public View spiSwarmHeight = null;

    public EditText edtDescription = null;

    public View btnOk = null;
    public View btnCancel = null;
    public View btnGetGPSCenter = null,btnDelGPSCenter = null;
    public View btnOnMap = null;

    public View btnImage1 = null;
    public View btnImage2 = null;
    public View btnImage3 = null;
    public View btnShowImage1 = null;
    public View btnShowImage2 = null;
    public View btnShowImage3 = null;
    public View btnDelImage1 = null;
    public View btnDelImage2 = null;
    public View btnDelImage3 = null;

    /**
     * Bound to the "test" column; it is not part of any section and updateAlpha leaves it alone.
     */
    public CheckBox cbTest;

    /**
     * Output URI handed to the camera; onSaveInstanceState keeps it so the target name can be
     * recovered if the screen is recreated while the camera is open.
     */
    private Uri mImageUri = null;

    /**
     * Latest GPS position, 0 until onLocationChanged runs. Zero counts as "no position" both for
     * the center button and for the automatic country and region fill.
     */
    public double _lat = 0, _lon = 0;

    /**
     * Assigned in onCreate before the permission check, so onDestroy has a manager to call
     * removeUpdates on even when permission was missing and no updates were requested.
     */
    private LocationManager lm;

    /**
     * Links widgets to frmlocust columns: the add calls in onCreate register each pair, editData
     * asks it to read a row and saveData asks it to write one.
     */
    private DBGUITable guiTable = null;

    /**
     * Returns an empty string when the text parses as a float inside the two bounds, and also when
     * it does not parse, so a blank field passes this check and needs its own blank test.
     * Otherwise the bounds come back printed as floats: 55 checked against 0 and 50 gives "MIN=0.0
     * MAX=50.0 ! ". saveData calls it twice for a failing field, once to test and once to build
     * the message.
     */
    public String checkMinMaxI(EditText edtFld, int _MIN, int _MAX){
        try {
            float _VAL = Float.parseFloat(edtFld.getText().toString());
            if (isInRange(_MIN, _MAX, _VAL)){
                return "";
            } else {
                return "MIN=" + Float.toString(_MIN) + " MAX=" + Float.toString(_MAX) + " ! ";
            }
        }
        catch (NumberFormatException e) {
            return "";
        }
    }
    /**
     * Builds the whole form in one pass, and the order matters. Widgets are found and registered
     * with guiTable first, and each selector is filled before editData loads stored values into
     * it. The presence listener is attached after the load, and the GPS request comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locust);

        // Runs before any string resource or Tools.getLang value is read below, so labels and the
        // translation lookups come after the locale is loaded.
        Tools.loadLocale(this);

        Intent intent = getIntent();

        // Null when no extra was passed. editData treats null and empty alike for the date
        // defaults, but only a non-null key reloads stored points.
        uid = intent.getStringExtra("uid");

        // The first adds pass plain values instead of widgets: the record uid, null for user_id,
        // and the device's Settings.Secure.ANDROID_ID for device_id.
        guiTable = new DBGUITable(this, "frmlocust");
        guiTable.add(uid, "uid");
        guiTable.add(null, "user_id");
        guiTable.add(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), "device_id");
        // scrollView1 is declared near scrollTo; scrollTo needs it to know where its walk up the
        // view tree stops.
        scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        guiTable.add(m_Filled, "filled");

        edtImage1 = (EditText) findViewById(R.id.edtImage1);
        guiTable.add(edtImage1, "image_name1");
        edtImage2 = (EditText) findViewById(R.id.edtImage2);
        guiTable.add(edtImage2, "image_name2");
        edtImage3 = (EditText) findViewById(R.id.edtImage3);
        guiTable.add(edtImage3, "image_name3");

        spiCountry = findViewById(R.id.spiCountry);
        // Each database-backed selector gets a blank first entry with empty label and value, so
        // the form can show no choice and saveData's blank checks have something to catch.
        guiTable.add(spiCountry, "country_id");
        ((selectDB) spiCountry).addField("", "");
        {
            // The same pattern repeats for every lookup below: open a helper, run the query, add
            // each row as a (name, id) pair, and close the cursor and database in finally. A
            // failed query therefore leaves the selector holding only its blank entry.
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            // The COALESCE subquery takes the first non-deleted translation whose identifier
            // equals the country name in the language from Tools.getLang, and falls back to the
            // stored name when there is none. Rows are ordered by the stored name, so translated
            // labels are not necessarily in alphabetical order.
            String sql = "select c.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = c.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),c.name) name from countries c where c.del=0 order by c.name";
            try {
                db = dbHelper.getReadableDatabase();

                c = db.rawQuery(sql, null);
               // An empty table makes moveToFirst return false and skips the loop.
               if (c.moveToFirst()) {
                   do {
                       ((selectDB) spiCountry).addField(
                               c.getString(
                                       c.getColumnIndex("name")),
                               c.getString(
                                       c.getColumnIndex("id"))
                       );

                   } while (c.moveToNext());
               }
            } catch (Exception e) {
                // Errors are only printed; the form still opens with whatever entries were added
                // before the failure.
                e.printStackTrace();
            } finally {
                    if ( c != null) c.close();
                    if ( db != null) db.close();
            }
            // The helper is closed after its cursor and database; every lookup block below closes
            // in the same order.
            dbHelper.close();
        }
        ((selectDB) spiCountry).setOnChangeValueListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((selectDB) spiRegion).clearFields();
                ((selectDB) spiRegion).addField("","");
                // A null or empty country leaves the regions with only the blank option.
                if(((selectDB) spiCountry).getValue()!=null && !((selectDB) spiCountry).getValue().equals("")){
                    // Unlike the other lookups, region names skip the translation subquery and are
                    // shown and ordered by their stored name; only name and id reach the selector.
                    String sql = "select id, name, lon_min from countriesregions where del=0 and country_id=" + ((selectDB) spiCountry).getValue() + " order by name";
                    // Each change opens and closes its own helper and connection.
                    DbOpenHelper dbHelper = new DbOpenHelper(LocustActivity.this);
                    SQLiteDatabase db = null;
                    Cursor c = null;
                    try {
                        db = dbHelper.getReadableDatabase();
                        c = db.rawQuery(sql, null);
                        if (c.moveToFirst()) {
                            do {
                                ((selectDB) spiRegion).addField(
                                        c.getString(
                                                c.getColumnIndex("name")),
                                        c.getString(
                                                c.getColumnIndex("id"))
                                );

                            } while (c.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if ( c != null) c.close();
                        if ( db != null) db.close();
                    }
                    dbHelper.close();
                }
            }
        });


        // Regions start with no entries, not even the blank one; both are added only when the
        // country selector reports a change.
        spiRegion = findViewById(R.id.spiRegion);
        guiTable.add(spiRegion, "region_id");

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

        // The cast to fieldDB below requires the layout's edtDate to implement fieldDB. editData
        // stores a new form's date in this field as Unix seconds through the same interface.
        edtDate = (EditText) findViewById(R.id.edtDate);
        guiTable.add(edtDate, "date");
        findViewById(R.id.btnGetDate).setOnClickListener(
                new OnClickListenerDateTime((fieldDB) edtDate, this)
        );

        // Bound to "timezone"; editData fills it from Tools.getTimezone only for a new form.
        edtTimeZone = (EditText) findViewById(R.id.edtTimeZone);
        guiTable.add(edtTimeZone, "timezone");

        // Center coordinates as text. The GPS button writes them with seven decimals and a '.'
        // separator, and saveData rejects them when blank or when they parse to 0.
        edtLatCenter = (EditText) findViewById(R.id.edtLatCenter);
        guiTable.add(edtLatCenter, "lat_center");
        edtLonCenter = (EditText) findViewById(R.id.edtLonCenter);
        guiTable.add(edtLonCenter, "lon_center");

        // The list starts with one entry at 0,0 under a random uid. Zero coordinates mark an
        // unfilled input row: saveLocations and the map result both drop entries whose lat or lon
        // is 0.
        ArrayList<LatLon> latlons = new ArrayList<LatLon>();
        if (latlons.size() == 0) latlons.add(new LatLon(java.util.UUID.randomUUID().toString(), 0, 0));
        latlonList = (ListView) findViewById(R.id.latlonList);
        // The adapter receives this activity twice: once as the Context and once as the
        // LatLonListener that supplies the current position.
        final LatLonAdapter latAdapter = new LatLonAdapter(LocustActivity.this, R.layout.list_lat_lon, latlons, LocustActivity.this, latlonList, false);
        latlonList.setAdapter(latAdapter);
        // The adapter's clc hook re-runs Tools.setListViewHeightBasedOnItems so the list height
        // follows its rows inside the scroll view.
        latAdapter.clc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.setListViewHeightBasedOnItems(latlonList);
            }
        };

        edtBioHectare = (EditText) findViewById(R.id.edtBioHectare);
        // Surveyed area; saveData requires it, limits it to 0 to 1000 and compares it with the
        // infested area.
        guiTable.add(edtBioHectare, "bio_hectare");

        spiBioBiotope = findViewById(R.id.spiBioBiotope);
        guiTable.add(spiBioBiotope, "bio_biotope_id");
        ((selectDB) spiBioBiotope).addField("", "");
        {
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            // Same translation fallback as the country list, ordered by the stored name.
            String sql = "select b.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = b.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),b.name) name from list_biotope b where b.del=0 order by b.name";
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiBioBiotope).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }

        spiBioGreenery = findViewById(R.id.spiBioGreenery);
        guiTable.add(spiBioGreenery, "bio_greenery_id");
        ((selectDB) spiBioGreenery).addField("", "");
        {
            // Ordered by the table's sort column rather than by name.
            String sql = "select g.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = g.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),g.name) name from list_greenery g where g.del=0 order by g.sort";
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiBioGreenery).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }

        spiBioGreeneryCover = findViewById(R.id.spiBioGreeneryCover);
        guiTable.add(spiBioGreeneryCover, "bio_greenery_cover_id");
        ((selectDB) spiBioGreeneryCover).addField("", "");
        {
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            // Ordered by sort, with ties broken by the stored name.
            String sql = "select c.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = c.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),c.name) name from list_cover c where c.del=0 order by c.sort,c.name";
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiBioGreeneryCover).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }
        edtBioTemperature = (EditText) findViewById(R.id.edtBioTemperature);
        // Temperature and wind get only range checks in saveData (0 to 50 and 0 to 20), so leaving
        // them blank is accepted.
        guiTable.add(edtBioTemperature, "bio_temperature");
        edtBioWind = (EditText) findViewById(R.id.edtBioWind);
        guiTable.add(edtBioWind, "bio_wind");

        // Fixed choices whose values feed hideInterfaceByID: "0" checks no section, and "2" to "6"
        // check eggs, hoppers, bands, adults and swarms in that order. No "1" exists and, unlike
        // the other selectors, no blank entry is added.
        spiLocustHave = findViewById(R.id.spiLocustHave);
        guiTable.add(spiLocustHave, "locust_have");
        ((selectDB) spiLocustHave).addField(getString(R.string.Absent), "0");
        ((selectDB) spiLocustHave).addField(getString(R.string.Egg_pod), "2");
        ((selectDB) spiLocustHave).addField(getString(R.string.HOPPERS_SCATTERED), "3");
        ((selectDB) spiLocustHave).addField(getString(R.string.Bands), "4");
        ((selectDB) spiLocustHave).addField(getString(R.string.Adult), "5");
        ((selectDB) spiLocustHave).addField(getString(R.string.Swarms), "6");

        spiLocustType = findViewById(R.id.spiLocustType);
        guiTable.add(spiLocustType, "locust_type_id");
        ((selectDB) spiLocustType).addField("", "");
        {
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            // Species ordered by sort and then by stored name.
            String sql = "select lt.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = lt.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),lt.name) name from LocustsTypes lt where lt.del=0 order by lt.sort,lt.name";
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiLocustType).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }

        edtLocustPopulated = (EditText) findViewById(R.id.edtLocustPopulated);
        // Infested area; saveData compares it with the surveyed area, so it cannot exceed
        // edtBioHectare.
        guiTable.add(edtLocustPopulated, "locust_populated");

        // Egg section fields. updateAlpha empties and locks them while cbEggs is unchecked, and
        // saveData then skips them through isGONE.
        edtEggsCapsulesArea = (EditText) findViewById(R.id.edtEggsCapsulesArea);
        guiTable.add(edtEggsCapsulesArea, "eggs_capsules_area");
        edtEggsCapsulesDensity = (EditText) findViewById(R.id.edtEggsCapsulesDensity);
        guiTable.add(edtEggsCapsulesDensity, "eggs_capsules_density");
        edtEggsCapsulesDensityTo = (EditText) findViewById(R.id.edtEggsCapsulesDensityTo);
        guiTable.add(edtEggsCapsulesDensityTo, "eggs_capsules_density_to");
        edtEggsCapsules = (EditText) findViewById(R.id.edtEggsCapsules);
        guiTable.add(edtEggsCapsules, "eggs_capsules");
        edtEggsLive = (EditText) findViewById(R.id.edtEggsLive);
        guiTable.add(edtEggsLive, "eggs_live");
        spiEggsEnemies = findViewById(R.id.spiEggsEnemies);
        guiTable.add(spiEggsEnemies, "eggs_enemies_id");
        ((selectDB) spiEggsEnemies).addField("", "");
        {
            // Natural enemies ordered by sort.
            String sql = "select b.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = b.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),b.name) name from list_enemies b where b.del=0 order by b.sort";
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiEggsEnemies).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );

                    } while (c.moveToNext());
                }
           } catch (Exception e) {
                e.printStackTrace();
           } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
           }
            dbHelper.close();
        }
        spiLarvaBorn = findViewById(R.id.spiLarvaBorn);
        guiTable.add(spiLarvaBorn, "larva_born_id");
        ((selectDB) spiLarvaBorn).addField("", "");
        {
            // Hatching choices from Borns, ordered by sort.
            String sql = "select b.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = b.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),b.name) name from Borns b where b.del=0 order by b.sort";
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiLarvaBorn).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }
        spiLarvaAge = findViewById(R.id.spiLarvaAge);
        guiTable.add(spiLarvaAge, "larva_age_id");
        ((selectDB) spiLarvaAge).addField("", "");
        {
            // list_age also feeds the band age selector further down, so both selectors show the
            // same stages.
            String sql = "select a.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = a.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),a.name) name from list_age a where a.del=0 order by a.sort";
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiLarvaAge).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }
        spiLarvaPainting = findViewById(R.id.spiLarvaPainting);
        guiTable.add(spiLarvaPainting, "larva_painting_id");
        ((selectDB) spiLarvaPainting).addField("", "");
        {
            // Colouring choices ordered by sort. saveData has no blank check for this selector and
            // never clears it; only updateAlpha resets it.
            String sql = "select a.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = a.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),a.name) name from list_paintings a where a.del=0 order by a.sort";
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiLarvaPainting).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }
        spiLarvaBehavior = findViewById(R.id.spiLarvaBehavior);
        guiTable.add(spiLarvaBehavior, "larva_behavior_id");
        ((selectDB) spiLarvaBehavior).addField("", "");
        {
            // Behaviour choices ordered by sort; saveData labels a missing value with
            // Spatial_distribution.
            String sql = "select a.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = a.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),a.name) name from list_behaviors a where a.del=0 order by a.sort";
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiLarvaBehavior).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }

        // Density range for scattered hoppers. The lower value must be 0 to 80000; the upper one
        // is only checked for being blank.
        edtLarvaDensity = (EditText) findViewById(R.id.edtLarvaDensity);
        guiTable.add(edtLarvaDensity, "larva_density");
        edtLarvaDensityTo = (EditText) findViewById(R.id.edtLarvaDensityTo);
        guiTable.add(edtLarvaDensityTo, "larva_density_to");

        // Band fields. Count must be between 1 and 50, so an entered 0 is rejected, while blank
        // passes because the check is range-only.
        edtKuliguliDensity = (EditText) findViewById(R.id.edtKuliguliDensity);
        guiTable.add(edtKuliguliDensity, "kuliguli_density");
        edtKuliguliDensityTo = (EditText) findViewById(R.id.edtKuliguliDensityTo);
        guiTable.add(edtKuliguliDensityTo, "kuliguli_density_to");
        edtKuliguliSize = (EditText) findViewById(R.id.edtKuliguliSize);
        guiTable.add(edtKuliguliSize, "kuliguli_size");
        edtKuliguliCount = (EditText) findViewById(R.id.edtKuliguliCount);
        guiTable.add(edtKuliguliCount, "kuliguli_count");
        spiKuliguliAction = findViewById(R.id.spiKuliguliAction);
        guiTable.add(spiKuliguliAction, "kuliguli_action_id");
        ((selectDB) spiKuliguliAction).addField("", "");
        {
            // Band actions ordered by sort.
            String sql = "select a.id,COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = a.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),a.name) name from list_actions a where a.del=0 order by a.sort";
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiKuliguliAction).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }
        spiKuliguliAge = findViewById(R.id.spiKuliguliAge);
        guiTable.add(spiKuliguliAge, "kuliguli_age_id");
        ((selectDB) spiKuliguliAge).addField("", "");
        {
            // Same list_age query as the hopper stage selector.
            String sql = "select a.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = a.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),a.name) name from list_age a where a.del=0 order by a.sort";
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiKuliguliAge).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }

        spiImagoWing = findViewById(R.id.spiImagoWing);
        guiTable.add(spiImagoWing, "imago_wing_id");
        ((selectDB) spiImagoWing).addField("", "");
        {
            // Fledging choices from Fledgling, ordered by sort.
            String sql = "select f.id,COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = f.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),f.name) name from Fledgling f where f.del=0 order by f.sort";
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiImagoWing).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }
        // Yes/No selectors store "1" and "0" with a blank "" first, so an unanswered question
        // differs from an explicit No.
        spiImagoMaturity = findViewById(R.id.spiImagoMaturity);
        guiTable.add(spiImagoMaturity, "imago_maturity");
        ((selectDB) spiImagoMaturity).addField("", "");
        ((selectDB) spiImagoMaturity).addField(getString(R.string.Yes), "1");
        ((selectDB) spiImagoMaturity).addField(getString(R.string.No), "0");
        spiImagoPhase = findViewById(R.id.spiImagoPhase);
        guiTable.add(spiImagoPhase, "imago_phase_id");
        ((selectDB) spiImagoPhase).addField("", "");
        {
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            // Phases ordered by sort and then by stored name.
            String sql = "select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_phase d where d.del=0 order by d.sort,d.name";
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiImagoPhase).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }
        spiImagoAction = findViewById(R.id.spiImagoAction);
        guiTable.add(spiImagoAction, "imago_action_id");
        ((selectDB) spiImagoAction).addField("", "");
        {
            // Adult distribution choices from list_breeding, ordered by sort.
            String sql = "select f.id,COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = f.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),f.name) name from list_breeding f where f.del=0 order by f.sort";
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiImagoAction).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }
        // Adult density per square metre (0 to 3000, required) and per hectare (0 to 50000, range
        // only).
        edtImagoDensity = (EditText) findViewById(R.id.edtImagoDensity);
        guiTable.add(edtImagoDensity, "imago_density");
        edtImagoDensityGa = (EditText) findViewById(R.id.edtImagoDensityGa);
        guiTable.add(edtImagoDensityGa, "imago_density_ga");

        // Four Yes/No questions for adults, each with the blank "" entry first; saveData requires
        // an answer while the adult section is shown.
        spiImagoFeeding = findViewById(R.id.spiImagoFeeding);
        guiTable.add(spiImagoFeeding, "imago_feeding");
        ((selectDB) spiImagoFeeding).addField("", "");
        ((selectDB) spiImagoFeeding).addField(getString(R.string.Yes), "1");
        ((selectDB) spiImagoFeeding).addField(getString(R.string.No), "0");
        spiImagoCopulation = findViewById(R.id.spiImagoCopulation);
        guiTable.add(spiImagoCopulation, "imago_copulation");
        ((selectDB) spiImagoCopulation).addField("", "");
        ((selectDB) spiImagoCopulation).addField(getString(R.string.Yes), "1");
        ((selectDB) spiImagoCopulation).addField(getString(R.string.No), "0");
        spiImagolaying = findViewById(R.id.spiImagolaying);
        guiTable.add(spiImagolaying, "imago_laying");
        ((selectDB) spiImagolaying).addField("", "");
        ((selectDB) spiImagolaying).addField(getString(R.string.Yes), "1");
        ((selectDB) spiImagolaying).addField(getString(R.string.No), "0");
        spiImagoFlying = findViewById(R.id.spiImagoFlying);
        guiTable.add(spiImagoFlying, "imago_flying");
        ((selectDB) spiImagoFlying).addField("", "");
        ((selectDB) spiImagoFlying).addField(getString(R.string.Yes), "1");
        ((selectDB) spiImagoFlying).addField(getString(R.string.No), "0");

        // Swarm maturity uses the same Yes/No/blank values as the adult questions.
        spiSwarmMaturity = findViewById(R.id.spiSwarmMaturity);
        guiTable.add(spiSwarmMaturity, "swarm_maturity");
        ((selectDB) spiSwarmMaturity).addField("", "");
        ((selectDB) spiSwarmMaturity).addField(getString(R.string.Yes), "1");
        ((selectDB) spiSwarmMaturity).addField(getString(R.string.No), "0");

        spiSwarmDensity = findViewById(R.id.spiSwarmDensity);
        guiTable.add(spiSwarmDensity, "swarm_density_id");
        ((selectDB) spiSwarmDensity).addField("", "");
        {
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            // Density classes ordered by their percent column and then by stored name.
            String sql = "select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_density d where d.del=0 order by d.percent,d.name";
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiSwarmDensity).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }
        // Swarm size is limited to 0 to 100000 and count to 0 to 10; both checks are range-only.
        edtSwarmSize = (EditText) findViewById(R.id.edtSwarmSize);
        guiTable.add(edtSwarmSize, "swarm_size");
        edtSwarmCount = (EditText) findViewById(R.id.edtSwarmCount);
        guiTable.add(edtSwarmCount, "swarm_count");
        spiSwarmFlying = findViewById(R.id.spiSwarmFlying);
        guiTable.add(spiSwarmFlying, "swarm_flying_direction_id");
        ((selectDB) spiSwarmFlying).addField("", "");
        {
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            // degree is selected only for ordering, so directions are listed by their degree
            // value; saveData never requires a direction.
            String sql = "select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name, d.degree from list_directions d where d.del=0 order by d.degree";
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiSwarmFlying).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }
        spiSwarmHeight = findViewById(R.id.spiSwarmHeight);
        guiTable.add(spiSwarmHeight, "swarm_height_id");
        ((selectDB) spiSwarmHeight).addField("", "");
        {
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            // Heights ordered by sort and then by stored name; like the direction, this choice is
            // optional when saving.
            String sql = "select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_height d where d.del=0 order by d.sort,d.name";
            try {
                db = dbHelper.getReadableDatabase();
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    do {
                        ((selectDB) spiSwarmHeight).addField(
                                c.getString(
                                        c.getColumnIndex("name")),
                                c.getString(
                                        c.getColumnIndex("id"))
                        );

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();
        }

        edtDescription = (EditText) findViewById(R.id.edtDescription);
        guiTable.add(edtDescription, "description");

        cbTest = findViewById(R.id.cbTest);
        guiTable.add(cbTest, "test");

        btnGetGPSCenter =  findViewById(R.id.btnGetGPSCenter);
        // Copies the latest position into the center fields only when both coordinates are
        // non-zero, then warns if the GPS provider is switched off. The "0.0000000" pattern with a
        // '.' separator gives seven decimals whatever the device locale: 43.25678912 is written as
        // "43.2567891".
        View.OnClickListener button_onClicklistener_btnGetGPSCenter = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("en", "US"));
                symbols.setDecimalSeparator('.');
                final String pattern = "0.0000000";
                final DecimalFormat decimalFormat = new DecimalFormat(pattern);
                decimalFormat.setDecimalFormatSymbols(symbols);

                // Before the first onLocationChanged both values are 0, and the fields keep
                // whatever they held.
                if (_lat != 0 && _lon != 0) {
                    edtLatCenter.setText(decimalFormat.format(_lat));
                    edtLonCenter.setText(decimalFormat.format(_lon));
                }

                LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
                // The toast reflects only the provider switch, so it appears even when a stored
                // position was just copied.
                boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if(statusOfGPS==false) Toast.makeText(LocustActivity.this, getResources().getString(R.string.Please_activate_GPS), Toast.LENGTH_LONG).show();

            }
        };
        btnGetGPSCenter.setOnClickListener(button_onClicklistener_btnGetGPSCenter);

        // Clears both center fields; saveData will then stop at the latitude until a position is
        // entered again.
        btnDelGPSCenter =  findViewById(R.id.btnDelGPSCenter);
        btnDelGPSCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtLatCenter.setText("");
                edtLonCenter.setText("");
            }
        });

        btnOnMap = findViewById(R.id.btnOnMap);
        // Sends the current point list and the record uid to MapsActivity under request code 4;
        // onActivityResult replaces the list with what comes back.
        View.OnClickListener button_onClicklistener_btnOnMap = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocustActivity.this, MapsActivity.class);

                LatLonAdapter latAdapter = ((LatLonAdapter)latlonList.getAdapter());
                intent.putParcelableArrayListExtra("LatLon", latAdapter.latlonList);
                intent.putExtra("uid", uid);
                startActivityForResult(intent, 4);
            }
        };
        btnOnMap.setOnClickListener(button_onClicklistener_btnOnMap);


        // The form is only written through saveData, which may first ask whether to save an
        // incomplete form.
        btnOk = (Button) findViewById(R.id.btnOk);
        View.OnClickListener gui_onClicklistener_btnOk = new View.OnClickListener() {
            public void onClick(View v) {
                saveData();
            }
        };
        btnOk.setOnClickListener(gui_onClicklistener_btnOk);

        btnCancel =  findViewById(R.id.btnCancel);
        // Asks before leaving: Yes finishes without writing anything, and No only closes the
        // dialog.
        View.OnClickListener button_onClicklistener_btnCancel = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LocustActivity.this, R.style.AlertDialogTheme);
                builder.setTitle(getString(R.string.Warning));
                builder.setMessage(getResources().getString(R.string.Cancel_filling_form));

                builder.setPositiveButton(getResources().getString(R.string.Yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                finish();
                            }
                        });

                builder.setNegativeButton(getResources().getString(R.string.No),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        });

                // Colours are set after show because getButton returns the dialog's buttons only
                // once it is shown.
                AlertDialog dialog = builder.show();
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            }
        };
        btnCancel.setOnClickListener(button_onClicklistener_btnCancel);

        btnImage1 = findViewById(R.id.btnImage1);
        // Prepares a capture into Pictures/Locust: it creates the folder, names the file
        // locust_<Unix seconds>.jpg and passes the camera an output URI. From API 23 the URI comes
        // from the FileProvider authority, and older versions get a plain file URI. Request code 1
        // later sends the result to edtImage1.
        View.OnClickListener button_onClicklistener_btnImage1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File dirGallery = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"+File.separator+"Locust");
                dirGallery.mkdirs();

                // The name has one-second resolution, so two captures started in the same second
                // target the same file.
                tmp_ImageName = "locust_" + (System.currentTimeMillis() / 1000L) + ".jpg";
                File image = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"+File.separator+"Locust"+File.separator+tmp_ImageName);

                if (Build.VERSION.SDK_INT>=23){
                    mImageUri = FileProvider.getUriForFile(LocustActivity.this,"kz.obrirex.locust.provider",image);
                } else {
                    mImageUri = Uri.fromFile(image);
                }
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                it.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                startActivityForResult(it, 1);
            }
        };
        btnImage1.setOnClickListener(button_onClicklistener_btnImage1);

        btnImage2 = findViewById(R.id.btnImage2);
        // Same steps as the first photo button, building the path with literal slashes and using
        // request code 2 so the result goes to edtImage2.
        View.OnClickListener button_onClicklistener_btnImage2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File dirGallery = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"+File.separator+"Locust");
                dirGallery.mkdirs();
                tmp_ImageName = "locust_"+(System.currentTimeMillis() / 1000L)+ ".jpg";
                File image = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pictures/Locust/"+tmp_ImageName);

                if (Build.VERSION.SDK_INT>=23){
                    mImageUri = FileProvider.getUriForFile(LocustActivity.this,"kz.obrirex.locust.provider",image);
                } else {
                    mImageUri = Uri.fromFile(image);
                }
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                it.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                startActivityForResult(it, 2);
            }
        };
        btnImage2.setOnClickListener(button_onClicklistener_btnImage2);

        btnImage3 = findViewById(R.id.btnImage3);
        // Same steps again with request code 3, routing the result to edtImage3.
        View.OnClickListener button_onClicklistener_btnImage3 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File dirGallery = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"+File.separator+"Locust");
                dirGallery.mkdirs();
                tmp_ImageName = "locust_"+(System.currentTimeMillis() / 1000L)+ ".jpg";
                File image = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pictures/Locust/"+tmp_ImageName);

                if (Build.VERSION.SDK_INT>=23){
                    mImageUri = FileProvider.getUriForFile(LocustActivity.this,"kz.obrirex.locust.provider",image);
                } else {
                    mImageUri = Uri.fromFile(image);
                }
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                it.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                startActivityForResult(it, 3);
            }
        };
        btnImage3.setOnClickListener(button_onClicklistener_btnImage3);
        btnShowImage1 = findViewById(R.id.btnShowImage1);
        // Looks for the stored name, then for the same name with a leading underscore, and does
        // nothing if neither file exists. The viewer gets a FileProvider URI with a read grant, so
        // it can open the file through that grant.
        View.OnClickListener button_onClicklistener_btnShowImage1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File image = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + edtImage1.getText().toString());
                if (!image.isFile())
                    image = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/_" + edtImage1.getText().toString());
                if (!image.isFile()) return;

                Intent i = new Intent();
                i.setAction(android.content.Intent.ACTION_VIEW);
                Uri intentUri = FileProvider.getUriForFile(LocustActivity.this, "kz.obrirex.locust.provider", image);
                String mediaType = "image/jpg";
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(intentUri, mediaType);
                startActivity(i);
            }
        };
        btnShowImage1.setOnClickListener(button_onClicklistener_btnShowImage1);
        btnShowImage2 = findViewById(R.id.btnShowImage2);
        // Same lookup and viewer launch for the second photo name.
        View.OnClickListener button_onClicklistener_btnShowImage2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File image = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + edtImage2.getText().toString());
                if (!image.isFile()) image = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/_" + edtImage2.getText().toString());
                if (!image.isFile()) return;

                Intent i = new Intent();
                i.setAction(android.content.Intent.ACTION_VIEW);
                Uri intentUri = FileProvider.getUriForFile(LocustActivity.this, "kz.obrirex.locust.provider", image);
                String mediaType = "image/jpg";
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(intentUri,mediaType);
                startActivity(i);
            }
        };
        btnShowImage2.setOnClickListener(button_onClicklistener_btnShowImage2);
        btnShowImage3 = findViewById(R.id.btnShowImage3);
        // Same lookup and viewer launch for the third photo name.
        View.OnClickListener button_onClicklistener_btnShowImage3 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File image = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/Pictures/Locust/"+ edtImage3.getText().toString());
                if (!image.isFile()) image = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/_" + edtImage3.getText().toString());
                if (!image.isFile()) return;

                Intent i = new Intent();
                i.setAction(android.content.Intent.ACTION_VIEW);
                Uri intentUri = FileProvider.getUriForFile(LocustActivity.this, "kz.obrirex.locust.provider", image);
                String mediaType = "image/jpg";
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(intentUri,mediaType);
                startActivity(i);
            }
        };
        btnShowImage3.setOnClickListener(button_onClicklistener_btnShowImage3);
        // Clears only the stored name; the file under Pictures/Locust stays where it is.
        btnDelImage1 = findViewById(R.id.btnDelImage1);
        btnDelImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtImage1.setText("");
            }
        });
        btnDelImage2 = findViewById(R.id.btnDelImage2);
        btnDelImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtImage2.setText("");
            }
        });
        btnDelImage3 = findViewById(R.id.btnDelImage3);
        btnDelImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtImage3.setText("");
            }
        });


        // Shared by all five section boxes. The click has already toggled the box, so an unchecked
        // box here means the user is turning a section off: confirming runs updateAlpha, which
        // empties that section, while declining re-checks the box and keeps the data. Turning a
        // section on just runs updateAlpha to show and unlock it.
        View.OnClickListener button_onClicklistener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CheckBox cbx = (CheckBox)v;
                if (!cbx.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LocustActivity.this, R.style.AlertDialogTheme);
                    builder.setTitle(getString(R.string.Warning));
                    builder.setMessage(getResources().getString(R.string.Cancel_filling_section));
                    builder.setPositiveButton(getResources().getString(R.string.Yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    updateAlpha();
                                }
                            });

                    builder.setNegativeButton(getResources().getString(R.string.No),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // setChecked does not trigger an OnClickListener, so restoring
                                    // the box does not open the dialog again.
                                    cbx.setChecked(true);
                                }
                            });

                    AlertDialog dialog = builder.show();
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                } else {
                    updateAlpha();
                }
            }
        };

        // Each section flag is bound to its own column, so the visible sections are stored with
        // the row and restored by editData.
        cbEggs = (CheckBox) findViewById(R.id.cbEggs);
        guiTable.add(cbEggs, "eggs");
        cbEggs.setOnClickListener(button_onClicklistener);
        cbHoppers = (CheckBox) findViewById(R.id.cbHoppers);
        guiTable.add(cbHoppers, "hoppers");
        cbHoppers.setOnClickListener(button_onClicklistener);
        cbBands = (CheckBox) findViewById(R.id.cbBands);
        guiTable.add(cbBands, "bands");
        cbBands.setOnClickListener(button_onClicklistener);
        cbAdults = (CheckBox) findViewById(R.id.cbAdults);
        guiTable.add(cbAdults, "adults");
        cbAdults.setOnClickListener(button_onClicklistener);
        cbSwarms = (CheckBox) findViewById(R.id.cbSwarms);
        guiTable.add(cbSwarms, "swarms");
        cbSwarms.setOnClickListener(button_onClicklistener);

        // Loads the stored row, or the new-form defaults, after every binding and selector exists.
        // The adapter is refreshed afterwards because editData may have rebuilt its list.
        editData(uid);
        latAdapter.notifyDataSetChanged();
        Tools.setListViewHeightBasedOnItems(latlonList);

        ((selectDB) spiLocustHave).setOnChangeValueListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInterfaceByID(((selectDB) spiLocustHave).getValue());
            }
        });

        lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Without either location permission the method returns here and no updates are requested;
        // everything above has already run, so the form still works without GPS.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Asks for GPS updates at most every 500 ms and only after a move of at least 1 m; they
        // arrive in onLocationChanged.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 1, this);

    }

    /**
     * Accepts the bounds in either order and includes both ends: (0, 50, 50) and (50, 0, 25) are
     * in range, and equal bounds accept only that exact value.
     */
    private boolean isInRange(float min, float max, float v) {
        if (max > min) {
            return v >= min && v <= max;
        }
        else {
            return v >= max && v <= min;
        }
    }

/**
 * Refreshes each selector whose runtime class name contains "dbfields.AutoCompleteTextViewDB" by
 * calling updateAdapter on it, and skips any other widget type. The test compares class name text,
 * not instanceof.
 */
@Override
    public void onResume() {
        super.onResume();
        if (spiCountry.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiCountry).updateAdapter(this);
        }
        if (spiRegion.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiRegion).updateAdapter(this);
        }
        if (spiBioBiotope.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiBioBiotope).updateAdapter(this);
        }
        if (spiBioGreenery.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiBioGreenery).updateAdapter(this);
        }
        if (spiBioGreeneryCover.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiBioGreeneryCover).updateAdapter(this);
        }
        if (spiLocustHave.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiLocustHave).updateAdapter(this);
        }
        if (spiLocustType.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiLocustType).updateAdapter(this);
        }
        if (spiEggsEnemies.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiEggsEnemies).updateAdapter(this);
        }
        if (spiLarvaBorn.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiLarvaBorn).updateAdapter(this);
        }
        if (spiLarvaAge.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiLarvaAge).updateAdapter(this);
        }
        if (spiLarvaPainting.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiLarvaPainting).updateAdapter(this);
        }
        if (spiLarvaBehavior.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiLarvaBehavior).updateAdapter(this);
        }
        if (spiKuliguliAction.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiKuliguliAction).updateAdapter(this);
        }
        if (spiKuliguliAge.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiKuliguliAge).updateAdapter(this);
        }
        if (spiImagoWing.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiImagoWing).updateAdapter(this);
        }
        if (spiImagoMaturity.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiImagoMaturity).updateAdapter(this);
        }
        if (spiImagoPhase.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiImagoPhase).updateAdapter(this);
        }
        if (spiImagoAction.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiImagoAction).updateAdapter(this);
        }
        if (spiImagoFeeding.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiImagoFeeding).updateAdapter(this);
        }
        if (spiImagoCopulation.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiImagoCopulation).updateAdapter(this);
        }
        if (spiImagolaying.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiImagolaying).updateAdapter(this);
        }
        if (spiImagoFlying.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiImagoFlying).updateAdapter(this);
        }
        if (spiSwarmMaturity.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiSwarmMaturity).updateAdapter(this);
        }
        if (spiSwarmDensity.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiSwarmDensity).updateAdapter(this);
        }
        if (spiSwarmFlying.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiSwarmFlying).updateAdapter(this);
        }
        if (spiSwarmHeight.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB") != -1) {
            ((AutoCompleteTextViewDB) spiSwarmHeight).updateAdapter(this);
        }

        // Re-applies section visibility and locking on every resume, including after a state
        // restore.
        updateAlpha();
    }

    /**
     * Only checks boxes and never unchecks them: choosing 2 and then 3 leaves both eggs and
     * hoppers checked. "0" and any value outside 2 to 6 change no box. It then calls updateAlpha
     * so a newly checked section is shown and unlocked; setChecked does not open the confirmation
     * dialog.
     */
    public void hideInterfaceByID(String _id_pop){
/*
        по варианту результата
        0 — ничего не показываем
        2 – яйцекладки
        3 – рассеянные выплодки
        4 – кулиги
        5 – стадные стации
        6 – рои
*/
        if(!_id_pop.equals("0")){
            if(_id_pop.equals("2")){
                CheckBox cb = (CheckBox)findViewById(R.id.cbEggs);
                cb.setChecked(true);
            }
            else if(_id_pop.equals("3")){
                CheckBox cb = (CheckBox)findViewById(R.id.cbHoppers);
                cb.setChecked(true);
            }
            else if(_id_pop.equals("4")){
                CheckBox cb = (CheckBox)findViewById(R.id.cbBands);
                cb.setChecked(true);
            }
            else if(_id_pop.equals("5")){
                CheckBox cb = (CheckBox)findViewById(R.id.cbAdults);
                cb.setChecked(true);
            }
            else if(_id_pop.equals("6")){
                CheckBox cb = (CheckBox)findViewById(R.id.cbSwarms);
                cb.setChecked(true);
            }
        }

        updateAlpha();
    }

    /**
     * Saves the camera output URI, the first photo name and the point list. The loop writes the
     * same key on each pass, so the list is stored once when it has entries and not stored when it
     * is empty. Only edtImage1 is saved here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save custom values into the bundle
        if (mImageUri != null) {
            outState.putString("cameraImageUri", mImageUri.toString());
        }
        outState.putString("ImageName", edtImage1.getText().toString());

        LatLonAdapter latAdapter = ((LatLonAdapter)latlonList.getAdapter());
        ArrayList<LatLon> latlons = latAdapter.latlonList;
        for(int i=0;i<latlons.size();i++) {
            outState.putParcelableArrayList("LatLon", latlons);
        }
    }

    /**
     * Recovers the camera target if the screen was recreated while the camera was open. The name
     * is the last path segment of the saved URI: a URI ending in /Pictures/Locust/locust_123.jpg
     * gives tmp_ImageName "locust_123.jpg", which onActivityResult needs.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore state members from saved instance
        if (savedInstanceState.containsKey("cameraImageUri")) {
            mImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
            tmp_ImageName = new File("" + mImageUri).getName();
        }
        edtImage1.setText(savedInstanceState.getString("ImageName"));

        // Puts the restored list into the adapter and re-measures the list height.
        LatLonAdapter latAdapter = ((LatLonAdapter)latlonList.getAdapter());
        latAdapter.latlonList = savedInstanceState.getParcelableArrayList("LatLon");
        latAdapter.notifyDataSetChanged();
        Tools.setListViewHeightBasedOnItems(latlonList);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.locust, menu);
        return true;
    }

    /**
     * Opens SetupActivity for the settings item and leaves every other item unhandled by returning
     * false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent sActIntent = new Intent(this, SetupActivity.class);
            startActivity(sActIntent);
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 to 3 come from the photo buttons and choose edtImage1 to edtImage3; code
        // 4 comes from the map screen.
        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // ImageName first holds the plain capture name and is replaced by the checksum
                // name below. If an IOException occurs partway, no edtImage field is changed.
                ImageName = tmp_ImageName;
                try {
                    // A null bitmap means the camera left no readable image there; it is turned
                    // into an IOException so the rewrite, checksum and rename are skipped.
                    Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + tmp_ImageName);
                    if (bmp == null) throw new IOException("Cannot decode " + tmp_ImageName);
                    // Any size other than a longest side of exactly 1920 goes through
                    // Tools.getResizeBMP with 1920: a 4000x3000 or a 1280x720 photo is passed on,
                    // while a 1920x1080 one is kept as it is.
                    if (Math.max(bmp.getWidth(), bmp.getHeight()) != 1920) {
                        bmp = Tools.getResizeBMP(bmp, 1920);
                    }
                    {
                        // Overwrites the captured file in place as JPEG at quality 90, so even a
                        // photo that was not resized is re-encoded.
                        FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + tmp_ImageName);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                        out.close();
                    }
                    {
                        InputStream inStream = new BufferedInputStream(new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + tmp_ImageName));
                        // The checksum is taken after the rewrite above, so it matches the file as
                        // stored.
                        CRC32 crc1 = new CRC32();
                        crc1.reset();
                        // Reads one byte at a time through the buffer; read returns -1 only at the
                        // end of the file, and update(int) adds the low 8 bits.
                        while (true) {
                            int b = inStream.read();
                            if (b == -1) break;
                            crc1.update(b);
                        }
                        // Long.toHexString gives lowercase hex without leading zeros: a checksum
                        // of 0x00ab12cd and the capture name locust_123.jpg give
                        // "ab12cd_locust_123.jpg".
                        ImageName = Long.toHexString(crc1.getValue()) + "_" + tmp_ImageName;
                        inStream.close();
                    }
                    {
                        File oldfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pictures/Locust/"+tmp_ImageName);
                        File newfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pictures/Locust/"+ImageName);
                        // The edtImage field receives the new name whatever renameTo returns.
                        oldfile.renameTo(newfile);
                    }
                    if (requestCode == 1) { edtImage1.setText(ImageName); }
                    if (requestCode == 2) { edtImage2.setText(ImageName); }
                    if (requestCode == 3) { edtImage3.setText(ImageName); }
                } catch (IOException e) {
                    // The error is logged and the photo fields are left as they were.
                    Log.e("CCALM", "Error: ", e);
                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.e("Locust", "onActivityResult resultCode == 0");
            }
        }
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                // Expects data on RESULT_OK. The returned list replaces the adapter's contents in
                // place: null and zero-coordinate entries are dropped, survivors keep their uids,
                // and a fresh zero row is appended as the empty input row.
                ArrayList<LatLon> latlons = data.getParcelableArrayListExtra("LatLon");
                LatLonAdapter latAdapter = (LatLonAdapter)latlonList.getAdapter();
                ArrayList<LatLon> l = latAdapter.latlonList;
                l.clear();
                for(int i=0;i<latlons.size();i++) {
                    if (latlons.get(i) != null && latlons.get(i).lon != 0 && latlons.get(i).lat != 0) {
                        l.add(new LatLon(latlons.get(i).uid, latlons.get(i).lat, latlons.get(i).lon));
                    }
                }
                l.add(new LatLon("" + UUID.randomUUID(), 0, 0));
                latAdapter.notifyDataSetChanged();
                Tools.setListViewHeightBasedOnItems(latlonList);
            } else if (resultCode == RESULT_CANCELED) {
                Log.e("Locust", "onActivityResult resultCode == 0");
            }
        }
    }

    /**
     * Brings the five sections in line with their checkboxes in two passes. First, each unchecked
     * section has its text fields emptied and its selectors set to "", so a hidden section holds
     * no values. Then each section's layout is shown or set to GONE, and its fields get black or
     * gray text plus matching focusable and clickable flags. saveData's isGONE relies on this,
     * because a non-clickable field or one inside a GONE layout skips validation.
     */
    public void updateAlpha() {
        if (!cbEggs.isChecked()) {
            edtEggsCapsulesArea.setText("");
            edtEggsCapsulesDensity.setText("");
            edtEggsCapsulesDensityTo.setText("");
            edtEggsCapsules.setText("");
            edtEggsLive.setText("");
            ((selectDB) spiEggsEnemies).setValue("");
        }
        if (!cbHoppers.isChecked()) {
            ((selectDB) spiLarvaBorn).setValue("");
            ((selectDB) spiLarvaAge).setValue("");
            ((selectDB) spiLarvaPainting).setValue("");
            ((selectDB) spiLarvaBehavior).setValue("");
            edtLarvaDensity.setText("");
            edtLarvaDensityTo.setText("");
        }
        if (!cbBands.isChecked()) {
            edtKuliguliDensity.setText("");
            edtKuliguliDensityTo.setText("");
            edtKuliguliSize.setText("");
            edtKuliguliCount.setText("");
            ((selectDB) spiKuliguliAction).setValue("");
            ((selectDB) spiKuliguliAge).setValue("");
        }
        if (!cbAdults.isChecked()) {
            ((selectDB) spiImagoWing).setValue("");
            ((selectDB) spiImagoMaturity).setValue("");
            ((selectDB) spiImagoPhase).setValue("");
            ((selectDB) spiImagoAction).setValue("");
            edtImagoDensity.setText("");
            edtImagoDensityGa.setText("");
            ((selectDB) spiImagoFeeding).setValue("");
            ((selectDB) spiImagoCopulation).setValue("");
            ((selectDB) spiImagolaying).setValue("");
            ((selectDB) spiImagoFlying).setValue("");
        }
        if (!cbSwarms.isChecked()) {
            ((selectDB) spiSwarmMaturity).setValue("");
            ((selectDB) spiSwarmDensity).setValue("");
            edtSwarmSize.setText("");
            edtSwarmCount.setText("");
            ((selectDB) spiSwarmFlying).setValue("");
            ((selectDB) spiSwarmHeight).setValue("");
        }
        // isClickable and colorTxt are recomputed before each section block and reused within it.
        boolean isClickable;
        int colorTxt;
        if (cbEggs.isChecked()) {
            ((LinearLayout) findViewById(R.id.llEggs)).setVisibility(View.VISIBLE);
            isClickable = true;
            colorTxt = Color.BLACK;
        } else {
            ((LinearLayout) findViewById(R.id.llEggs)).setVisibility(View.GONE);
            isClickable = false;
            colorTxt = Color.GRAY;
        }
        edtEggsCapsulesArea.setTextColor(colorTxt);
        edtEggsCapsulesArea.setFocusable(isClickable);
        edtEggsCapsulesArea.setFocusableInTouchMode(isClickable);
        edtEggsCapsulesArea.setClickable(isClickable);
        edtEggsCapsulesDensity.setTextColor(colorTxt);
        edtEggsCapsulesDensity.setFocusable(isClickable);
        edtEggsCapsulesDensity.setFocusableInTouchMode(isClickable);
        edtEggsCapsulesDensity.setClickable(isClickable);
        edtEggsCapsulesDensityTo.setTextColor(colorTxt);
        edtEggsCapsulesDensityTo.setFocusable(isClickable);
        edtEggsCapsulesDensityTo.setFocusableInTouchMode(isClickable);
        edtEggsCapsulesDensityTo.setClickable(isClickable);
        edtEggsCapsules.setTextColor(colorTxt);
        edtEggsCapsules.setFocusable(isClickable);
        edtEggsCapsules.setFocusableInTouchMode(isClickable);
        edtEggsCapsules.setClickable(isClickable);
        edtEggsLive.setTextColor(colorTxt);
        edtEggsLive.setFocusable(isClickable);
        edtEggsLive.setFocusableInTouchMode(isClickable);
        edtEggsLive.setClickable(isClickable);
        // Selectors get only the focusable and clickable flags; their text colour is left to the
        // widget.
        spiEggsEnemies.setFocusable(isClickable);
        spiEggsEnemies.setClickable(isClickable);

        if (cbHoppers.isChecked()) {
            ((LinearLayout) findViewById(R.id.llHoppers)).setVisibility(View.VISIBLE);
            isClickable = true;
            colorTxt = Color.BLACK;
        } else {
            ((LinearLayout) findViewById(R.id.llHoppers)).setVisibility(View.GONE);
            isClickable = false;
            colorTxt = Color.GRAY;
        }
        // spiLarvaBorn, like spiImagoWing and spiSwarmDensity below, only has clickable changed.
        // isGONE tests clickability, so validation still skips it when the section is off.
        spiLarvaBorn.setClickable(isClickable);
        spiLarvaAge.setFocusable(isClickable);
        spiLarvaAge.setClickable(isClickable);
        spiLarvaPainting.setFocusable(isClickable);
        spiLarvaPainting.setClickable(isClickable);
        spiLarvaBehavior.setFocusable(isClickable);
        spiLarvaBehavior.setClickable(isClickable);
        edtLarvaDensity.setTextColor(colorTxt);
        edtLarvaDensity.setFocusable(isClickable);
        edtLarvaDensity.setFocusableInTouchMode(isClickable);
        edtLarvaDensity.setClickable(isClickable);
        edtLarvaDensityTo.setTextColor(colorTxt);
        edtLarvaDensityTo.setFocusable(isClickable);
        edtLarvaDensityTo.setFocusableInTouchMode(isClickable);
        edtLarvaDensityTo.setClickable(isClickable);

        if (cbBands.isChecked()) {
            ((LinearLayout)findViewById(R.id.llBands)).setVisibility(View.VISIBLE);
            isClickable = true;
            colorTxt = Color.BLACK;
        } else {
            ((LinearLayout) findViewById(R.id.llBands)).setVisibility(View.GONE);
            isClickable = false;
            colorTxt = Color.GRAY;
        }
        // The band fields follow cbBands in the same way.
        spiKuliguliAge.setFocusable(isClickable);
        spiKuliguliAge.setClickable(isClickable);
        edtKuliguliDensity.setTextColor(colorTxt);
        edtKuliguliDensity.setFocusable(isClickable);
        edtKuliguliDensity.setFocusableInTouchMode(isClickable);
        edtKuliguliDensity.setClickable(isClickable);
        edtKuliguliDensityTo.setTextColor(colorTxt);
        edtKuliguliDensityTo.setFocusable(isClickable);
        edtKuliguliDensityTo.setFocusableInTouchMode(isClickable);
        edtKuliguliDensityTo.setClickable(isClickable);
        edtKuliguliSize.setTextColor(colorTxt);
        edtKuliguliSize.setFocusable(isClickable);
        edtKuliguliSize.setFocusableInTouchMode(isClickable);
        edtKuliguliSize.setClickable(isClickable);
        edtKuliguliCount.setTextColor(colorTxt);
        edtKuliguliCount.setFocusable(isClickable);
        edtKuliguliCount.setFocusableInTouchMode(isClickable);
        edtKuliguliCount.setClickable(isClickable);
        spiKuliguliAction.setFocusable(isClickable);
        spiKuliguliAction.setClickable(isClickable);

        if (cbAdults.isChecked()) {
            ((LinearLayout) findViewById(R.id.llAdults)).setVisibility(View.VISIBLE);
            isClickable = true;
            colorTxt = Color.BLACK;
        } else {
            ((LinearLayout) findViewById(R.id.llAdults)).setVisibility(View.GONE);
            isClickable = false;
            colorTxt = Color.GRAY;
        }
        // The adult fields follow cbAdults in the same way.
        spiImagoWing.setClickable(isClickable);
        spiImagoMaturity.setFocusable(isClickable);
        spiImagoMaturity.setClickable(isClickable);
        spiImagoPhase.setFocusable(isClickable);
        spiImagoPhase.setClickable(isClickable);
        spiImagoAction.setFocusable(isClickable);
        spiImagoAction.setClickable(isClickable);
        edtImagoDensity.setTextColor(colorTxt);
        edtImagoDensity.setFocusable(isClickable);
        edtImagoDensity.setFocusableInTouchMode(isClickable);
        edtImagoDensity.setClickable(isClickable);
        edtImagoDensityGa.setTextColor(colorTxt);
        edtImagoDensityGa.setFocusable(isClickable);
        edtImagoDensityGa.setFocusableInTouchMode(isClickable);
        edtImagoDensityGa.setClickable(isClickable);
        spiImagoFeeding.setFocusable(isClickable);
        spiImagoFeeding.setClickable(isClickable);
        spiImagoCopulation.setFocusable(isClickable);
        spiImagoCopulation.setClickable(isClickable);
        spiImagolaying.setFocusable(isClickable);
        spiImagolaying.setClickable(isClickable);
        spiImagoFlying.setFocusable(isClickable);
        spiImagoFlying.setClickable(isClickable);

        if (cbSwarms.isChecked()) {
            ((LinearLayout) findViewById(R.id.llSwarms)).setVisibility(View.VISIBLE);
            isClickable = true;
            colorTxt = Color.BLACK;
        } else {
            ((LinearLayout) findViewById(R.id.llSwarms)).setVisibility(View.GONE);
            isClickable = false;
            colorTxt = Color.GRAY;
        }
        // The swarm fields follow cbSwarms in the same way.
        spiSwarmMaturity.setFocusable(isClickable);
        spiSwarmMaturity.setClickable(isClickable);
        spiSwarmDensity.setClickable(isClickable);
        edtSwarmSize.setTextColor(colorTxt);
        edtSwarmSize.setFocusable(isClickable);
        edtSwarmSize.setFocusableInTouchMode(isClickable);
        edtSwarmSize.setClickable(isClickable);
        edtSwarmCount.setTextColor(colorTxt);
        edtSwarmCount.setFocusable(isClickable);
        edtSwarmCount.setFocusableInTouchMode(isClickable);
        edtSwarmCount.setClickable(isClickable);
        spiSwarmFlying.setFocusable(isClickable);
        spiSwarmFlying.setClickable(isClickable);
        spiSwarmHeight.setFocusable(isClickable);
        spiSwarmHeight.setClickable(isClickable);
    }

    /**
     * Delegates to updateAlpha.
     */
    public void updateAlphaByData() {
        updateAlpha();
    }

    /**
     * For a null or empty key, puts the current time in Unix seconds into edtDate and the device
     * timezone into edtTimeZone, then asks guiTable.read to load the row for the key into the
     * bound widgets. Dividing milliseconds by 1000 truncates: 12345678 ms becomes 12345.
     */
    public void editData(String _uid) {
        if (_uid ==null || _uid.equals("")) {
            {
                ((fieldDB)edtDate).setValue(String.valueOf(new Date().getTime() / 1000L));
                edtTimeZone.setText(Tools.getTimezone());
            }
        }
        guiTable.read(_uid);

        // Only a non-null key reloads points: the list is emptied, refilled from
        // frmlocust_locations in pos order and closed with a fresh zero row for input. A null key
        // keeps the single zero row made in onCreate.
        if (_uid !=null) {
            LatLonAdapter latAdapter = (LatLonAdapter) latlonList.getAdapter();
            ArrayList<LatLon> l = latAdapter.latlonList;
            l.clear();

            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor c = null;
            String sql = "select uid,lat,lon from frmlocust_locations where del=0 and frmlocust_uid=? order by pos";
            try {
                db = dbHelper.getReadableDatabase();

                c = db.rawQuery(sql, new String[]{_uid});
                if (c.moveToFirst()) {
                    do {
                        // Columns are read by position (0 uid, 1 lat, 2 lon) to match the select
                        // list above.
                        l.add(new LatLon(c.getString(0),c.getDouble(1),c.getDouble(2)));
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ( c != null) c.close();
                if ( db != null) db.close();
            }
            dbHelper.close();

            l.add(new LatLon(""+java.util.UUID.randomUUID(), 0, 0));
        }
    }

    /**
     * Set in onCreate from R.id.scrollView1.
     */
    private ScrollView scrollView1 = null;

    /**
     * getTop is relative to the direct parent, so the method adds getTop of the element and of
     * each ancestor below scrollView1, then scrolls there and focuses the element. A field at top
     * 40 in a layout at top 300 inside content at top 0 scrolls to 340.
     */
    public void scrollTo(View _element) {
        // Смещение элемента относительно ScrollView
        int y_FullContent = 0;
        View currentView = _element;
        while (currentView != null) {
            if (currentView == scrollView1) {
                scrollView1.scrollTo(0, y_FullContent);
                _element.requestFocus();
                break;
            } else {
                y_FullContent = y_FullContent + currentView.getTop();
            }
            currentView = (View) currentView.getParent();
        }
    }

    /**
     * One-button warning dialog; OK only dismisses it.
     */
    public void alert(String message) {
        AlertDialog.Builder popDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        popDialog.setTitle(getString(R.string.Warning));
        popDialog.setMessage(message);
        popDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        AlertDialog d = popDialog.show();
        d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }


    /**
     * Counts a field as hidden when it is not clickable, or when it or any ancestor below the
     * window's root view is GONE. updateAlpha makes the fields of an unchecked section
     * non-clickable and their layout GONE, so either test catches them. Any exception during the
     * walk is ignored, and the field then counts as visible unless an earlier step already
     * returned.
     */
    public boolean isGONE(View _element) {
        if (!_element.isClickable()) return true;

        View currentView = _element;
        try {
            while (currentView != null) {
                if (currentView.getVisibility() == View.GONE) return true;
                currentView = (View) currentView.getParent();
                if (currentView == getWindow().getDecorView().getRootView()) break;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Validates in screen order and reports only the first problem, because each check after a
     * failure is guarded by res. A missing value adds ': "Label"!' to the Not_filled text; a range
     * failure replaces the whole message with the checkMinMaxI bounds and the label. With a
     * problem the user may keep editing or save the form as unfilled; without one the row is saved
     * as filled and MainService is started.
     */
    public void saveData() {
        String message = getString(R.string.Not_filled);
        boolean res = false;
        // The clearing lines for hidden fields have no res guard, so they run for every field even
        // after a failure has been found.
        if (isGONE(spiCountry)) ((selectDB)spiCountry).setValue(null);
        if (!isGONE(spiCountry) && ((selectDB)spiCountry).getText().toString().isBlank() && !res) {res=true; scrollTo(spiCountry); message += ": \"" + getResources().getString(R.string.Country) + "\"!";}
        if (isGONE(spiRegion)) ((selectDB)spiRegion).setValue(null);
        if (!res && !isGONE(spiRegion) && ((selectDB)spiRegion).getText().toString().isBlank() && !res) {res=true; scrollTo(spiRegion); message += ": \"" + getResources().getString(R.string.Region) + "\"!";}
        if (isGONE(edtArea)) edtArea.setText(null);
        if (!res && !isGONE(edtArea) && edtArea.getText().toString().isBlank() && !res) {res=true; scrollTo(edtArea); message += ": \"" + getResources().getString(R.string.Area) + "\"!";}
        if (isGONE(edtObserver)) edtObserver.setText(null);
        if (!res && !isGONE(edtObserver) && edtObserver.getText().toString().isBlank()) {res=true; scrollTo(edtObserver); message += ": \"" + getResources().getString(R.string.Name_of_survey_team_leader) + "\"!";}
        if (isGONE(edtDate)) ((fieldDB)edtDate).setValue(null);
        if (!res && !isGONE(edtDate) && edtDate.getText().toString().isBlank()) {res=true; scrollTo(edtDate); message += ": \"" + getResources().getString(R.string.Date) + "\"!";}
        if (isGONE(edtLatCenter)) edtLatCenter.setText(null);
        // Because && binds tighter than ||, latitude fails when it is visible and blank, or
        // whenever Tools.getDouble, given 0.0 as fallback, returns 0 for its text. An exact 0 is
        // therefore rejected like a missing value; longitude below works the same way.
        if (!res && (!isGONE(edtLatCenter) && edtLatCenter.getText().toString().isBlank() || Tools.getDouble(edtLatCenter.getText().toString(), Double.valueOf(0.0)) == 0)) {res=true; scrollTo(edtLatCenter); message += ": \"" + getResources().getString(R.string.Lat) + "\"!";}
        if (isGONE(edtLonCenter)) edtLonCenter.setText(null);
        if (!res && (!isGONE(edtLonCenter) && edtLonCenter.getText().toString().isBlank() || Tools.getDouble(edtLonCenter.getText().toString(), Double.valueOf(0.0)) == 0)) {res=true; scrollTo(edtLonCenter); message += ": \"" + getResources().getString(R.string.Lon) + "\"!";}
        if (isGONE(edtBioHectare)) edtBioHectare.setText(null);
        // Parses the surveyed and infested areas together; when a parse fails, any value not yet
        // parsed stays 0. The checks run in order: blank, then 0 to 1000, then infested above
        // surveyed. Surveyed 10 with infested 12 fails with the two labels joined by " > ".
        if (!res && !isGONE(edtBioHectare)) {
            float _hectare = 0;
            float _eggsHectare = 0;
            try {
                _hectare = Float.parseFloat(edtBioHectare.getText().toString());
                _eggsHectare = Float.parseFloat(edtLocustPopulated.getText().toString());
            } catch (NumberFormatException e) {
            }
            if (edtBioHectare.getText().toString().isBlank()) {
                res=true; scrollTo(edtBioHectare); message += ": \"" + getResources().getString(R.string.Surveyed_area_ha) + "\"!";
            } else if (!checkMinMaxI(edtBioHectare, 0, 1000).isEmpty()) {
                res=true; scrollTo(edtBioHectare); message = checkMinMaxI(edtBioHectare, 0, 1000) + " \"" + getResources().getString(R.string.Surveyed_area_ha) + "\"!";
            }
            else if (_eggsHectare > _hectare) {
                res = true;
                scrollTo(edtBioHectare);
                message = getResources().getString(R.string.Area_infested_ha)+" > "+getResources().getString(R.string.Surveyed_area_ha);
            }
        }

        if (isGONE(spiBioBiotope)) ((selectDB)spiBioBiotope).setValue(null);
        if (!res && !isGONE(spiBioBiotope) && ((selectDB)spiBioBiotope).getText().toString().isBlank()) {res=true; scrollTo(spiBioBiotope); message += ": \"" + getResources().getString(R.string.Type_of_biotope) + "\"!";}
        if (isGONE(spiBioGreenery)) ((selectDB)spiBioGreenery).setValue(null);
        if (!res && !isGONE(spiBioGreenery) && ((selectDB)spiBioGreenery).getText().toString().isBlank()) {res=true; scrollTo(spiBioGreenery); message += ": \"" + getResources().getString(R.string.Vegetation) + "\"!";}
        if (isGONE(spiBioGreeneryCover)) ((selectDB)spiBioGreeneryCover).setValue(null);
        if (!res && !isGONE(spiBioGreeneryCover) && ((selectDB)spiBioGreeneryCover).getText().toString().isBlank()) {res=true; scrollTo(spiBioGreeneryCover); message += ": \"" + getResources().getString(R.string.Vegetation_cover) + "\"!";}
        if (isGONE(edtBioTemperature)) edtBioTemperature.setText(null);
        // Range-only: a blank temperature passes because checkMinMaxI returns "" for text that
        // does not parse, while -5 fails the 0 to 50 range.
        if (!res && !isGONE(edtBioTemperature) && !checkMinMaxI(edtBioTemperature, 0, 50).isEmpty()){res=true; scrollTo(edtBioTemperature); message = checkMinMaxI(edtBioTemperature, 0, 50) + " \"" + getResources().getString(R.string.Air_temperature) + "\"!";}
        if (isGONE(edtBioWind)) edtBioWind.setText(null);
        // Wind must be between 0 and 20 when given.
        if (!res && !isGONE(edtBioWind) && !checkMinMaxI(edtBioWind, 0, 20).isEmpty()){res=true; scrollTo(edtBioWind); message = checkMinMaxI(edtBioWind, 0, 20) + " \"" + getResources().getString(R.string.Wind_m_s) + "\"!";}

        // The presence selector has no blank entry, so this check can only fail if its text is
        // blank for another reason.
        if (isGONE(spiLocustHave)) ((selectDB)spiLocustHave).setValue(null);
        if (!res && !isGONE(spiLocustHave) && ((selectDB)spiLocustHave).getText().toString().isBlank()) {res=true; scrollTo(spiLocustHave); message += ": \"" + getResources().getString(R.string.Are_locusts_present) + "\"!";}
        if (isGONE(spiLocustType)) ((selectDB)spiLocustType).setValue(null);
        if (!res && !isGONE(spiLocustType) && ((selectDB)spiLocustType).getText().toString().isBlank()) {res=true; scrollTo(spiLocustType); message += ": \"" + getResources().getString(R.string.Locust_species) + "\"!";}
        if (isGONE(edtLocustPopulated)) edtLocustPopulated.setText(null);
        // The infested area is required and limited to 0 to 1000, on top of the comparison with
        // the surveyed area above.
        if (!res && !isGONE(edtLocustPopulated)) {
            if (edtLocustPopulated.getText().toString().isBlank()) {
                res=true;
                scrollTo(edtLocustPopulated);
                message += ": \"" + getResources().getString(R.string.Area_infested_ha) + "\"!";
            } else if (!checkMinMaxI(edtLocustPopulated, 0, 1000).isEmpty()){res=true; scrollTo(edtLocustPopulated); message = checkMinMaxI(edtLocustPopulated, 0, 1000) + " \"" + getResources().getString(R.string.Area_infested_ha) + "\"!";}
        }
        if (isGONE(edtEggsCapsulesArea)) edtEggsCapsulesArea.setText(null);
        // Egg bed area is range-only, 0 to 10000.
        if (!res && !isGONE(edtEggsCapsulesArea) && !checkMinMaxI(edtEggsCapsulesArea, 0, 10000).isEmpty()){res=true; scrollTo(edtEggsCapsulesArea); message = checkMinMaxI(edtEggsCapsulesArea, 0, 10000) + " \"" + getResources().getString(R.string.Egg_bed_surface_in_ha) + "\"!";}
        if (isGONE(edtEggsCapsulesDensity)) edtEggsCapsulesDensity.setText(null);
        // Egg pod density is required, from 0 to 1000; its upper value below is required too but
        // allows up to 5000.
        if (!res && !isGONE(edtEggsCapsulesDensity)) {
            if (edtEggsCapsulesDensity.getText().toString().isBlank()) {
                res=true;
                scrollTo(edtEggsCapsulesDensity);
                message += ": \"" + getResources().getString(R.string.Egg_pods_density_m2) + "\"!";
            } else if (!checkMinMaxI(edtEggsCapsulesDensity, 0, 1000).isEmpty()){res=true; scrollTo(edtEggsCapsulesDensity); message = checkMinMaxI(edtEggsCapsulesDensity, 0, 1000) + " \"" + getResources().getString(R.string.Egg_pods_density_m2) + "\"!";}
        }
        if (isGONE(edtEggsCapsulesDensityTo)) edtEggsCapsulesDensityTo.setText(null);
        if (!res && !isGONE(edtEggsCapsulesDensityTo)) {
            if (edtEggsCapsulesDensityTo.getText().toString().isBlank()) {
                res=true;
                scrollTo(edtEggsCapsulesDensityTo);
                message += ": \"" + getResources().getString(R.string.Egg_pods_density_m2)+" "+getResources().getString(R.string.to) + "\"!";
            } else if (!checkMinMaxI(edtEggsCapsulesDensityTo, 0, 5000).isEmpty()) {
                res = true;
                scrollTo(edtEggsCapsulesDensityTo);
                message = checkMinMaxI(edtEggsCapsulesDensityTo, 0, 5000) + " \"" + getResources().getString(R.string.Egg_pods_density_m2)+" "+getResources().getString(R.string.to) + "\"!";
            }
        }
        if (isGONE(edtEggsCapsules)) edtEggsCapsules.setText(null);
        // The average egg count per pod is range-only, 0 to 150.
        if (!res && !isGONE(edtEggsCapsules) && !checkMinMaxI(edtEggsCapsules, 0, 150).isEmpty()){res=true; scrollTo(edtEggsCapsules); message = checkMinMaxI(edtEggsCapsules, 0, 150) + " \"" + getResources().getString(R.string.Eggs_average_number_egg_pod) + "\"!";}
        if (isGONE(edtEggsLive)) edtEggsLive.setText(null);
        // The viable egg share is required and limited to 0 to 100.
        if (!res && !isGONE(edtEggsLive)) {
            if (edtEggsLive.getText().toString().isBlank()) {
                res = true;
                scrollTo(edtEggsLive);
                message += ": \"" + getResources().getString(R.string.Eggs_viable) + "\"!";
            } else if (!checkMinMaxI(edtEggsLive, 0, 100).isEmpty()) {
                res = true;
                scrollTo(edtEggsLive);
                message = checkMinMaxI(edtEggsLive, 0, 100) + " \"" + getResources().getString(R.string.Eggs_viable)+"\"!";
            }
        }
        if (isGONE(spiEggsEnemies)) ((selectDB)spiEggsEnemies).setValue(null);
        if (!res && !isGONE(spiEggsEnemies) && ((selectDB)spiEggsEnemies).getText().toString().isBlank()) {res=true; scrollTo(spiEggsEnemies); message += ": \"" + getResources().getString(R.string.Natural_enemies)+"\"!";}

        // Hopper checks cover hatching, stage, behaviour and density; spiLarvaPainting is neither
        // checked nor cleared here, so only updateAlpha resets it.
        if (isGONE(spiLarvaBorn)) ((selectDB)spiLarvaBorn).setValue(null);
        if (!res && !isGONE(spiLarvaBorn) && ((selectDB)spiLarvaBorn).getText().toString().isBlank()) {res=true; scrollTo(spiLarvaBorn); message += ": \"" + getResources().getString(R.string.Hatching)+"\"!";}
        if (isGONE(spiLarvaAge)) ((selectDB)spiLarvaAge).setValue(null);
        if (!res && !isGONE(spiLarvaAge) && ((selectDB)spiLarvaAge).getText().toString().isBlank()) {res=true; scrollTo(spiLarvaAge); message += ": \"" + getResources().getString(R.string.Hopper_stages)+"\"!";}
        if (isGONE(spiLarvaBehavior)) ((selectDB)spiLarvaBehavior).setValue(null);
        if (!res && !isGONE(spiLarvaBehavior) && ((selectDB)spiLarvaBehavior).getText().toString().isBlank()) {res=true; scrollTo(spiLarvaBehavior); message += ": \"" + getResources().getString(R.string.Spatial_distribution)+"\"!";}
        if (isGONE(edtLarvaDensity)) edtLarvaDensity.setText(null);
        if (!res && !isGONE(edtLarvaDensity)) {
            if (edtLarvaDensity.getText().toString().isBlank()) {
                res = true;
                scrollTo(edtLarvaDensity);
                message += ": \"" + getResources().getString(R.string.Hopper_density_m2) + "\"!";
            } else if (!checkMinMaxI(edtLarvaDensity, 0, 80000).isEmpty()) {
                res = true;
                scrollTo(edtLarvaDensity);
                message = checkMinMaxI(edtLarvaDensity, 0, 80000) + " \"" + getResources().getString(R.string.Hopper_density_m2) + "\"!";
            }
        }
        if (isGONE(edtLarvaDensityTo)) edtLarvaDensityTo.setText(null);
        // The upper hopper density is only checked for being blank, and its label is joined with
        // the "to" text without a space.
        if (!res && !isGONE(edtLarvaDensityTo) && edtLarvaDensityTo.getText().toString().isBlank()){res=true; scrollTo(edtLarvaDensityTo); message += ": \"" + getResources().getString(R.string.Hopper_density_m2) + getResources().getString(R.string.to)  +"\"!";}

        // The lower and upper band densities are both required and both limited to 0 to 80000.
        if (isGONE(edtKuliguliDensity)) edtKuliguliDensity.setText(null);
        if (!res && !isGONE(edtKuliguliDensity)) {
            if (edtKuliguliDensity.getText().toString().isBlank()) {
                res = true;
                scrollTo(edtKuliguliDensity);
                message += ": \"" + getResources().getString(R.string.Minimum_density_in_the_band_in_m2) + "\"!";
            } else if (!checkMinMaxI(edtKuliguliDensity, 0, 80000).isEmpty()) {
                res = true;
                scrollTo(edtKuliguliDensity);
                message = checkMinMaxI(edtKuliguliDensity, 0, 80000) + " \"" + getResources().getString(R.string.Minimum_density_in_the_band_in_m2) + "\"!";
            }
        }
        if (isGONE(edtKuliguliDensityTo)) edtKuliguliDensityTo.setText(null);
        if (!res && !isGONE(edtKuliguliDensityTo)) {
            if (edtKuliguliDensityTo.getText().toString().isBlank()) {
                res = true;
                scrollTo(edtKuliguliDensityTo);
                message += ": \"" + getResources().getString(R.string.Minimum_density_in_the_band_in_m2) + " " + getResources().getString(R.string.to) + "\"!";
            } else if (!checkMinMaxI(edtKuliguliDensityTo, 0, 80000).isEmpty()) {
                res = true;
                scrollTo(edtKuliguliDensityTo);
                message = checkMinMaxI(edtKuliguliDensityTo, 0, 80000) + " \"" + getResources().getString(R.string.Minimum_density_in_the_band_in_m2) + " " + getResources().getString(R.string.to) + "\"!";
            }
        }
        if (isGONE(edtKuliguliSize)) edtKuliguliSize.setText(null);
        if (!res && !isGONE(edtKuliguliSize)) {
            if (edtKuliguliSize.getText().toString().isBlank()) {
                res = true;
                scrollTo(edtKuliguliSize);
                message += ": \"" + getResources().getString(R.string.Band_sizes_m2) + "\"!";
            } else if (!checkMinMaxI(edtKuliguliSize, 0, 10000).isEmpty()) {
                res = true;
                scrollTo(edtKuliguliSize);
                message = checkMinMaxI(edtKuliguliSize, 0, 10000) + " \"" + getResources().getString(R.string.Band_sizes_m2) + "\"!";
            }
        }
        if (isGONE(edtKuliguliCount)) edtKuliguliCount.setText(null);
        // Band count uses 1 as its lower bound, so an entered 0 fails with "MIN=1.0 MAX=50.0 ! ";
        // blank still passes.
        if (!res && !isGONE(edtKuliguliCount) && !checkMinMaxI(edtKuliguliCount, 1, 50).isEmpty()){res=true; scrollTo(edtKuliguliCount); message = checkMinMaxI(edtKuliguliCount, 1, 50) + " \"" + getResources().getString(R.string.Number_of_bands) + "\"!";}
        if (isGONE(spiKuliguliAction)) ((selectDB)spiKuliguliAction).setValue(null);
        if (!res && !isGONE(spiKuliguliAction) && ((selectDB)spiKuliguliAction).getText().toString().isBlank()) {res=true; scrollTo(spiKuliguliAction); message += ": \"" + getResources().getString(R.string.Action) + "\"!";}
        if (isGONE(spiKuliguliAge)) ((selectDB)spiKuliguliAge).setValue(null);
        if (!res && !isGONE(spiKuliguliAge) && ((selectDB)spiKuliguliAge).getText().toString().isBlank()) {res=true; scrollTo(spiKuliguliAge); message += ": \"" + getResources().getString(R.string.Hopper_stages) + "\"!";}

        // Adult selectors are each required while the adult section is shown.
        if (isGONE(spiImagoWing)) ((selectDB)spiImagoWing).setValue(null);
        if (!res && !isGONE(spiImagoWing) && ((selectDB)spiImagoWing).getText().toString().isBlank()) {res=true; scrollTo(spiImagoWing); message += ": \"" + getResources().getString(R.string.Fledging) + "\"!";}
        if (isGONE(spiImagoMaturity)) ((selectDB)spiImagoMaturity).setValue(null);
        if (!res && !isGONE(spiImagoMaturity) && ((selectDB)spiImagoMaturity).getText().toString().isBlank()) {res=true; scrollTo(spiImagoMaturity); message += ": \"" + getResources().getString(R.string.Maturity) + "\"!";}
        if (isGONE(spiImagoPhase)) ((selectDB)spiImagoPhase).setValue(null);
        if (!res && !isGONE(spiImagoPhase) && ((selectDB)spiImagoPhase).getText().toString().isBlank()) {res=true; scrollTo(spiImagoPhase); message += ": \"" + getResources().getString(R.string.Phase)+"\"!";}
        if (isGONE(spiImagoAction)) ((selectDB)spiImagoAction).setValue(null);
        if (!res && !isGONE(spiImagoAction) && ((selectDB)spiImagoAction).getText().toString().isBlank()) {res=true; scrollTo(spiImagoAction); message += ": \"" + getResources().getString(R.string.Spatial_distribution)+"\"!";}
        if (isGONE(edtImagoDensity)) edtImagoDensity.setText(null);
        if (!res && !isGONE(edtImagoDensity)) {
            if (edtImagoDensity.getText().toString().isBlank()) {
                res = true;
                scrollTo(edtImagoDensity);
                message += ": \"" + getResources().getString(R.string.Adult_density_m2) + "\"!";
            } else if (!checkMinMaxI(edtImagoDensity, 0, 3000).isEmpty()) {
                res = true;
                scrollTo(edtImagoDensity);
                message = checkMinMaxI(edtImagoDensity, 0, 3000) + " \"" + getResources().getString(R.string.Adult_density_m2) + "\"!";
            }
        }
        if (isGONE(edtImagoDensityGa)) edtImagoDensityGa.setText(null);
        // Adults per hectare are range-only, 0 to 50000.
        if (!res && !isGONE(edtImagoDensityGa) && !checkMinMaxI(edtImagoDensityGa, 0, 50000).isEmpty()){res=true; scrollTo(edtImagoDensityGa); message = checkMinMaxI(edtImagoDensityGa, 0, 50000) + " \"" + getResources().getString(R.string.Adult_density_ha) + "\"!";}
        if (isGONE(spiImagoFeeding)) ((selectDB)spiImagoFeeding).setValue(null);
        if (!res && !isGONE(spiImagoFeeding) && ((selectDB)spiImagoFeeding).getText().toString().isBlank()) {res=true; scrollTo(spiImagoFeeding); message += ": \"" + getResources().getString(R.string.Feeding_and_roosting) + "\"!";}
        if (isGONE(spiImagoCopulation)) ((selectDB)spiImagoCopulation).setValue(null);
        if (!res && !isGONE(spiImagoCopulation) && ((selectDB)spiImagoCopulation).getText().toString().isBlank()) {res=true; scrollTo(spiImagoCopulation); message += ": \"" + getResources().getString(R.string.Copulating) + "\"!";}
        if (isGONE(spiImagolaying)) ((selectDB)spiImagolaying).setValue(null);
        if (!res && !isGONE(spiImagolaying) && ((selectDB)spiImagolaying).getText().toString().isBlank()) {res=true; scrollTo(spiImagolaying); message += ": \"" + getResources().getString(R.string.Laying) + "\"!";}
        // When hidden, this selector is set to "" rather than null, unlike the selectors around
        // it.
        if (isGONE(spiImagoFlying)) ((selectDB)spiImagoFlying).setValue("");
        if (!res && !isGONE(spiImagoFlying) && ((selectDB)spiImagoFlying).getText().toString().isBlank()) {res=true; scrollTo(spiImagoFlying); message += ": \"" + getResources().getString(R.string.Flying) + "\"!";}

        if (isGONE(spiSwarmMaturity)) ((selectDB)spiSwarmMaturity).setValue(null);
        if (!res && !isGONE(spiSwarmMaturity) && ((selectDB)spiSwarmMaturity).getText().toString().isBlank()) {res=true; scrollTo(spiSwarmMaturity); message += ": \"" + getResources().getString(R.string.Maturity)+"\"!";}
        if (isGONE(spiSwarmDensity)) ((selectDB)spiSwarmDensity).setValue(null);
        if (!res && !isGONE(spiSwarmDensity) && ((selectDB)spiSwarmDensity).getText().toString().isBlank()) {res=true; scrollTo(spiSwarmDensity); message += ": \"" + getResources().getString(R.string.Density_of_swarm) + "\"!";}
        if (isGONE(edtSwarmSize)) edtSwarmSize.setText(null);
        // Swarm size and count are range-only checks.
        if (!res && !isGONE(edtSwarmSize) && !checkMinMaxI(edtSwarmSize, 0, 100000).isEmpty()){res=true; scrollTo(edtSwarmSize); message = checkMinMaxI(edtSwarmSize, 0, 100000) + " \"" + getResources().getString(R.string.Swarm_size_ha) + "\"!";}
        if (isGONE(edtSwarmCount)) edtSwarmCount.setText(null);
        if (!res && !isGONE(edtSwarmCount) && !checkMinMaxI(edtSwarmCount, 0, 10).isEmpty()){res=true; scrollTo(edtSwarmCount); message = checkMinMaxI(edtSwarmCount, 0, 10) + " \"" + getResources().getString(R.string.Number_of_swarms) + "\"!";}

        // Flight direction and height are only cleared when hidden and are never required.
        if (isGONE(spiSwarmFlying)) ((selectDB)spiSwarmFlying).setValue(null);
        if (isGONE(spiSwarmHeight)) ((selectDB)spiSwarmHeight).setValue(null);

        // Incomplete path: filled becomes "0" before anything is written. Yes keeps the user on
        // the form with nothing saved; No writes the row and its points as incomplete and closes
        // without starting MainService.
        if (res) {
            m_Filled.setValue("0");
            AlertDialog.Builder popDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            popDialog.setTitle(getString(R.string.Warning));
            popDialog.setMessage(message + "\n" + getString(R.string.not_filled_fields));

            popDialog.setPositiveButton(getString(R.string.Yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                        }
            });

            popDialog.setNegativeButton(getString(R.string.No),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // guiTable.write returns the key that saveLocations uses; with a null
                            // key saveLocations returns at once.
                            String uid = guiTable.write();
                            saveLocations(uid);
                            finish();
                        }
                    });

            AlertDialog dlg = popDialog.show();
            dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        } else {
            // Complete path: "1" is set before the write so the flag goes into the row; then the
            // points are replaced and MainService is started with ACTION "1".
            m_Filled.setValue("1");
            String uid = guiTable.write();
            saveLocations(uid);
            Intent mServiceIntent = new Intent(this, MainService.class);
            mServiceIntent.putExtra("ACTION", "1");
            startService(mServiceIntent);
            finish();
        }
    }

    /**
     * Replaces the record's points. All existing rows for the key are deleted first, and then each
     * entry with non-zero lat and lon is inserted under a fresh uid, with pos equal to its index
     * in the adapter list. Skipped entries leave gaps: points at indices 0 and 2 around a zero row
     * get pos 0 and 2, and editData's order by pos keeps that order.
     */
    public void saveLocations(String _uid) {
        if (_uid == null) return;

        DbOpenHelper dbHelper = new DbOpenHelper(this);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.execSQL("delete from frmlocust_locations where frmlocust_uid=?", new Object[]{_uid});
            LatLonAdapter latAdapter = (LatLonAdapter) latlonList.getAdapter();
            ArrayList<LatLon> l = latAdapter.latlonList;
            for(int i=0;i<l.size();i++) {
                if (l.get(i) != null && l.get(i).lon != 0 && l.get(i).lat != 0) {
                    // Each insert opens and closes its own writable connection and compiles the
                    // statement again; a failed insert is printed and the loop goes on to the next
                    // point.
                    SQLiteDatabase writableDatabase = null;
                    try {
                        writableDatabase = dbHelper.getWritableDatabase();
                        SQLiteStatement st_insert = writableDatabase.compileStatement("insert into frmlocust_locations(uid,frmlocust_uid,pos,lat,lon)values(?,?,?,?,?)");
                        st_insert.bindString(1, java.util.UUID.randomUUID().toString());
                        st_insert.bindString(2, _uid);
                        st_insert.bindLong(3, i);
                        st_insert.bindDouble(4, l.get(i).lat);
                        st_insert.bindDouble(5, l.get(i).lon);
                        st_insert.executeInsert();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (writableDatabase != null) writableDatabase.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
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

    /* ЛОКАЦИЯ */

    @Override
    public void onLocationChanged(Location location) {
        // Stores each position. Country and region are filled from it only while both coordinates
        // are non-zero, both selectors are still empty and the Identify preference is empty or
        // "1".
        _lat = location.getLatitude();
        _lon = location.getLongitude();

        if (_lat != 0 && _lon != 0 && (((selectDB)spiCountry).getValue()==null || ((selectDB)spiCountry).getValue().equals("")) && (((selectDB)spiRegion).getValue()==null || ((selectDB)spiRegion).getValue().equals(""))) {
            SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
            String identify = prefs.getString("Identify", "");
            if (identify.equals("") || identify.equals("1")) {
                DbOpenHelper dbHelper = new DbOpenHelper(this);
                // inPerimeter takes longitude first and as floats, which keep about seven
                // significant digits; both returned ids must be non-zero for the selectors to be
                // set.
                int[] fl = dbHelper.inPerimeter((float) _lon, (float) _lat);
                if (fl[0] != 0 && fl[1] != 0) {
                    ((selectDB) spiCountry).setValue(String.valueOf(fl[0]));
                    ((selectDB) spiRegion).setValue(String.valueOf(fl[1]));
                }
                dbHelper.close();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On each start, looks for a non-deleted terminals row whose serial equals this device's
        // ANDROID_ID. When none is found, a toast asks for the tablet to be authorized; a found
        // row changes nothing, and a database error is only logged.
        DbOpenHelper dbHelper = new DbOpenHelper(this);
        SQLiteDatabase db = null;
        Cursor c = null;
        String sql = "select * from terminals where del=0 and serial='" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "';";
        try {
            db = dbHelper.getReadableDatabase();
            c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_authorize_the_tablet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("CCALM", "Database error occurred", e);
        } finally {
            if ( c != null) c.close();
            if ( db != null) db.close();
        }
        dbHelper.close();
    }

    @Override
    public double getLat() {
        // Part of LatLonListener: returns the latest latitude, or 0 before the first
        // onLocationChanged.
        return _lat;
    }

    @Override
    public double getLon() {
        // Returns the latest longitude, or 0 before the first onLocationChanged.
        return _lon;
    }

    /**
     * Provider status and enable or disable events are ignored; the center button checks the GPS
     * switch itself when it is pressed.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

}
