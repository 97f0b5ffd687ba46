/*
 * Lists locust health records as tappable buttons, rebuilt from the local SQLite database. A
 * spinner picks one of four filters, and updateList runs the matching query, clears llList and
 * adds one MyButton per row, colouring a row pink when its health EXISTS check returns 0.
 * updateList runs whenever the spinner selection changes. It also runs from a Handler loop that
 * onCreate starts, that re-posts itself every second and that onDestroy removes. Tapping a button
 * opens LocustHealthActivity with the row's two uids, and the menu opens a blank form or deletes
 * sent records. onStart checks that this device is registered in the terminals table.
 */
package kz.obrirex.locust;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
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

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class LocustHealthListActivity extends AppCompatActivity {
    /**
     * Button most recently built by updateList; it is reset to null for each row before its style
     * is chosen.
     */
    public MyButton btn;
    public LinearLayout llList;
    public Spinner spiList = null;
    private Timer timer = new Timer();
    public File file = null;

    /**
     * Shows a modal warning with msg and a single OK button that only dismisses it; the button
     * colour is set after show() because AlertDialog.getButton returns the buttons only once the
     * dialog has been shown.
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
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * updateList and all its view changes run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Refresh loop: rebuilds the list, then re-posts itself one second later, so records saved or
     * deleted elsewhere show up within about a second; it keeps going until onDestroy removes the
     * callback.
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
        setContentView(R.layout.activity_locust_health_list);
        Tools.loadLocale(this);

        llList = (LinearLayout) findViewById(R.id.llList);
        spiList = (Spinner) findViewById(R.id.spiList);

        // The order matters because updateList switches on the position: 0 means filled!=1, 1
        // means filled and send=0, 2 means send=1, and anything else means all records.
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add(getString(R.string.Waiting_to_be_filled));
        spinnerArray.add(getString(R.string.Not_submitted));
        spinnerArray.add(getString(R.string.Submitted));
        spinnerArray.add(getString(R.string.All));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiList.setAdapter(spinnerArrayAdapter);

        // A new selection rebuilds the list immediately instead of waiting for the next one-second
        // tick.
        spiList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts the refresh loop; the first run happens as soon as the main thread's queue
        // reaches it.
        handler.post(runnable);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.locust_health_list, menu);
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
            // Opens an empty health form, because no uid extras are passed.
            case R.id.itemCreate:
                Intent create = new Intent(LocustHealthListActivity.this, LocustHealthActivity.class);
                startActivity(create);
                break;
            // Asks for confirmation before removing sent health records; setCancelable(false)
            // means back or outside taps do not close it, only the two buttons do.
            case R.id.itemDelete:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.AlertDialogTheme);
                alertDialog.setCancelable(false);
                alertDialog.setTitle(getString(R.string.Warning));
                alertDialog.setMessage(getString(R.string.Cleaning));
                alertDialog.setPositiveButton(getString(R.string.action_delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DbOpenHelper dbOpenHelper = new DbOpenHelper(LocustHealthListActivity.this);
                        SQLiteDatabase db = null;
                        try {
                            db = dbOpenHelper.getReadableDatabase();
                            // Deletes every row flagged send=1, whatever its del flag; unsent and
                            // unfilled records stay.
                            String qry = "delete from frmlocusthealth where send=1";
                            db.execSQL(qry);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        finally {
                            if (db != null) db.close();
                        }
                        dbOpenHelper.close();
                        // Calling onStart re-runs the terminal registration check; the list itself
                        // is rebuilt by the next one-second tick, not here.
                        onStart();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = alertDialog.show();
                // Button colours can only be set after show(), when getButton returns the buttons.
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);

                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Rebuilds the whole list on each call: it clears llList first, queries according to the
     * spinner position, and adds one button per row. Any exception is printed and leaves the list
     * as far as it got, possibly empty; the cursor and database are closed in finally on both
     * paths.
     */
    public void updateList() {
        llList.removeAllViews();
        DbOpenHelper dbOpenHelper = new DbOpenHelper(LocustHealthListActivity.this);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();

            String qry = "";
            // Positions 0 to 2 start from frmlocusthealth, so only existing health records appear;
            // any other position, including -1 when nothing is selected, uses the default query
            // built on frmlocustdel.
            switch (spiList.getSelectedItemPosition()) {
                case 0:
                    // Position 0 lists health records not yet marked filled. The left join keeps a
                    // record even when its frmlocustdel row is missing; then the ld fields are
                    // null, the label is just ' ', and health is 0, because the record itself
                    // otherwise satisfies the EXISTS.
                    qry = "\tselect\n" +
                            "\t\tld.uid as frmlocustdel_uid,\n" +
                            "\t\tlh.uid as frmlocusthealth_uid,\n" +
                            "\t\tcoalesce(ld.district,'') || ' ' || coalesce(ld.terrain,'') terrain,\n" +
                            "\t\tlh.date,\n" +
                            "\t\tEXISTS(select 1 from frmlocusthealth where frmlocustdel_uid=ld.uid) as health\n" +
                            "\tfrom\n" +
                            "\t\tfrmlocusthealth lh\n" +
                            "\t\tleft join frmlocustdel ld on lh.frmlocustdel_uid=ld.uid\n" +
                            "\twhere\n" +
                            "\t\tlh.del=0\n" +
                            "\t\tand lh.filled!=1\n";
                    cursor = db.rawQuery(qry ,null);
                    break;
                case 1:
                    // Position 1 lists filled records whose send flag is still 0.
                    qry = "\tselect\n" +
                            "\t\tld.uid as frmlocustdel_uid,\n" +
                            "\t\tlh.uid as frmlocusthealth_uid,\n" +
                            "\t\tcoalesce(ld.district,'') || ' ' || coalesce(ld.terrain,'') terrain,\n" +
                            "\t\tlh.date,\n" +
                            "\t\tEXISTS(select 1 from frmlocusthealth where frmlocustdel_uid=ld.uid) as health\n" +
                            "\tfrom\n" +
                            "\t\tfrmlocusthealth lh\n" +
                            "\t\tleft join frmlocustdel ld on lh.frmlocustdel_uid=ld.uid\n" +
                            "\twhere\n" +
                            "\t\tlh.del=0\n" +
                            "\t\tand lh.send=0\n" +
                            "\t\tand lh.filled=1\n";
                    cursor = db.rawQuery(qry ,null);
                    break;
                case 2:
                    // Position 2 lists records with send=1, filled or not.
                    qry = "\tselect\n" +
                            "\t\tld.uid as frmlocustdel_uid,\n" +
                            "\t\tlh.uid as frmlocusthealth_uid,\n" +
                            "\t\tcoalesce(ld.district,'') || ' ' || coalesce(ld.terrain,'') terrain,\n" +
                            "\t\tlh.date,\n" +
                            "\t\tEXISTS(select 1 from frmlocusthealth where frmlocustdel_uid=ld.uid) as health\n" +
                            "\tfrom\n" +
                            "\t\tfrmlocusthealth lh\n" +
                            "\t\tleft join frmlocustdel ld on lh.frmlocustdel_uid=ld.uid\n" +
                            "\twhere\n" +
                            "\t\tlh.del=0\n" +
                            "\t\tand lh.send=1\n";
                    cursor = db.rawQuery(qry ,null);
                    break;
                default:
                    // Default: gives one row per filled, non-deleted frmlocustdel record for each
                    // of its non-deleted health records. A record with none still gives one row
                    // with a null health uid and its own date. health is 0 only when no
                    // frmlocusthealth row at all, deleted or not, points at it.
                    qry = "\tselect\n" +
                            "\t\tld.uid as frmlocustdel_uid,\n" +
                            "\t\tlh.uid as frmlocusthealth_uid,\n" +
                            "\t\tcoalesce(ld.district,'') || ' ' || coalesce(ld.terrain,'') terrain,\n" +
                            "\t\tcoalesce(lh.date,ld.date) as date,\n" +
                            "\t\tEXISTS(select 1 from frmlocusthealth where frmlocustdel_uid=ld.uid) as health\n" +
                            "\tfrom\n" +
                            "\t\tfrmlocustdel ld\n" +
                            "\t\tleft join frmlocusthealth lh on lh.frmlocustdel_uid=ld.uid and lh.del=0\n" +
                            "\twhere ld.del=0 and ld.filled=1\n";
                    cursor = db.rawQuery(qry ,null);
            }

            // One listener serves every button and reads the uids from the clicked MyButton;
            // either extra may be null, when there is no health record yet or no linked
            // frmlocustdel row.
            View.OnClickListener onclick = new View.OnClickListener() {
                public void onClick(View v) {
                    MyButton item = (MyButton) v;
                    Intent item_info = new Intent(LocustHealthListActivity.this, LocustHealthActivity.class);
                    item_info.putExtra("frmlocustdel_uid", item.uid1);
                    item_info.putExtra("frmlocusthealth_uid", item.uid2);
                    startActivity(item_info);
                }
            };

            if (cursor.moveToFirst()) {
                do {
                    // Reset so the null check below can tell whether the pink branch built a
                    // button; without it, a non-pink row would reuse the previous row's button,
                    // which already has a parent in llList.
                    btn = null;
                    if(cursor.getInt(cursor.getColumnIndex("health"))==0) {
                        // The four-argument View constructor that takes a style resource exists
                        // only from API 21; older devices get a plain button with the pink
                        // drawable as its background.
                        if (Build.VERSION.SDK_INT >= 21) {
                            Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.ButtonPinkTheme);
                            btn = new MyButton(contextThemeWrapper, null, 0, R.style.ButtonPinkTheme);
                        } else {
                            btn = new MyButton(this);
                            btn.setBackgroundResource(R.drawable.button_pink);
                        }
                    }
                    if(btn==null){
                        btn = new MyButton(this);
                    }

                    btn.setOnClickListener(onclick);
                    btn.uid1 = cursor.getString(cursor.getColumnIndex("frmlocustdel_uid"));
                    btn.uid2 =cursor.getString(cursor.getColumnIndex("frmlocusthealth_uid"));

                    // The date is stored either as a unix timestamp or as "yyyy-MM-dd HH:mm:ss"
                    Date date = null;
                    String sdate = "";
                    String d = cursor.getString(cursor.getColumnIndex("date"));
                    try{
                        // Seconds are scaled to milliseconds, e.g. "90" becomes 90000 ms; text
                        // that is not a whole number throws NumberFormatException and leaves sdate
                        // empty for the second attempt.
                        long timest = Long.parseLong(d)*1000;
                        date = new Date(timest);
                        sdate =  new SimpleDateFormat("dd.MM.yyyy").format(date);
                    }
                    catch(NumberFormatException e){}
                    // If the text does not match this pattern either, the ParseException leaves
                    // sdate empty and the label ends in " ()".
                    if(sdate.isEmpty()){
                        try {
                            Date parsed = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(d);
                            sdate = (new SimpleDateFormat("dd.MM.yyyy")).format(parsed);
                        } catch (ParseException e) {}
                    }

                    btn.setText(cursor.getString(cursor.getColumnIndex("terrain")) + " (" + sdate + ")");

                    // Converts 40 dp to whole pixels, rounded to nearest: at density 2.0, 40 × 2.0
                    // + 0.5 = 80.5, cast to 80 px; at 2.625 it gives 105 px.
                    int heightInDp = 40;
                    final float scale = getResources().getDisplayMetrics().density;
                    int heightInPx = (int)(heightInDp * scale + 0.5f);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, // width
                            heightInPx
                    );
                    // LayoutParams margins are in pixels, so this gap is 4 px at any screen
                    // density.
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
     * Runs on each start and again after a delete. It looks up this device's ANDROID_ID among
     * non-deleted terminals rows and shows a long toast when none matches; nothing else is
     * blocked.
     */
    @Override
    public void onStart() {
        super.onStart();
        DbOpenHelper dbOpenHelper = new DbOpenHelper(LocustHealthListActivity.this);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            String serial = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The id is bound as a query parameter; String.valueOf turns a null id into the text
            // "null".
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
