/*
 * Drives the terminal-binding flow end to end. A Setup screen is pointed at a local sync server
 * and opens ScanActivity. The pick helper then feeds it a generated PNG through Robolectric's
 * content resolver as the picker's result. The tests read the labels, toasts, dialogs and local
 * terminals table that follow. The server runs on a schema of its own for the class's lifetime.
 * ANDROID_ID is fixed before each test because the bound terminal's serial is expected to equal
 * it.
 */
package kz.obrirex.locust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import syncserver.SyncServer;

/** Setup's QR button opens ScanActivity; the test plays the host's image picker. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    static SyncServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Naming the schema after the process id keeps separate test processes from sharing rows.
        // reset loads the schema before start, and start(0) leaves the port to be read back later
        // through getPort.
        server = new SyncServer("scan_test_" + ProcessHandle.current().pid());
        server.reset();
        server.start(0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        server.dropSchema();
    }

    @Before
    public void setUp() {
        // This is the value the first test later finds in the terminals table's serial column
        // after a successful scan.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "scan-device");
    }

    /** Types the server address into Setup, as a user does, and presses its QR button */
    private ScanActivity openFromSetup() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.edtURL)).setText("http://127.0.0.1:" + server.getPort());
        // Robolectric records the started activity instead of launching it. The recorded intent is
        // therefore checked to target ScanActivity, and ScanActivity is then built by hand with
        // that same intent.
        setup.findViewById(R.id.btnQR).performClick();
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ScanActivity.class, next).setup().get();
    }

    /** Presses Open and answers the picker with a PNG showing the given QR code (none if null) */
    private void pick(ScanActivity a, String code) throws Exception {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        // A null code gives an all-false 240 by 240 matrix, so the PNG is plain white and holds no
        // QR code for the activity to find.
        BitMatrix m = code == null ? new BitMatrix(240) : new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        for (int x = 0; x < 240; x++)
            for (int y = 0; y < 240; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        // The code is part of the URI, so each call registers its own stream; a null code simply
        // makes the path end in null.
        Uri uri = Uri.parse("content://picker/" + code);
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        a.btnOpen.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        // The picker intent is never run. Its recorded request is answered directly with RESULT_OK
        // and the registered URI as the data.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // the reply comes back on the main thread once the request has run
        for (int i = 0; i < 400 && a.mPd != null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void qrCodeBindsTheTerminalToThisDevice() throws Exception {
        ScanActivity a = openFromSetup();
        pick(a, "ccalm:terminal:2");
        assertEquals("Terminal 2", a.tvName.getText().toString());
        assertEquals("Uzbekistan", a.tvCountry.getText().toString());
        assertEquals("Agro Service", a.tvOrganization.getText().toString());
        // a second scan updates the stored terminal rather than adding another
        pick(a, "ccalm:terminal:2");
        SQLiteDatabase db = new DbOpenHelper(a).getReadableDatabase();
        Cursor c = db.rawQuery("select id,name,serial,country_id,company_id from terminals", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(2, c.getInt(0));
        assertEquals("Terminal 2", c.getString(1));
        assertEquals("scan-device", c.getString(2));
        c.close();
        db.close();

        // Built without an intent, a new ScanActivity still shows the terminal's name, so the
        // screen reads the stored terminal when it starts.
        ScanActivity again = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals("Terminal 2", ((TextView) again.findViewById(R.id.tvName)).getText().toString());
        // the lists no longer ask to authorise the tablet
        Robolectric.buildActivity(LocustHealthListActivity.class).setup();
        // No toast at all from the health list shows that the stored terminal satisfies that
        // screen's check.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongMissingOrUnknownCodesAreReported() throws Exception {
        ScanActivity a = openFromSetup();
        pick(a, "hello");
        assertEquals("Error QR code: \"hello\"", ShadowToast.getTextOfLatestToast());
        pick(a, null);
        assertEquals("QR code not found", ShadowToast.getTextOfLatestToast());
        // Neither a text that is not a terminal code nor a blank image opens a dialog; both are
        // reported by toast only.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A code in the right form for a terminal the server lacks gets a dialog instead. It
        // leaves the name blank and stores nothing locally.
        pick(a, "ccalm:terminal:9");
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Terminal not found", shadowOf(d).getMessage().toString());
        assertEquals("", a.tvName.getText().toString());
        Cursor c = new DbOpenHelper(a).getReadableDatabase().rawQuery("select * from terminals", null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
