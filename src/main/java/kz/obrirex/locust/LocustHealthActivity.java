/*
 * Edits a locust health and environment monitoring record next to the treatment record it belongs
 * to. onCreate binds each form view to a column through guiTableDel or guiTableHealth and fills
 * the selects from reference tables. It also registers the rules that show or hide dependent rows,
 * loads both records and the treatment points, and starts GPS updates. onResume refreshes
 * autocomplete adapters and calls updateAlpha so the dependent rows match the loaded values. On
 * OK, saveData checks required fields one at a time and writes the health record. It then stores
 * the adapter's points under the uid that the write returns. Photos come back through
 * onActivityResult, which resizes, checksums and renames each file before it records the name.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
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
 * Form for a locust health and environment monitoring record. It validates the required fields,
 * saves the record and its point list, and supplies the last GPS fix through LatLonListener.
 *
 * This activity edits two linked records at once. Fields added to guiTableDel map to columns of
 * frmlocustdel, and fields added to guiTableHealth map to columns of frmlocusthealth. Some column
 * names, such as efficacy_mortality, exist in both tables and are bound to different views.
 *
 * The field views are public and start null; they have to be assigned before onResume, which
 * reads every one of them. The selects are kept as View and cast to selectDB or fieldDB wherever
 * a value is read or cleared.
 */
public class LocustHealthActivity extends FragmentActivity implements LocationListener, LatLonListener {
	/**
	 * Target of scrollTo: the parent walk there stops at this view and scrolls it to the summed
	 * offset. It is assigned in onCreate after all the fields are bound, so scrollTo only works
	 * once onCreate has finished.
	 */
	private ScrollView scrollView1 = null;
	
	/**
	 * Set in onCreate before the permission check, which can return early. onDestroy calls
	 * removeUpdates through this reference whether or not updates were requested.
	 */
	private LocationManager _lm;
	
	/**
	 * Bound to the test column of the health record, so its checked state is written with the
	 * record.
	 */
	public CheckBox cbTest;
	
	/**
	 * Coordinates start at 0 rather than null. Since 0,0 is also a valid position, these values
	 * alone cannot tell whether a position has been recorded.
	 *
	 * 0.0 stands for "no position received". The GPS button relies on this and copies nothing
	 * while either value is still 0.
	 */
	private double _lat = 0;
	private double _lon = 0;
	
	/**
	 * Taken from the intent extra and null when the extra is absent. The same string is the uid of
	 * the treatment record in guiTableDel, the frmlocustdel_uid link column of the health record,
	 * the key that editDataDel uses to load points, and the uid passed to MapsActivity.
	 */
	public String frmlocustdel_uid = null;
	/**
	 * Also taken from the intent. A null or blank value makes editDataHealth prefill the
	 * monitoring date and time zone before guiTableHealth.read runs.
	 */
	public String frmlocusthealth_uid = null;
	
	public Integer del = null;
	public Long seq = null;

	/**
	 * Bound to the filled column of the health record. saveData sets it to "0" or "1" just before
	 * guiTableHealth.write, so the stored flag records whether the last validation passed.
	 */
	public StringDB m_Filled = new StringDB("1");
	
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
	 * The adapter on this list is a LatLonAdapter, and its public latlonList is the single point
	 * list that the map button, saveLocations, editDataDel and the instance-state methods all read
	 * or replace.
	 */
	public ListView latlonList = null;
	
	public EditText edtObserverHealth = null;
	public EditText edtMonitoringDate = null;
	public EditText edtMonitoringTimeZone = null;
	public EditText edtLatCenter2 = null;
	public EditText edtLonCenter2 = null;
	public View spiFrmLocustDelFilled = null;
	
	public EditText edtBrigadeCount = null;
	public EditText edtBrigadeCountTrained = null;
	public EditText edtInfestedArea = null;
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
	
	/**
	 * These checkboxes are not bound to any column. Only edtClothing is stored, and its
	 * TextWatcher ticks the boxes from the digits in its text.
	 */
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
	/**
	 * These checkboxes are not stored either. edtSafEmptyContainers holds the value, and its
	 * TextWatcher ticks the boxes from digits 1 to 6.
	 */
	public CheckBox cbTripleRinsed = null;
	public CheckBox cbPunctured = null;
	public CheckBox cbTakenBackToBase = null;
	public CheckBox cbLeftInField = null;
	public CheckBox cbBuried = null;
	public CheckBox cbBurned = null;
	public EditText edtSafEmptyContainers = null;
	public View spiSafObservedPollution = null;
	public EditText edtSafTypePollution = null;
	public View spiSafNonTarget = null;
	public EditText edtSafNonTargetEffect = null;
	public View spiSafNonTarget2 = null;
	public EditText edtSafNonTargetEffect2 = null;
	public EditText edtSafNonTargetEffectPerson = null;
	public View spiSafIncident = null;
	public EditText edtSafIncidentEffect = null;
	public View spiSafControl = null;
	public EditText edtSafControlActions = null;

	public View spiMapTreatment = null;
	public EditText edtImage1 = null;
	public EditText edtImage2 = null;
	public EditText edtImage3 = null;
	public EditText edtImage4 = null;
	public EditText edtImage5 = null;

	public EditText edtComments = null;
	
	
	public View spiRiskHouse = null;
	public EditText edtRiskHouseDistance = null;
	public View spiRiskHouseBufferZones = null;
	public View spiRiskHouseImpact = null;
	public View spiRiskHouseInformed = null;
	public View spiRiskWater = null;
	public EditText edtRiskWaterDistance = null;
	public View spiRiskWaterBufferZones = null;
	public View spiRiskWaterImpact = null;
	public View spiRiskApiary = null;
	public EditText edtRiskApiaryDistance = null;
	public View spiRiskApiaryInformed = null;
	public EditText edtRiskApiaryMeasure = null;
	public View spiRiskApiaryImpact = null;
	public View spiRiskAgricultural = null;
	public EditText edtRiskAgriculturalName = null;
	public EditText edtRiskAgriculturalPhase = null;
	public View spiRiskAgriculturalToxic = null;
	public View spiRiskAgriculturalInform = null;
	public View spiRiskSilk = null;
	public EditText edtRiskSilkDistance = null;
	public View spiRiskSilkInform = null;
	public EditText edtRiskSilkTreesMeasure = null;
	public View spiRiskSilkTreesImpact = null;
	public View spiRiskPastures = null;
	public View spiRiskPasturesInform = null;
	public View spiRiskPark = null;
	public EditText edtRiskParkType = null;
	public EditText edtRiskParkDistance = null;
	public View spiRiskParkBufferZones = null;
	public View spiRiskParkImpact = null;
	public View spiRiskProbeAnalysis = null;
	public EditText edtRiskProbeAnalysisName = null;
	public EditText edtRiskProbeAnalysisNumber = null;
	
	public View btnOk = null;
	public View btnCancel = null;
	public View btnGetGPSCenter2 = null;
	public View btnDelGPSCenter2 = null;
	public View btnOnMap = null;
	public View btnImage1 = null;
	public View btnImage2 = null;
	public View btnImage3 = null;
	public View btnImage4 = null;
	public View btnImage5 = null;
	public View btnDelImage1 = null;
	public View btnDelImage2 = null;
	public View btnDelImage3 = null;
	public View btnDelImage4 = null;
	public View btnDelImage5 = null;

	/**
	 * Column bindings for the treatment record (frmlocustdel). In this class it is read by
	 * editDataDel and has no write call.
	 */
	private DBGUITable guiTableDel = null;
	/**
	 * Column bindings for the health record (frmlocusthealth). editDataHealth reads it, and
	 * saveData writes it. The write returns the uid that saveLocations uses to key the points.
	 */
	private DBGUITable guiTableHealth = null;

	public View btnInfoSafNonTargetEffectPerson = null;
	
    /**
     * Builds the whole form in one pass. Each view is found, bound to a column and given its
     * options and listeners. After that, the two records and the point list are loaded and GPS
     * updates start. The order matters because the loads at the end fill views that must already
     * be bound and have their options.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_locust_health);
            Tools.loadLocale(this);

            Intent intent = getIntent();
            // getStringExtra returns null for a missing extra, and both uids may be null when a
            // new record is started.
            frmlocustdel_uid = intent.getStringExtra("frmlocustdel_uid");
            frmlocusthealth_uid = intent.getStringExtra("frmlocusthealth_uid");

            guiTableDel = new DBGUITable(this, "frmlocustdel");
            // A plain string is bound as the uid value, so reading and writing this table are
            // keyed by the uid the caller passed in.
            guiTableDel.add(frmlocustdel_uid, "uid");

            guiTableHealth = new DBGUITable(this, "frmlocusthealth");
            guiTableHealth.add(frmlocusthealth_uid, "uid");
            // Stores the treatment uid in the health record's link column, which ties each health
            // record to its treatment record.
            guiTableHealth.add(frmlocustdel_uid, "frmlocustdel_uid");

            spiCountry = findViewById(R.id.spiCountry);
            // Every select gets an empty label with an empty value as its first option, so a
            // record without a value shows a blank entry. The required checks in saveData test for
            // this blank display text.
            guiTableDel.add(spiCountry, "country_id");
            ((selectDB)spiCountry).addField("", "");

            // Each reference list uses the same pattern. It opens a new helper and a readable
            // database, copies each row's name as the label and its id as the value, and closes
            // cursor and database in finally. A query failure is only printed, which leaves the
            // select with just the blank option.
            DbOpenHelper dbOpenHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                // Rows with del other than 0 are left out. Countries are sorted by name, and the
                // label and value columns are name and id.
                cursor = db.rawQuery("select id, uid, name from countries where del=0 order by name", null);
                // moveToFirst is false for an empty result, so the do-while body never runs on
                // zero rows.
                if (cursor.moveToFirst()) {
                    do {
                        ((selectDB) spiCountry).addField(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("id")));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
                if (db != null) db.close();
            }
            dbOpenHelper.close();

            // Returning true consumes every touch event, so the user cannot open or change the
            // country select by touch. Its value comes only from the loaded treatment record.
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

            // Region is locked the same way as country and shows only the value read from the
            // treatment record.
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
            // A starter list with one empty point (0,0) and a random uid. editDataDel replaces its
            // contents when a treatment uid is given.
            latlonList0.add(new LatLon(UUID.randomUUID().toString(), 0.0, 0.0));

            latlonList = findViewById(R.id.latlonList);
            // The activity is passed both as context and as the LatLonListener argument, so the
            // adapter can ask it for the last fix through getLat and getLon.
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
            // The date button writes through the fieldDB interface of edtMonitoringDate, which is
            // also what saveData reads with getValue.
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
                // The COALESCE subquery looks up a non-deleted translation of the row's name for
                // the language code from Tools.getLang(), taking the first match. If no
                // translation exists the raw name is shown, for example d.name itself for a
                // language with no rows. The list is sorted by sort, then by name.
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

            // Part number and manufacture date belong to the health record, while the other
            // insecticide fields around them map to the treatment record.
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
            // Hour options show 0 to 23 but store a decimal string. For example, picking the label
            // "7" stores the value "7.0" in weather_time_start.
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
                // Wind direction lists include every non-deleted direction, sorted by degree.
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
                // The spray direction lists add the filter degree>=0, so a direction row with a
                // negative degree appears in the wind selects but not in the spray selects.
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
                // Each of the three platform selects lists only the sprayers of one
                // sprayer_type_id: 1 here, 3 and 5 below.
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
            // The Yes/No selects in this form store "1" for Yes and "0" for No. The change
            // listener shows the leak-place row only for "1". Any other value, blank included,
            // empties the text and hides the row, so no hidden text is written with the record.
            guiTableHealth.add(spiSprLeak, "spr_leak");
            ((selectDB)spiSprLeak).addField("", "");
            ((selectDB)spiSprLeak).addField(getString(R.string.Yes), "1");
            ((selectDB)spiSprLeak).addField(getString(R.string.No), "0");
            ((selectDB)spiSprLeak).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener reads edtSprLeakPlace, which is only assigned a few lines
                    // below. That is fine because the body runs only when the listener fires,
                    // after onCreate has bound the field.
                    LinearLayout llSprLeakPlace = findViewById(R.id.llSprLeakPlace);
                    if  ((((selectDB)spiSprLeak).getValue() != null) && (((selectDB)spiSprLeak).getValue().equals("1"))) {
                        llSprLeakPlace.setVisibility(View.VISIBLE);
                    }
                    else {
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
            // Barrier mode stores "1" for the barrier label and "0" for continuous. No rows depend
            // on it.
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
            // The checked treated area goes to the health record, while treated_area above goes to
            // the treatment record.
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
                    // Consumption check "1" shows the time, volume and rate rows. Any other value
                    // clears those three texts and hides them. updateAlpha applies the same rule,
                    // so a change here must be repeated there.
                    LinearLayout llCalibrTime = findViewById(R.id.llCalibrTime);
                    LinearLayout llCalibrVolume = findViewById(R.id.llCalibrVolume);
                    LinearLayout llCalibrRate = findViewById(R.id.llCalibrRate);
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
                    // The precipitation check controls four rows in the same way: "1" shows width
                    // card, wind speed, droplet coating and passes interval, and any other value
                    // empties and hides all of them.
                    LinearLayout llCalibrWidthCard = findViewById(R.id.llCalibrWidthCard);
                    LinearLayout llCalibrWindSpeed = findViewById(R.id.llCalibrWindSpeed);
                    LinearLayout llCalibrDropletCoating = findViewById(R.id.llCalibrDropletCoating);
                    LinearLayout llCalibrPassesInterval = findViewById(R.id.llCalibrPassesInterval);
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
            // This efficacy select is bound to the treatment record's efficiency column and
            // controls no rows. Its twin spiEffControl2 below belongs to the health record.
            guiTableDel.add(spiEffControl, "efficiency");
            ((selectDB)spiEffControl).addField("", "");
            ((selectDB)spiEffControl).addField(getString(R.string.Yes), "1");
            ((selectDB)spiEffControl).addField(getString(R.string.No), "0");

            // The info button is wired only when the layout contains it, so a layout without this
            // id skips the block instead of failing.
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

            // This lookup, and the later ones for impact, method and containers, has no catch. A
            // query exception still closes cursor and database in finally but then leaves
            // onCreate.
            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_mortality d where d.del=0 order by d.sort,d.name", null);
                if (cursor.moveToFirst()) {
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
                    // For a select, clearing uses setValue(null), while text fields get an empty
                    // string. Both are needed so that nothing from the hidden efficacy rows is
                    // written when the control is not "1".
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
                        llEffTypeImpact2.setVisibility(View.GONE);
                        llEffMortality2.setVisibility(View.GONE);
                        llEffPassedTime2.setVisibility(View.GONE);
                        llEffMethod2.setVisibility(View.GONE);
                    }
                }
            });

            spiEffTypeImpact2 = findViewById(R.id.spiEffTypeImpact2);
            // Column names here differ from those in the treatment record (efficacy_impact_type_id
            // versus efficacy_impact_id, efficacy_mortality_method_id versus
            // efficacy_mortality_method), even though both selects use the same list queries.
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
            // Same column name as the treatment record's efficacy_mortality, but bound to the
            // second mortality field and written to the health table.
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

            // The clothing checkboxes are looked up before the watcher below is registered, so
            // they are set by the time it first reads them.
            cbSafClothingGoggles = findViewById(R.id.cbSafClothingGoggles);
            cbSafClothingMasks = findViewById(R.id.cbSafClothingMasks);
            cbSafClothingGloves = findViewById(R.id.cbSafClothingGloves);
            cbSafClothingOveralls = findViewById(R.id.cbSafClothingOveralls);
            cbSafClothingCaps = findViewById(R.id.cbSafClothingCaps);
            cbSafClothingBoots = findViewById(R.id.cbSafClothingBoots);
            cbSafClothingAbsent = findViewById(R.id.cbSafClothingAbsent);

            edtClothing = findViewById(R.id.edtClothing);
            guiTableDel.add(edtClothing, "safety_clothing");

            // Only edtClothing is stored. The watcher maps each digit found anywhere in its text
            // to a checkbox: 1 goggles, 2 masks, 3 gloves, 4 overalls, 5 caps, 6 boots, 7 absent.
            // For example, "136" ticks goggles, gloves and boots. Boxes are only ever ticked here,
            // never cleared, and any other characters are ignored.
            edtClothing.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    String s = edtClothing.getText().toString();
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
                    // Clothing state uses the opposite rule from the other rows.
                    LinearLayout llHlthClothingState = findViewById(R.id.llHlthClothingState);
                    // The state row shows when the value is set and is not "1", so "0" (No) opens
                    // it. A null value or "1" clears and hides it.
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

            // Labels for the six container checkboxes come from list_containers: ids 1 to 6 each
            // set one box's text, and rows with any other id are ignored. The same numbers are the
            // digits the container watcher below reacts to.
            dbOpenHelper = new DbOpenHelper(this);
            db = null;
            cursor = null;
            try {
                db = dbOpenHelper.getWritableDatabase();
                cursor = db.rawQuery("select d.id, COALESCE((SELECT translation FROM _translations t JOIN _languages l ON t.language_id=l.id WHERE t.del = 0 AND identifier = d.name AND l.short_name='"+Tools.getLang()+"' LIMIT 1),d.name) name from list_containers d where d.del=0 order by d.sort,d.name", null);
                if (cursor.moveToFirst()) {
                    do {
                        // The id is read as a long and compared with 1L, so an id stored as text
                        // "1" also matches through SQLite's integer conversion.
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
            guiTableDel.add(edtSafEmptyContainers, "safety_container");

            // Works like the clothing watcher but with digits 1 to 6: triple rinsed, punctured,
            // taken back to base, left in field, buried, burned. For example, "25" ticks punctured
            // and buried. The checkbox fields it reads are assigned just below, before editDataDel
            // loads any text at the end of onCreate.
            edtSafEmptyContainers.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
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

            // These assignments must stay before editDataDel at the end of onCreate, because
            // loading safety_container text fires the watcher above, which reads these fields.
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
            // The health record has its own safety_non_target column with dependent rows, separate
            // from the treatment record's select above, which has none.
            guiTableHealth.add(spiSafNonTarget2, "safety_non_target");
            ((selectDB)spiSafNonTarget2).addField("", "");
            ((selectDB)spiSafNonTarget2).addField(getString(R.string.Yes), "1");
            ((selectDB)spiSafNonTarget2).addField(getString(R.string.No), "0");
            ((selectDB)spiSafNonTarget2).setOnChangeValueListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout llSafNonTargetEffect2 = findViewById(R.id.llSafNonTargetEffect2);
                    LinearLayout llSafNonTargetEffectPerson = findViewById(R.id.llSafNonTargetEffectPerson);
                    // "1" shows both the effect row and the reporting-person row. Otherwise both
                    // texts are emptied and hidden.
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
            // Incident fields belong to the treatment record and have no show or hide rule.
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
            // Map treatment is a plain Yes/No without dependent rows.
            guiTableHealth.add(spiMapTreatment, "map_treatment");
            ((selectDB)spiMapTreatment).addField("", "");
            ((selectDB)spiMapTreatment).addField(getString(R.string.Yes), "1");
            ((selectDB)spiMapTreatment).addField(getString(R.string.No), "0");

            edtImage1 = findViewById(R.id.edtImage1);
            // The five image name fields receive the checksum-prefixed file names that
            // onActivityResult builds. The show buttons read them, and the delete buttons empty
            // them.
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
                    // The house answer controls four rows. On anything but "1" the distance text
                    // is emptied and the three dependent selects are set to null before hiding.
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
                        // Clearing runs before hiding, so the values are already gone when
                        // guiTableHealth later writes the hidden fields.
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
                    if  ((((selectDB)spiRiskApiary).getValue() != null) && (((selectDB)spiRiskApiary).getValue().equals("1")))
                    {
                        llRiskApiaryDistance.setVisibility(View.VISIBLE);
                        llRiskApiaryInformed.setVisibility(View.VISIBLE);
                        llRiskApiaryMeasure.setVisibility(View.VISIBLE);
                        llRiskApiaryImpact.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Apiary clears two texts and two selects. The order of clearing and
                        // hiding does not matter here, because both happen in the same call.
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
                    // Pastures has a single dependent select, which is set to null when the answer
                    // is not "1".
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

            // The park listener above reads these two text fields. It was registered before they
            // were assigned, which works only because it runs after onCreate finishes.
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

            // ANDROID_ID is stored as device_id in the health record, and onStart looks up the
            // same value in terminals. The user_id column just above is bound to a null value.
            String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            guiTableHealth.add(device_id, "device_id");

            scrollView1 = findViewById(R.id.scrollView1);

            // Registering m_Filled binds the filled column to whatever value saveData sets just
            // before writing.
            guiTableHealth.add(m_Filled, "filled");

            cbTest = findViewById(R.id.cbTest);
            // Binding the checkbox means the record stores its checked state in the test column.
            guiTableHealth.add(cbTest, "test");

            btnGetGPSCenter2 = findViewById(R.id.btnGetGPSCenter2);
            View.OnClickListener btnGetGPSCenterClick = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The format always uses '.' as the decimal separator and exactly seven
                    // decimals, whatever the device locale. For example, 43.25 is shown as
                    // "43.2500000".
                    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(new Locale("en", "US"));
                    otherSymbols.setDecimalSeparator('.');
                    DecimalFormat decimalFormat = new DecimalFormat("0.0000000");
                    decimalFormat.setDecimalFormatSymbols(otherSymbols);
                    // Copies only when both coordinates are non-zero. Otherwise the fields keep
                    // their text.
                    if ((_lat != 0) && (_lon != 0)) {
                        edtLatCenter2.setText(decimalFormat.format(_lat));
                        edtLonCenter2.setText(decimalFormat.format(_lon));
                    }
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // The GPS hint toast shows whenever the GPS provider is disabled, even if an
                    // older fix was just copied.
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
                    edtLatCenter2.setText("");
                    edtLonCenter2.setText("");
                }
            };
            btnDelGPSCenter2.setOnClickListener(btnDelGPSCenterClick);

            btnOnMap = findViewById(R.id.btnOnMap);
            View.OnClickListener btnOnMapClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map gets the adapter's point list and the treatment uid, with request
                    // code 10. onActivityResult reacts only to codes 1 to 5, so nothing returned
                    // for 10 is used here.
                    Intent i = new Intent(LocustHealthActivity.this, MapsActivity.class);
                    LatLonAdapter latLonAdapter = (LatLonAdapter)latlonList.getAdapter();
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
                    // All validation and saving goes through saveData, which finishes the activity
                    // once a record is written.
                    saveData();
                }
            };
            btnOk.setOnClickListener(btnOkClick);

            //Cancel
            btnCancel = findViewById(R.id.btnCancel);
            View.OnClickListener btnCancelOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel asks for confirmation first.
                    AlertDialog.Builder building = new AlertDialog.Builder(LocustHealthActivity.this, R.style.AlertDialogTheme);
                    building.setTitle(getString(R.string.Warning));
                    building.setMessage(getResources().getString(R.string.Cancel_filling_form));
                    building.setPositiveButton(getResources().getString(R.string.Yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Finishes without writing anything.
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
                    // getButton returns a button only after show has created the dialog, so the
                    // colour is set after building.
                    dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                    dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                }
            };
            btnCancel.setOnClickListener(btnCancelOnClick);

            // The numbers 1 to 5 given to the image buttons match the request codes that
            // onActivityResult uses to pick which image field receives the file name.
            findViewById(R.id.btnImage1).setOnClickListener(new OnClickListenerImage(this, 1));
            findViewById(R.id.btnImage2).setOnClickListener(new OnClickListenerImage(this, 2));
            findViewById(R.id.btnImage3).setOnClickListener(new OnClickListenerImage(this, 3));
            findViewById(R.id.btnImage4).setOnClickListener(new OnClickListenerImage(this, 4));
            findViewById(R.id.btnImage5).setOnClickListener(new OnClickListenerImage(this, 5));

            // Each show button is given the name field to read the file name from.
            findViewById(R.id.btnShowImage1).setOnClickListener(new OnClickListenerImageShow(this, edtImage1));
            findViewById(R.id.btnShowImage2).setOnClickListener(new OnClickListenerImageShow(this, edtImage2));
            findViewById(R.id.btnShowImage3).setOnClickListener(new OnClickListenerImageShow(this, edtImage3));
            findViewById(R.id.btnShowImage4).setOnClickListener(new OnClickListenerImageShow(this, edtImage4));
            findViewById(R.id.btnShowImage5).setOnClickListener(new OnClickListenerImageShow(this, edtImage5));

            findViewById(R.id.btnDelImage1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the stored name is emptied. This code does not touch the file on
                    // storage.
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

        // The treatment record and its points load first, then the health record, after every view
        // has been bound and filled with its options.
        editDataDel(frmlocustdel_uid);
        editDataHealth(frmlocusthealth_uid);
        // editDataDel changes the adapter's list in place, so the adapter has to be told to
        // redraw.
        adapter.notifyDataSetChanged();
        // Resizes the list view to fit its current items after loading.
        Tools.setListViewHeightBasedOnItems(latlonList);
        _lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Updates are skipped only when both fine and coarse permission are missing. With coarse
        // permission alone, GPS updates are still requested.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        else {
            // Asks the GPS provider for fixes at most every 500 ms and after 1 m of movement,
            // delivered to onLocationChanged.
            _lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 1, this);
        }
    }

    /**
     * The autocomplete refresh applies only to selects whose runtime class name contains
     * "dbfields.AutoCompleteTextViewDB". The test is a substring match on the class name, not
     * instanceof, so a subclass with another name would not be refreshed. updateAlpha runs last so
     * the dependent rows match the values loaded in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();

        // getClass().toString() gives "class dbfields.AutoCompleteTextViewDB", which contains the
        // searched text. A plain selectDB of another class skips the cast.
        if (spiCountry.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiCountry).updateAdapter(this);
        }
        if (spiRegion.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRegion).updateAdapter(this);
        }

        if (spiVegType.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiVegType).updateAdapter(this);
        }
        if (spiVegCover.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiVegCover).updateAdapter(this);
        }

        if (spiInsFormulation.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiInsFormulation).updateAdapter(this);
        }
        if (spiInsDiluted.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiInsDiluted).updateAdapter(this);
        }
        if (spiInsContainerState.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiInsContainerState).updateAdapter(this);
        }

        if (spiWeaTimeStart.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiWeaTimeStart).updateAdapter(this);
        }
        if (spiWeaTimeEnd.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiWeaTimeEnd).updateAdapter(this);
        }
        if (spiWindDirectionStart.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiWindDirectionStart).updateAdapter(this);
        }
        if (spiWindDirectionEnd.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiWindDirectionEnd).updateAdapter(this);
        }
        if (spiSprayDirectionStart.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprayDirectionStart).updateAdapter(this);
        }
        if (spiSprayDirectionEnd.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprayDirectionEnd).updateAdapter(this);
        }

        if (spiLocSpecies.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiLocSpecies).updateAdapter(this);
        }
        if (spiLocHoppers.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiLocHoppers).updateAdapter(this);
        }
        if (spiMainPurpose.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiMainPurpose).updateAdapter(this);
        }

        if (spiSprPlatform.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprPlatform).updateAdapter(this);
        }
        if (spiSprPlatformA.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprPlatformA).updateAdapter(this);
        }
        if (spiSprPlatformG.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprPlatformG).updateAdapter(this);
        }
        if (spiSprPlatformH.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprPlatformH).updateAdapter(this);
        }
        if (spiSprLeak.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprLeak).updateAdapter(this);
        }
        if (spiSprDamage.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprDamage).updateAdapter(this);
        }
        if (spiSprBarrier.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprBarrier).updateAdapter(this);
        }
        if (spiSprMarking.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprMarking).updateAdapter(this);
        }

        if (spiSprObservation.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprObservation).updateAdapter(this);
        }
// :calibr
        if (spiCalibrConsumptionCheck.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiCalibrConsumptionCheck).updateAdapter(this);
        }
        if (spiCalibrPrecipitation.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiCalibrPrecipitation).updateAdapter(this);
        }
// :effectiveness
        if (spiEffControl.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiEffControl).updateAdapter(this);
        }
        if (spiEffTypeImpact.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiEffTypeImpact).updateAdapter(this);
        }
        if (spiEffMethod.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiEffMethod).updateAdapter(this);
        }

        if (spiEffControl2.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiEffControl2).updateAdapter(this);
        }
        if (spiEffTypeImpact2.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiEffTypeImpact2).updateAdapter(this);
        }
        if (spiEffMethod2.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiEffMethod2).updateAdapter(this);
        }

// :health
        if (spiHlthProtectiveClothingClean.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiHlthProtectiveClothingClean).updateAdapter(this);
        }
        if (spiHlthClothingReserve.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiHlthClothingReserve).updateAdapter(this);
        }
        if (spiHlthInhibition.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiHlthInhibition).updateAdapter(this);
        }

// :safety
        if (spiOperatorExposedInsecticide.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiOperatorExposedInsecticide).updateAdapter(this);
        }
        if (spiSafObservedPollution.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSafObservedPollution).updateAdapter(this);
        }
        if (spiSafNonTarget.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSafNonTarget).updateAdapter(this);
        }
        if (spiSafNonTarget2.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSafNonTarget2).updateAdapter(this);
        }
        if (spiSafIncident.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSafIncident).updateAdapter(this);
        }
        if (spiSafControl.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSafControl).updateAdapter(this);
        }

// :map
        if (spiMapTreatment.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiMapTreatment).updateAdapter(this);
        }

// :risk
        if (spiRiskHouse.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskHouse).updateAdapter(this);
        }
        if (spiRiskHouseBufferZones.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskHouseBufferZones).updateAdapter(this);
        }
        if (spiRiskHouseImpact.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskHouseImpact).updateAdapter(this);
        }
        if (spiRiskHouseInformed.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskHouseInformed).updateAdapter(this);
        }

        if (spiRiskWater.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskWater).updateAdapter(this);
        }
        if (spiRiskWaterBufferZones.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskWaterBufferZones).updateAdapter(this);
        }
        if (spiRiskWaterImpact.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskWaterImpact).updateAdapter(this);
        }

        if (spiRiskApiary.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskApiary).updateAdapter(this);
        }
        if (spiRiskApiaryInformed.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskApiaryInformed).updateAdapter(this);
        }
        if (spiRiskApiaryImpact.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskApiaryImpact).updateAdapter(this);
        }

        if (spiRiskAgricultural.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskAgricultural).updateAdapter(this);
        }
        if (spiRiskAgriculturalToxic.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskAgriculturalToxic).updateAdapter(this);
        }
        if (spiRiskAgriculturalInform.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskAgriculturalInform).updateAdapter(this);
        }

        if (spiRiskSilk.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskSilk).updateAdapter(this);
        }
        if (spiRiskSilkInform.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskSilkInform).updateAdapter(this);
        }
        if (spiRiskSilkTreesImpact.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskSilkTreesImpact).updateAdapter(this);
        }

        if (spiRiskPastures.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskPastures).updateAdapter(this);
        }
        if (spiRiskPasturesInform.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskPasturesInform).updateAdapter(this);
        }

        if (spiRiskPark.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskPark).updateAdapter(this);
        }
        if (spiRiskParkBufferZones.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskParkBufferZones).updateAdapter(this);
        }
        if (spiRiskParkImpact.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskParkImpact).updateAdapter(this);
        }

        if (spiRiskProbeAnalysis.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskProbeAnalysis).updateAdapter(this);
        }

        // Runs after onCreate's loads, so loaded answers decide which rows stay visible. Dependent
        // values stored under an answer other than "1" are cleared here before any save.
        updateAlpha();

    }

    /**
     * Stores the adapter's point list under "LatLon", the key that onRestoreInstanceState reads
     * back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<LatLon> latlonPositions=((LatLonAdapter)latlonList.getAdapter()).latlonList;
        for (int i=0;i<latlonPositions.size();i++) {
            // Each pass puts the same list under the same key, so the result is the same as one
            // put.
            outState.putParcelableArrayList("LatLon", latlonPositions);
        }
    }
    /**
     * Replaces the adapter's list with the saved one after onCreate has built a fresh adapter,
     * then redraws and resizes the list.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LatLonAdapter latlonAdapter=((LatLonAdapter)latlonList.getAdapter());
        // Assigns a new list object, so any code still holding the old list reference no longer
        // sees the adapter's points.
        latlonAdapter.latlonList = savedInstanceState.getParcelableArrayList("LatLon");
        latlonAdapter.notifyDataSetChanged();
        Tools.setListViewHeightBasedOnItems(latlonList);
    }

    /**
     * The settings item opens SetupActivity. Every other item returns false, leaving it to default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SetupActivity.class));
            return true;
        }
        // Returning false tells the framework that this menu item was not handled here.
        return false;
    }

    /**
     * Handles photo results. The file name comes from shared preferences and not from the result
     * intent. Only codes 1 to 5 with RESULT_OK are processed, and the code decides which image
     * field receives the new name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 to 5 are the ones given to the image buttons. Any other code, including the
        // map's 10, is ignored.
        if(requestCode == 1 || requestCode == 2 || requestCode == 3 || requestCode == 4 || requestCode == 5){
            if (resultCode == RESULT_OK){

                SharedPreferences prefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
                // The name is read from the CommonPrefs key IMAGE_NAME, which this class never
                // writes, and the file is expected under Pictures/Locust on external storage.
                String photofile = prefs.getString("IMAGE_NAME", null);
                try{
                    // decodeFile returns null for a missing or unreadable file. That is turned
                    // into an IOException so the catch logs it and no field changes.
                    Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + photofile);
                    if (bmp == null) throw new IOException("Cannot decode " + photofile);
                    // The resize is skipped only when the longer side is already exactly 1920. For
                    // example, a 4000x3000 photo goes through Tools.getResizeBMP with 1920, and so
                    // does a smaller one such as 1280x960.
                    if(Math.max(bmp.getWidth(), bmp.getHeight()) != 1920){
                        bmp = Tools.getResizeBMP(bmp, 1920);
                    }

                    // The original file is overwritten as JPEG at quality 90 before the checksum,
                    // so the checksum covers the saved bytes.
                    FileOutputStream fOut =  new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + photofile);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    fOut.flush();
                    fOut.close();

                    // create check sum
                    BufferedInputStream fis = new BufferedInputStream(new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + photofile));
                    // CRC32 is fed one byte at a time from a buffered stream over the rewritten
                    // file, and read returns -1 at the end.
                    CRC32 crc = new CRC32( );
                    crc.reset();
                    int c;
                    // read returns each byte as 0 to 255, and update(int) uses the low eight bits,
                    // so every byte is counted once.
                    while ((c = fis.read()) != -1) {
                        crc.update(c);
                    }
                    // toHexString writes lowercase hex without leading zeros. For example, a
                    // checksum of 0x00ab12cd becomes "ab12cd".
                    String crc_str = Long.toHexString(crc.getValue());
                    // The new name puts the checksum and an underscore in front of the old name,
                    // so "img.jpg" with checksum "ab12cd" becomes "ab12cd_img.jpg" in the same
                    // folder.
                    File newName = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + crc_str + "_" + photofile);
                    fis.close();

                    //переименование файла

                    File photo = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + photofile);
                    photo.renameTo(newName);
                    // The image field is set to the checksum-prefixed name, which guiTableHealth
                    // writes to the matching image_name column.
                    if(requestCode == 1){
                        edtImage1.setText(crc_str + "_" + photofile);
                    }
                    if(requestCode == 2){
                        edtImage2.setText(crc_str + "_" + photofile);
                    }
                    if(requestCode == 3){
                        edtImage3.setText(crc_str + "_" + photofile);
                    }
                    if(requestCode == 4){
                        edtImage4.setText(crc_str + "_" + photofile);
                    }
                    if (requestCode == 5){
                        edtImage5.setText(crc_str + "_" + photofile);
                    }
                }catch (IOException e){
                    // On an I/O error, or a photo that cannot be decoded, the stack trace is logged
                    // under "CCALM", and no image field is changed.
                    Log.e("CCALM", "Error: ", e);
                }
            }
        }
    }


    // Shows or hides the dependent form rows and clears the values of hidden ones
    public void updateAlpha(){
        // Each block below repeats the rule of one change listener from onCreate for values set
        // without a change event, such as those loaded by read. A changed rule has to be edited in
        // both places.
        LinearLayout llSafTypePollution = (LinearLayout)findViewById(R.id.llSafTypePollution);
        if(((selectDB) spiSafObservedPollution).getValue() != null && ((selectDB) spiSafObservedPollution).getValue().equals("1")){
            llSafTypePollution.setVisibility(View.VISIBLE);
        }else{
            edtSafTypePollution.setText("");
            llSafTypePollution.setVisibility(View.GONE);
        }
        LinearLayout llSafNonTargetEffect2 = (LinearLayout)findViewById(R.id.llSafNonTargetEffect2);
        LinearLayout llSafNonTargetEffectPerson = (LinearLayout)findViewById(R.id.llSafNonTargetEffectPerson);
        if(((selectDB) spiSafNonTarget2).getValue() != null && ((selectDB) spiSafNonTarget2).getValue().equals("1")){
            llSafNonTargetEffect2.setVisibility(View.VISIBLE);
            llSafNonTargetEffectPerson.setVisibility(View.VISIBLE);
        }else{
            edtSafNonTargetEffect2.setText("");
            edtSafNonTargetEffectPerson.setText("");
            llSafNonTargetEffect2.setVisibility(View.GONE);
            llSafNonTargetEffectPerson.setVisibility(View.GONE);
        }
        LinearLayout llHlthClothingState = (LinearLayout)findViewById(R.id.llHlthClothingState);
        // Same inverted rule as its listener: the state row shows for a set value other than "1".
        // A null value or "1" clears and hides it.
        if(((selectDB) spiHlthProtectiveClothingClean).getValue() != null && !((selectDB) spiHlthProtectiveClothingClean).getValue().equals("1")){
            llHlthClothingState.setVisibility(View.VISIBLE);
        }else{
            edtHlthClothingState.setText("");
            llHlthClothingState.setVisibility(View.GONE);
        }
        LinearLayout llEffTypeImpact2 = (LinearLayout)findViewById(R.id.llEffTypeImpact2);
        LinearLayout llEffMortality2 = (LinearLayout)findViewById(R.id.llEffMortality2);
        LinearLayout llEffPassedTime2 = (LinearLayout)findViewById(R.id.llEffPassedTime2);
        LinearLayout llEffMethod2 = (LinearLayout)findViewById(R.id.llEffMethod2);
        // The second efficacy block clears two selects and two texts when the control is not "1".
        // That is why saveData only checks the mortality and time fields when it is "1".
        if(((selectDB) spiEffControl2).getValue() != null && ((selectDB) spiEffControl2).getValue().equals("1")){
            llEffTypeImpact2.setVisibility(View.VISIBLE);
            llEffMortality2.setVisibility(View.VISIBLE);
            llEffPassedTime2.setVisibility(View.VISIBLE);
            llEffMethod2.setVisibility(View.VISIBLE);
        }else{
            ((selectDB) spiEffTypeImpact2).setValue(null);
            edtEffMortality2.setText("");
            edtEffPassedTime2.setText("");
            ((selectDB) spiEffMethod2).setValue(null);
            llEffTypeImpact2.setVisibility(View.GONE);
            llEffMortality2.setVisibility(View.GONE);
            llEffPassedTime2.setVisibility(View.GONE);
            llEffMethod2.setVisibility(View.GONE);
        }

        LinearLayout llSprDescription = (LinearLayout)findViewById(R.id.llSprDescription);
        if(((selectDB) spiSprObservation).getValue() != null && ((selectDB) spiSprObservation).getValue().equals("1")){
            llSprDescription.setVisibility(View.VISIBLE);
        }else{
            edtSprDescription.setText("");
            llSprDescription.setVisibility(View.GONE);
        }
        LinearLayout llSprLeakPlace = (LinearLayout)findViewById(R.id.llSprLeakPlace);
        if(((selectDB) spiSprLeak).getValue() != null && ((selectDB) spiSprLeak).getValue().equals("1")){
            llSprLeakPlace.setVisibility(View.VISIBLE);
        }else{
            edtSprLeakPlace.setText("");
            llSprLeakPlace.setVisibility(View.GONE);
        }
        LinearLayout llSprDamagePlace = (LinearLayout)findViewById(R.id.llSprDamagePlace);
        if(((selectDB) spiSprDamage).getValue() != null && ((selectDB) spiSprDamage).getValue().equals("1")){
            llSprDamagePlace.setVisibility(View.VISIBLE);
        }else{
            edtSprDamagePlace.setText("");
            llSprDamagePlace.setVisibility(View.GONE);
        }
        LinearLayout llCalibrTime = (LinearLayout)findViewById(R.id.llCalibrTime);
        LinearLayout llCalibrVolume = (LinearLayout)findViewById(R.id.llCalibrVolume);
        LinearLayout llCalibrRate = (LinearLayout)findViewById(R.id.llCalibrRate);
        if(((selectDB) spiCalibrConsumptionCheck).getValue() != null && ((selectDB) spiCalibrConsumptionCheck).getValue().equals("1")){
            llCalibrTime.setVisibility(View.VISIBLE);
            llCalibrVolume.setVisibility(View.VISIBLE);
            llCalibrRate.setVisibility(View.VISIBLE);
        }else{
            edtCalibrTime.setText("");
            edtCalibrVolume.setText("");
            edtCalibrRate.setText("");
            llCalibrTime.setVisibility(View.GONE);
            llCalibrVolume.setVisibility(View.GONE);
            llCalibrRate.setVisibility(View.GONE);
        }
        LinearLayout llCalibrWidthCard = (LinearLayout)findViewById(R.id.llCalibrWidthCard);
        LinearLayout llCalibrWindSpeed = (LinearLayout)findViewById(R.id.llCalibrWindSpeed);
        LinearLayout llCalibrDropletCoating = (LinearLayout)findViewById(R.id.llCalibrDropletCoating);
        LinearLayout llCalibrPassesInterval = (LinearLayout)findViewById(R.id.llCalibrPassesInterval);
        if(((selectDB) spiCalibrPrecipitation).getValue() != null && ((selectDB) spiCalibrPrecipitation).getValue().equals("1")){
            llCalibrWidthCard.setVisibility(View.VISIBLE);
            llCalibrWindSpeed.setVisibility(View.VISIBLE);
            llCalibrDropletCoating.setVisibility(View.VISIBLE);
            llCalibrPassesInterval.setVisibility(View.VISIBLE);
        }else{
            edtCalibrWidthCard.setText("");
            edtCalibrWindSpeed.setText("");
            edtCalibrDropletCoating.setText("");
            edtCalibrPassesInterval.setText("");
            llCalibrWidthCard.setVisibility(View.GONE);
            llCalibrWindSpeed.setVisibility(View.GONE);
            llCalibrDropletCoating.setVisibility(View.GONE);
            llCalibrPassesInterval.setVisibility(View.GONE);
        }
        LinearLayout llSafControlActions = (LinearLayout)findViewById(R.id.llSafControlActions);
        if(((selectDB) spiSafControl).getValue() != null && ((selectDB) spiSafControl).getValue().equals("1")){
            llSafControlActions.setVisibility(View.VISIBLE);
        }else{
            edtSafControlActions.setText("");
            llSafControlActions.setVisibility(View.GONE);
        }
        LinearLayout llRiskHouseDistance = (LinearLayout)findViewById(R.id.llRiskHouseDistance);
        LinearLayout llRiskHouseBufferZones = (LinearLayout)findViewById(R.id.llRiskHouseBufferZones);
        LinearLayout llRiskHouseImpact = (LinearLayout)findViewById(R.id.llRiskHouseImpact);
        LinearLayout llRiskHouseInformed = (LinearLayout)findViewById(R.id.llRiskHouseInformed);
        // A house answer other than "1" (No, blank or null) clears the distance and the three
        // dependent selects.
        String checked_hause = ((selectDB) spiRiskHouse).getValue();
        if(checked_hause != null && checked_hause.equals("1")){
            llRiskHouseDistance.setVisibility(View.VISIBLE);
            llRiskHouseBufferZones.setVisibility(View.VISIBLE);
            llRiskHouseImpact.setVisibility(View.VISIBLE);
            llRiskHouseInformed.setVisibility(View.VISIBLE);
        }else{
            edtRiskHouseDistance.setText("");
            ((selectDB) spiRiskHouseBufferZones).setValue(null);
            ((selectDB) spiRiskHouseImpact).setValue(null);
            ((selectDB) spiRiskHouseInformed).setValue(null);
            llRiskHouseDistance.setVisibility(View.GONE);
            llRiskHouseBufferZones.setVisibility(View.GONE);
            llRiskHouseImpact.setVisibility(View.GONE);
            llRiskHouseInformed.setVisibility(View.GONE);
        }
        LinearLayout llRiskWaterDistance = (LinearLayout)findViewById(R.id.llRiskWaterDistance);
        LinearLayout llRiskWaterBufferZones = (LinearLayout)findViewById(R.id.llRiskWaterBufferZones);
        LinearLayout llRiskWaterImpact = (LinearLayout)findViewById(R.id.llRiskWaterImpact);
        String checked_water = ((selectDB) spiRiskWater).getValue();
        if(checked_water != null && checked_water.equals("1")){
            llRiskWaterDistance.setVisibility(View.VISIBLE);
            llRiskWaterBufferZones.setVisibility(View.VISIBLE);
            llRiskWaterImpact.setVisibility(View.VISIBLE);
        }else{
            // The cast here is to fieldDB, not selectDB, for the same select views. setValue(null)
            // is called through that interface, which these views implement since onCreate casts
            // them both ways.
            edtRiskWaterDistance.setText("");
            ((fieldDB) spiRiskWaterBufferZones).setValue(null);
            ((fieldDB) spiRiskWaterImpact).setValue(null);
            llRiskWaterDistance.setVisibility(View.GONE);
            llRiskWaterBufferZones.setVisibility(View.GONE);
            llRiskWaterImpact.setVisibility(View.GONE);
        }
        LinearLayout llRiskApiaryDistance = (LinearLayout)findViewById(R.id.llRiskApiaryDistance);
        LinearLayout llRiskApiaryInformed = (LinearLayout)findViewById(R.id.llRiskApiaryInformed);
        LinearLayout llRiskApiaryMeasure = (LinearLayout)findViewById(R.id.llRiskApiaryMeasure);
        LinearLayout llRiskApiaryImpact = (LinearLayout)findViewById(R.id.llRiskApiaryImpact);
        String checked_apiary = ((selectDB) spiRiskApiary).getValue();
        if(checked_apiary != null && checked_apiary.equals("1")){
            llRiskApiaryDistance.setVisibility(View.VISIBLE);
            llRiskApiaryInformed.setVisibility(View.VISIBLE);
            llRiskApiaryMeasure.setVisibility(View.VISIBLE);
            llRiskApiaryImpact.setVisibility(View.VISIBLE);
        }else{
            // Hiding the apiary rows clears the distance and measure text and the apiary-informed
            // and apiary-impact selects.
            edtRiskApiaryDistance.setText("");
            ((selectDB) spiRiskApiaryInformed).setValue(null);
            edtRiskApiaryMeasure.setText("");
            ((selectDB) spiRiskApiaryImpact).setValue(null);
            llRiskApiaryDistance.setVisibility(View.GONE);
            llRiskApiaryInformed.setVisibility(View.GONE);
            llRiskApiaryMeasure.setVisibility(View.GONE);
            llRiskApiaryImpact.setVisibility(View.GONE);
        }
        LinearLayout llRiskAgriculturalName = (LinearLayout)findViewById(R.id.llRiskAgriculturalName);
        LinearLayout llRiskAgriculturalPhase = (LinearLayout)findViewById(R.id.llRiskAgriculturalPhase);
        LinearLayout llRiskAgriculturalToxic = (LinearLayout)findViewById(R.id.llRiskAgriculturalToxic);
        LinearLayout llRiskAgriculturalInform = (LinearLayout)findViewById(R.id.llRiskAgriculturalInform);
        String checked_agricultural = ((selectDB) spiRiskAgricultural).getValue();
        if(checked_agricultural != null && checked_agricultural.equals("1")){
            llRiskAgriculturalName.setVisibility(View.VISIBLE);
            llRiskAgriculturalPhase.setVisibility(View.VISIBLE);
            llRiskAgriculturalToxic.setVisibility(View.VISIBLE);
            llRiskAgriculturalInform.setVisibility(View.VISIBLE);
        }else{
            edtRiskAgriculturalName.setText("");
            edtRiskAgriculturalPhase.setText("");
            ((fieldDB) spiRiskAgriculturalToxic).setValue(null);
            ((fieldDB) spiRiskAgriculturalInform).setValue(null);
            llRiskAgriculturalName.setVisibility(View.GONE);
            llRiskAgriculturalPhase.setVisibility(View.GONE);
            llRiskAgriculturalToxic.setVisibility(View.GONE);
            llRiskAgriculturalInform.setVisibility(View.GONE);
        }
        LinearLayout llRiskSilkDistance = (LinearLayout)findViewById(R.id.llRiskSilkDistance);
        LinearLayout llRiskSilkInform = (LinearLayout)findViewById(R.id.llRiskSilkInform);
        LinearLayout llRiskSilkTreesMeasure = (LinearLayout)findViewById(R.id.llRiskSilkTreesMeasure);
        LinearLayout llRiskSilkTreesImpact = (LinearLayout)findViewById(R.id.llRiskSilkTreesImpact);
        String checked_silk = ((selectDB) spiRiskSilk).getValue();
        if(checked_silk != null && checked_silk.equals("1")){
            llRiskSilkDistance.setVisibility(View.VISIBLE);
            llRiskSilkInform.setVisibility(View.VISIBLE);
            llRiskSilkTreesMeasure.setVisibility(View.VISIBLE);
            llRiskSilkTreesImpact.setVisibility(View.VISIBLE);
        }else{
            edtRiskSilkDistance.setText("");
            ((fieldDB) spiRiskSilkInform).setValue(null);
            edtRiskSilkTreesMeasure.setText("");
            ((fieldDB) spiRiskSilkTreesImpact).setValue(null);
            llRiskSilkDistance.setVisibility(View.GONE);
            llRiskSilkInform.setVisibility(View.GONE);
            llRiskSilkTreesMeasure.setVisibility(View.GONE);
            llRiskSilkTreesImpact.setVisibility(View.GONE);
        }
        // One dependent select only. A pastures answer other than "1" sets it to null.
        LinearLayout llRiskPasturesInform = (LinearLayout)findViewById(R.id.llRiskPasturesInform);
        String checked_riskPastures = ((selectDB) spiRiskPastures).getValue();
        if(checked_riskPastures != null && checked_riskPastures.equals("1")){
            llRiskPasturesInform.setVisibility(View.VISIBLE);
        }else{
            ((fieldDB) spiRiskPasturesInform).setValue(null);
            llRiskPasturesInform.setVisibility(View.GONE);
        }
        LinearLayout llRiskParkType = (LinearLayout)findViewById(R.id.llRiskParkType);
        LinearLayout llRiskParkDistance = (LinearLayout)findViewById(R.id.llRiskParkDistance);
        LinearLayout llRiskParkBufferZones = (LinearLayout)findViewById(R.id.llRiskParkBufferZones);
        LinearLayout llRiskParkImpact = (LinearLayout)findViewById(R.id.llRiskParkImpact);
        String checked_park = ((selectDB) spiRiskPark).getValue();
        if(checked_park != null && checked_park.equals("1")){
            llRiskParkType.setVisibility(View.VISIBLE);
            llRiskParkDistance.setVisibility(View.VISIBLE);
            llRiskParkBufferZones.setVisibility(View.VISIBLE);
            llRiskParkImpact.setVisibility(View.VISIBLE);
        }else{
            edtRiskParkType.setText("");
            edtRiskParkDistance.setText("");
            ((fieldDB) spiRiskParkBufferZones).setValue(null);
            ((fieldDB) spiRiskParkImpact).setValue(null);
            llRiskParkType.setVisibility(View.GONE);
            llRiskParkDistance.setVisibility(View.GONE);
            llRiskParkBufferZones.setVisibility(View.GONE);
            llRiskParkImpact.setVisibility(View.GONE);
        }

        LinearLayout llRiskProbeAnalysisName = (LinearLayout)findViewById(R.id.llRiskProbeAnalysisName);
        LinearLayout llRiskProbeAnalysisNumber = (LinearLayout)findViewById(R.id.llRiskProbeAnalysisNumber);
        String checked_analysis = ((selectDB) spiRiskProbeAnalysis).getValue();
        if(checked_analysis != null && checked_analysis.equals("1")){
            llRiskProbeAnalysisName.setVisibility(View.VISIBLE);
            llRiskProbeAnalysisNumber.setVisibility(View.VISIBLE);
        }else{
            edtRiskProbeAnalysisName.setText("");
            edtRiskProbeAnalysisNumber.setText("");
            llRiskProbeAnalysisName.setVisibility(View.GONE);
            llRiskProbeAnalysisNumber.setVisibility(View.GONE);
        }

    }

//region toolbar

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.locust_del, menu);
        // Returning true makes the inflated locust_del menu visible.
        return true;
    }


    //endregion

    //region data saving

    public void saveLocations(String uid) {
        // Without a uid there is no record to attach points to, so nothing is deleted or inserted.
        if (uid == null)
            return;
        SQLiteDatabase db = null;
        DbOpenHelper dbHelper = new DbOpenHelper(this);
        try {
            db = dbHelper.getWritableDatabase();
            // All existing points for this health uid are deleted first, so saving again replaces
            // the list instead of adding duplicates.
            db.execSQL("delete from frmlocusthealth_locations where frmlocusthealth_uid=?", new Object[]{uid});
        } finally {
            if (db != null)
                db.close();
        }
        // The points come from the adapter, so they include points loaded from
        // frmlocustdel_locations, points the user added, and the trailing empty entry.
        ArrayList<LatLon> latlonList = ((LatLonAdapter)this.latlonList.getAdapter()).latlonList;
        for (int i = 0; i < latlonList.size(); i++) {
            if (latlonList.get(i) == null)
                continue;
            // Points with a zero latitude or longitude, like the trailing empty entry, are
            // skipped. For example, with [A(43.1,76.9), B(0,0), C(43.2,77.0)] only A and C are
            // stored.
            if (latlonList.get(i).lon != 0 && latlonList.get(i).lat != 0) {
                try {
                    db = dbHelper.getWritableDatabase();
                    SQLiteStatement stmt = db.compileStatement("insert into frmlocusthealth_locations(frmlocusthealth_uid,pos,lat,lon)" +
                            "values(?,?,?,?)");
                    stmt.bindString(1, uid);
                    // pos is the list index, not a running count, so skipped entries leave gaps.
                    // In the example above, A is stored at pos 0 and C at pos 2, and the load
                    // query orders by pos.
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
        // Each insert opened and closed its own database. This closes the helper shared by all of
        // them.
        dbHelper.close();
    }
    //endregion

    @Override
    protected void onDestroy() {
        // The updates requested in onCreate end with the screen, so the closed screen is not kept alive.
        _lm.removeUpdates(this);
        super.onDestroy();
    }

    //region GPS
    @Override
    public void onLocationChanged(Location location) {
        // Only the latest fix is kept. It is read by the GPS button and by getLat and getLon,
        // which the point adapter calls through LatLonListener.
        _lat = location.getLatitude();
        _lon = location.getLongitude();

    }


    //endregion

    //region editData
    public void editDataDel(String locustdel_id) {
        // The record is read even when the uid is null. Points are loaded only for a non-null uid,
        // so a new form keeps the starter point from onCreate.
        guiTableDel.read(locustdel_id);
        if (locustdel_id != null) {

            ArrayList<LatLon> latlonList = ((LatLonAdapter) this.latlonList.getAdapter()).latlonList;
            // Clears the adapter's own list object in place, which is why onCreate calls
            // notifyDataSetChanged afterwards.
            latlonList.clear();
            DbOpenHelper dbHelper = new DbOpenHelper(this);
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getWritableDatabase();
                // Points come from the treatment record's frmlocustdel_locations table in pos
                // order. saveLocations later stores them in frmlocusthealth_locations.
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
            // An empty point (0,0) is appended after the loaded ones as a blank entry.
            // saveLocations skips it because its coordinates are zero.
            latlonList.add(new LatLon(UUID.randomUUID().toString(), 0, 0));
        }

    }


    /**
     * New records are prefilled before the read, so a record that exists overwrites the defaults
     * with its stored values.
     */
    public void editDataHealth(String locusthealth_id) {
        // isBlank treats an empty or whitespace-only uid like null and starts a new record. The
        // monitoring date is stored as Unix seconds: getTime milliseconds divided by 1000 with the
        // fraction dropped, so 5,999 ms becomes 5.
        if (locusthealth_id == null || locusthealth_id.isBlank()) {
            ((fieldDB) this.edtMonitoringDate).setValue(String.valueOf(new Date().getTime() / 1000));
            edtMonitoringTimeZone.setText(Tools.getTimezone());
        }
        // guiTableHealth.read is given the uid as passed in, including null or blank.
        this.guiTableHealth.read(locusthealth_id);
    }

    //endregion

    //region activity stuf
    public void scrollTo(View view) {
        // The offset is the sum of getTop of the view and of each ancestor below scrollView1, each
        // measured inside its parent. For example, a field at top 40 in a row at top 300 in
        // content at top 0 gives 340. The view must sit inside scrollView1 for the walk to reach
        // it.
        View current = view;
        int y = 0;
        for (; current != null; ) {
            // scrollView1's own top is not added, because the offset is measured inside its
            // content.
            if (current == scrollView1) {
                scrollView1.scrollTo(0, y);
                view.requestFocus();
                return;
            } else {
                // Adds this level's offset inside its parent before moving up one level.
                y += current.getTop();
            }
            current = (View) current.getParent();
        }
    }

//endregion

    public void alert(String title, String text) {
        // Shows an information dialog with a single OK button that only closes it. It is used by
        // the info buttons next to several questions.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(text);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The button is only available after show, so the colour is applied afterwards.
        AlertDialog dialog = builder.show();
        Button bq = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        bq.setTextColor(Color.BLACK);
    }


    /**
     * Decides whether a field is hidden for validation. A null view counts as not hidden, and a
     * non-clickable view counts as hidden. Otherwise the view and its ancestors are checked for
     * GONE, up to but not including the window's root view.
     */
    public boolean isGONE(View view) {
        if (view == null)
            return false;
        // Any view with clickable false is treated as hidden, so saveData never requires it,
        // whatever its visibility.
        if (!view.isClickable())
            return true;
        View current = view;

        while (current != null) {
            try {
                // The view itself is checked first, then each parent. One GONE ancestor, such as a
                // dependent row's LinearLayout, is enough.
                if (current.getVisibility() == View.GONE) return true;
                current = (View) current.getParent();
                // Reaching the decor root ends the walk with false. A parent that is not a View
                // makes the cast throw, and the catch then breaks out to return false.
                if (current == this.getWindow().getDecorView().getRootView()) return false;
            } catch (Exception ex) {
                break;
            }
        }
        return false;
    }

    /**
     * Checks required fields one at a time in form order. Only the first missing field is
     * reported, and the view scrolls to it. Hidden fields are skipped through isGONE. The outcome
     * decides the filled flag and whether the record is saved at once or after a confirmation.
     */
    public void saveData() {
        boolean error_found = false;
        // The message is built by appending ": \"label\"!" to the not-filled text for the first
        // missing field only. Later checks test error_found and skip.
        String error_string = getString(R.string.Not_filled);



        // The first check needs no error_found test, because no error can exist yet.
        if (!isGONE(edtObserverHealth) && edtObserverHealth.getText().toString().isBlank()) {
            error_found = true;
            scrollTo(edtObserverHealth);
            error_string += ": \"" + getResources().getString(R.string.Name_of_the_HH_Env_monitoring_team_leader) + "\"!";
        }
        // Reads the date through fieldDB.getValue, not the visible text, so a value set by the
        // date button or by editDataHealth counts as filled.
        if (!error_found && !isGONE(edtMonitoringDate) && (((fieldDB) this.edtMonitoringDate).getValue() == null || ((fieldDB) this.edtMonitoringDate).getValue().isBlank())) {
            error_found = true;
            scrollTo(edtMonitoringDate);
            error_string += ": \"" + getResources().getString(R.string.Date_of_monitoring) + "\"!";
        }

        // These checks use the treatment record's centre fields, not the second centre fields. A
        // value that Tools.getDouble reads as 0, with 0.0 passed as the fallback, is an error even
        // when the field is hidden. For example, "0.0000000" fails.
        if (!error_found && ((!isGONE(edtLatCenter) && edtLatCenter.getText().toString().isBlank()) || Tools.getDouble(edtLatCenter.getText().toString(), 0.0).doubleValue() == 0)) {
            error_found = true;
            scrollTo(edtLatCenter);
            error_string += ": \"" + getResources().getString(R.string.Lat_center) + "\"!";
        }
        if (!error_found && ((!isGONE(edtLonCenter) && edtLonCenter.getText().toString().isBlank()) || Tools.getDouble(edtLonCenter.getText().toString(), 0.0).doubleValue() == 0)) {
            error_found = true;
            scrollTo(edtLonCenter);
            error_string += ": \"" + getResources().getString(R.string.Lon_center) + "\"!";
        }

        // Both brigade counts are required whenever they are visible. Blank means empty or
        // whitespace only.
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
        // For selects, required means the display text is not blank. The empty first option added
        // in onCreate shows blank text and fails.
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
        if ("1".equals(((selectDB) this.spiEffControl2).getValue())) {


            // These checks run only inside the "1" branch of spiEffControl2, matching updateAlpha,
            // which hides and clears these fields otherwise.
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


        // The remaining Yes/No questions are all required when visible and are checked in their
        // order on the form.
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


        // When a field is missing, the record is marked unfilled and the user chooses. Yes keeps
        // editing with nothing saved. No saves the incomplete record and closes.
        if (error_found) {
            // Must run before the write in the No handler, because the filled column reads
            // m_Filled's value at write time.
            m_Filled.setValue("0");
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setTitle(getString(R.string.Warning));
            builder.setMessage(error_string + "\n" + getString(R.string.not_filled_fields));

            // Yes only closes the dialog, leaving the form open at the field scrolled to.
            builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // No saves the incomplete record with filled "0". This path does not start
            // MainService.
            builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // write returns the uid of the health record, which saveLocations uses to
                    // replace that record's points.
                    String uid = guiTableHealth.write();
                    saveLocations(uid);
                    finish();
                }
            });

            final AlertDialog dialog = builder.show();
            Button bq = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            bq.setTextColor(Color.BLACK);
            bq = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            bq.setTextColor(Color.BLACK);

        } else {
            // Set before the write so the stored filled flag is "1".
            m_Filled.setValue("1");
            saveLocations(this.guiTableHealth.write());
            // Only a fully validated save starts MainService, with the ACTION extra set to "1".
            startService(new Intent(LocustHealthActivity.this, MainService.class).putExtra("ACTION", "1"));
            finish();
        }


    }

    //endregion

    //region onStart
    @Override
    public void onStart() {
        // Runs on every start. It looks this device's ANDROID_ID up in the non-deleted terminals
        // rows and shows a toast if none matches. It does not block the form.
        super.onStart();

        SQLiteDatabase db = null;
        DbOpenHelper dbHelper = new DbOpenHelper(this);
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The serial to look up is ANDROID_ID, the same value stored as device_id in the
            // health record.
            String sql = "select * from terminals where del=0 and serial='" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) + "';";
            cursor = db.rawQuery(sql, null);
            // An empty result means the device is not registered. Only a toast is shown, and the
            // form stays usable.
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

    /**
     * Provider and status changes are ignored. A disabled GPS provider is reported only when the
     * GPS button is pressed.
     */
    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status,
                                Bundle extras) {
    }

    /**
     * Returns the latest stored latitude, which stays 0 until the first fix arrives.
     */
    @Override
    public double getLat() {
        return _lat;
    }

    /**
     * Returns the latest stored longitude, which also stays 0 until the first fix arrives.
     */
    @Override
    public double getLon() {
        return _lon;
    }

//endregion

    //region inrange
    private boolean isInRange(final double min, final double max, final double value) {
        // The bounds may come in either order and both ends are included. For example, min 10, max
        // 0, value 5 takes the second branch and returns true, and value 10 is also in range.
        if (max > min) {
            return (value >= min && value <= max);
        } else {
            return (value >= max && value <= min);
        }
    }
    //endregion

	public String checkMinMaxI(EditText edT, double min, double max){
		// Checks a number field against a range and returns an error text or "". Text that does
		// not parse as a double, such as "" or "abc", is treated as no error.
		try{
			double v = Double.parseDouble(edT.getText().toString());

			if ( !isInRange(min, max, v) ) {
				// Double.toString always prints a decimal part. For example, min 0, max 100 and
				// text "150" give "MIN=0.0 MAX=100.0 !".
				return "MIN="+Double.toString(min)+" MAX="+Double.toString(max)+" !";
			}
		}
		catch(NumberFormatException e){
			// A parse failure returns an empty string, the same result as a value in range, so
			// callers cannot tell the two apart.
			return "";
		}
		
		return "";
	}
}
