/*
 * Synchronizes the app's local SQLite survey records with a server through a worker thread that
 * this class feeds with requests. Synch is the entry point: for every unsent, filled record of
 * three form tables owned by this device, it queues photo uploads and a payload. The payloads are
 * XML metadata for frmlocust and frmlocustdel, JSON for frmlocusthealth, plus a binary locations
 * table for frmlocustdel. It then queues one download per reference table, starting after the
 * highest local seq. incomingData takes a reply file by type: tables go to
 * DbOpenHelper.updateTable, while XML and JSON acknowledgements set send=1 and rename that
 * record's photos. The static URL and SyncDays are shared by all instances, and android_id is only
 * set once Synch has run, so makeRequest's history form depends on that order.
 */
package kz.obrirex.locust;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import belrovio.TCField;
import belrovio.BelroVio;

/**
 * One instance owns one worker thread, and the constructor always starts a new one, so every
 * instance created adds another running thread.
 */
public class MySynchronizationOld {
	private Context _context;
	/**
	 * Null until Synch reads the device's ANDROID_ID; it filters records by device_id, matches
	 * terminals.serial and is appended to history download URLs.
	 */
	private String android_id;
	/**
	 * Shared base address for every request of every instance; the static block sets the default
	 * and loadURL replaces it only with a stored value that passes URLUtil.isValidUrl.
	 */
	public static String URL;
	public MyThread myThread = null;
	/**
	 * History window in days, sent as days= when frmlocustdel tables are downloaded; 30 unless the
	 * "SyncDays" preference overrides it.
	 */
	public static int SyncDays = 30;

	
	static {
		URL = "https://locust-sync.example";
	}
	
	MySynchronizationOld(Context context) {
		_context = context;

		// Preferences are read before the thread starts, so requests queued later already use the
		// configured URL.
		loadURL();

		// The worker thread receives the app's internal files directory path as its working
		// location.
		String path_dir = _context.getApplicationContext().getFilesDir().getAbsolutePath();
		myThread = new MyThread(this, path_dir);
		myThread.start();
	}
	
	
	public void loadURL() {
		SharedPreferences preferences = _context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
		// The empty default fails isValidUrl, so with no stored preference URL keeps its previous
		// value while SyncDays is still reloaded.
		String _url = preferences.getString("URL", "");
		SyncDays = preferences.getInt("SyncDays", SyncDays);
		if (URLUtil.isValidUrl(_url))
			MySynchronizationOld.URL = _url;
	}
	
	public void renameImage(String _fn) {
		// Photos live under Pictures/Locust on external storage; a photo "a.jpg" becomes "_a.jpg"
		// in the same folder once its record is acknowledged, and a missing file is left alone.
		String image_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + _fn;
		File file = new File(image_path);
		if (file.exists())
			file.renameTo(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/_" + _fn));
	}

	/**
	 * Reports the worker's pending task count, or 0 before a thread exists.
	 */
	public int getCount() {
		if (myThread != null)
			return myThread.getCountTasks();
		else
			return 0;
	}

	// send frmLocust
	public void sendFrmLocust(String _uid) {
		// Null or empty uid queues nothing.
		if ((_uid == null) || (_uid.equals("")))
			return;

		DbOpenHelper dbHelper = new DbOpenHelper(_context);
		SQLiteDatabase db = null;
		Cursor c = null;

		String xml_data = "";
		try {
			db = dbHelper.getReadableDatabase();

			// The loop sends one metadata request per matching row; the uid is also reused for the
			// locations query.
			c = db.rawQuery("select * from frmlocust where uid=?", new String[] { String.valueOf(_uid) });
			if (c.moveToFirst()) {
				do {
					String _image_name1 = c.getString(c.getColumnIndex("image_name1"));
					if ((_image_name1 != null) && (!_image_name1.equals(""))) {
						// Each non-empty photo column is queued as its own upload to /get/?fn=6,
						// ahead of the metadata request for the row.
						myThread.addRequest("pic1", "xml", URL + "/get/?fn=6", null, null, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + _image_name1, null);
					}

					String _image_name2 = c.getString(c.getColumnIndex("image_name2"));
					if ((_image_name2 != null) && (!_image_name2.equals(""))) {
						myThread.addRequest("pic2", "xml", URL + "/get/?fn=6", null, null, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + _image_name2, null);
					}

					String _image_name3 = c.getString(c.getColumnIndex("image_name3"));
					if ((_image_name3 != null) && (!_image_name3.equals(""))) {
						myThread.addRequest("pic2", "xml", URL + "/get/?fn=6", null, null, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + _image_name3, null);
					}

					// fn="4" is the value incomingData's XML branch matches to mark this frmlocust
					// row as sent.
					xml_data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<metadata fn=\"4\">";

					// Every column becomes an element named after the column with its value in
					// CDATA; SQL NULL gives an empty element, and float columns go through
					// getDouble, so 51.1 is written as "51.1".
					for (int i = 0; i < c.getColumnCount(); i++) {
						String val = "";
						if (!c.isNull(i)) {
							if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
								val = val + c.getDouble(i);
							} else {
								val = val + c.getString(i);
							}
						}
						xml_data = xml_data + "\t<" + c.getColumnName(i) + "><![CDATA[" + val + "]]></" + c.getColumnName(i) + ">\n";
					}

					Cursor clocations = null;
					try {
						// lat is column 0 and lon column 1, and each point is written as
						// [lon,lat]; points are ordered by pos.
						clocations = db.rawQuery("select lat,lon from frmlocust_locations where frmlocust_uid=? order by pos", new String[] { String.valueOf(_uid) });
						String json = "";
						if (clocations.moveToFirst()) {
							// First point
							String json_first = "[" + clocations.getDouble(1) + "," + clocations.getDouble(0) + "]";
							json = "";
							do {
								json = json + "[" + clocations.getDouble(1) + "," + clocations.getDouble(0) + "],";
							} while (clocations.moveToNext());

							//Add first point to the end
							json = json + json_first;
							
							json = "{\"type\":\"Polygon\",\"coordinates\":[[" + json + "]]}";
						}
						// With no location rows, json stays empty and an empty geom element is
						// still written.
						xml_data = xml_data + "\t<geom><![CDATA[" + json + "]]></geom>";
					} catch (Exception e) {
						// A failure here only drops the geometry; the metadata is still closed and
						// queued.
						e.printStackTrace();
					} finally {
						if (clocations != null)
							clocations.close();
					}

					xml_data = xml_data + "</metadata>";

					myThread.addRequest("sendFrmLocust", "xml", URL + "/get/", xml_data, null, null, null);

				} while (c.moveToNext());
			}
		} catch (Exception e) {
			// A failure stops the loop, but requests already queued stay with the thread.
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null) {
				db.close();
			}
			// Each call opens and closes its own helper, independent of the one Synch holds open
			// while iterating.
			dbHelper.close();
		}
	}

	// send delete frmLocust
	public void sendFrmLocustDel(String _uid) {
		// Null or empty uid queues nothing.
		if ((_uid == null) || (_uid.equals("")))
			return;

		DbOpenHelper dbHelper = new DbOpenHelper(_context);
		SQLiteDatabase db = null;
		Cursor c = null;

		String xml_data = "";
		try {
			db = dbHelper.getReadableDatabase();

			c = db.rawQuery("select * from frmlocustdel where uid=?", new String[] { String.valueOf(_uid) });
			if (c.moveToFirst()) {
				do {
					String _image_name1 = c.getString(c.getColumnIndex("image_name1"));
					if ((_image_name1 != null) && (!_image_name1.equals(""))) {
						myThread.addRequest("pic1", "xml", URL + "/get/?fn=6", null, null, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + _image_name1, null);
					}

					String _image_name2 = c.getString(c.getColumnIndex("image_name2"));
					if ((_image_name2 != null) && (!_image_name2.equals(""))) {
						myThread.addRequest("pic2", "xml", URL + "/get/?fn=6", null, null, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + _image_name2, null);
					}

					String _image_name3 = c.getString(c.getColumnIndex("image_name3"));
					if ((_image_name3 != null) && (!_image_name3.equals(""))) {
						myThread.addRequest("pic3", "xml", URL + "/get/?fn=6", null, null, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + _image_name3, null);
					}

					// fn="5" is the value incomingData matches to mark this frmlocustdel row as
					// sent.
					xml_data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<metadata fn=\"5\">";

					for (int i = 0; i < c.getColumnCount(); i++) {
						String val = "";
						if (!c.isNull(i)) {
							if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
								val = val + c.getDouble(i);
							} else {
								val = val + c.getString(i);
							}
						}
						xml_data = xml_data + "\t<" + c.getColumnName(i) + "><![CDATA[" + val + "]]></" + c.getColumnName(i) + ">\n";
					}

					Cursor clocations = null;
					try {
						// Same [lon,lat] closed-ring construction as in sendFrmLocust, read from
						// frmlocustdel_locations.
						clocations = db.rawQuery("select lat,lon from frmlocustdel_locations where frmlocustdel_uid=? order by pos", new String[] { String.valueOf(_uid) });
						String json = "";
						if (clocations.moveToFirst()) {
							// First point
							String json_first = "[" + clocations.getDouble(1) + "," + clocations.getDouble(0) + "]";
							json = "";
							do {
								json = json + "[" + clocations.getDouble(1) + "," + clocations.getDouble(0) + "],";
							} while (clocations.moveToNext());

							//Add first point to the end
							json = json + json_first;
							
							json = "{\"type\":\"Polygon\",\"coordinates\":[[" + json + "]]}";
						}
						xml_data = xml_data + "\t<geom><![CDATA[" + json + "]]></geom>";
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (clocations != null)
							clocations.close();
					}

					xml_data = xml_data + "</metadata>";

					myThread.addRequest("sendFrmLocust", "xml", URL + "/get/", xml_data, null, null, null);

					// Send locations
					BelroVio locations_table = new BelroVio("frmlocustdel_locations", 0);
					locations_table.addField(new TCField("uid", TCField.BD_UTF8_1));
					locations_table.addField(new TCField("del", TCField.BD_UINT1));
					locations_table.addField(new TCField("seq", TCField.BD_UINT4));
					locations_table.addField(new TCField("frmlocustdel_uid", TCField.BD_UTF8_1));
					locations_table.addField(new TCField("pos", TCField.BD_UINT4));
					locations_table.addField(new TCField("lon", TCField.BD_FLOAT8));
					locations_table.addField(new TCField("lat", TCField.BD_FLOAT8));

					ByteArrayOutputStream baos_tbl = new ByteArrayOutputStream();
					// The header goes into the stream first; each row then appends one record
					// through getCol, so the byte array holds the header followed by all rows in
					// pos order.
					locations_table.getHeader(baos_tbl);

					Cursor c_locations = null;
					try {
						c_locations = db.rawQuery("select uid,del,seq,frmlocustdel_uid,pos,lon,lat from frmlocustdel_locations where frmlocustdel_uid=? order by pos", new String[] { String.valueOf(_uid) });

						if (c_locations.moveToFirst()) {
							do {
								// Index i of fields receives column i of the query; reordering
								// either list without the other mismatches values.
								locations_table.fields.get(0).setValue(c_locations.getString(0));
								locations_table.fields.get(1).setValue(c_locations.getString(1));
								locations_table.fields.get(2).setValue(c_locations.getString(2));
								locations_table.fields.get(3).setValue(c_locations.getString(3));
								locations_table.fields.get(4).setValue(c_locations.getString(4));
								locations_table.fields.get(5).setDoubleVal(c_locations.getDouble(5));
								locations_table.fields.get(6).setDoubleVal(c_locations.getDouble(6));
								locations_table.getCol(baos_tbl);

							} while (c_locations.moveToNext());
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						c_locations.close();
					}

					// The whole locations table is posted as raw bytes to /asdc/belrovio/, named
					// after the table, after the metadata request for the same row.
					myThread.addRequest(locations_table.name, "", URL + "/asdc/belrovio/", null, null, null, baos_tbl.toByteArray());

				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null) {
				db.close();
			}
			dbHelper.close();
		}
	}

	// send Health frmLocust
	public void sendFrmLocustHealth(String _uid) {
		if ((_uid == null) || (_uid.equals("")))
			return;

		// Created once outside the loop, so later rows overwrite earlier keys; each request sends
		// a snapshot taken by toString.
		JSONObject jsonObject = new JSONObject();

		DbOpenHelper dbHelper = new DbOpenHelper(_context);
		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = dbHelper.getReadableDatabase();

			c = db.rawQuery("select * from frmlocusthealth where uid=?", new String[] { String.valueOf(_uid) });
			if (c.moveToFirst()) {
				do {
					String _image_name1 = c.getString(c.getColumnIndex("image_name1"));
					if ((_image_name1 != null) && (!_image_name1.equals(""))) {
						myThread.addRequest("pic1", "xml", URL + "/get/?fn=6", null, null, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + _image_name1, null);
					}

					String _image_name2 = c.getString(c.getColumnIndex("image_name2"));
					if ((_image_name2 != null) && (!_image_name2.equals(""))) {
						myThread.addRequest("pic2", "xml", URL + "/get/?fn=6", null, null, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + _image_name2, null);
					}

					String _image_name3 = c.getString(c.getColumnIndex("image_name3"));
					if ((_image_name3 != null) && (!_image_name3.equals(""))) {
						myThread.addRequest("pic3", "xml", URL + "/get/?fn=6", null, null, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + _image_name3, null);
					}

					// Health records carry up to five photos, each queued separately when the
					// column is non-empty.
					String _image_name4 = c.getString(c.getColumnIndex("image_name4"));
					if ((_image_name4 != null) && (!_image_name4.equals(""))) {
						myThread.addRequest("pic4", "xml", URL + "/get/?fn=6", null, null, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + _image_name4, null);
					}

					String _image_name5 = c.getString(c.getColumnIndex("image_name5"));
					if ((_image_name5 != null) && (!_image_name5.equals(""))) {
						myThread.addRequest("pic5", "xml", URL + "/get/?fn=6", null, null, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + _image_name5, null);
					}

					for (int i = 0; i < c.getColumnCount(); i++) {
						String key = c.getColumnName(i);
						String val = null;

						if (!c.isNull(i)) {
							if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
								// Values are sent as strings; a NULL column leaves val null, and
								// the org.json put removes the key, so null columns are absent
								// from the JSON.
								val = "" + c.getDouble(i);
							} else {
								val = c.getString(i);
							}
						}

						try {
							jsonObject.put(key, val);
						} catch (JSONException e) {
							// The wrapped exception is caught by the method's outer handler, which
							// ends the loop.
							throw new RuntimeException(e);
						}
					}

					// The reply handled in incomingData must carry fn "frmlocusthealth" and the
					// uid for the row to be marked sent.
					myThread.addRequest("sendFrmLocustHealth", "json", URL + "/asdc/frmlocusthealth/", null, jsonObject.toString(), null, null);

				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null) {
				db.close();
			}
			dbHelper.close();
		}
	}
	

	// GET REQUEST
	boolean makeRequest(String table_name, String history_days, String country_id) {
		// Stays empty if the max(seq) query fails, in which case the request is still queued with
		// an empty s= value.
		String seq = "";

		DbOpenHelper dbHelper = new DbOpenHelper(_context);
		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = dbHelper.getReadableDatabase();
			// The table name is concatenated into the SQL, so callers must pass table names only;
			// an empty table yields NULL and seq becomes "0".
			c = db.rawQuery("select max(seq) as seq from " + table_name + ";", null);
			if (c.moveToFirst()) {
				String val = c.getString(c.getColumnIndex("seq"));
				if (val != null) {
					seq = val;
				} else {
					seq = "0";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null) {
				db.close();
			}
		}
		// The helper is closed before queuing, so no database handle is held while the request is
		// added.
		dbHelper.close();

		// Both history_days and country_id must be non-empty for the days, country and device
		// form; otherwise the plain incremental form is used.
		if ((history_days != null) && (!history_days.isEmpty()) && (country_id != null) && (!country_id.isEmpty())) {
			return myThread.addRequest(table_name, "tbl", URL + "/get/?fn=1&r=0&n=" + table_name + "&s=" + seq + "&l=1000&days=" + history_days + "&country_id=" + country_id + "&android_id=" + android_id, "", null, null, null);
		} else {
			return myThread.addRequest(table_name, "tbl", URL + "/get/?fn=1&r=0&n=" + table_name + "&s=" + seq + "&l=1000", "", null, null, null);
		}
	}

	// main
	public void Synch() {
		// A new round starts only when the worker has no pending tasks, so overlapping calls queue
		// nothing twice.
		if (myThread.getCountTasks() != 0)
			return;

		// Read on every run before any query, because the record filters and the terminal lookup
		// below depend on it.
		android_id = android.provider.Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// frmLocust
		DbOpenHelper dbHelper = new DbOpenHelper(_context);
		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = dbHelper.getReadableDatabase();
			// Only completed (filled=1), unsent (send=0) records created on this device are sent;
			// incomingData sets send=1 on acknowledgement.
			c = db.rawQuery("select uid from frmlocust where send=0 and filled=1" + " and device_id=?", new String[] { android_id });

			if (c.moveToFirst()) {
				do {
					// Each send method opens its own database helper while this cursor stays open.
					sendFrmLocust(c.getString(c.getColumnIndex("uid")));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null) {
				db.close();
			}
		}
		dbHelper.close();

		// frmLocustDel
		DbOpenHelper dbHelperLocustDel = new DbOpenHelper(_context);
		db = null;
		c = null;

		try {
			db = dbHelperLocustDel.getReadableDatabase();
			c = db.rawQuery("select uid from frmlocustdel where send=0 and filled=1" + " and device_id=?", new String[] { android_id });

			if (c.moveToFirst()) {
				do {
					sendFrmLocustDel(c.getString(c.getColumnIndex("uid")));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null) {
				db.close();
			}
		}
		dbHelperLocustDel.close();

		// frmLocustHealth
		DbOpenHelper dbHelperLocustHealth = new DbOpenHelper(_context);
		db = null;
		c = null;

		try {
			db = dbHelperLocustHealth.getReadableDatabase();
			c = db.rawQuery("select uid from frmlocusthealth where send=0 and filled=1" + " and device_id=?", new String[] { android_id });

			if (c.moveToFirst()) {
				do {
					// Column 0 is uid, the only column selected.
					sendFrmLocustHealth(c.getString(0));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null) {
				db.close();
			}
		}
		dbHelperLocustHealth.close();

		// GET REQUESTS
		makeRequest("locuststypes", null, null);
		makeRequest("sprayers", null, null);
		makeRequest("sprayers_types", null, null);
		makeRequest("fledgling", null, null);
		makeRequest("list_density", null, null);
		makeRequest("list_phase", null, null);
		makeRequest("list_directions", null, null);
		makeRequest("list_damage", null, null);
		makeRequest("list_mortality", null, null);
		makeRequest("list_greenery", null, null);
		makeRequest("list_biotope", null, null);
		makeRequest("list_cover", null, null);
		makeRequest("list_age", null, null);
		makeRequest("list_actions", null, null);
		makeRequest("list_paintings", null, null);
		makeRequest("list_behaviors", null, null);
		makeRequest("list_breeding", null, null);
		makeRequest("list_capacities", null, null);
		makeRequest("list_markings", null, null);
		makeRequest("list_containers", null, null);
		makeRequest("list_containers_states", null, null);
		makeRequest("list_vegetation", null, null);
		makeRequest("list_formulation", null, null);
		makeRequest("list_height", null, null);
		makeRequest("list_enemies", null, null);
		makeRequest("list_purpose", null, null);
		makeRequest("list_impact", null, null);
		makeRequest("list_diluted", null, null);
		makeRequest("terminals", null, null);
		makeRequest("companies", null, null);
		makeRequest("countries", null, null);
		makeRequest("countriesregions", null, null);
		makeRequest("_languages", null, null);
		makeRequest("_translations", null, null);
		makeRequest("borns", null, null);

		String country_id = null;

		DbOpenHelper _dbHelper = new DbOpenHelper(_context);
		SQLiteDatabase _db = null;
		Cursor _c = null;
		try {
			_db = _dbHelper.getReadableDatabase();
			// The device must be registered as a non-deleted terminal whose serial equals its
			// ANDROID_ID; otherwise frmlocustdel history is not downloaded.
			_c = _db.rawQuery("select t.country_id from terminals t where t.del=0 and t.serial=?;", new String[] { String.valueOf(android_id) });
			if (_c.moveToFirst()) {
				country_id = _c.getString(0); // country_id
				
				// country_id and SyncDays bound these downloads, and android_id is already set by
				// this point.
				makeRequest("frmlocustdel", String.valueOf(SyncDays), country_id);
				makeRequest("frmlocustdel_locations", String.valueOf(SyncDays), country_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (_c != null)
				_c.close();
			if (_db != null) {
				_db.close();
			}
		}
		_dbHelper.close();

	}

	public boolean incomingData(String data_type, String file_name) {

		// Returns false without deleting anything when there is no file to read.
		if ((file_name == null) || (file_name.equals("")))
			return false;

		FileInputStream source_stream = null;
		
		File file = new File(file_name);
		if (!file.exists())
			return false;

		try {
			source_stream = new FileInputStream(file);

			DbOpenHelper dbHelper = new DbOpenHelper(_context);

			// A null data_type throws here and is caught below, returning false; the file is still
			// closed and deleted.
			if (data_type.equals("tbl")) {

				BelroVio belroVio = new BelroVio("", 0);

				// When the header cannot be opened, the method falls through and returns true
				// without updating.
				if (belroVio.OpenTableH(source_stream)) {

					// update database
					return dbHelper.updateTable(belroVio);
				}
			} else if (data_type.equals("xml")) {

				DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
				// Refuse DOCTYPE declarations where the parser supports this feature
				try {
					// Parsers that lack this feature throw, which is ignored, and parsing then
					// proceeds without the restriction.
					documentFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				try {
					DocumentBuilder db = documentFactory.newDocumentBuilder();
					Document doc;
					try {
						doc = db.parse(source_stream);
					} catch (Exception e) {
						// An unparsable reply returns false; finally still closes and deletes the
						// file.
						return false;
					}

					Element e_metadata = doc.getDocumentElement();

					// A missing fn attribute yields "", which matches no branch, and the method
					// returns true.
					String fn = e_metadata.getAttribute("fn");

					if (fn.equals("-1")) {
						// Error
						Log.e("CCALM", "Error = " + XMLTools.getCDATAValue(e_metadata));
					} else if (fn.equals("1")) {
						// GET frmLocust
					} else if (fn.equals("2")) {
						// GET frmLocustDel
					} else if (fn.equals("3")) {
						// GET frmLocustHealth
					} else if (fn.equals("4")) {
						// POST frmLocust
						String _uid = XMLTools.getCDATAValue(XMLTools.findFirstNode(e_metadata, "uid"));
						// A blank uid is turned into null, which String.valueOf then renders as
						// the text "null" in the update below.
						if ((_uid.isBlank()) || (_uid == "null"))
							_uid = null;

						DbOpenHelper _dbHelper = new DbOpenHelper(_context);
						SQLiteDatabase _db_read = null;
						SQLiteDatabase _db = null;
						Cursor _c = null;
						try {
							_db_read = _dbHelper.getReadableDatabase();

							// Separate readable and writable handles come from the same helper;
							// the write runs in a transaction so send=1 is committed only when
							// update succeeds.
							_db = _dbHelper.getWritableDatabase();
							ContentValues cv = new ContentValues();
							cv.put("send", 1); // Successfully sent
							_db.beginTransaction();
							try {
								_db.update("frmlocust", cv, "uid = ?", new String[] { String.valueOf(_uid) });
								_db.setTransactionSuccessful();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								_db.endTransaction();
							}

							// rename all photos

							_c = _db_read.rawQuery("select image_name1, image_name2, image_name3 from frmlocust where uid=?;", new String[] { String.valueOf(_uid) });
							if (_c.moveToFirst()) {
								renameImage(_c.getString(_c.getColumnIndex("image_name1")));
								renameImage(_c.getString(_c.getColumnIndex("image_name2")));
								renameImage(_c.getString(_c.getColumnIndex("image_name3")));
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (_c != null)
								_c.close();
							if (_db_read != null)
								_db_read.close();
							if (_db != null) {
								_db.close();
							}
						}
						_dbHelper.close();
					} else if (fn.equals("5")) {
						// POST frmLocustDel
						String _uid = XMLTools.getCDATAValue(XMLTools.findFirstNode(e_metadata, "uid"));
						if ((_uid.isBlank()) || (_uid == "null"))
							_uid = null;

						DbOpenHelper _dbHelper = new DbOpenHelper(_context);
						SQLiteDatabase _db_read = null;
						SQLiteDatabase _db = null;
						Cursor _c = null;
						try {
							_db_read = _dbHelper.getReadableDatabase();

							_db = _dbHelper.getWritableDatabase();

							ContentValues cv = new ContentValues();
							cv.put("send", 1); // Successfully sent
							_db.beginTransaction();
							try {
								// Same acknowledgement as fn="4", applied to frmlocustdel.
								_db.update("frmlocustdel", cv, "uid = ?", new String[] { String.valueOf(_uid) });
								_db.setTransactionSuccessful();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								_db.endTransaction();
							}

							// rename all photos

							_c = _db_read.rawQuery("select image_name1, image_name2, image_name3 from frmlocustdel where uid=?;", new String[] { String.valueOf(_uid) });
							if (_c.moveToFirst()) {
								renameImage(_c.getString(_c.getColumnIndex("image_name1")));
								renameImage(_c.getString(_c.getColumnIndex("image_name2")));
								renameImage(_c.getString(_c.getColumnIndex("image_name3")));
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (_c != null)
								_c.close();
							if (_db_read != null)
								_db_read.close();
							if (_db != null) {
								_db.close();
							}
						}
						
					} else if (fn.equals("6")) {
						// POST pic
						Log.i("CCALM", "Photo sent to server!");
					}

				} catch (Exception e) {
					Log.e("CCALM", "Error", e);
				}

			} else if (data_type.equals("json")) {

				// Reads the whole reply into a string; a null result or invalid JSON leaves jObj
				// null and logs an unknown type.
				String json_str = Tools.readInputStream(source_stream);
				JSONObject jObj = null;

				if (json_str != null) {
					try {
						jObj = new JSONObject(json_str);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if ((jObj != null) && (jObj.has("error_code"))) {
					// A non-zero error_code only logs error_message; the record stays unsent and
					// is retried on a later Synch.
					if (jObj.getInt("error_code") != 0) {
						Log.e("CCALM", "Error: " + jObj.getString("error_message"));
					} else {
						// Only frmlocusthealth acknowledgements are acted on; getString throws
						// when fn or uid is missing, and the outer handler then returns false.
						if (jObj.getString("fn").equals("frmlocusthealth")) {
							String _uid = jObj.getString("uid");
							if ((_uid.isBlank()) || (_uid == "null"))
								_uid = null;

							DbOpenHelper _dbHelper = new DbOpenHelper(_context);
							SQLiteDatabase _db_read = null;
							SQLiteDatabase _db = null;
							Cursor _c = null;
							try {
								_db_read = _dbHelper.getReadableDatabase();

								_db = _dbHelper.getWritableDatabase();

								ContentValues cv = new ContentValues();
								cv.put("send", 1); // Successfully sent
								_db.beginTransaction();
								try {
									// Marks the health record sent in a transaction, then renames
									// all five of its photos.
									_db.update("frmlocusthealth", cv, "uid = ?", new String[] { String.valueOf(_uid) });
									_db.setTransactionSuccessful();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									_db.endTransaction();
								}

								// rename all photos

								_c = _db_read.rawQuery("select image_name1, image_name2, image_name3, image_name4, image_name5 from frmlocusthealth where uid=?;", new String[] { String.valueOf(_uid) });
								if (_c.moveToFirst()) {
									renameImage(_c.getString(_c.getColumnIndex("image_name1")));
									renameImage(_c.getString(_c.getColumnIndex("image_name2")));
									renameImage(_c.getString(_c.getColumnIndex("image_name3")));
									renameImage(_c.getString(_c.getColumnIndex("image_name4")));
									renameImage(_c.getString(_c.getColumnIndex("image_name5")));
								}

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (_c != null)
									_c.close();
								if (_db_read != null)
									_db_read.close();
								if (_db != null) {
									_db.close();
								}
							}
						}
					}
				} else {
					Log.e("CCALM", "Unknown JSON data type");
				}

			} else {
				Log.e("CCALM", "Unknown data type");
			}
		} catch (Exception e_main) {
			// Any unhandled failure returns false, and finally still closes and deletes the file.
			return false;
		} finally {
			try {
				if (source_stream != null)
					source_stream.close();
			} catch (IOException e) {

			}
			
			// Once the checks above pass, the reply file is deleted whatever the outcome, so each
			// file is processed at most once.
			file.delete();
		}

		// Reached for handled XML and JSON replies and unmatched types alike, so true only means
		// no exception escaped.
		return true;
	}

}
