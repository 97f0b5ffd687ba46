package kz.obrirex.locust;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import dbfields.StringDB;
import dbfields.fieldDB;
import dbfields.selectDB;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import tools.LatLonListener;
import tools.OnClickListenerDateTime;
import tools.OnClickListenerImage;
import tools.OnClickListenerImageShow;

/**
 * This activity edits two linked records at once. Fields added to guiTableDel map to columns of
 * frmlocustdel, and fields added to guiTableHealth map to columns of frmlocusthealth. Some column
 * names, such as efficacy_mortality, exist in both tables and are bound to different views.
 */
public class LocustHealthActivity extends FragmentActivity implements LocationListener, LatLonListener {

    private LocationManager _lm;
    public CheckBox cbTest;
    private ScrollView scrollView1 = null;
    /**
     * 0.0 stands for "no position received". The GPS button relies on this and copies nothing
     * while either value is still 0.
     */
    private double _lat = 0.0;
    private double _lon = 0.0;

    public String frmlocustdel_uid = null;
    public String frmlocusthealth_uid = null;

    public StringDB m_Filled = new StringDB("1");

    public View spiCountry = null;
    public View spiRegion = null;
    public EditText edtArea = null;
    public EditText edtVillage = null;
    public EditText edtObserver = null;
    public EditText edtDate = null;
    public EditText edtLatCenter = null;
    public EditText edtLonCenter = null;
    public ListView latlonList = null;
    public EditText edtObserverHealth = null;
    public EditText edtMonitoringDate = null;
    public EditText edtMonitoringTimeZone = null;
    public EditText edtLatCenter2 = null;
    public EditText edtLonCenter2 = null;
    public EditText edtBrigadeCount = null;
    public EditText edtBrigadeCountTrained = null;
    public EditText edtTreatedArea = null;
    public EditText edtTreatedAreaCheck = null;
    public View spiVegType = null;
    public EditText edtVegHeight = null;
    public View spiVegCover = null;
    public EditText edtVegCrop = null;
    public EditText edtInsName = null;
    public EditText edtInsPartNumber = null;
    public EditText edtInsManufacturedDate = null;
    public EditText edtInsActiveSubstance = null;
    public EditText edtInsConcentration = null;
    public View spiInsFormulation = null;
    public EditText edtInsDose = null;
    public View spiInsDiluted = null;
    public EditText edtInsProportion = null;
    public EditText edtInsRate = null;
    public View spiInsContainerState = null;
    public EditText edtInsUsedVolume = null;
    public EditText edtSprFactVolume = null;
    public View spiSprObservation = null;
    public EditText edtSprDescription = null;
    public View spiCalibrConsumptionCheck = null;
    public EditText edtCalibrTime = null;
    public EditText edtCalibrVolume = null;
    public EditText edtCalibrRate = null;
    public View spiCalibrPrecipitation = null;
    public EditText edtCalibrWidthCard = null;
    public EditText edtCalibrWindSpeed = null;
    public EditText edtCalibrDropletCoating = null;
    public EditText edtCalibrPassesInterval = null;
    public View spiEffControl = null;
    public View spiEffTypeImpact = null;
    public EditText edtEffMortality = null;
    public EditText edtEffPassedTime = null;
    public View spiEffMethod = null;
    public View spiEffControl2 = null;
    public View spiEffTypeImpact2 = null;
    public EditText edtEffMortality2 = null;
    public EditText edtEffPassedTime2 = null;
    public View spiEffMethod2 = null;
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
    public View spiSprPlatformA = null;
    public View spiSprPlatformG = null;
    public View spiSprPlatformH = null;
    public EditText edtSprManufacturer = null;
    public EditText edtSprHeight = null;
    public View spiSprLeak = null;
    public EditText edtSprLeakPlace = null;
    public View spiSprDamage = null;
    public EditText edtSprDamagePlace = null;
    public View spiSprBarrier = null;
    public EditText edtSprBarrierSpace = null;
    public EditText edtSprSpeed = null;
    public View spiSprMarking = null;
    public CheckBox cbSafClothingGoggles = null;
    public CheckBox cbSafClothingMasks = null;
    public CheckBox cbSafClothingGloves = null;
    public CheckBox cbSafClothingOveralls = null;
    public CheckBox cbSafClothingCaps = null;
    public CheckBox cbSafClothingBoots = null;
    public CheckBox cbSafClothingAbsent = null;
    public EditText edtClothing = null;
    public View spiHlthProtectiveClothingClean = null;
    public EditText edtHlthClothingState = null;
    public View spiHlthClothingReserve = null;
    public EditText edtHlthOperatorPassport = null;
    public EditText edtHlthFilledPassport = null;
    public View spiHlthInhibition = null;
    public View spiOperatorExposedInsecticide = null;
    public EditText edtDescription = null;
    public EditText edtHlthDescription = null;
    public CheckBox cbTripleRinsed = null;
    public CheckBox cbPunctured = null;
    public CheckBox cbTakenBackToBase = null;
    public CheckBox cbLeftInField = null;
    public CheckBox cbBuried = null;
    public CheckBox cbBurned = null;
    public EditText edtSafEmptyContainers = null;
    public View spiSafObservedPollution = null;
    public View spiSafIncident = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_locust_health);
            Tools.loadLocale(this);

            Intent intent = getIntent();
            frmlocustdel_uid = intent.getStringExtra("frmlocustdel_uid");
            frmlocusthealth_uid = intent.getStringExtra("frmlocusthealth_uid");

            guiTableDel = new DBGUITable(this, "frmlocustdel");
            guiTableDel.add(frmlocustdel_uid, "uid");

            guiTableHealth = new DBGUITable(this, "frmlocusthealth");
            guiTableHealth.add(frmlocusthealth_uid, "uid");
            // The health record stores the frmlocustdel uid as its link, so both uids from the
            // intent must describe the same treatment. Both are null if the extras are missing.
            guiTableHealth.add(frmlocustdel_uid, "frmlocustdel_uid");

            spiCountry = findViewById(R.id.spiCountry);
            guiTableDel.add(spiCountry, "country_id");
            ((selectDB)spiCountry).addField("", "");

            DbOpenHelper dbOpenHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select id, uid, name from countries where del=0 order by name", null);
                // The moveToFirst check keeps the do-while loop from reading an empty cursor. An
                // empty table leaves only the blank entry.
                if (cursor.moveToFirst()) {
                    do {
                        ((selectDB) spiCountry).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed before the database that produced it. Each lookup opens and
                // closes its own helper, so no connection outlives its block.
                if (cursor != null) cursor.close();
                if (db != null) db.close();
            }
            dbOpenHelper.close();

            // Returning true consumes every touch, so the user cannot open or change the country
            // select. Its value comes only from the loaded record.
            spiCountry.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            spiRegion = findViewById(R.id.spiRegion);
            guiTableDel.add(spiRegion, "region_id");
            ((selectDB)spiRegion).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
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

            // Like the country select, the region select swallows all touches and only shows the
            // loaded value. It lists every region, not only those of the shown country.
            spiRegion.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            edtArea = findViewById(R.id.edtArea);
            guiTableDel.add(edtArea, "area");

            edtVillage = findViewById(R.id.edtVillage);
            guiTableDel.add(edtVillage, "village");

            edtObserver = findViewById(R.id.edtObserver);
            guiTableDel.add(edtObserver, "observer");

            edtDate = findViewById(R.id.edtDate);
            guiTableDel.add(edtDate, "date");

            edtLatCenter = findViewById(R.id.edtLatCenter);
            guiTableDel.add(edtLatCenter, "lat_center");

            edtLonCenter = findViewById(R.id.edtLonCenter);
            guiTableDel.add(edtLonCenter, "lon_center");

            //Точки для участка обработки
            ArrayList<LatLon> latlonList0 = new ArrayList<LatLon>();
            // The point list starts with one row at 0.0, 0.0 under a fresh random uid, so the
            // adapter always has a row to edit even for a new record.
            latlonList0.add(new LatLon(UUID.randomUUID().toString(), 0.0, 0.0));

            latlonList = findViewById(R.id.latlonList);
            LatLonAdapter adapter = new LatLonAdapter(this, R.layout.list_lat_lon,
                    latlonList0, this, latlonList, true);
            latlonList.setAdapter(adapter);

            edtObserverHealth = findViewById(R.id.edtObserverHealth);
            guiTableHealth.add(edtObserverHealth, "observer");

            edtMonitoringDate = findViewById(R.id.edtMonitoringDate);
            guiTableHealth.add(edtMonitoringDate, "date");

            edtMonitoringTimeZone = findViewById(R.id.edtMonitoringTimeZone);
            guiTableHealth.add(edtMonitoringTimeZone, "timezone");

            View btnMonitoringGetDate = findViewById(R.id.btnMonitoringGetDate);
            btnMonitoringGetDate.setOnClickListener(new OnClickListenerDateTime((fieldDB) edtMonitoringDate, this));

            edtLatCenter2 = findViewById(R.id.edtLatCenter2);
            guiTableHealth.add(edtLatCenter2, "lat_center");

            edtLonCenter2 = findViewById(R.id.edtLonCenter2);
            guiTableHealth.add(edtLonCenter2, "lon_center");

            edtBrigadeCount = findViewById(R.id.edtBrigadeCount);
            guiTableHealth.add(edtBrigadeCount, "brigade_count");

            edtBrigadeCountTrained = findViewById(R.id.edtBrigadeCountTrained);
            guiTableHealth.add(edtBrigadeCountTrained, "brigade_count_trained");

            spiVegType = findViewById(R.id.spiVegType);
            guiTableDel.add(spiVegType, "vegetation_type_id");
            ((selectDB)spiVegType).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                // The subquery picks the translation of d.name for the current language. COALESCE
                // falls back to d.name itself when no undeleted translation exists, so an entry is
                // never shown with an empty label. LIMIT 1 keeps duplicate translations from
                // adding rows.
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_vegetation d where d.del=0 order by d.sort, d.name", null);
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

            edtVegHeight = findViewById(R.id.edtVegHeight);
            guiTableDel.add(edtVegHeight, "vegetation_height");

            spiVegCover = findViewById(R.id.spiVegCover);
            guiTableDel.add(spiVegCover, "vegetation_cover_id");
            ((selectDB)spiVegCover).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_cover d where d.del=0 order by d.sort, d.name", null);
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

            edtVegCrop = findViewById(R.id.edtVegCrop);
            guiTableDel.add(edtVegCrop, "vegetation_crop");

            //Insecticide
            edtInsName = findViewById(R.id.edtInsName);
            guiTableDel.add(edtInsName, "insecticide_name");

            edtInsPartNumber = findViewById(R.id.edtInsPartNumber);
            guiTableHealth.add(edtInsPartNumber, "insecticide_part_number");

            edtInsManufacturedDate = findViewById(R.id.edtInsManufacturedDate);
            guiTableHealth.add(edtInsManufacturedDate, "insecticide_manufactured_date");

            View btnInsManufacturedDate = findViewById(R.id.btnInsManufacturedDate);
            btnInsManufacturedDate.setOnClickListener(new OnClickListenerDateTime((fieldDB) edtInsManufacturedDate, this));

            edtInsActiveSubstance = findViewById(R.id.edtInsActiveSubstance);
            guiTableDel.add(edtInsActiveSubstance, "insecticide_active_substance");

            edtInsConcentration = findViewById(R.id.edtInsConcentration);
            guiTableDel.add(edtInsConcentration, "insecticide_concentration");

            spiInsFormulation = findViewById(R.id.spiInsFormulation);
            guiTableDel.add(spiInsFormulation, "insecticide_formulation_id");
            ((selectDB)spiInsFormulation).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_formulation d where d.del=0 order by d.sort, d.name", null);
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

            edtInsDose = findViewById(R.id.edtInsDose);
            guiTableDel.add(edtInsDose, "insecticide_dose");

            spiInsDiluted = findViewById(R.id.spiInsDiluted);
            guiTableDel.add(spiInsDiluted, "insecticide_diluted_id");
            ((selectDB)spiInsDiluted).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_diluted d where d.del=0 order by d.sort, d.name", null);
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

            edtInsProportion = findViewById(R.id.edtInsProportion);
            guiTableDel.add(edtInsProportion, "insecticide_proportion");

            edtInsRate = findViewById(R.id.edtInsRate);
            guiTableDel.add(edtInsRate, "insecticide_rate");

            spiInsContainerState = findViewById(R.id.spiInsContainerState);
            guiTableHealth.add(spiInsContainerState, "insecticide_container_state_id");
            ((selectDB)spiInsContainerState).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_containers_states d where d.del=0 order by d.sort, d.name", null);
                if (cursor.moveToFirst()) {
                    do {
                        ((selectDB) spiInsContainerState).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
                if (db != null) db.close();
            }
            dbOpenHelper.close();

            spiWeaTimeStart = findViewById(R.id.spiWeaTimeStart);
            guiTableDel.add(spiWeaTimeStart, "weather_time_start");
            ((selectDB)spiWeaTimeStart).addField("", "");
            // Hours 0 to 23 are shown as whole numbers but stored with a ".0" suffix. For example,
            // hour 7 shows "7" and stores "7.0". A loaded value must be in that same form to
            // select an entry.
            for (int i=0; i<24; i++) {
                ((selectDB)spiWeaTimeStart).addField(String.valueOf(i), String.valueOf(i) + ".0");
            }

            spiWeaTimeEnd = findViewById(R.id.spiWeaTimeEnd);
            guiTableDel.add(spiWeaTimeEnd, "weather_time_end");
            ((selectDB)spiWeaTimeEnd).addField("", "");
            for (int i=0; i<24; i++) {
                ((selectDB)spiWeaTimeEnd).addField(String.valueOf(i), String.valueOf(i) + ".0");
            }

            edtWeaTemperatureStart = findViewById(R.id.edtWeaTemperatureStart);
            guiTableDel.add(edtWeaTemperatureStart, "weather_temperature_start");

            edtWeaTemperatureEnd = findViewById(R.id.edtWeaTemperatureEnd);
            guiTableDel.add(edtWeaTemperatureEnd, "weather_temperature_end");

            spiWindDirectionStart = findViewById(R.id.spiWindDirectionStart);
            guiTableDel.add(spiWindDirectionStart, "weather_direction_start");
            ((selectDB)spiWindDirectionStart).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                // Wind directions are sorted by degree and include every row, whatever its degree.
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name, degree from list_directions d where d.del=0 order by d.degree", null);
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

            spiWindDirectionEnd = findViewById(R.id.spiWindDirectionEnd);
            guiTableDel.add(spiWindDirectionEnd, "weather_direction_end");
            ((selectDB)spiWindDirectionEnd).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name, degree from list_directions d where d.del=0 order by d.degree", null);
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

            spiSprayDirectionStart = findViewById(R.id.spiSprayDirectionStart);
            guiTableDel.add(spiSprayDirectionStart, "weather_spray_direction_start");
            ((selectDB)spiSprayDirectionStart).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                // Spray directions keep only rows with degree >= 0, so rows with a negative degree
                // appear in the wind lists but not here.
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name, d.degree from list_directions d where d.del=0 and d.degree>=0 order by d.degree", null);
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

            spiSprayDirectionEnd = findViewById(R.id.spiSprayDirectionEnd);
            guiTableDel.add(spiSprayDirectionEnd, "weather_spray_direction_end");
            ((selectDB)spiSprayDirectionEnd).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name, degree from list_directions d where d.del=0 and d.degree>=0 order by d.degree", null);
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

            spiLocSpecies = findViewById(R.id.spiLocSpecies);
            guiTableDel.add(spiLocSpecies, "locust_type_id");
            ((selectDB)spiLocSpecies).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select lt.id, " +
                        "COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = lt.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),lt.name) name " +
                        "from LocustsTypes lt where lt.del=0 order by lt.sort,lt.name", null);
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

            spiLocHoppers = findViewById(R.id.spiLocHoppers);
            guiTableDel.add(spiLocHoppers, "locust_hoppers_id");
            ((selectDB)spiLocHoppers).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select lt.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = lt.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),lt.name) name from list_age lt where lt.del=0 order by lt.sort,lt.name", null);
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

            edtLocDensity = findViewById(R.id.edtLocDensity);
            guiTableDel.add(edtLocDensity, "locust_density");

            spiMainPurpose = findViewById(R.id.spiMainPurpose);
            guiTableDel.add(spiMainPurpose, "locust_purpose_id");
            ((selectDB)spiMainPurpose).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select lt.id, " +
                        "COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = lt.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),lt.name) name " +
                        "from list_purpose lt where lt.del=0 order by lt.sort,lt.name", null);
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

            spiSprPlatform = findViewById(R.id.spiSprPlatform);
            guiTableDel.add(spiSprPlatform, "spray_platform");
            ((selectDB)spiSprPlatform).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from sprayers_types d where d.del=0 order by d.sort,d.name", null);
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

            spiSprPlatformA = findViewById(R.id.spiSprPlatformA);
            guiTableDel.add(spiSprPlatformA, "spray_platform_a");
            ((selectDB)spiSprPlatformA).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                // Each of the three sprayer selects lists only sprayers with one sprayer_type_id
                // (1, 3 or 5). A sprayer with another type id appears in none of them.
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from sprayers d where d.del=0 and d.sprayer_type_id=1 order by d.sort,d.name", null);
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
            guiTableDel.add(spiSprPlatformG, "spray_platform_g");
            ((selectDB)spiSprPlatformG).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from sprayers d where d.del=0 and d.sprayer_type_id=3 order by d.sort,d.name", null);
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
            guiTableDel.add(spiSprPlatformH, "spray_platform_h");
            ((selectDB)spiSprPlatformH).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from sprayers d where d.del=0 and d.sprayer_type_id=5 order by d.sort,d.name", null);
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

            edtSprManufacturer = findViewById(R.id.edtSprManufacturer);
            guiTableDel.add(edtSprManufacturer, "spray_manufacturer_name");

            edtSprHeight = findViewById(R.id.edtSprHeight);
            guiTableDel.add(edtSprHeight, "spray_height");

            spiSprLeak = findViewById(R.id.spiSprLeak);
            guiTableHealth.add(spiSprLeak, "spr_leak");
            ((selectDB)spiSprLeak).addField("", "");
            ((selectDB)spiSprLeak).addField(getString(R.string.Yes), "1");
            ((selectDB)spiSprLeak).addField(getString(R.string.No), "0");
            ((selectDB)spiSprLeak).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This listener uses edtSprLeakPlace, which is assigned only below. That works
                    // because the listener runs on a later value change, not when it is
                    // registered. The same holds for every Yes/No listener in this method that
                    // clears a field declared after it.
                    LinearLayout llSprLeakPlace = findViewById(R.id.llSprLeakPlace);
                    // A null value is checked first because getValue can return null here, and
                    // calling equals on it would throw.
                    if  ((((selectDB)spiSprLeak).getValue() != null) && (((selectDB)spiSprLeak).getValue().equals("1"))) {
                        llSprLeakPlace.setVisibility(View.VISIBLE);
                    }
                    else {
                        // Hiding the place field also empties it, so a "No" or blank answer never
                        // keeps text typed while the answer was "Yes".
                        edtSprLeakPlace.setText("");
                        llSprLeakPlace.setVisibility(View.GONE);
                    }
                }
            });

            edtSprLeakPlace = findViewById(R.id.edtSprLeakPlace);
            guiTableHealth.add(edtSprLeakPlace, "spr_leak_place");

            spiSprDamage = findViewById(R.id.spiSprDamage);
            guiTableHealth.add(spiSprDamage, "spr_damage");
            ((selectDB)spiSprDamage).addField("", "");
            ((selectDB)spiSprDamage).addField(getString(R.string.Yes), "1");
            ((selectDB)spiSprDamage).addField(getString(R.string.No), "0");
            ((selectDB)spiSprDamage).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llSprDamagePlace = findViewById(R.id.llSprDamagePlace);
                    if  ((((selectDB)spiSprDamage).getValue() != null) && (((selectDB)spiSprDamage).getValue().equals("1"))) {
                        llSprDamagePlace.setVisibility(View.VISIBLE);
                    }
                    else {
                        edtSprDamagePlace.setText("");
                        llSprDamagePlace.setVisibility(View.GONE);
                    }
                }
            });

            edtSprDamagePlace = findViewById(R.id.edtSprDamagePlace);
            guiTableHealth.add(edtSprDamagePlace, "spr_damage_place");

            spiSprBarrier = findViewById(R.id.spiSprBarrier);
            guiTableDel.add(spiSprBarrier, "spray_barrier");
            ((selectDB)spiSprBarrier).addField("", "");
            ((selectDB)spiSprBarrier).addField(getString(R.string.Barriers), "1");
            ((selectDB)spiSprBarrier).addField(getString(R.string.Continuous), "0");

            edtSprBarrierSpace = findViewById(R.id.edtSprBarrierSpace);
            guiTableDel.add(edtSprBarrierSpace, "spray_barrier_space");
            edtSprSpeed = findViewById(R.id.edtSprSpeed);
            guiTableDel.add(edtSprSpeed, "spray_speed");

            spiSprMarking = findViewById(R.id.spiSprMarking);
            guiTableDel.add(spiSprMarking, "spray_marking_id");
            ((selectDB)spiSprMarking).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_markings d where d.del=0 order by d.sort,d.name", null);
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

            edtTreatedArea = findViewById(R.id.edtTreatedArea);
            guiTableDel.add(edtTreatedArea, "treated_area");

            edtTreatedAreaCheck = findViewById(R.id.edtTreatedAreaCheck);
            guiTableHealth.add(edtTreatedAreaCheck, "spr_treated_area_check");

            edtInsUsedVolume = findViewById(R.id.edtInsUsedVolume);
            guiTableDel.add(edtInsUsedVolume, "insecticide_used_volume");

            edtSprFactVolume = findViewById(R.id.edtSprFactVolume);
            guiTableHealth.add(edtSprFactVolume, "spr_fact_volume");

            spiSprObservation = findViewById(R.id.spiSprObservation);
            guiTableHealth.add(spiSprObservation, "spr_observation");
            ((selectDB)spiSprObservation).addField("", "");
            ((selectDB)spiSprObservation).addField(getString(R.string.Yes), "1");
            ((selectDB)spiSprObservation).addField(getString(R.string.No), "0");
            ((selectDB)spiSprObservation).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llSprDescription = findViewById(R.id.llSprDescription);
                    // The description is only kept for a "1" observation answer. Blank or "No"
                    // empties it.
                    if  ((((selectDB)spiSprObservation).getValue() != null) && (((selectDB)spiSprObservation).getValue().equals("1"))) {
                        llSprDescription.setVisibility(View.VISIBLE);
                    }
                    else {
                        edtSprDescription.setText("");
                        llSprDescription.setVisibility(View.GONE);
                    }
                }
            });

            edtSprDescription = findViewById(R.id.edtSprDescription);
            guiTableHealth.add(edtSprDescription, "spr_description");

            spiCalibrConsumptionCheck = findViewById(R.id.spiCalibrConsumptionCheck);
            guiTableHealth.add(spiCalibrConsumptionCheck, "calibr_consumption_check");
            ((selectDB)spiCalibrConsumptionCheck).addField("", "");
            ((selectDB)spiCalibrConsumptionCheck).addField(getString(R.string.Yes), "1");
            ((selectDB)spiCalibrConsumptionCheck).addField(getString(R.string.No), "0");
            ((selectDB)spiCalibrConsumptionCheck).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llCalibrTime = findViewById(R.id.llCalibrTime);
                    LinearLayout llCalibrVolume = findViewById(R.id.llCalibrVolume);
                    LinearLayout llCalibrRate = findViewById(R.id.llCalibrRate);
                    // The three consumption-check fields are shown and emptied as a group, so no
                    // subset of them can survive a "No".
                    if  ((((selectDB)spiCalibrConsumptionCheck).getValue() != null) && (((selectDB)spiCalibrConsumptionCheck).getValue().equals("1"))) {
                        llCalibrTime.setVisibility(View.VISIBLE);
                        llCalibrVolume.setVisibility(View.VISIBLE);
                        llCalibrRate.setVisibility(View.VISIBLE);
                    }
                    else {
                        edtCalibrTime.setText("");
                        edtCalibrVolume.setText("");
                        edtCalibrRate.setText("");
                        llCalibrTime.setVisibility(View.GONE);
                        llCalibrVolume.setVisibility(View.GONE);
                        llCalibrRate.setVisibility(View.GONE);
                    }
                }
            });

            edtCalibrTime = findViewById(R.id.edtCalibrTime);
            guiTableHealth.add(edtCalibrTime, "calibr_time");

            edtCalibrVolume = findViewById(R.id.edtCalibrVolume);
            guiTableHealth.add(edtCalibrVolume, "calibr_volume");

            edtCalibrRate = findViewById(R.id.edtCalibrRate);
            guiTableHealth.add(edtCalibrRate, "calibr_rate");

            spiCalibrPrecipitation = findViewById(R.id.spiCalibrPrecipitation);
            guiTableHealth.add(spiCalibrPrecipitation, "calibr_precipitation");
            ((selectDB)spiCalibrPrecipitation).addField("", "");
            ((selectDB)spiCalibrPrecipitation).addField(getString(R.string.Yes), "1");
            ((selectDB)spiCalibrPrecipitation).addField(getString(R.string.No), "0");
            ((selectDB)spiCalibrPrecipitation).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llCalibrWidthCard = findViewById(R.id.llCalibrWidthCard);
                    LinearLayout llCalibrWindSpeed = findViewById(R.id.llCalibrWindSpeed);
                    LinearLayout llCalibrDropletCoating = findViewById(R.id.llCalibrDropletCoating);
                    LinearLayout llCalibrPassesInterval = findViewById(R.id.llCalibrPassesInterval);
                    // All four precipitation detail fields are emptied together when the answer is
                    // not "1".
                    if  ((((selectDB)spiCalibrPrecipitation).getValue() != null) && (((selectDB)spiCalibrPrecipitation).getValue().equals("1"))) {
                        llCalibrWidthCard.setVisibility(View.VISIBLE);
                        llCalibrWindSpeed.setVisibility(View.VISIBLE);
                        llCalibrDropletCoating.setVisibility(View.VISIBLE);
                        llCalibrPassesInterval.setVisibility(View.VISIBLE);
                    }
                    else {
                        edtCalibrWidthCard.setText("");
                        edtCalibrWindSpeed.setText("");
                        edtCalibrDropletCoating.setText("");
                        edtCalibrPassesInterval.setText("");
                        llCalibrWidthCard.setVisibility(View.GONE);
                        llCalibrWindSpeed.setVisibility(View.GONE);
                        llCalibrDropletCoating.setVisibility(View.GONE);
                        llCalibrPassesInterval.setVisibility(View.GONE);
                    }
                }
            });

            edtCalibrWidthCard = findViewById(R.id.edtCalibrWidthCard);
            guiTableHealth.add(edtCalibrWidthCard, "calibr_width_card");

            edtCalibrWindSpeed = findViewById(R.id.edtCalibrWindSpeed);
            guiTableHealth.add(edtCalibrWindSpeed, "calibr_wind_speed");

            edtCalibrDropletCoating = findViewById(R.id.edtCalibrDropletCoating);
            guiTableHealth.add(edtCalibrDropletCoating, "calibr_droplet_coating");

            edtCalibrPassesInterval = findViewById(R.id.edtCalibrPassesInterval);
            guiTableHealth.add(edtCalibrPassesInterval, "calibr_passes_interval");

            spiEffControl = findViewById(R.id.spiEffControl);
            // The treatment record keeps its efficacy answer in a column named "efficiency", while
            // the health record uses "efficacy_control" for its own answer below.
            guiTableDel.add(spiEffControl, "efficiency");
            ((selectDB)spiEffControl).addField("", "");
            ((selectDB)spiEffControl).addField(getString(R.string.Yes), "1");
            ((selectDB)spiEffControl).addField(getString(R.string.No), "0");

            // Each info button is wired only if the layout contains it, since findViewById returns
            // null for a missing id. The image buttons further down are not checked this way.
            if (findViewById(R.id.btnEffControl) != null) {
                findViewById(R.id.btnEffControl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert(getString(R.string.Information), getString(R.string.Control_efficacy_conducted_control_team));
                    }
                });
            }

            spiEffTypeImpact = findViewById(R.id.spiEffTypeImpact);
            guiTableDel.add(spiEffTypeImpact, "efficacy_impact_id");
            ((selectDB)spiEffTypeImpact).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_impact d where d.del=0 order by d.sort,d.name", null);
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

            edtEffMortality = findViewById(R.id.edtEffMortality);
            guiTableDel.add(edtEffMortality, "efficacy_mortality");

            edtEffPassedTime = findViewById(R.id.edtEffPassedTime);
            guiTableDel.add(edtEffPassedTime, "efficacy_passed_time");

            spiEffMethod = findViewById(R.id.spiEffMethod);
            guiTableDel.add(spiEffMethod, "efficacy_mortality_method");
            ((selectDB)spiEffMethod).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_mortality d where d.del=0 order by d.sort,d.name", null);
                if (cursor.moveToFirst()) {
                    // This block and the two below have no catch clause, so a query error here
                    // propagates out of onCreate instead of being printed.
                    do {
                        ((selectDB) spiEffMethod).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) cursor.close();
                if (db != null) db.close();
            }
            dbOpenHelper.close();

            spiEffControl2 = findViewById(R.id.spiEffControl2);
            guiTableHealth.add(spiEffControl2, "efficacy_control");
            ((selectDB)spiEffControl2).addField("", "");
            ((selectDB)spiEffControl2).addField(getString(R.string.Yes), "1");
            ((selectDB)spiEffControl2).addField(getString(R.string.No), "0");

            if (findViewById(R.id.btnEffControl2) != null) {
                findViewById(R.id.btnEffControl2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert(getString(R.string.Information), getString(R.string.Control_efficacy_conducted_monitoring_team));
                    }
                });
            }

            ((selectDB)spiEffControl2).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llEffTypeImpact2 = findViewById(R.id.llEffTypeImpact2);
                    LinearLayout llEffMortality2 = findViewById(R.id.llEffMortality2);
                    LinearLayout llEffPassedTime2 = findViewById(R.id.llEffPassedTime2);
                    LinearLayout llEffMethod2 = findViewById(R.id.llEffMethod2);
                    if  ((((selectDB)spiEffControl2).getValue() != null) && (((selectDB)spiEffControl2).getValue().equals("1"))) {
                        llEffTypeImpact2.setVisibility(View.VISIBLE);
                        llEffMortality2.setVisibility(View.VISIBLE);
                        llEffPassedTime2.setVisibility(View.VISIBLE);
                        llEffMethod2.setVisibility(View.VISIBLE);
                    }
                    else {
                        ((selectDB)spiEffTypeImpact2).setValue(null);
                        edtEffMortality2.setText("");
                        edtEffPassedTime2.setText("");
                        ((selectDB)spiEffMethod2).setValue(null);
                        // The four efficacy rows are shown and hidden together and follow only the
                        // "1" answer. Blank and "No" both collapse them.
                        llEffTypeImpact2.setVisibility(View.GONE);
                        llEffMortality2.setVisibility(View.GONE);
                        llEffPassedTime2.setVisibility(View.GONE);
                        llEffMethod2.setVisibility(View.GONE);
                    }
                }
            });

            spiEffTypeImpact2 = findViewById(R.id.spiEffTypeImpact2);
            guiTableHealth.add(spiEffTypeImpact2, "efficacy_impact_type_id");
            ((selectDB)spiEffTypeImpact2).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_impact d where d.del=0 order by d.sort,d.name", null);
                if (cursor.moveToFirst()) {
                    do {
                        ((selectDB) spiEffTypeImpact2).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) cursor.close();
                if (db != null) db.close();
            }
            dbOpenHelper.close();

            edtEffMortality2 = findViewById(R.id.edtEffMortality2);
            guiTableHealth.add(edtEffMortality2, "efficacy_mortality");

            edtEffPassedTime2 = findViewById(R.id.edtEffPassedTime2);
            guiTableHealth.add(edtEffPassedTime2, "efficacy_passed_time");

            spiEffMethod2 = findViewById(R.id.spiEffMethod2);
            guiTableHealth.add(spiEffMethod2, "efficacy_mortality_method_id");
            ((selectDB)spiEffMethod2).addField("", "");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_mortality d where d.del=0 order by d.sort,d.name", null);
                if (cursor.moveToFirst()) {
                    do {
                        ((selectDB) spiEffMethod2).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) cursor.close();
                if (db != null) db.close();
            }
            dbOpenHelper.close();

            cbSafClothingGoggles = findViewById(R.id.cbSafClothingGoggles);
            cbSafClothingMasks = findViewById(R.id.cbSafClothingMasks);
            cbSafClothingGloves = findViewById(R.id.cbSafClothingGloves);
            cbSafClothingOveralls = findViewById(R.id.cbSafClothingOveralls);
            cbSafClothingCaps = findViewById(R.id.cbSafClothingCaps);
            cbSafClothingBoots = findViewById(R.id.cbSafClothingBoots);
            cbSafClothingAbsent = findViewById(R.id.cbSafClothingAbsent);

            edtClothing = findViewById(R.id.edtClothing);
            // The clothing checkboxes are not bound to any column. Only the digit text in
            // edtClothing is saved as safety_clothing.
            guiTableDel.add(edtClothing, "safety_clothing");

            edtClothing.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // The text is read as a set of digit codes, and each digit present ticks one
                    // checkbox. For example, "135" ticks goggles, gloves and caps. Boxes are only
                    // ever ticked here, never unticked, so removing a digit leaves its box
                    // checked.
                    String s = edtClothing.getText().toString();
                    // indexOf looks at single characters, so a code such as "12" ticks both
                    // goggles and masks. Any code above 7 would overlap the codes 1 to 7.
                    if (s.indexOf("1") != -1) cbSafClothingGoggles.setChecked(true);
                    if (s.indexOf("2") != -1) cbSafClothingMasks.setChecked(true);
                    if (s.indexOf("3") != -1) cbSafClothingGloves.setChecked(true);
                    if (s.indexOf("4") != -1) cbSafClothingOveralls.setChecked(true);
                    if (s.indexOf("5") != -1) cbSafClothingCaps.setChecked(true);
                    if (s.indexOf("6") != -1) cbSafClothingBoots.setChecked(true);
                    if (s.indexOf("7") != -1) cbSafClothingAbsent.setChecked(true);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            spiHlthProtectiveClothingClean = findViewById(R.id.spiHlthProtectiveClothingClean);
            guiTableHealth.add(spiHlthProtectiveClothingClean, "hlth_safety_clothing_clean");
            ((selectDB)spiHlthProtectiveClothingClean).addField("", "");
            ((selectDB)spiHlthProtectiveClothingClean).addField(getString(R.string.Yes), "1");
            ((selectDB)spiHlthProtectiveClothingClean).addField(getString(R.string.No), "0");
            ((selectDB)spiHlthProtectiveClothingClean).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llHlthClothingState = findViewById(R.id.llHlthClothingState);
                    // This check is inverted compared with the other Yes/No selects. The state
                    // field shows only for a non-blank answer other than "1" ("No"). Blank or
                    // "Yes" hides and empties it.
                    if  ((((selectDB)spiHlthProtectiveClothingClean).getValue() != null) && (!((selectDB)spiHlthProtectiveClothingClean).getValue().equals("1"))) {
                        llHlthClothingState.setVisibility(View.VISIBLE);
                    }
                    else {
                        edtHlthClothingState.setText("");
                        llHlthClothingState.setVisibility(View.GONE);
                    }
                }
            });

            edtHlthClothingState = findViewById(R.id.edtHlthClothingState);
            guiTableHealth.add(edtHlthClothingState, "hlth_clothing_state");

            spiHlthClothingReserve = findViewById(R.id.spiHlthClothingReserve);
            guiTableHealth.add(spiHlthClothingReserve, "hlth_clothing_reserve");
            ((selectDB)spiHlthClothingReserve).addField("", "");
            ((selectDB)spiHlthClothingReserve).addField(getString(R.string.Yes), "1");
            ((selectDB)spiHlthClothingReserve).addField(getString(R.string.No), "0");

            edtHlthOperatorPassport = findViewById(R.id.edtHlthOperatorPassport);
            guiTableHealth.add(edtHlthOperatorPassport, "hlth_operator_passport");

            edtHlthFilledPassport = findViewById(R.id.edtHlthFilledPassport);
            guiTableHealth.add(edtHlthFilledPassport, "hlth_filled_passport");

            spiHlthInhibition = findViewById(R.id.spiHlthInhibition);
            guiTableHealth.add(spiHlthInhibition, "hlth_inhibition");
            ((selectDB)spiHlthInhibition).addField("", "");
            ((selectDB)spiHlthInhibition).addField(getString(R.string.Yes), "1");
            ((selectDB)spiHlthInhibition).addField(getString(R.string.No), "0");

            spiOperatorExposedInsecticide = findViewById(R.id.spiOperatorExposedInsecticide);
            guiTableDel.add(spiOperatorExposedInsecticide, "safety_operator_health");
            ((selectDB)spiOperatorExposedInsecticide).addField("", "");
            ((selectDB)spiOperatorExposedInsecticide).addField(getString(R.string.Yes), "1");
            ((selectDB)spiOperatorExposedInsecticide).addField(getString(R.string.No), "0");

            edtDescription = findViewById(R.id.edtDescription);
            guiTableDel.add(edtDescription, "description");

            edtHlthDescription = findViewById(R.id.edtHlthDescription);
            guiTableHealth.add(edtHlthDescription, "hlth_description");

            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getWritableDatabase();
                // Unlike the other lookups, this one opens a writable database, but it only reads
                // from list_containers.
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_containers d where d.del=0 order by d.sort,d.name", null);
                if (cursor.moveToFirst()) {
                    // An empty list_containers result leaves the checkbox labels from the layout
                    // unchanged.
                    do {
                        // Rows with ids 1 to 6 in list_containers give the labels of the six
                        // container checkboxes, in the same order as the digits 1 to 6 read by the
                        // watcher on edtSafEmptyContainers. The checkbox fields are still null at
                        // this point, so the views are looked up by id. A row with any other id is
                        // ignored.
                        if (cursor.getLong(cursor.getColumnIndex("id")) == 1L) ((CheckBox)findViewById(R.id.cbTripleRinsed)).setText(cursor.getString(cursor.getColumnIndex("name")));
                        if (cursor.getLong(cursor.getColumnIndex("id")) == 2L) ((CheckBox)findViewById(R.id.cbPunctured)).setText(cursor.getString(cursor.getColumnIndex("name")));
                        if (cursor.getLong(cursor.getColumnIndex("id")) == 3L) ((CheckBox)findViewById(R.id.cbTakenBackToBase)).setText(cursor.getString(cursor.getColumnIndex("name")));
                        if (cursor.getLong(cursor.getColumnIndex("id")) == 4L) ((CheckBox)findViewById(R.id.cbLeftInField)).setText(cursor.getString(cursor.getColumnIndex("name")));
                        if (cursor.getLong(cursor.getColumnIndex("id")) == 5L) ((CheckBox)findViewById(R.id.cbBuried)).setText(cursor.getString(cursor.getColumnIndex("name")));
                        if (cursor.getLong(cursor.getColumnIndex("id")) == 6L) ((CheckBox)findViewById(R.id.cbBurned)).setText(cursor.getString(cursor.getColumnIndex("name")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) cursor.close();
                if (db != null) db.close();
            }
            dbOpenHelper.close();

            edtSafEmptyContainers = findViewById(R.id.edtSafEmptyContainers);
            // As with clothing, only the digit text is saved as safety_container. The six
            // container checkboxes are not bound to a column.
            guiTableDel.add(edtSafEmptyContainers, "safety_container");

            edtSafEmptyContainers.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // These digits use the same ids as the list_containers labels set above. For
                    // example, "26" ticks the punctured and burned boxes. Boxes are only ever
                    // ticked here, never unticked.
                    String s = edtSafEmptyContainers.getText().toString();
                    if (s.indexOf("1") != -1) cbTripleRinsed.setChecked(true);
                    if (s.indexOf("2") != -1) cbPunctured.setChecked(true);
                    if (s.indexOf("3") != -1) cbTakenBackToBase.setChecked(true);
                    if (s.indexOf("4") != -1) cbLeftInField.setChecked(true);
                    if (s.indexOf("5") != -1) cbBuried.setChecked(true);
                    if (s.indexOf("6") != -1) cbBurned.setChecked(true);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // These fields are assigned after the watcher on edtSafEmptyContainers was attached.
            // The watcher dereferences them on every text change, so that text must not be set
            // before this point.
            cbTripleRinsed = findViewById(R.id.cbTripleRinsed);
            cbPunctured = findViewById(R.id.cbPunctured);
            cbTakenBackToBase = findViewById(R.id.cbTakenBackToBase);
            cbLeftInField = findViewById(R.id.cbLeftInField);
            cbBuried = findViewById(R.id.cbBuried);
            cbBurned = findViewById(R.id.cbBurned);

            spiSafObservedPollution = findViewById(R.id.spiSafObservedPollution);
            guiTableHealth.add(spiSafObservedPollution, "safety_observed_pollution");
            ((selectDB)spiSafObservedPollution).addField("", "");
            ((selectDB)spiSafObservedPollution).addField(getString(R.string.Yes), "1");
            ((selectDB)spiSafObservedPollution).addField(getString(R.string.No), "0");
            ((selectDB)spiSafObservedPollution).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llSafTypePollution = findViewById(R.id.llSafTypePollution);
                    // The pollution type is only kept while pollution was observed ("1"). Any
                    // other answer empties it.
                    if  ((((selectDB)spiSafObservedPollution).getValue() != null) && (((selectDB)spiSafObservedPollution).getValue().equals("1"))) {
                        llSafTypePollution.setVisibility(View.VISIBLE);
                    }
                    else {
                        edtSafTypePollution.setText("");
                        llSafTypePollution.setVisibility(View.GONE);
                    }
                }
            });

            edtSafTypePollution = findViewById(R.id.edtSafTypePollution);
            guiTableHealth.add(edtSafTypePollution, "safety_type_pollution");

            spiSafNonTarget = findViewById(R.id.spiSafNonTarget);
            guiTableDel.add(spiSafNonTarget, "safety_non_target");
            ((selectDB)spiSafNonTarget).addField("", "");
            ((selectDB)spiSafNonTarget).addField(getString(R.string.Yes), "1");
            ((selectDB)spiSafNonTarget).addField(getString(R.string.No), "0");

            edtSafNonTargetEffect = findViewById(R.id.edtSafNonTargetEffect);
            guiTableDel.add(edtSafNonTargetEffect, "safety_non_target_effect");

            spiSafNonTarget2 = findViewById(R.id.spiSafNonTarget2);
            guiTableHealth.add(spiSafNonTarget2, "safety_non_target");
            ((selectDB)spiSafNonTarget2).addField("", "");
            ((selectDB)spiSafNonTarget2).addField(getString(R.string.Yes), "1");
            ((selectDB)spiSafNonTarget2).addField(getString(R.string.No), "0");
            ((selectDB)spiSafNonTarget2).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llSafNonTargetEffect2 = findViewById(R.id.llSafNonTargetEffect2);
                    LinearLayout llSafNonTargetEffectPerson = findViewById(R.id.llSafNonTargetEffectPerson);
                    // Both the effect and the person field depend on this one answer and are
                    // emptied together when it is not "1".
                    if  ((((selectDB)spiSafNonTarget2).getValue() != null) && (((selectDB)spiSafNonTarget2).getValue().equals("1"))) {
                        llSafNonTargetEffect2.setVisibility(View.VISIBLE);
                        llSafNonTargetEffectPerson.setVisibility(View.VISIBLE);
                    }
                    else {
                        edtSafNonTargetEffect2.setText("");
                        edtSafNonTargetEffectPerson.setText("");
                        llSafNonTargetEffect2.setVisibility(View.GONE);
                        llSafNonTargetEffectPerson.setVisibility(View.GONE);
                    }
                }
            });

            edtSafNonTargetEffect2 = findViewById(R.id.edtSafNonTargetEffect2);
            guiTableHealth.add(edtSafNonTargetEffect2, "safety_non_target_effect");

            edtSafNonTargetEffectPerson = findViewById(R.id.edtSafNonTargetEffectPerson);
            guiTableHealth.add(edtSafNonTargetEffectPerson, "safety_non_target_effect_person");

            if (findViewById(R.id.btnSafNonTargetEffectPerson) != null) {
                findViewById(R.id.btnSafNonTargetEffectPerson).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert(getString(R.string.Information), getString(R.string.If_reported_by_another_person_by_whom));
                    }
                });
            }

            spiSafIncident = findViewById(R.id.spiSafIncident);
            guiTableDel.add(spiSafIncident, "safety_incident");
            ((selectDB)spiSafIncident).addField("", "");
            ((selectDB)spiSafIncident).addField(getString(R.string.Yes), "1");
            ((selectDB)spiSafIncident).addField(getString(R.string.No), "0");

            edtSafIncidentEffect = findViewById(R.id.edtSafIncidentEffect);
            guiTableDel.add(edtSafIncidentEffect, "safety_incident_effect");

            spiSafControl = findViewById(R.id.spiSafControl);
            guiTableHealth.add(spiSafControl, "safety_control");
            ((selectDB)spiSafControl).addField("", "");
            ((selectDB)spiSafControl).addField(getString(R.string.Yes), "1");
            ((selectDB)spiSafControl).addField(getString(R.string.No), "0");
            ((selectDB)spiSafControl).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llSafControlActions = findViewById(R.id.llSafControlActions);
                    // The control actions text is only kept while the answer is "1". Any other
                    // answer empties it.
                    if  ((((selectDB)spiSafControl).getValue() != null) && (((selectDB)spiSafControl).getValue().equals("1"))) {
                        llSafControlActions.setVisibility(View.VISIBLE);
                    }
                    else {
                        edtSafControlActions.setText("");
                        llSafControlActions.setVisibility(View.GONE);
                    }
                }
            });

            edtSafControlActions = findViewById(R.id.edtSafControlActions);
            guiTableHealth.add(edtSafControlActions, "safety_control_actions");

            edtComments = findViewById(R.id.edtComments);
            guiTableDel.add(edtComments, "comments");

            spiMapTreatment = findViewById(R.id.spiMapTreatment);
            guiTableHealth.add(spiMapTreatment, "map_treatment");
            ((selectDB)spiMapTreatment).addField("", "");
            ((selectDB)spiMapTreatment).addField(getString(R.string.Yes), "1");
            ((selectDB)spiMapTreatment).addField(getString(R.string.No), "0");

            edtImage1 = findViewById(R.id.edtImage1);
            guiTableHealth.add(edtImage1, "image_name1");

            edtImage2 = findViewById(R.id.edtImage2);
            guiTableHealth.add(edtImage2, "image_name2");

            edtImage3 = findViewById(R.id.edtImage3);
            guiTableHealth.add(edtImage3, "image_name3");

            edtImage4 = findViewById(R.id.edtImage4);
            guiTableHealth.add(edtImage4, "image_name4");

            edtImage5 = findViewById(R.id.edtImage5);
            guiTableHealth.add(edtImage5, "image_name5");

            spiRiskHouse = findViewById(R.id.spiRiskHouse);
            guiTableHealth.add(spiRiskHouse, "risk_house");
            ((selectDB)spiRiskHouse).addField("", "");
            ((selectDB)spiRiskHouse).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskHouse).addField(getString(R.string.No), "0");

            if (findViewById(R.id.btnRiskHouse) != null) {
                findViewById(R.id.btnRiskHouse).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert(getString(R.string.Information), getString(R.string.Any_dwellings_or_housing_nearby_the_treatment));
                    }
                });
            }

            ((selectDB)spiRiskHouse).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llRiskHouseDistance = findViewById(R.id.llRiskHouseDistance);
                    LinearLayout llRiskHouseBufferZones = findViewById(R.id.llRiskHouseBufferZones);
                    LinearLayout llRiskHouseImpact = findViewById(R.id.llRiskHouseImpact);
                    LinearLayout llRiskHouseInformed = findViewById(R.id.llRiskHouseInformed);
                    if  ((((selectDB)spiRiskHouse).getValue() != null) && (((selectDB)spiRiskHouse).getValue().equals("1")))
                    {
                        llRiskHouseDistance.setVisibility(View.VISIBLE);
                        llRiskHouseBufferZones.setVisibility(View.VISIBLE);
                        llRiskHouseImpact.setVisibility(View.VISIBLE);
                        llRiskHouseInformed.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Hiding the dwelling details also resets the distance text and the three
                        // dependent selects, so none of them keeps an answer while the main answer
                        // is not "Yes".
                        edtRiskHouseDistance.setText("");
                        ((selectDB)spiRiskHouseBufferZones).setValue(null);
                        ((selectDB)spiRiskHouseImpact).setValue(null);
                        ((selectDB)spiRiskHouseInformed).setValue(null);
                        llRiskHouseDistance.setVisibility(View.GONE);
                        llRiskHouseBufferZones.setVisibility(View.GONE);
                        llRiskHouseImpact.setVisibility(View.GONE);
                        llRiskHouseInformed.setVisibility(View.GONE);
                    }
                }
            });

            edtRiskHouseDistance = findViewById(R.id.edtRiskHouseDistance);
            guiTableHealth.add(edtRiskHouseDistance, "risk_house_distance");

            spiRiskHouseBufferZones = findViewById(R.id.spiRiskHouseBufferZones);
            guiTableHealth.add(spiRiskHouseBufferZones, "risk_house_buffer_zones");
            ((selectDB)spiRiskHouseBufferZones).addField("", "");
            ((selectDB)spiRiskHouseBufferZones).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskHouseBufferZones).addField(getString(R.string.No), "0");

            spiRiskHouseImpact = findViewById(R.id.spiRiskHouseImpact);
            guiTableHealth.add(spiRiskHouseImpact, "risk_house_impact");
            ((selectDB)spiRiskHouseImpact).addField("", "");
            ((selectDB)spiRiskHouseImpact).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskHouseImpact).addField(getString(R.string.No), "0");

            spiRiskHouseInformed = findViewById(R.id.spiRiskHouseInformed);
            guiTableHealth.add(spiRiskHouseInformed, "risk_house_informed");
            ((selectDB)spiRiskHouseInformed).addField("", "");
            ((selectDB)spiRiskHouseInformed).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskHouseInformed).addField(getString(R.string.No), "0");

            spiRiskWater = findViewById(R.id.spiRiskWater);
            guiTableHealth.add(spiRiskWater, "risk_water");
            ((selectDB)spiRiskWater).addField("", "");
            ((selectDB)spiRiskWater).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskWater).addField(getString(R.string.No), "0");

            if (findViewById(R.id.btnRiskWater) != null) {
                findViewById(R.id.btnRiskWater).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert(getString(R.string.Information), getString(R.string.Any_surface_waters_nearby_the_treatment));
                    }
                });
            }

            ((selectDB)spiRiskWater).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llRiskWaterDistance = findViewById(R.id.llRiskWaterDistance);
                    LinearLayout llRiskWaterBufferZones = findViewById(R.id.llRiskWaterBufferZones);
                    LinearLayout llRiskWaterImpact = findViewById(R.id.llRiskWaterImpact);
                    // The water distance is emptied and both dependent selects are reset when the
                    // water answer is not "1".
                    if  ((((selectDB)spiRiskWater).getValue() != null) && (((selectDB)spiRiskWater).getValue().equals("1")))
                    {
                        llRiskWaterDistance.setVisibility(View.VISIBLE);
                        llRiskWaterBufferZones.setVisibility(View.VISIBLE);
                        llRiskWaterImpact.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        edtRiskWaterDistance.setText("");
                        ((selectDB)spiRiskWaterBufferZones).setValue(null);
                        ((selectDB)spiRiskWaterImpact).setValue(null);
                        llRiskWaterDistance.setVisibility(View.GONE);
                        llRiskWaterBufferZones.setVisibility(View.GONE);
                        llRiskWaterImpact.setVisibility(View.GONE);
                    }
                }
            });

            edtRiskWaterDistance = findViewById(R.id.edtRiskWaterDistance);
            guiTableHealth.add(edtRiskWaterDistance, "risk_water_distance");

            spiRiskWaterBufferZones = findViewById(R.id.spiRiskWaterBufferZones);
            guiTableHealth.add(spiRiskWaterBufferZones, "risk_water_buffer_zones");
            ((selectDB)spiRiskWaterBufferZones).addField("", "");
            ((selectDB)spiRiskWaterBufferZones).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskWaterBufferZones).addField(getString(R.string.No), "0");

            spiRiskWaterImpact = findViewById(R.id.spiRiskWaterImpact);
            guiTableHealth.add(spiRiskWaterImpact, "risk_water_impact");
            ((selectDB)spiRiskWaterImpact).addField("", "");
            ((selectDB)spiRiskWaterImpact).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskWaterImpact).addField(getString(R.string.No), "0");

            spiRiskApiary = findViewById(R.id.spiRiskApiary);
            guiTableHealth.add(spiRiskApiary, "risk_apiary");
            ((selectDB)spiRiskApiary).addField("", "");
            ((selectDB)spiRiskApiary).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskApiary).addField(getString(R.string.No), "0");

            if (findViewById(R.id.btnRiskApiary) != null) {
                findViewById(R.id.btnRiskApiary).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert(getString(R.string.Information), getString(R.string.Any_apiculture_nearby_the_treatment));
                    }
                });
            }

            ((selectDB)spiRiskApiary).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llRiskApiaryDistance = findViewById(R.id.llRiskApiaryDistance);
                    LinearLayout llRiskApiaryInformed = findViewById(R.id.llRiskApiaryInformed);
                    LinearLayout llRiskApiaryMeasure = findViewById(R.id.llRiskApiaryMeasure);
                    LinearLayout llRiskApiaryImpact = findViewById(R.id.llRiskApiaryImpact);
                    // The apiary answer drives four rows: the two text fields are emptied and the
                    // two selects reset when it is not "1".
                    if  ((((selectDB)spiRiskApiary).getValue() != null) && (((selectDB)spiRiskApiary).getValue().equals("1")))
                    {
                        llRiskApiaryDistance.setVisibility(View.VISIBLE);
                        llRiskApiaryInformed.setVisibility(View.VISIBLE);
                        llRiskApiaryMeasure.setVisibility(View.VISIBLE);
                        llRiskApiaryImpact.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        edtRiskApiaryDistance.setText("");
                        ((selectDB)spiRiskApiaryInformed).setValue(null);
                        edtRiskApiaryMeasure.setText("");
                        ((selectDB)spiRiskApiaryImpact).setValue(null);
                        llRiskApiaryDistance.setVisibility(View.GONE);
                        llRiskApiaryInformed.setVisibility(View.GONE);
                        llRiskApiaryMeasure.setVisibility(View.GONE);
                        llRiskApiaryImpact.setVisibility(View.GONE);
                    }
                }
            });

            edtRiskApiaryDistance = findViewById(R.id.edtRiskApiaryDistance);
            guiTableHealth.add(edtRiskApiaryDistance, "risk_apiary_distance");

            spiRiskApiaryInformed = findViewById(R.id.spiRiskApiaryInformed);
            guiTableHealth.add(spiRiskApiaryInformed, "risk_apiary_informed");
            ((selectDB)spiRiskApiaryInformed).addField("", "");
            ((selectDB)spiRiskApiaryInformed).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskApiaryInformed).addField(getString(R.string.No), "0");

            edtRiskApiaryMeasure = findViewById(R.id.edtRiskApiaryMeasure);
            guiTableHealth.add(edtRiskApiaryMeasure, "risk_apiary_measure");

            spiRiskApiaryImpact = findViewById(R.id.spiRiskApiaryImpact);
            guiTableHealth.add(spiRiskApiaryImpact, "risk_apiary_impact");
            ((selectDB)spiRiskApiaryImpact).addField("", "");
            ((selectDB)spiRiskApiaryImpact).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskApiaryImpact).addField(getString(R.string.No), "0");

            spiRiskAgricultural = findViewById(R.id.spiRiskAgricultural);
            guiTableHealth.add(spiRiskAgricultural, "risk_agricultural");
            ((selectDB)spiRiskAgricultural).addField("", "");
            ((selectDB)spiRiskAgricultural).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskAgricultural).addField(getString(R.string.No), "0");

            ((selectDB)spiRiskAgricultural).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llRiskAgriculturalName = findViewById(R.id.llRiskAgriculturalName);
                    LinearLayout llRiskAgriculturalPhase = findViewById(R.id.llRiskAgriculturalPhase);
                    LinearLayout llRiskAgriculturalToxic = findViewById(R.id.llRiskAgriculturalToxic);
                    LinearLayout llRiskAgriculturalInform = findViewById(R.id.llRiskAgriculturalInform);
                    // The four agricultural detail rows follow only the "1" answer. The two text
                    // fields are emptied and the two selects reset otherwise.
                    if (( (((selectDB)spiRiskAgricultural).getValue() != null) && (((selectDB)spiRiskAgricultural).getValue().equals("1"))) )
                    {
                        llRiskAgriculturalName.setVisibility(View.VISIBLE);
                        llRiskAgriculturalPhase.setVisibility(View.VISIBLE);
                        llRiskAgriculturalToxic.setVisibility(View.VISIBLE);
                        llRiskAgriculturalInform.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        edtRiskAgriculturalName.setText("");
                        edtRiskAgriculturalPhase.setText("");
                        ((selectDB)spiRiskAgriculturalToxic).setValue(null);
                        ((selectDB)spiRiskAgriculturalInform).setValue(null);
                        llRiskAgriculturalName.setVisibility(View.GONE);
                        llRiskAgriculturalPhase.setVisibility(View.GONE);
                        llRiskAgriculturalToxic.setVisibility(View.GONE);
                        llRiskAgriculturalInform.setVisibility(View.GONE);
                    }
                }
            });

            edtRiskAgriculturalName = findViewById(R.id.edtRiskAgriculturalName);
            guiTableHealth.add(edtRiskAgriculturalName, "risk_agricultural_name");

            edtRiskAgriculturalPhase = findViewById(R.id.edtRiskAgriculturalPhase);
            guiTableHealth.add(edtRiskAgriculturalPhase, "risk_agricultural_phase");

            spiRiskAgriculturalToxic = findViewById(R.id.spiRiskAgriculturalToxic);
            guiTableHealth.add(spiRiskAgriculturalToxic, "risk_agricultural_toxic");
            ((selectDB)spiRiskAgriculturalToxic).addField("", "");
            ((selectDB)spiRiskAgriculturalToxic).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskAgriculturalToxic).addField(getString(R.string.No), "0");

            spiRiskAgriculturalInform = findViewById(R.id.spiRiskAgriculturalInform);
            guiTableHealth.add(spiRiskAgriculturalInform, "risk_agricultural_inform");
            ((selectDB)spiRiskAgriculturalInform).addField("", "");
            ((selectDB)spiRiskAgriculturalInform).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskAgriculturalInform).addField(getString(R.string.No), "0");

            spiRiskSilk = findViewById(R.id.spiRiskSilk);
            guiTableHealth.add(spiRiskSilk, "risk_silk");
            ((selectDB)spiRiskSilk).addField("", "");
            ((selectDB)spiRiskSilk).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskSilk).addField(getString(R.string.No), "0");

            if (findViewById(R.id.btnRiskSilk) != null) {
                findViewById(R.id.btnRiskSilk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert(getString(R.string.Information), getString(R.string.Any_sericulture_nearby_the_treatment));
                    }
                });
            }

            ((selectDB)spiRiskSilk).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llRiskSilkDistance = findViewById(R.id.llRiskSilkDistance);
                    LinearLayout llRiskSilkInform = findViewById(R.id.llRiskSilkInform);
                    LinearLayout llRiskSilkTreesMeasure = findViewById(R.id.llRiskSilkTreesMeasure);
                    LinearLayout llRiskSilkTreesImpact = findViewById(R.id.llRiskSilkTreesImpact);
                    // The silk answer drives four rows: two text fields are emptied and two
                    // selects are reset when the answer is not "1".
                    if (( (((selectDB)spiRiskSilk).getValue() != null) && (((selectDB)spiRiskSilk).getValue().equals("1"))) )
                    {
                        llRiskSilkDistance.setVisibility(View.VISIBLE);
                        llRiskSilkInform.setVisibility(View.VISIBLE);
                        llRiskSilkTreesMeasure.setVisibility(View.VISIBLE);
                        llRiskSilkTreesImpact.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        edtRiskSilkDistance.setText("");
                        ((selectDB)spiRiskSilkInform).setValue(null);
                        edtRiskSilkTreesMeasure.setText("");
                        ((selectDB)spiRiskSilkTreesImpact).setValue(null);
                        llRiskSilkDistance.setVisibility(View.GONE);
                        llRiskSilkInform.setVisibility(View.GONE);
                        llRiskSilkTreesMeasure.setVisibility(View.GONE);
                        llRiskSilkTreesImpact.setVisibility(View.GONE);
                    }
                }
            });

            edtRiskSilkDistance = findViewById(R.id.edtRiskSilkDistance);
            guiTableHealth.add(edtRiskSilkDistance, "risk_silk_distance");

            spiRiskSilkInform = findViewById(R.id.spiRiskSilkInform);
            guiTableHealth.add(spiRiskSilkInform, "risk_silk_inform");
            ((selectDB)spiRiskSilkInform).addField("", "");
            ((selectDB)spiRiskSilkInform).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskSilkInform).addField(getString(R.string.No), "0");

            edtRiskSilkTreesMeasure = findViewById(R.id.edtRiskSilkTreesMeasure);
            guiTableHealth.add(edtRiskSilkTreesMeasure, "risk_silk_trees_measure");

            spiRiskSilkTreesImpact = findViewById(R.id.spiRiskSilkTreesImpact);
            guiTableHealth.add(spiRiskSilkTreesImpact, "risk_silk_trees_impact");
            ((selectDB)spiRiskSilkTreesImpact).addField("", "");
            ((selectDB)spiRiskSilkTreesImpact).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskSilkTreesImpact).addField(getString(R.string.No), "0");

            spiRiskPastures = findViewById(R.id.spiRiskPastures);
            guiTableHealth.add(spiRiskPastures, "risk_pastures");
            ((selectDB)spiRiskPastures).addField("", "");
            ((selectDB)spiRiskPastures).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskPastures).addField(getString(R.string.No), "0");

            ((selectDB)spiRiskPastures).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llRiskPasturesInform = findViewById(R.id.llRiskPasturesInform);
                    if (( (((selectDB)spiRiskPastures).getValue() != null) && (((selectDB)spiRiskPastures).getValue().equals("1"))) )
                    {
                        llRiskPasturesInform.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ((selectDB)spiRiskPasturesInform).setValue(null);
                        llRiskPasturesInform.setVisibility(View.GONE);
                    }
                }
            });

            spiRiskPasturesInform = findViewById(R.id.spiRiskPasturesInform);
            guiTableHealth.add(spiRiskPasturesInform, "risk_pastures_inform");
            ((selectDB)spiRiskPasturesInform).addField("", "");
            ((selectDB)spiRiskPasturesInform).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskPasturesInform).addField(getString(R.string.No), "0");

            spiRiskPark = findViewById(R.id.spiRiskPark);
            guiTableHealth.add(spiRiskPark, "risk_park");
            ((selectDB)spiRiskPark).addField("", "");
            ((selectDB)spiRiskPark).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskPark).addField(getString(R.string.No), "0");

            ((selectDB)spiRiskPark).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llRiskParkType = findViewById(R.id.llRiskParkType);
                    LinearLayout llRiskParkDistance = findViewById(R.id.llRiskParkDistance);
                    LinearLayout llRiskParkBufferZones = findViewById(R.id.llRiskParkBufferZones);
                    LinearLayout llRiskParkImpact = findViewById(R.id.llRiskParkImpact);
                    // The park answer hides and resets type, distance, buffer zones and impact
                    // together, so a partial set of details never stays behind.
                    if (( (((selectDB)spiRiskPark).getValue() != null) && (((selectDB)spiRiskPark).getValue().equals("1"))) )
                    {
                        llRiskParkType.setVisibility(View.VISIBLE);
                        llRiskParkDistance.setVisibility(View.VISIBLE);
                        llRiskParkBufferZones.setVisibility(View.VISIBLE);
                        llRiskParkImpact.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        edtRiskParkType.setText("");
                        edtRiskParkDistance.setText("");
                        ((selectDB)spiRiskParkBufferZones).setValue(null);
                        ((selectDB)spiRiskParkImpact).setValue(null);
                        llRiskParkType.setVisibility(View.GONE);
                        llRiskParkDistance.setVisibility(View.GONE);
                        llRiskParkBufferZones.setVisibility(View.GONE);
                        llRiskParkImpact.setVisibility(View.GONE);
                    }
                }
            });

            if (findViewById(R.id.btnRiskPark) != null) {
                findViewById(R.id.btnRiskPark).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert(getString(R.string.Information), getString(R.string.Any_other_ecologically_sensitive_areas_nearby_the_treatment));
                    }
                });
            }

            edtRiskParkType = findViewById(R.id.edtRiskParkType);
            guiTableHealth.add(edtRiskParkType, "risk_park_type");

            edtRiskParkDistance = findViewById(R.id.edtRiskParkDistance);
            guiTableHealth.add(edtRiskParkDistance, "risk_park_distance");

            spiRiskParkBufferZones = findViewById(R.id.spiRiskParkBufferZones);
            guiTableHealth.add(spiRiskParkBufferZones, "risk_park_buffer_zones");
            ((selectDB)spiRiskParkBufferZones).addField("", "");
            ((selectDB)spiRiskParkBufferZones).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskParkBufferZones).addField(getString(R.string.No), "0");

            spiRiskParkImpact = findViewById(R.id.spiRiskParkImpact);
            guiTableHealth.add(spiRiskParkImpact, "risk_park_impact");
            ((selectDB)spiRiskParkImpact).addField("", "");
            ((selectDB)spiRiskParkImpact).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskParkImpact).addField(getString(R.string.No), "0");

            spiRiskProbeAnalysis = findViewById(R.id.spiRiskProbeAnalysis);
            guiTableHealth.add(spiRiskProbeAnalysis, "risk_probe_analysis");
            ((selectDB)spiRiskProbeAnalysis).addField("", "");
            ((selectDB)spiRiskProbeAnalysis).addField(getString(R.string.Yes), "1");
            ((selectDB)spiRiskProbeAnalysis).addField(getString(R.string.No), "0");

            ((selectDB)spiRiskProbeAnalysis).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llRiskProbeAnalysisName = findViewById(R.id.llRiskProbeAnalysisName);
                    LinearLayout llRiskProbeAnalysisNumber = findViewById(R.id.llRiskProbeAnalysisNumber);
                    // The probe name and number are emptied together whenever the analysis answer
                    // is not "1".
                    if  ((((selectDB)spiRiskProbeAnalysis).getValue() != null) && (((selectDB)spiRiskProbeAnalysis).getValue().equals("1")))
                    {
                        llRiskProbeAnalysisName.setVisibility(View.VISIBLE);
                        llRiskProbeAnalysisNumber.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        edtRiskProbeAnalysisName.setText("");
                        edtRiskProbeAnalysisNumber.setText("");
                        llRiskProbeAnalysisName.setVisibility(View.GONE);
                        llRiskProbeAnalysisNumber.setVisibility(View.GONE);
                    }
                }
            });

            edtRiskProbeAnalysisName = findViewById(R.id.edtRiskProbeAnalysisName);
            guiTableHealth.add(edtRiskProbeAnalysisName, "risk_probe_analysis_name");

            edtRiskProbeAnalysisNumber = findViewById(R.id.edtRiskProbeAnalysisNumber);
            guiTableHealth.add(edtRiskProbeAnalysisNumber, "risk_probe_analysis_number");

            //User
            guiTableHealth.add(null, "user_id");

            String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            guiTableHealth.add(device_id, "device_id");

            scrollView1 = findViewById(R.id.scrollView1);

            // m_Filled always holds "1", so every record saved from this form is marked as filled.
            guiTableHealth.add(m_Filled, "filled");

            cbTest = findViewById(R.id.cbTest);
            // The test checkbox is bound directly to the "test" column of the health record.
            guiTableHealth.add(cbTest, "test");

            btnGetGPSCenter2 = findViewById(R.id.btnGetGPSCenter2);
            View.OnClickListener btnGetGPSCenterClick = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The symbols are fixed to a '.' decimal separator so the stored text does not
                    // depend on the device locale. For example, 43.2389 is written as "43.2389000"
                    // with exactly seven decimals.
                    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(new Locale("en", "US"));
                    otherSymbols.setDecimalSeparator('.');
                    DecimalFormat decimalFormat = new DecimalFormat("0.0000000");
                    decimalFormat.setDecimalFormatSymbols(otherSymbols);
                    // A coordinate of exactly 0 is treated as "no fix yet", so nothing is copied
                    // until both values are non-zero. A real fix on the equator or the prime
                    // meridian is therefore never copied.
                    if ((_lat != 0) && (_lon != 0)) {
                        edtLatCenter2.setText(decimalFormat.format(_lat));
                        edtLonCenter2.setText(decimalFormat.format(_lon));
                    }
                    // The GPS warning is shown after any copy, so the user is still told to enable
                    // GPS even when an older fix was just written into the fields.
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    {
                        Toast.makeText(LocustHealthActivity.this, getResources().getString(R.string.Please_activate_GPS), Toast.LENGTH_LONG).show();
                    }
                }
            };
            btnGetGPSCenter2.setOnClickListener(btnGetGPSCenterClick);

            btnDelGPSCenter2 = findViewById(R.id.btnDelGPSCenter2);
            View.OnClickListener btnDelGPSCenterClick = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Clearing sets both coordinates to empty text, so a record never keeps a
                    // latitude without its longitude through this button.
                    edtLatCenter2.setText("");
                    edtLonCenter2.setText("");
                }
            };
            btnDelGPSCenter2.setOnClickListener(btnDelGPSCenterClick);

            btnOnMap = findViewById(R.id.btnOnMap);
            View.OnClickListener btnOnMapClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(LocustHealthActivity.this, MapsActivity.class);
                    LatLonAdapter latLonAdapter = (LatLonAdapter)latlonList.getAdapter();
                    // MapsActivity receives the adapter's current list of points and the
                    // frmlocustdel uid. Request code 10 marks its result among other activity
                    // results.
                    i.putParcelableArrayListExtra("LatLon", latLonAdapter.latlonList);
                    i.putExtra("uid", frmlocustdel_uid);
                    startActivityForResult(i, 10);
                }
            };
            btnOnMap.setOnClickListener(btnOnMapClick);

            btnOk = findViewById(R.id.btnOk);
            View.OnClickListener btnOkClick = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    saveData();
                }
            };
            btnOk.setOnClickListener(btnOkClick);

            //Cancel
            btnCancel = findViewById(R.id.btnCancel);
            View.OnClickListener btnCancelOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder building = new AlertDialog.Builder(LocustHealthActivity.this, R.style.AlertDialogTheme);
                    building.setTitle(getString(R.string.Warning));
                    building.setMessage(getResources().getString(R.string.Cancel_filling_form));
                    building.setPositiveButton(getResources().getString(R.string.Yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // "Yes" finishes the activity without calling saveData, so
                                    // anything entered is lost. "No" only closes the dialog.
                                    finish();
                                }
                            });
                    building.setNegativeButton(getResources().getString(R.string.No),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    AlertDialog dlg = building.show();
                    // getButton returns null until the dialog has been shown, so the button
                    // colours can only be set after show().
                    dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                    dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                }
            };
            btnCancel.setOnClickListener(btnCancelOnClick);

            // The number passed to each image listener matches the edtImageN field it belongs to.
            // Keep the numbers 1 to 5 and the fields in step.
            findViewById(R.id.btnImage1).setOnClickListener(new OnClickListenerImage(this, 1));
            findViewById(R.id.btnImage2).setOnClickListener(new OnClickListenerImage(this, 2));
            findViewById(R.id.btnImage3).setOnClickListener(new OnClickListenerImage(this, 3));
            findViewById(R.id.btnImage4).setOnClickListener(new OnClickListenerImage(this, 4));
            findViewById(R.id.btnImage5).setOnClickListener(new OnClickListenerImage(this, 5));

            findViewById(R.id.btnShowImage1).setOnClickListener(new OnClickListenerImageShow(this, edtImage1));
            findViewById(R.id.btnShowImage2).setOnClickListener(new OnClickListenerImageShow(this, edtImage2));
            findViewById(R.id.btnShowImage3).setOnClickListener(new OnClickListenerImageShow(this, edtImage3));
            findViewById(R.id.btnShowImage4).setOnClickListener(new OnClickListenerImageShow(this, edtImage4));
            findViewById(R.id.btnShowImage5).setOnClickListener(new OnClickListenerImageShow(this, edtImage5));

            findViewById(R.id.btnDelImage1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting an image only empties the stored name. The show button then has no
                    // name to open.
                    edtImage1.setText("");
                }
            });

            findViewById(R.id.btnDelImage2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edtImage2.setText("");
                }
            });

            findViewById(R.id.btnDelImage3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edtImage3.setText("");
                }
            });

            findViewById(R.id.btnDelImage4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edtImage4.setText("");
                }
            });

            findViewById(R.id.btnDelImage5).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edtImage5.setText("");
                }
            });

        // Both records are loaded only after every column has been registered with guiTableDel and
        // guiTableHealth and every field has been assigned. Several change listeners above refer
        // to fields that are still null until their own findViewById runs further down, so nothing
        // that sets values may move above this point.
        editDataDel(frmlocustdel_uid);
        editDataHealth(frmlocusthealth_uid);
        // The point list is refreshed after the loads above, and only then sized to its rows.
        // Reversing these two calls would size the list to stale contents.
        adapter.notifyDataSetChanged();
        Tools.setListViewHeightBasedOnItems(latlonList);
        _lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Location updates start only if fine or coarse permission is granted. Without either, the
        // method returns here, _lat and _lon stay 0, and the GPS button copies nothing.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        else {
            // Updates come from the GPS provider alone, at most every 500 ms and only after a move
            // of at least 1 metre.
            _lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 1, this);
        }
    }
}
