/*
 * Shows this device's locust records from the local frmlocustdel table as a column of buttons,
 * filtered by a spinner into waiting, not submitted, submitted or all entries. onCreate builds the
 * spinner and posts a handler loop that calls updateList every second, and each spinner change
 * also calls it at once. updateList clears the column and rebuilds it from a fresh query keyed to
 * the device's ANDROID_ID. Tapping a row or the add button opens LocustDelActivity, passing the
 * row's uid as an extra for a row tap. onStart checks that the device appears in the terminals
 * table, and the options menu can wipe all submitted records after confirmation.
 */
package kz.obrirex.locust;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class LocustDelListActivity extends AppCompatActivity {
    public FloatingActionButton btnAdd=null;
    public Spinner spiList=null;
    private Timer timer=new Timer();
    public  LinearLayout llList;
    /**
     * Holds the most recently built row button; updateList reassigns it for every row, so after a
     * refresh it refers only to the last row added.
     */
    public MyButton btn;
    public java.io.File file=null;
    /**
     * Shows a warning dialog with the given text and an OK button whose listener does nothing, so
     * pressing it just dismisses the dialog. The button colour is set after show() because
     * AlertDialog creates its buttons only once shown.
     */
    public void alert(String txt)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,R.style.AlertDialogTheme);
        dialogBuilder.setTitle(getString(R.string.Warning));
        dialogBuilder.setMessage(txt);
        dialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {

                    }
                });
        final AlertDialog alertDialog = dialogBuilder.show();
        Button btnPositive = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
        btnPositive.setTextColor(Color.BLACK);
    }
    /**
     * Filled in from Settings.Secure.ANDROID_ID in onCreate and used by updateList to keep only
     * rows whose device_id matches this device; it stays empty until onCreate runs.
     */
    public String android_id="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locust_del_list);
        Tools.loadLocale(this);
        android_id = Settings.Secure.getString(LocustDelListActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
        llList = findViewById(R.id.llList);
        spiList = findViewById(R.id.spiList);
        // The order of these labels matters: updateList picks its query from the selected
        // position, so positions 0 to 3 must stay waiting, not submitted, submitted, all.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.Waiting_to_be_filled));
        list.add(getString(R.string.Not_submitted));
        list.add(getString(R.string.Submitted));
        list.add(getString(R.string.All));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiList.setAdapter(dataAdapter);
        spiList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Refreshes at once on a filter change instead of waiting for the next one-second
                // tick.
                updateList();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // No uid extra is added here, unlike the row taps built
                                          // in updateList.
                                          Intent intent = new Intent(LocustDelListActivity.this, LocustDelActivity.class);
                                          LocustDelListActivity.this.startActivity(intent);
                                      }
                                  }

        );
        // Starts the refresh loop; the first run happens on the main thread after onCreate
        // returns, and each run reschedules itself.
        handler.post(runnable);
    }
    private final Handler handler = new Handler();
    // Refreshes the list once a second
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateList();
            handler.postDelayed(this, 1*1000);
        }
    };
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.locust_del_list, menu);
        return true;
    }
    @Override
    protected void onDestroy() {
        // Stops the refresh loop and the timer thread, so the closed screen is not kept alive.
        handler.removeCallbacks(runnable);
        timer.cancel();
        super.onDestroy();
    }
    /**
     * Rebuilds the whole list from the database: it removes every row view, picks a query by
     * spinner position, then adds one button per result row, labelled with district and terrain
     * plus a formatted date. Because it runs every second, a new DbOpenHelper is opened and fully
     * closed on each call.
     */
    public void updateList()
    {
        llList.removeAllViews();
        DbOpenHelper mDbHelper = new DbOpenHelper(this);
        SQLiteDatabase db = null; Cursor cursor=null;
        try {
            db = mDbHelper.getReadableDatabase();
            String sql="";
            // Position 0 lists rows not marked filled=1, 1 filled but unsent, 2 sent, and any
            // other position, including -1 when nothing is selected, every row. All four keep only
            // del=0 rows of this device; coalesce turns a null district or terrain into an empty
            // string, so a row with only terrain shows a leading space before it.
            switch (spiList.getSelectedItemPosition()) {
                case 0:sql="select uid, coalesce(district,'') || ' ' ||coalesce(terrain,'') terrain, date from frmlocustdel where del=0 and filled!=1 and device_id='"+android_id+"'";break;
                case 1:sql="select uid, coalesce(district,'') || ' ' ||coalesce(terrain,'') terrain, date from frmlocustdel where del=0 and send=0 and filled=1 and device_id='"+android_id+"'";break;
                case 2:sql="select uid, coalesce(district,'') || ' ' ||coalesce(terrain,'') terrain, date from frmlocustdel where del=0 and send=1 and device_id='"+android_id+"'";break;
                default:sql="select uid, coalesce(district,'') || ' ' ||coalesce(terrain,'') terrain, date from frmlocustdel where del=0 and device_id='"+android_id+"'";break;
            }
            cursor = db.rawQuery(sql, null);
            // One listener serves all rows; it reads the uid from the tapped MyButton, so each row
            // opens LocustDelActivity for its own record.
            View.OnClickListener onclick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyButton b=(MyButton)v;
                    Intent intent = new Intent(LocustDelListActivity.this, LocustDelActivity.class);
                    intent.putExtra("uid", b.uid1);
                    LocustDelListActivity.this.startActivity(intent);
                }
            };
            if (cursor.moveToFirst())
            {
                do {
                    btn=new MyButton(LocustDelListActivity.this);
                    btn.setOnClickListener(onclick);
                    btn.uid1=cursor.getString(cursor.getColumnIndex("uid"));
                    String txt="";
                    String date=cursor.getString(cursor.getColumnIndex("date"));
                    // The date column is tried first as Unix seconds, multiplied by 1000 for
                    // Date's milliseconds; a value that is not a whole number throws
                    // NumberFormatException and leaves txt empty.
                    try {
                        long timestamp = Long.parseLong(date) * 1000L;
                        Date d = new Date(timestamp);
                        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
                        txt=f.format(d);
                    } catch (NumberFormatException ignored) {
                    }
                    // Fallback for text dates in yyyy-MM-dd HH:mm:ss form, reformatted to
                    // dd.MM.yyyy; if this parse fails too, the label ends with empty brackets.
                    if(txt.isEmpty()) {
                        Date d = null;
                        try {
                            d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
                        txt = f.format(d);
                        } catch (ParseException ignored) {
                        }
                    }

                    btn.setText(cursor.getString(cursor.getColumnIndex("terrain")) +" ("+txt+")");
                    // Row height is 40 dp converted to pixels and rounded: at density 2.0 that is
                    // 40*2+0.5 = 80.5, cast to 80 px; at 1.5 it is 60.5, giving 60 px.
                    int dps=40;
                    final float scale = getResources().getDisplayMetrics().density;
                    int pixels = (int) (dps * scale + 0.5f);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,pixels);
                    lp.setMargins(0,0,0,4);
                    llList.addView(btn,lp);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure is only logged; rows added before it stay on screen until the next
            // refresh clears them.
            e.printStackTrace();
        }
        finally {
            // Closes cursor, database and helper on every path, since a fresh helper is opened on
            // each call.
            if(cursor!=null)
                cursor.close();
            if (db != null) {
                db.close();
            }
            mDbHelper.close();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        DbOpenHelper mDbHelper = new DbOpenHelper(this);
        SQLiteDatabase db = null; Cursor cursor=null;
        try {
            db = mDbHelper.getReadableDatabase();
            cursor = db.rawQuery("select * from terminals where del=0 and serial='"+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+"';", null);
            if (!cursor.moveToFirst()) {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_authorize_the_tablet), Toast.LENGTH_LONG);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null) {
                db.close();
            }
            mDbHelper.close();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two handled items and false for others so the framework can process
        // them.
        switch (item.getItemId()) {
            case R.id.itemCreate: {
                Intent intent = new Intent(LocustDelListActivity.this, LocustDelActivity.class);
                LocustDelListActivity.this.startActivity(intent);
                break;
            }
            case R.id.itemDelete: {
                android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(LocustDelListActivity.this,R.style.AlertDialogTheme);
                // Not cancelable, so the dialog closes only through one of its two buttons.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTitle(getString(R.string.Warning));
                dialogBuilder.setMessage(getString(R.string.Cleaning));
                dialogBuilder.setPositiveButton(getString(R.string.action_delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                DbOpenHelper mDbHelper = new DbOpenHelper(LocustDelListActivity.this);
                                SQLiteDatabase db = null;
                                try {
                                    db = mDbHelper.getWritableDatabase();
                                    // Removes every row marked sent, regardless of device_id or
                                    // del, so it also clears submitted rows of other devices
                                    // stored in the same table.
                                    db.execSQL("delete from frmlocustdel where send=1");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (db != null) {
                                        db.close();
                                    }
                                }
                                mDbHelper.close();
                                // Re-runs the authorization check; the list itself is rebuilt by
                                // the next tick of the refresh loop.
                                onStart();
                            }
                        });
                dialogBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                android.app.AlertDialog alertDialog = dialogBuilder.show();
                Button btnNegative = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
                btnNegative.setTextColor(Color.BLACK);
                Button btnPositive = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                btnPositive.setTextColor(Color.BLACK);
                break;}
            default:  return false;
        }
        return true;
    }
}
