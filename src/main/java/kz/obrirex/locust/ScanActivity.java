/*
 * Shows which terminal this device is registered as, and lets the user register it by scanning a
 * QR code with the camera or by picking an image. On creation it reads the local terminals row
 * whose serial equals the device's ANDROID_ID and fills three text views. A code containing
 * "ccalm" is posted to the server by DataActSendTask together with the ANDROID_ID. onPostExecute
 * hands the reply to setJSONObject, which shows the returned names and inserts or updates the
 * terminals row. The qrcode field is shared by the camera callback, the picker path and
 * setJSONObject, and the camera detector and source are rebuilt in onResume and released in
 * onPause.
 */
package kz.obrirex.locust;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends Activity {

    /**
     * Created on the main thread when the activity is constructed; the detector processor posts to
     * it so that qrcode, the views and AsyncTask launches are handled on the UI thread.
     */
    final Handler mHandler = new Handler();
    /**
     * The one progress dialog; null means none is showing. showProgress checks it so that dialogs
     * are not stacked.
     */
    public ProgressDialog mPd = null;
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Rebuilt by initialiseDetectorsAndSources on every resume and fed frames by cameraSource.
     */
    private Detector barcodeDetector = null;
    /**
     * Released in onPause and replaced by a new instance in the next onResume.
     */
    private CameraSource cameraSource;
    public SurfaceView surfaceView;
    public FloatingActionButton btnOpen = null;
    public String intentData = "";
    public boolean isEmail = false;
    /**
     * Text of the last code handed off for sending. The camera path ignores detections equal to
     * it, and setJSONObject resets it to "" on a server-reported error so the same code can be
     * sent again.
     */
    public String qrcode = "";
    /**
     * Request code given to the image chooser and matched in onActivityResult.
     */
    public final static int PICK_IMAGE = 1;
    public TextView tvName = null;
    public TextView tvCountry = null;
    public TextView tvOrganization = null;

    /**
     * Shows or dismisses the shared dialog. Asking to show while one is already up does nothing
     * and does not change its title, and dismissing when none is up also does nothing. The dialog
     * can't be cancelled by the user, so it stays until showProgress(false, ...) is called, as
     * DataActSendTask does in onPostExecute and onCancelled.
     */
    public void showProgress(final boolean show, String title) {
        if (mPd == null && show) {
            mPd = new ProgressDialog(this);
            mPd.setTitle(title);
            mPd.setMessage(getResources().getString(R.string.Wait_please));
            mPd.setCanceledOnTouchOutside(false);
            mPd.setCancelable(false);
            mPd.setIndeterminate(true);
            mPd.show();
        }

        if (mPd != null && !show) {
            mPd.dismiss();
            mPd = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        surfaceView = findViewById(R.id.surfaceView);
        tvName = findViewById(R.id.tvName);
        tvCountry = findViewById(R.id.tvCountry);
        tvOrganization = findViewById(R.id.tvOrganization);
        SQLiteDatabase db = null;
        Cursor c = null;


        DbOpenHelper dbOpenHelper = new DbOpenHelper(ScanActivity.this);
        try {

            db = dbOpenHelper.getReadableDatabase();
            // Finds this device's terminal by its ANDROID_ID in the serial column, skipping rows
            // whose del is not 0. The left joins keep the terminal even if its country or company
            // row is missing, and those names then come back null.
            c = db.rawQuery(
                    "select " +
                            "   cr.name as country_name," +
                            "   cp.name as company_name," +
                            "   t.name " +
                            "from " +
                            "   terminals t " +
                            "   left join countries cr on cr.id=t.country_id " +
                            "   left join companies cp on cp.id=t.company_id " +
                            "where t.del=0 and t.serial='"+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) +"';", null);
            // Only the first matching row is shown. With no match the text views keep whatever the
            // layout gave them.
            if (c.moveToFirst()) {
                tvCountry.setText(c.getString(c.getColumnIndex("country_name")));
                tvOrganization.setText(c.getString(c.getColumnIndex("company_name")));
                tvName.setText(c.getString(c.getColumnIndex("name")));
            }

        } catch (Exception e) {
            // Any database error is just printed. The finally block closes the cursor and the
            // database in every case.
            e.printStackTrace();

        } finally {
            if(c!=null) c.close();
            if(db!=null) db.close();
        }
        dbOpenHelper.close();

        btnOpen = findViewById(R.id.btnOpen);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The picked image comes back to onActivityResult under PICK_IMAGE.
                startActivityForResult(Intent.createChooser(intent,"Select Picture"), PICK_IMAGE);
            }
        });
        // A short-lived detector used only to test whether QR detection works on this device; it
        // is released right after the check.
        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE)
                        .build();

        // When detection is unavailable, the preview and picker button are hidden and the tvUpdate
        // notice stays visible. Otherwise the notice and its spacer are hidden.
        if (!barcodeDetector.isOperational()) {

            btnOpen.setVisibility(View.GONE);
            surfaceView.setVisibility(View.GONE);

        } else {
            TextView tvUpdate = findViewById(R.id.tvUpdate);
            tvUpdate.setVisibility(View.GONE);
            Space sUpdate = findViewById(R.id.sUpdate);
            sUpdate.setVisibility(View.GONE);
        }
        barcodeDetector.release();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == PICK_IMAGE) {
            if (data == null) {
                return;
            }

            InputStream stream = null;
            try {
                stream = getContentResolver().openInputStream(data.getData());
            } catch (FileNotFoundException e) {
                Log.e("CCALM", "Error: ", e);
            }

            if(stream != null) {
                BarcodeDetector detector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();

                // The whole image is decoded into memory before the stream is closed; a failure
                // while closing is only logged.
                Bitmap myBitmap = BitmapFactory.decodeStream(stream);
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e("CCALM", "Error: ", e);
                }
                Frame frame = new Frame.Builder().setBitmap(myBitmap).build();
                // If the detector is not operational, nothing at all is shown for the picked
                // image.
                if (detector.isOperational()) {
                    SparseArray<Barcode> sparseArray = detector.detect(frame);

                    if(sparseArray.size() == 0) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.QR_code_not_found), Toast.LENGTH_LONG).show();
                    } else {
                        // Unlike the camera path, this code is sent even if it equals the previous
                        // qrcode, since no comparison is made here.
                        qrcode = sparseArray.valueAt(0).displayValue;
                        // A code without the substring "ccalm" is rejected on the device with a
                        // toast quoting it. For example, a code reading "hello" is never sent.
                        if(qrcode.indexOf("ccalm") >= 0) {
                            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            DataActSendTask task = new DataActSendTask(qrcode, android_id);
                            task.execute((Void) null);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error_QR_code) + ": \"" + qrcode + "\"", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Released whether or not a code was found.
                detector.release();
            }
        }
    }
    /**
     * Sends the scanned QR code to the server and receives the terminal data.
     */
    public class DataActSendTask extends AsyncTask<Void, Void, Void> {
        private final String mQRCode;
        private final String mAndroid_id;
        /**
         * Collected error text. If it is non-empty when the task ends, onPostExecute shows it in a
         * dialog.
         */
        private String mErrmsg;
        /**
         * Parsed server reply; it stays null after any failure.
         */
        private JSONObject mResult;

        DataActSendTask(String qrcode, String android_id) {
            mQRCode = qrcode;
            mAndroid_id = android_id;
            mErrmsg = "";
            mResult = null;
        }

        @Override
        protected  void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request and blocks input with the progress dialog.
            showProgress(true, getResources().getString(R.string.Search));
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The body carries qrcode, android_id and secret, where secret is Tools.md5 of the
            // ANDROID_ID joined to a fixed suffix. A JSON error is added to mErrmsg, but the
            // request is still sent.
            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("qrcode", mQRCode);
                jsonobj.put("android_id", mAndroid_id);
                jsonobj.put("secret", Tools.md5(mAndroid_id + "_ASDC"));
            } catch (JSONException e) {
                e.printStackTrace();
                mErrmsg += e.getLocalizedMessage() + " ";
            }
            try {

                URL url = new URL(MySynchronizationOld.URL + "/asdc/qrcode/");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both the connect and the read timeout are 25 seconds.
                conn.setReadTimeout(25000);
                conn.setConnectTimeout(25000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Accept-Charset", "UTF-8");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The body is written as UTF-8 and the streams are closed before getResponseCode,
                // which sends the request and waits for the status.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonobj.toString());
                writer.flush();
                writer.close();
                os.close();

                int response_code = conn.getResponseCode();
                // Any status other than 200 gives a generic message, and the response body is not
                // read.
                if (response_code == HttpURLConnection.HTTP_OK) {
                    String line, text = "";
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while (true) {
                        line = reader.readLine();
                        if (line == null)
                            break;
                        // Lines are joined without separators, so newlines in the reply are
                        // dropped before parsing.
                        text += line;
                    }
                    try {
                        mResult = new JSONObject(text);
                        // mErrmsg is left as it was, so an earlier JSON build error is still shown
                        // next to the applied result.
                        return null;
                    } catch (JSONException e) {
                        // On a parse failure the raw reply text is shown and mResult stays null.
                        mErrmsg = "JSON parsing error: " + text;
                    }
                } else {
                    mErrmsg = "Failed to get data from the server.";
                }
            } catch (UnsupportedEncodingException e) {
                // Network failures and timeouts end up here. getMessage() may be null, which the
                // null check in onPostExecute allows for.
                mErrmsg = e.getMessage();
            } catch (IOException e) {
                mErrmsg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            super.onPostExecute(success);
            showProgress(false, "");
            if (mResult != null)
                setJSONObject(mResult);
            if (mErrmsg != null && !mErrmsg.equals("")) {
                AlertDialog.Builder adb = new AlertDialog.Builder(ScanActivity.this);
                AlertDialog ad = adb.create();
                ad.setTitle("Error");
                ad.setMessage(mErrmsg);
                ad.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                ad.show();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task does not reach onPostExecute, so the dialog is hidden here.
            showProgress(false, "");
        }
    }

    /**
     * Applies a server reply. A non-zero errorCode shows errorMessage when it is non-empty and
     * clears qrcode so the code can be scanned again. Otherwise it shows name, country_name and
     * company_name and stores the terminal under the server id, with this device's ANDROID_ID as
     * serial so that onCreate finds it next time. A missing key throws JSONException, which is
     * only logged, and views already set keep their new text.
     */
    public void setJSONObject(JSONObject jsonobj) {
        try {
            if (jsonobj.getInt("errorCode") != 0) {
                String msgerr = jsonobj.getString("errorMessage");
                if (!msgerr.equals("")) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(ScanActivity.this);
                    AlertDialog ad = adb.create();
                    ad.setTitle(getResources().getString(R.string.Attention));
                    ad.setMessage(msgerr);
                    ad.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                    ad.show();
                }
                qrcode = "";
                return;
            }
            tvName.setText(jsonobj.getString("name"));
            tvCountry.setText(jsonobj.getString("country_name"));
            tvOrganization.setText(jsonobj.getString("company_name"));
            String sql;
            // Checking whether the id exists decides between update and insert. The id is passed
            // as a string to the query and bound as a long in the statements.
            sql = "select * from terminals where id=?";
            String id = jsonobj.getString("id");

            DbOpenHelper dbOpenHelper = new DbOpenHelper(ScanActivity.this);
            SQLiteDatabase db = null, dbw = null;
            Cursor c = null;
            try {
                db = dbOpenHelper.getReadableDatabase();
                // Separate readable and writable handles from the same helper; the finally block
                // closes both.
                dbw = dbOpenHelper.getWritableDatabase();
                c = db.rawQuery(sql, new String[]{id});
                if (c.moveToFirst()) {
                    SQLiteStatement sqlite_update = dbw.compileStatement("update terminals set country_id=?,company_id=?,name=?,serial=? where id=?");
                    sqlite_update.bindLong(1, jsonobj.getLong("country_id"));
                    sqlite_update.bindLong(2, jsonobj.getLong("company_id"));
                    sqlite_update.bindString(3, jsonobj.getString("name"));
                    sqlite_update.bindString(4, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    sqlite_update.bindLong(5, jsonobj.getLong("id"));
                    sqlite_update.executeUpdateDelete();
                } else {
                    SQLiteStatement sqlite_insert = dbw.compileStatement("insert into terminals(id,country_id,company_id,name,serial)values(?,?,?,?,?);");
                    sqlite_insert.bindLong(1, jsonobj.getLong("id"));
                    sqlite_insert.bindLong(2, jsonobj.getLong("country_id"));
                    sqlite_insert.bindLong(3, jsonobj.getLong("company_id"));
                    sqlite_insert.bindString(4, jsonobj.getString("name"));
                    sqlite_insert.bindString(5, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    sqlite_insert.executeInsert();
                }
            } catch (Exception e) {
                // A database error is only printed, so the views can show the server values even
                // when the row was not saved.
                e.printStackTrace();

            } finally {
                if (c != null) c.close();
                if (db != null) db.close();
                if (dbw != null) dbw.close();
            }
            dbOpenHelper.close();
        } catch (JSONException e) {
            Log.e("CCALM", "Error: ", e);
        }
    }


    /**
     * Builds the QR detector and camera source and wires them together. The camera starts when the
     * surface is created and stops when it is destroyed, and detections go to the processor below.
     * It runs on every onResume, replacing the instances released in onPause.
     */
    private void initialiseDetectorsAndSources() {
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        // Asks for an 800x800 preview with autofocus; CameraSource uses the closest size the
        // camera supports.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(800, 800)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Without camera permission it asks for it under REQUEST_CAMERA_PERMISSION,
                    // and this callback does not start the camera.
                    if (ActivityCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(ScanActivity.this, new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (IOException e) {
                    Log.e("CCALM", "Error: ", e);
                }
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {

                    mHandler.post(new Runnable() {
                        public void run() {
                            // A code held in view across many frames leads to one request, because
                            // later frames match qrcode. A code without "ccalm" is stored too, so
                            // its toast appears once rather than on every frame.
                            if (!qrcode.equals(barcodes.valueAt(0).displayValue)) {
                                qrcode = barcodes.valueAt(0).displayValue;

                                if(qrcode.indexOf("ccalm") >= 0) {
                                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                    DataActSendTask task = new DataActSendTask(qrcode, android_id);
                                    task.execute((Void) null);
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error_QR_code) + ": \"" + qrcode + "\"", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera while the activity is not in front; onResume creates a new source.
        cameraSource.release();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the preview is resized, so the surface callback is registered before the
        // surface can be recreated.
        initialiseDetectorsAndSources();

        // Make the camera preview square: its height equals the screen width
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.height = getWindowManager().getDefaultDisplay().getWidth();
        surfaceView.setLayoutParams(params);
    }
}
