/*
 * Tests the map opened from a survey form. openForm seeds polygons for other records and a
 * triangle for the form's own survey, then opens that form with fine location granted. openMap
 * presses the form's map button, builds MapsActivity from the intent it requested and stores the
 * GoogleMap in map. The tests cover GPS listeners after forms and the map are destroyed, the drawn
 * polygons, markers and camera, the reaction to a location fix, and what a long press copies back
 * into the form.
 */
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * map is set by the getMapAsync callback in openMap. mapRequest keeps the intent needed to
     * deliver the map's result back to the form.
     */
    private GoogleMap map;
    private Intent mapRequest;

    /** Seeds other records' polygons and the survey "own" with three points, opens its form */
    private LocustActivity openForm() {
        SQLiteDatabase db = new DbOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // A one-degree square, lat 45 to 46 and lon 70 to 71. The treatment copy is shifted to lat
        // 50 to 51, so a press at (45.5, 70.5) hits only the survey square.
        double[][] sq = {{45, 70}, {45, 71}, {46, 71}, {46, 70}};
        for (int i = 0; i < 4; i++) {
            db.execSQL("insert into frmlocust_locations(frmlocust_uid,pos,lat,lon) values(?,?,?,?)", new Object[]{"other", i, sq[i][0], sq[i][1]});
            db.execSQL("insert into frmlocustdel_locations(frmlocustdel_uid,pos,lat,lon) values(?,?,?,?)", new Object[]{"del", i, sq[i][0] + 5, sq[i][1]});
        }
        db.execSQL("insert into frmlocust(uid) values('own')");
        double[][] own = {{43, 60}, {43, 62}, {44, 61}};
        for (int i = 0; i < own.length; i++)
            db.execSQL("insert into frmlocust_locations(uid,frmlocust_uid,pos,lat,lon) values(?,?,?,?,?)", new Object[]{"p" + i, "own", i, own[i][0], own[i][1]});
        db.close();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(LocustActivity.class, new Intent().putExtra("uid", "own")).setup().get();
    }

    /** Presses the form's map button and starts the map it asks for */
    private MapsActivity openMap(LocustActivity form) {
        form.btnOnMap.performClick();
        mapRequest = shadowOf(form).getNextStartedActivityForResult().intent;
        MapsActivity a = Robolectric.buildActivity(MapsActivity.class, mapRequest).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void closedFormsAndMapStopTheirGpsUpdates() {
        LocustActivity form = openForm();
        form.btnOnMap.performClick();
        Intent map = shadowOf(form).getNextStartedActivityForResult().intent;
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (Class<? extends Activity> c : List.of(LocustActivity.class, LocustDelActivity.class, LocustHealthActivity.class, MapsActivity.class)) {
            Robolectric.buildActivity(c, c == MapsActivity.class ? map : new Intent()).setup().destroy();
            // After each destroyed activity, the only listener left is the still-open survey form
            // itself, so none of the four leaves updates running.
            assertEquals(c.getName(), List.of(form), shadowOf(lm).getLocationUpdateListeners());
        }
    }

    @Test
    public void drawsPolygonsAndCopiesTheOnePressed() {
        LocustActivity form = openForm();
        MapsActivity a = openMap(form);

        // blue survey, red treatment, then the own record's points in green
        assertEquals(3, map.getPolygons().size());
        // Fill colours carry alpha 0x7F: half-transparent blue, red and green.
        assertEquals(0x7F0000FF, map.getPolygons().get(0).getFillColor());
        assertEquals(0x7FFF0000, map.getPolygons().get(1).getFillColor());
        Polygon green = map.getPolygons().get(2);
        assertEquals(0x7F00FF00, green.getFillColor());
        // The green polygon has four points, the three seeded ones plus a repeat of the first that
        // closes it.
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
        // A simulated GPS fix shows the inspector marker and moves the camera to the fix at zoom
        // 12.
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inspector.isVisible());
        assertEquals(new LatLng(44.1, 70.2), map.getCameraPosition().target);
        assertEquals(12f, map.getCameraPosition().zoom, 0);

        // (45.5, 70.5) lies inside the blue survey square, so the map offers to copy that polygon.
        map.longClick(new LatLng(45.5, 70.5));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Copy polygon", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // the form takes the copy, without the closing repeat, in place of its own points
        shadowOf(form).receiveResult(mapRequest, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        ArrayList<LatLon> points = ((LatLonAdapter) form.latlonList.getAdapter()).latlonList;
        // Five entries: the square's four corners in seeded order, for example index 2 is (46, 71)
        // and index 3 is (46, 70), then a trailing entry with lat 0.
        assertEquals(5, points.size());
        assertEquals(46, points.get(2).lat, 0);
        assertEquals(70, points.get(3).lon, 0);
        assertEquals(0, points.get(4).lat, 0);
    }

    @Test
    public void longPressOutsideEveryPolygonSaysNotFound() {
        openMap(openForm());
        // The press is at the centre of the own green triangle, yet the test expects Not found and
        // no dialog, so only other records' polygons are searched.
        map.longClick(new LatLng(43.5, 61));
        assertEquals("Not found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowAlertDialog.getShownDialogs().size());
    }
}
