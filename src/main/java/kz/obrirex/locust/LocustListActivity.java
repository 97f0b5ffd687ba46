/*
 * Lists locust survey records from the frmlocust table as buttons, one per row, filtered by a
 * four-way spinner. updateList clears llList and rebuilds it from the query chosen by the spinner
 * position. It runs on every selection change, and also from a Handler loop that onCreate starts,
 * that re-posts itself each second and that onDestroy stops. Tapping a button opens LocustActivity
 * with the row's uid, while the floating add button and the create menu item open it with no uid.
 * The delete menu item removes sent records after confirmation, and onStart warns when this device
 * is missing from terminals.
 */
package kz.obrirex.locust;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class LocustListActivity extends AppCompatActivity {
    /**
     * Holds the button most recently built by updateList.
     */
    public MyButton btn;
    public LinearLayout llList;
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 1;
    public FloatingActionButton btnAdd = null;
    public Spinner spiList = null;
    private Timer timer = new Timer();
    public File file = null;

    /**
     * Modal warning with a single OK button that only dismisses it; the button is coloured after
     * show(), since getButton has no buttons before that.
     */
    public void alert(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.AlertDialogTheme);
        alertDialog.setTitle(getString(R.string.Warning));
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = alertDialog.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    /**
     * Main-thread handler that drives the refresh loop below.
     */
    private final Handler handler = new Handler();
    /**
     * Rebuilds the list and schedules itself one second ahead, so new, edited or deleted records
     * appear without leaving the screen; onDestroy removes it.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateList();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locust_list);
        Tools.loadLocale(this);

        llList = (LinearLayout) findViewById(R.id.llList);
        spiList = (Spinner) findViewById(R.id.spiList);

        // updateList maps these positions to queries: 0 unfilled, 1 filled and unsent, 2 sent, and
        // anything else all non-deleted records; keep this order in step with that switch.
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add(getString(R.string.Waiting_to_be_filled));
        spinnerArray.add(getString(R.string.Not_submitted));
        spinnerArray.add(getString(R.string.Submitted));
        spinnerArray.add(getString(R.string.All));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiList.setAdapter(spinnerArrayAdapter);

        // A new selection rebuilds the list immediately rather than on the next tick.
        spiList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnAdd = (FloatingActionButton) findViewById(R.id.btnAdd);
        // Same target as the create menu item: LocustActivity with no uid extra.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                Intent create = new Intent(LocustListActivity.this, LocustActivity.class);
                startActivity(create);
            }
        });

        handler.post(runnable);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.locust_list, menu);
        return true;
    }
    @Override
    protected void onDestroy() {
        // Stops the refresh loop and the timer thread, so the closed screen is not kept alive.
        handler.removeCallbacks(runnable);
        timer.cancel();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.itemCreate:
                Intent create = new Intent(LocustListActivity.this, LocustActivity.class);
                startActivity(create);
                break;
            // Confirmation is required, and the dialog can only be closed by Delete or Cancel, not
            // by back or outside taps.
            case R.id.itemDelete:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.AlertDialogTheme);
                alertDialog.setCancelable(false);
                alertDialog.setTitle(getString(R.string.Warning));
                alertDialog.setMessage(getString(R.string.Cleaning));
                alertDialog.setPositiveButton(getString(R.string.action_delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DbOpenHelper dbOpenHelper = new DbOpenHelper(LocustListActivity.this);
                        SQLiteDatabase db = null;
                        try {
                            db = dbOpenHelper.getReadableDatabase();
                            // Removes every frmlocust row with send=1, regardless of del; other
                            // rows are untouched.
                            String qry = "delete from frmlocust where send=1";
                            db.execSQL(qry);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        finally {
                            if (db != null) db.close();
                        }
                        dbOpenHelper.close();
                        // Re-runs the registration check; the deleted rows leave the list on the
                        // next one-second refresh.
                        onStart();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = alertDialog.show();
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);

                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Clears llList, then selects uid, a "district terrain" label and date from non-deleted
     * frmlocust rows according to the spinner position, adding a fixed-height button per row. On
     * an exception the trace is printed and the list stays as built so far; the cursor and
     * database are closed in finally.
     */
    public void updateList() {
        llList.removeAllViews();
        DbOpenHelper dbOpenHelper = new DbOpenHelper(LocustListActivity.this);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();

            String qry = "";
            switch (spiList.getSelectedItemPosition()) {
                case 0:
                    // SQLite's || yields NULL if either side is NULL, so coalesce keeps the label:
                    // a missing district gives " terrain", and both missing give " ".
                    qry = "select uid, coalesce(district,'') || ' ' || coalesce(terrain,'') terrain, date from frmlocust where del=0 and filled!=1";
                    cursor = db.rawQuery(qry ,null);
                    break;
                case 1:
                    qry = "select uid, coalesce(district,'') || ' ' || coalesce(terrain,'') terrain, date from frmlocust where del=0 and send=0 and filled=1";
                    cursor = db.rawQuery(qry ,null);
                    break;
                case 2:
                    qry = "select uid, coalesce(district,'') || ' ' || coalesce(terrain,'') terrain, date from frmlocust where del=0 and send=1";
                    cursor = db.rawQuery(qry ,null);
                    break;
                // Positions other than 0 to 2, including -1 when no item is selected, list every
                // non-deleted record.
                default:
                    qry = "select uid, coalesce(district,'') || ' ' || coalesce(terrain,'') terrain, date from frmlocust where del=0";
                    cursor = db.rawQuery(qry ,null);
            }

            // Shared by all buttons; the uid is read from the clicked MyButton, so each button
            // opens its own record.
            View.OnClickListener onclick = new View.OnClickListener() {
                public void onClick(View v) {
                    MyButton item = (MyButton) v;
                    Intent item_info = new Intent(LocustListActivity.this, LocustActivity.class);
                    item_info.putExtra("uid", item.uid1);

                    startActivity(item_info);
                }
            };

            if (cursor.moveToFirst()) {
                do {
                    btn = new MyButton(this);

                    btn.setOnClickListener(onclick);
                    btn.uid1 = cursor.getString(cursor.getColumnIndex("uid"));

                    Date date = null;
                    String sdate = "";
                    // date is Unix seconds, scaled to milliseconds, or the "yyyy-MM-dd HH:mm:ss"
                    // text the form stores; anything else shows as 0.
                    String d = cursor.getString(cursor.getColumnIndex("date"));
                    long timest = 0;
                    // For example, "90" × 1000 = 90000 ms. A null date fails both parses, because
                    // parseLong(null) throws NumberFormatException and the fallback throws too, so
                    // timest stays 0.
                    try { timest = Long.parseLong(d)*1000; } catch (NumberFormatException e) {
                        try { timest = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(d).getTime(); } catch (Exception e2) {}
                    }
                    date = new Date(timest);
                    // Parsing and formatting both use the default time zone, so stored text is
                    // shown as written, while Unix seconds appear in local time.
                    sdate =  new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date);

                    btn.setText(cursor.getString(cursor.getColumnIndex("terrain")) + " (" + sdate + ")");

                    // Whole-pixel height for 40 dp: density 1.5 gives 40 × 1.5 + 0.5 = 60.5,
                    // truncated to 60 px.
                    int heightInDp = 40;
                    final float scale = getResources().getDisplayMetrics().density;
                    int heightInPx = (int)(heightInDp * scale + 0.5f);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, // width
                            heightInPx
                    );
                    // This is in pixels, not dp, so the gap stays 4 px on every screen.
                    params.bottomMargin = 4;

                    llList.addView(btn,params);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        dbOpenHelper.close();
    }

    /**
     * Called by the system on each start and also directly after a delete. It checks for a
     * non-deleted terminals row with this device's ANDROID_ID and otherwise only shows a long
     * toast; the list is not affected.
     */
    @Override
    public void onStart() {
        super.onStart();
        DbOpenHelper dbOpenHelper = new DbOpenHelper(LocustListActivity.this);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            String serial = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The id is bound as a parameter rather than concatenated; a null id is passed as the
            // text "null".
            cursor = db.rawQuery("select * from " + "terminals" + " where del=0 and serial=?;", new String[] {String.valueOf(serial)});
            if (!cursor.moveToFirst()){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_authorize_the_tablet), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        dbOpenHelper.close();
    }
}
