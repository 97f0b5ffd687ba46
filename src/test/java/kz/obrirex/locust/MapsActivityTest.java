package kz.obrirex.locust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private GoogleMap map;

    private MapsActivity open(ArrayList<LatLon> own) {
        SQLiteDatabase db = new DbOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        double[][] sq = {{45, 70}, {45, 71}, {46, 71}, {46, 70}};
        for (int i = 0; i < 4; i++) {
            db.execSQL("insert into frmlocust_locations(frmlocust_uid,pos,lat,lon) values(?,?,?,?)", new Object[]{"other", i, sq[i][0], sq[i][1]});
            db.execSQL("insert into frmlocust_locations(frmlocust_uid,pos,lat,lon) values(?,?,?,?)", new Object[]{"own", i, sq[i][0], sq[i][1]});
            db.execSQL("insert into frmlocustdel_locations(frmlocustdel_uid,pos,lat,lon) values(?,?,?,?)", new Object[]{"del", i, sq[i][0] + 5, sq[i][1]});
        }
        db.close();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The survey form's map button puts its points and its uid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putParcelableArrayListExtra("LatLon", own).putExtra("uid", "own");
        MapsActivity a = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void drawsPolygonsAndCopiesTheOnePressed() {
        ArrayList<LatLon> own = new ArrayList<>();
        own.add(new LatLon("1", 43, 60));
        own.add(new LatLon("2", 0, 0));
        own.add(new LatLon("3", 43, 62));
        own.add(new LatLon("4", 44, 61));
        MapsActivity a = open(own);

        // blue survey, red treatment, then the own record's points in green
        assertEquals(3, map.getPolygons().size());
        assertEquals(0x7F0000FF, map.getPolygons().get(0).getFillColor());
        assertEquals(0x7FFF0000, map.getPolygons().get(1).getFillColor());
        Polygon green = map.getPolygons().get(2);
        assertEquals(0x7F00FF00, green.getFillColor());
        assertEquals(4, green.getPoints().size());
        // the inspector stays hidden until a fix; the area label sits in the box's centre
        Marker inspector = map.getMarkers().get(0);
        assertFalse(inspector.isVisible());
        assertEquals(new LatLng(43.5, 61), map.getMarkers().get(1).getPosition());
        assertEquals(new LatLng(43.5, 61), map.getCameraPosition().target);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.1);
        fix.setLongitude(70.2);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inspector.isVisible());
        assertEquals(new LatLng(44.1, 70.2), map.getCameraPosition().target);
        assertEquals(12f, map.getCameraPosition().zoom, 0);

        map.longClick(new LatLng(45.5, 70.5));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Copy polygon", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ArrayList<LatLon> copied = shadowOf(a).getResultIntent().getParcelableArrayListExtra("LatLon");
        assertEquals(4, copied.size());
        assertEquals(46, copied.get(2).lat, 0);
        assertEquals(70, copied.get(3).lon, 0);
    }

    @Test
    public void longPressOutsideEveryPolygonSaysNotFound() {
        open(new ArrayList<LatLon>());
        map.longClick(new LatLng(43.5, 61));
        assertEquals("Not found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowAlertDialog.getShownDialogs().size());
    }
}
