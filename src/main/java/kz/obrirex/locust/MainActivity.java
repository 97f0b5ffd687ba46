/*
 * Main menu screen for the locust forms. On creation it refreshes the TLS provider and loads the
 * locale. It then deletes photos in Pictures/Locust that no form row names, starts MainService,
 * and wires four buttons through a permission gate to the list and setup screens. A 10-second poll
 * on the main thread checks whether the borns table has data. While the table is empty the poll
 * asks the service to sync again; once a row exists it swaps the progress panel for the form.
 * onStart hands the service a PendingIntent, and the service uses it to report the pending task
 * count back into onActivityResult.
 */
package kz.obrirex.locust;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import javax.net.ssl.SSLContext;

public class MainActivity extends Activity {

    private Timer timer = new  Timer();

	private TextView tvAndroidID, tvCountTasks;
	private Button btnLocust;
	private Button btnLocustDel;
	private Button btnSetup;
	private Button btnLocustHealth;
	private final static int PERMISSION_REQUEST_CODE = 0;

	/**
	 * Holds the pressed button across the asynchronous permission dialog, so
	 * onRequestPermissionsResult can open the same screen once the user answers.
	 */
	public int g_button = 0; // 1 - добавление, 2- обработка, 3 - здоровье, 4 - настройки

	private final Handler handler = new Handler();
	/**
	 * Runs on the main thread through handler. It starts at the end of onCreate and repeats until
	 * onDestroy removes it.
	 */
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			DbOpenHelper dbh = new DbOpenHelper(MainActivity.this);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			// Stays true when the query throws, so a database error is treated like an empty table
			// and another sync is requested.
			boolean notdata = true;

			try {

				db = dbh.getReadableDatabase();
				// Only existence matters, so one row is enough to flip notdata.
				cursor = db.rawQuery("select c.id from borns c limit 1;", null);
				if (cursor.moveToFirst()) {
					do {
						notdata = false;
					} while (cursor.moveToNext());
				};
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
			dbh.close();

			// Example: a fresh install with no borns rows sends ACTION "1" every 10 seconds, and
			// the first poll after a row arrives hides pBar and shows form.
			if  (notdata) {
				startService(new Intent(MainActivity.this,
						MainService.class).putExtra("ACTION", "1"));

			} else {
				LinearLayout progress = (LinearLayout) findViewById(R.id.pBar);
				progress.setVisibility(View.GONE);
				LinearLayout form = (LinearLayout) findViewById(R.id.form);
				form.setVisibility(View.VISIBLE);
			}
			// Rescheduled even after the form is shown, so the check keeps repeating for the
			// activity's lifetime.
			handler.postDelayed(this, 10000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		try {

			// May update the security provider through Play services. Each failure below is only
			// logged and startup continues.
			ProviderInstaller.installIfNeeded(getApplicationContext());
			// Initializing a TLSv1.2 context with default managers and random source checks that
			// the protocol is available on this device.
			SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
			sslContext.init(null, null, null);
			sslContext.createSSLEngine();

		} catch (GooglePlayServicesRepairableException e) {
			Log.e("CCALM", "Error: ", e);

		} catch (GooglePlayServicesNotAvailableException e) {
			Log.e("CCALM", "Error: ", e);

		} catch (NoSuchAlgorithmException e) {
			Log.e("CCALM", "Error: ", e);

		} catch (KeyManagementException e) {
			Log.e("CCALM", "Error: ", e);
		}

		Tools.loadLocale(this);

		// delete photos not referenced by any form
		DbOpenHelper dbh = new DbOpenHelper(MainActivity.this);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {

			db = dbh.getReadableDatabase();
			// Created first, so listFiles sees a directory. listFiles still returns null on an I/O
			// error, which skips the cleanup.
			File file = new File(Environment.getExternalStorageDirectory() + File.separator
					+ "Pictures" +  File.separator + "Locust");
			file.mkdirs();
			File[] files = file.listFiles();
			if (files != null) {
				boolean useImage;
				for (int i = 0; i < files.length; i++) {
					useImage = false;
					String fName = files[i].getName();
					// A leading underscore is stripped before lookup, so a file "_a.jpg" is kept
					// when a form stores "a.jpg".
					if (fName.charAt(0)=='_') {
						fName = fName.substring(1);
					}

					// A file survives if frmlocust or frmlocustdel names it in any of its three
					// image columns, or frmlocusthealth in any of its five.
					cursor = null;
					try {
						cursor = db.rawQuery("select 1 from frmlocust where image_name1=? or " +
								"image_name2=? or image_name3=?;", new String[]{fName, fName, fName});

						if (cursor.moveToFirst()) {
							useImage = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						cursor.close();
					}

					cursor = null;
					try {
						cursor = db.rawQuery("select 1 from frmlocustdel where image_name1=? or " +
								"image_name2=? or image_name3=?;", new String[]{fName, fName, fName});

						if (cursor.moveToFirst()) {
							useImage = true;
						};
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						cursor.close();
					}

					cursor = null;
					try {
						cursor = db.rawQuery("select 1 from frmlocusthealth where image_name1=? or " +
								"image_name2=? or image_name3=? or image_name4=? or image_name5=?;",
								new String[]{fName, fName, fName, fName, fName});

						if (cursor.moveToFirst()) {
							useImage = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						cursor.close();
					}

					// Deleted only when no form table references it. A failed query leaves
					// useImage false for that table.
					if (!useImage) {
						files[i].delete();
					}
				}

			}
		} catch (Exception e) {
			// Any failure outside the per-table queries, such as opening the database, ends the
			// cleanup for the remaining files.
			e.printStackTrace();
		} finally{
			if (db != null)
				db.close();
		}
		dbh.close();

		// Assigned before the service can report, since onActivityResult writes into it.
		tvCountTasks = (TextView) findViewById(R.id.tvCountTasks);

		// create service

		startService(new Intent(this, MainService.class).putExtra("ACTION", "1"));

		// setup
		btnSetup = (Button) findViewById(R.id.btnSetup);
		// The setup button and all three form buttons go through onGetPermissions, so each needs
		// location, camera and, up to API 32, storage permissions.
		btnSetup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onGetPermissions(4);
			}
		});

		//add grashopper
		btnLocust = (Button) findViewById(R.id.btnLocust);

		btnLocust.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onGetPermissions(1);
			}
		});

		//complete grasshoppers
		btnLocustDel = (Button) findViewById(R.id.btnLocustDel);

		btnLocustDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onGetPermissions(2);
			}
		});

		//health
		btnLocustHealth = (Button) findViewById(R.id.btnLocustHealth);

		btnLocustHealth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onGetPermissions(3);
			}
		});

		tvAndroidID = (TextView) findViewById(R.id.tvAndroidID);
		// Shows the device's ANDROID_ID, which is per app signing key on API 26 and later.
		String android_id = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		tvAndroidID.setText(android_id);

		//version
		try {
			// Reads this package's own versionName. On NameNotFoundException the error is logged
			// and the version label keeps its layout text.
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(
					this.getPackageName(), 0);

			TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
			tvVersion.setText("v " + pkgInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("CCALM", "Error: ", e);
		}
		// Posted without delay, so the first data check runs right after onCreate instead of 10
		// seconds later.
		handler.post(runnable);
	}

	/**
	 * Below API 23 permissions are granted at install, so result stays true and the screen opens
	 * at once. On newer levels, any missing permission triggers a request and returns without
	 * opening anything; the screen opens later from onRequestPermissionsResult. A btn outside 1 to
	 * 4 opens nothing.
	 */
	public void onGetPermissions(int btn) {
		boolean result = true;
		g_button = btn;

		if (Build.VERSION.SDK_INT >= 23) {
			List<String> listPermissionsNeeded = new ArrayList<>();
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(Manifest.permission.CAMERA);
			}
			// Storage permissions are checked only up to API 32.
			if (Build.VERSION.SDK_INT<=32) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}

				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				}
			}

			if (!listPermissionsNeeded.isEmpty()) {
				String[] permissions = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);
				// All missing permissions go out in one request under PERMISSION_REQUEST_CODE,
				// which is the only code onRequestPermissionsResult acts on.
				ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE );
				result = false;
			}

		}

		// Example: btn 3 with every permission already granted opens the health list immediately.
		if (result && btn==1) {
			ShowLocustActivity();
		}
		if (result && btn==2) {
			ShowLocustDelActivity();
		}

		if (result && btn==3) {
			ShowLocustHealthActivity();
		}
		if (result && btn==4) {
			ShowSetupActivity();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE: {
				// An empty grantResults means the request was cancelled, so it counts as refusal.
				// Example: {GRANTED, DENIED} gives false and no screen opens; pressing the button
				// again re-requests.
				boolean result = grantResults.length > 0;
				for (int i=0;i<grantResults.length;i++) {
					result = result && grantResults[i]==PackageManager.PERMISSION_GRANTED;
				}
				if (result) {

				if (g_button==1) {
					ShowLocustActivity();
				}
				if (g_button==2) {
					ShowLocustDelActivity();
				}
					if (g_button==3) {
						ShowLocustHealthActivity();
					}
					if (g_button==4) {
						ShowSetupActivity();
					}
				}
			};
		}

		// Forwarded for every request code, including ones handled above.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	public void ShowSetupActivity() {
		Intent intent = new Intent(MainActivity.this,
				SetupActivity.class);
		startActivity(intent);
	}

	public void ShowLocustActivity() {
		Intent intent = new Intent(MainActivity.this,
				LocustListActivity.class);
		startActivity(intent);

	}

	public void ShowLocustHealthActivity() {
		Intent intent = new Intent(MainActivity.this,
				LocustHealthListActivity.class);
		startActivity(intent);

	}

	public void ShowLocustDelActivity() {
		Intent intent = new Intent(MainActivity.this,
				LocustDelListActivity.class);
		startActivity(intent);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// handle item selection
		switch (id) {
			// The menu path opens setup directly, without the permission gate the setup button
			// uses.
			case R.id.itemSettings:
				ShowSetupActivity();
				return true;
		}

		// false lets the platform process items not handled here.
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The service's send() on this PendingIntent calls onActivityResult with requestCode 1 and
		// the service's result code and extras.
		PendingIntent pi = createPendingResult(1, new Intent(MainActivity.this, MainService.class), 0);

		// ACTION "2" makes the service store the PendingIntent. This runs on every start, so a
		// recreated activity replaces the previous instance's intent.
		startService(new Intent(this, MainService.class)
				.putExtra("ACTION", "2")
				.putExtra("pendingIntent", pi));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops the data check and the timer thread, so a closed or recreated screen is not polled.
		handler.removeCallbacks(runnable);
		timer.cancel();
		super.onDestroy();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200 is the code MainService sends. Example: an extra result of 3 shows "Synchronization
		// tasks: 3".
		if (resultCode==200) {
			int haveTasks = data.getIntExtra("result", 0);
			tvCountTasks.setText("Synchronization tasks: "+String.valueOf(haveTasks));
		}
	}
}
