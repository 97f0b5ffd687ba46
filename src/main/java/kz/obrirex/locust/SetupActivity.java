/*
 * A settings screen that shares its values with the rest of the app through the "CommonPrefs"
 * preferences and the static fields of MySynchronizationOld. Each language button saves a locale
 * code through Tools and then restarts the activity, so the layout is inflated again in that
 * language. The URL and sync-days fields save on every edit. The delete button drops and recreates
 * all tables, then restarts MainActivity. On each onStart the screen asks MainService, with ACTION
 * "2", for a reply through a pending result, and onActivityResult shows the returned task count
 * when the status is STATUS_FINISH.
 */
package kz.obrirex.locust;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class SetupActivity extends Activity {
	/**
	 * Extra key under which onStart passes the PendingIntent to MainService; PARAM_RESULT is the
	 * key of the integer read back in onActivityResult.
	 */
	public static final String PARAM_PINTENT = "pendingIntent";
	public static final String PARAM_RESULT = "result";
	/**
	 * TASK1_CODE is the request code given to createPendingResult in onStart.
	 */
	public static final int TASK1_CODE = 1;
	public static final int TASK2_CODE = 2;
	public static final int TASK3_CODE = 3;
	/**
	 * Result codes compared against resultCode in onActivityResult, where only STATUS_FINISH
	 * updates the label.
	 */
	public static final int STATUS_START = 100;
	public static final int STATUS_FINISH = 200;
	public Button btnSynchronization = null, btnDr = null, btnAz = null, btnEn = null, btnGr = null, btnKg = null, btnKz = null,
			btnRu = null, btnUz = null, btnTj = null, btnTm = null, btnAr = null, btnQR = null, btnDeleteAllData = null;
	public EditText edtURL = null, edtSyncDays = null;
	public TextView tvSynchronization = null;
	public CheckBox cbIdentifyCountryRegion = null, cbShowAdvancedSettings = null;
	private String lang;
	private Locale locale;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because strings are resolved when the layout is inflated, so
		// the saved language has to be applied first.
		Tools.loadLocale(SetupActivity.this);
		setContentView(R.layout.activity_setup);

		((LinearLayout) findViewById(R.id.llShowAdvancedSettings)).setVisibility(View.GONE);

		tvSynchronization = (TextView) findViewById(R.id.tvSynchronization);

		btnSynchronization = (Button) findViewById(R.id.btnSynchronization);
		btnSynchronization.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Unlike the request in onStart, this start request carries no pending intent.
				startService(new Intent(SetupActivity.this, MainService.class).putExtra("ACTION", "1"));
			}
		});

		btnDr = (Button) findViewById(R.id.btnDr);
		btnDr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each language button follows the same pattern: save a code, then restart through
				// updateTexts; the codes are used as written.
				Tools.saveLocale(SetupActivity.this, "ps");

				updateTexts();
			}
		});

		btnAz = (Button) findViewById(R.id.btnAz);
		btnAz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Tools.saveLocale(SetupActivity.this, "az");

				updateTexts();
			}
		});

		btnEn = (Button) findViewById(R.id.btnEn);
		btnEn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Tools.saveLocale(SetupActivity.this, "en");

				updateTexts();
			}
		});

		btnGr = (Button) findViewById(R.id.btnGr);
		btnGr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Tools.saveLocale(SetupActivity.this, "ka");

				updateTexts();
			}
		});

		btnKg = (Button) findViewById(R.id.btnKg);
		btnKg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Tools.saveLocale(SetupActivity.this, "kg");

				updateTexts();
			}
		});

		btnKz = (Button) findViewById(R.id.btnKz);
		btnKz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Tools.saveLocale(SetupActivity.this, "kk");

				updateTexts();
			}
		});

		btnRu = (Button) findViewById(R.id.btnRu);
		btnRu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Tools.saveLocale(SetupActivity.this, "ru");

				updateTexts();
			}
		});

		btnUz = (Button) findViewById(R.id.btnUz);
		btnUz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Tools.saveLocale(SetupActivity.this, "uz");

				updateTexts();
			}
		});

		btnTj = (Button) findViewById(R.id.btnTj);
		btnTj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Tools.saveLocale(SetupActivity.this, "tg");

				updateTexts();
			}
		});

		btnTm = (Button) findViewById(R.id.btnTm);
		btnTm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Tools.saveLocale(SetupActivity.this, "tk");

				updateTexts();
			}
		});

		btnAr = (Button) findViewById(R.id.btnAr);
		btnAr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Tools.saveLocale(SetupActivity.this, "hy");

				updateTexts();
			}
		});

		cbIdentifyCountryRegion = (CheckBox) findViewById(R.id.cbIdentifyCountryRegion);
		SharedPreferences prefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
		// The empty default means the setting was never saved, and that case counts as enabled, so
		// the box starts checked.
		String Identify = prefs.getString("Identify", "");
		if (Identify.equals("") || Identify.equals("1"))
			cbIdentifyCountryRegion.setChecked(true);
		else
			cbIdentifyCountryRegion.setChecked(false);

		cbIdentifyCountryRegion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences.Editor editor = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit();
				if (cbIdentifyCountryRegion.isChecked())
					editor.putString("Identify", "1");
				else
					editor.putString("Identify", "0");
				// commit writes synchronously, while the URL and SyncDays listeners below use the
				// asynchronous apply.
				editor.commit();

			}
		});

		btnQR = (Button) findViewById(R.id.btnQR);
		btnQR.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetupActivity.this, ScanActivity.class));
			}
		});

		cbShowAdvancedSettings = (CheckBox) findViewById(R.id.cbShowAdvancedSettings);
		cbShowAdvancedSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cbShowAdvancedSettings.isChecked())
					((LinearLayout) findViewById(R.id.llShowAdvancedSettings)).setVisibility(View.VISIBLE);
				else
					((LinearLayout) findViewById(R.id.llShowAdvancedSettings)).setVisibility(View.GONE);
			}
		});

		edtURL = (EditText) findViewById(R.id.edtURL);
		// The field shows the current static value; it does not read it back from preferences
		// here.
		edtURL.setText(MySynchronizationOld.URL);
		edtURL.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged runs after every single edit. While an address is being typed,
				// each incomplete value shows the toast, and only the last value that was valid
				// stays stored in both the preferences and the static field.
				if (URLUtil.isValidUrl(s.toString())) {

					SharedPreferences.Editor editor = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit();
					editor.putString("URL", s.toString());
					editor.apply();
					MySynchronizationOld.URL = s.toString();
				} else
					Toast.makeText(SetupActivity.this, "Invalid URL", Toast.LENGTH_SHORT).show();
			}
		});

		edtSyncDays = (EditText) findViewById(R.id.edtSyncDays);
		edtSyncDays.setText(String.valueOf(MySynchronizationOld.SyncDays));
		edtSyncDays.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Each edit is parsed on its own. For example, "14" stores 14, while an empty
					// field (after deleting the last digit) throws NumberFormatException, shows
					// the toast and keeps the previous value. "-3" parses and is stored.
					MySynchronizationOld.SyncDays = Integer.parseInt(edtSyncDays.getText().toString());
					SharedPreferences.Editor editor = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit();
					editor.putInt("SyncDays", MySynchronizationOld.SyncDays);
					editor.apply();
				} catch (NumberFormatException e) {
					Toast.makeText(SetupActivity.this, "Invalid integer", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnDeleteAllData = (Button) findViewById(R.id.btnDeleteAllData);
		btnDeleteAllData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SetupActivity.this, R.style.AlertDialogTheme);
				builder.setTitle(getString(R.string.Warning));
				builder.setMessage(getResources().getString(R.string.Do_you_really_want_to_delete_all_data_from_the_app));
				builder.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// The tables are dropped and recreated on the same writable connection.
						// Any exception is only printed, and the restart below still runs.
						DbOpenHelper mHelper = new DbOpenHelper(SetupActivity.this);
						SQLiteDatabase db = null;
						try {
							db = mHelper.getWritableDatabase();

							mHelper.dropAllTables(db);
							mHelper.onCreate(db);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (db != null)
								db.close();
						}
						// The helper is closed after the database in the finally block, whether or
						// not the reset succeeded.
						mHelper.close();

						Intent intent = new Intent(SetupActivity.this, MainActivity.class);
						// CLEAR_TOP removes the activities above an existing MainActivity, and the
						// EXIT extra is passed on to it.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("EXIT", true);
						startActivity(intent);
						finish();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
				// The dialog buttons only exist after show(), so their text colour can only be set
				// on the returned dialog.
				final AlertDialog show = builder.show();
				show.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
				show.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);

			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// createPendingResult routes the service's reply to this activity's onActivityResult with
		// request code TASK1_CODE. Because this runs on every onStart, each return to the screen
		// sends a fresh query.
		PendingIntent pendingIntent = createPendingResult(TASK1_CODE, new Intent(this, MainService.class), 0);
		Intent intent = new Intent(this, MainService.class).putExtra("ACTION", "2").putExtra(PARAM_PINTENT, pendingIntent);
		startService(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.setup, menu);
		return true;
	}

	/**
	 * Restarts the activity with its own intent so that onCreate runs again, reloading the locale
	 * just saved and inflating every text in that language.
	 */
	private void updateTexts() {
		final Intent intent = getIntent();

		finish();
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// requestCode is not checked. getIntExtra yields 0 when the result extra is absent, so the
		// label then reads "Synchronization tasks: 0".
		if (resultCode == STATUS_FINISH) {
			int result = data.getIntExtra(PARAM_RESULT, 0);
			tvSynchronization.setText("Synchronization tasks: " + String.valueOf(result));

		}
	}
}
