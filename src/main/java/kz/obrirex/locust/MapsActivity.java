/*
 * Shows a hybrid map with the caller's polygon drawn in green and labelled with its area in
 * hectares, next to blue and red polygons rebuilt from stored vertices of other records in two
 * database tables. A GPS listener moves a hidden inspector marker to each fix and centres the
 * camera on the first one. A long press inside a blue or red polygon asks whether to copy it; on
 * yes, that polygon's vertices go back to the caller as the activity result and the screen closes.
 * onCreate reads the intent and starts location updates, and onMapReady builds every drawing. The
 * map and marker fields stay null until onMapReady, and the location and long-press handlers check
 * them before use.
 */
package kz.obrirex.locust;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, LocationListener, GoogleMap.OnMapLongClickListener{

    private GoogleMap mMap=null;
    /**
     * True until the first GPS fix that arrives after the map is ready; only that fix recentres
     * and zooms the camera.
     */
    private boolean first=true;
    private List<LatLng> places = new ArrayList<>();
    private LocationManager lm;
    /**
     * Last GPS fix; both stay 0.0 until the first update arrives.
     */
    private double _lat=0.0,_lon=0.0;
    /**
     * Vertices of the caller's polygon, replaced in onCreate by the intent's "LatLon" list.
     */
    ArrayList<LatLon> points = new ArrayList<>();
    /**
     * Blue and red polygons drawn from the database, in drawing order; only these are searched on
     * a long press.
     */
    ArrayList<Polygon> polygons = new ArrayList<>();
    /**
     * Polygon picked by the last long press, kept in a field because the dialog's yes handler
     * reads it after onMapLongClick has returned.
     */
    Polygon polygon=null;
    /**
     * Uid from the intent; rows with this uid are excluded from both database queries.
     */
    String uid="";
    /**
     * Inspector marker, created hidden in onMapReady and shown by the first location update after
     * that.
     */
    private Marker marker=null;
    private String mapsApiKey;
    private int width;


    /**
     * The content is an empty 32 by 32 view, so the returned bitmap shows only the drawable, used
     * as the background around that space.
     */
    public Bitmap getMarker(int id) {
        IconGenerator icg = new IconGenerator(this);
        Drawable d = ResourcesCompat.getDrawable(getResources(), id, null);
        icg.setBackground(d);
        View v = new View(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(32, 32);
        v.setLayoutParams(layoutParams);
        icg.setContentView(v);
        return icg.makeIcon();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps);


        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, after this method has returned, so all map work waits for it.
        mapFragment.getMapAsync(this);
        Intent intent = getIntent();
        // Replaces the field's empty list with the caller's vertices; this yields null if the
        // extra is missing.
        points = intent.getParcelableArrayListExtra("LatLon");
        uid = intent.getStringExtra("uid");
        lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // GPS updates arrive at most every 500 ms and after at least 1 m of movement; the call
        // needs location permission already granted, or the platform throws SecurityException.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 1, this);


    }


    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapLongClickListener(this);
        // Emptied first so the list holds only polygons drawn by this call.
        polygons.clear();
        // Fallback camera target, used when the caller's polygon has no usable points.
        LatLng center=new LatLng(46.24, 50.30);
        // Placed at the fallback centre and kept hidden until a GPS fix gives it a real position.
        marker = mMap.addMarker(new MarkerOptions().position(center).title("Inspector").icon(BitmapDescriptorFactory.fromBitmap(getMarker(R.drawable.ic_inspector))));
        marker.setVisible(false);
        SQLiteDatabase db = null;
        Cursor c=null;
        DbOpenHelper dbLocust = new DbOpenHelper(this);
        try{
            db = dbLocust.getReadableDatabase();
            try{
                // Rows are sorted by record uid and then by vertex position, so each record's
                // vertices are consecutive and in order; this lets the loop group them by watching
                // for a change of uid.
                c = db.rawQuery("select frmlocust_uid,lat,lon from frmlocust_locations where frmlocust_uid!=? order by frmlocust_uid,pos;", new String[]{String.valueOf(uid)});
                if (c.moveToFirst()) {
                    String str = "";
                    PolygonOptions rectOptions = new PolygonOptions();
                    do {
                        // On a uid change the finished group is drawn if it has at least two
                        // points. Example: for rows A,A,A,B, A's triangle is drawn when B is read;
                        // on the first row str is empty and the empty options are skipped.
                        if(!str.equals(c.getString(0))) {
                            if(rectOptions.getPoints().size()>1) {
                                Polygon p=mMap.addPolygon(rectOptions);
                                polygons.add(p);
                                // Half-transparent blue in ARGB.
                                p.setFillColor(0x7F0000FF);
                            }
                        }
                        // Runs after the flush above, so the new group starts empty under the
                        // current row's uid.
                        if(!str.equals(c.getString(0))) {
                            rectOptions = new PolygonOptions();
                            str = c.getString(0);
                        }
                        rectOptions.add(new LatLng(c.getDouble(1),c.getDouble(2)));
                    } while(c.moveToNext());
                    // Flushes the last group, which no uid change follows; a final record with a
                    // single vertex is not drawn.
                    if(rectOptions.getPoints().size()>1) {
                        Polygon p=mMap.addPolygon(rectOptions);
                        polygons.add(p);
                        p.setFillColor(0x7F0000FF);
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            finally{
                if(c!=null) c.close();
            }
            try{
                // Same grouping as above for the second table, drawn in half-transparent red.
                c = db.rawQuery("select frmlocustdel_uid,lat,lon from frmlocustdel_locations where frmlocustdel_uid!=? order by frmlocustdel_uid,pos;", new String[]{String.valueOf(uid)});
                if (c.moveToFirst()) {
                    String str = "";
                    PolygonOptions rectOptions = new PolygonOptions();
                    do {
                        if(!str.equals(c.getString(0))) {
                            if(rectOptions.getPoints().size()>1) {
                                Polygon p=mMap.addPolygon(rectOptions);
                                polygons.add(p);
                                p.setFillColor(0x7FFF0000);
                            }
                        }
                        if(!str.equals(c.getString(0))) {
                            rectOptions = new PolygonOptions();
                            str = c.getString(0);
                        }
                        rectOptions.add(new LatLng(c.getDouble(1),c.getDouble(2)));
                    } while(c.moveToNext());
                    if(rectOptions.getPoints().size()>1) {
                        Polygon p=mMap.addPolygon(rectOptions);
                        polygons.add(p);
                        p.setFillColor(0x7FFF0000);
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            finally{
                if(c!=null) c.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally{
            if(db!=null) db.close();
        }
        dbLocust.close();

        PolygonOptions rectOptions = new PolygonOptions();
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i) == null) continue;
            // A latitude or longitude of exactly zero is treated as an unset vertex and skipped.
            if (points.get(i).lon == 0 || points.get(i).lat == 0) continue;
            rectOptions.add(new LatLng(points.get(i).lat, points.get(i).lon));
        }
        // Drawn with even one point, unlike the stored polygons, which need two; it is not added
        // to polygons, so a long press cannot pick it.
        if(rectOptions.getPoints().size()>0) {
            Polygon p=mMap.addPolygon(rectOptions);
            p.setFillColor(0x7F00FF00);
            // The camera target becomes the bounding-box centre of the caller's polygon.
            center = getPolygonCenterPoint(rectOptions.getPoints());
            // computeArea gives square metres, and dividing by 10000 gives hectares; for example,
            // 25000 m² becomes 2.5.
            double ha = SphericalUtil.computeArea(rectOptions.getPoints()) / 10000.0;
            // Prints at most three decimals with no trailing zeros: 2.5 prints as "2.5" and
            // 1.23456 as "1.235".
            DecimalFormat df = new DecimalFormat("#.###");
            IconGenerator iconFactory = new IconGenerator(this);
            iconFactory.setColor(Color.CYAN);
            addIcon(mMap, iconFactory, df.format(ha)+"ha", center);
        }

        // Zoom 5 is set first, then the camera moves to the centre; a later first GPS fix
        // overrides both.
        mMap.moveCamera(CameraUpdateFactory.zoomTo( (float)5.0 ));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(center));
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }

    public void onProviderDisabled(String provider) {  }

    public void onProviderEnabled(String provider) {

    }

    public void onStatusChanged(String provider, int status,
                                Bundle extras) { }

    @Override
    protected void onDestroy() {
        // The updates requested in onCreate end with the screen, so the closed screen is not kept alive.
        lm.removeUpdates(this);
        super.onDestroy();
    }

    public void onLocationChanged(Location location) {
        // Stored on every update, even before the map is ready.
        _lat=location.getLatitude();
        _lon=location.getLongitude();
        // marker is null until onMapReady, so fixes before that do not move anything on the map.
        if(marker!=null) {
            marker.setPosition(new LatLng(_lat,_lon));
            marker.setVisible(true);
            // Only the first fix that has a marker recentres on the inspector and animates to zoom
            // 12; later fixes only move the marker and leave the user's view as it is.
            if (first) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                mMap.animateCamera(CameraUpdateFactory.zoomTo((float) 12.0));
                first = false;
            }
        }

    }
    public void onMapLongClick(LatLng latLng) {
        boolean found=false;
        if(mMap!=null) {
            // Polygons are tested in drawing order, blue before red, and the first one holding the
            // point wins because of the break below; passing true makes the edge test geodesic.
            for (int i=0; i<polygons.size();i++) {
                Polygon p = polygons.get(i);
                if(PolyUtil.containsLocation(latLng, p.getPoints(), true)) {
                    found = true;
                    polygon=p;
                    AlertDialog.Builder feedbackPrompt1;
                    feedbackPrompt1 = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                    feedbackPrompt1.setTitle(getString(R.string.Warning));
                    feedbackPrompt1
                            .setMessage(getResources().getString(R.string.Copy_polygon));
                    feedbackPrompt1
                            .setPositiveButton(
                                    getResources().getString(R.string.Yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int i) {

                                            Intent result = new Intent();
                                            // This local list shadows the field, so the field
                                            // keeps the caller's original vertices.
                                            ArrayList<LatLon> points = new ArrayList<>();
                                            // the last point closes the polygon and is not copied
                                            for (i = 0; i < polygon.getPoints().size()-1; i++) {
                                                // Each copied vertex gets a fresh random UUID, so
                                                // the copy shares no ids with its source.
                                                points.add(new LatLon(UUID.randomUUID().toString(),polygon.getPoints().get(i).latitude,polygon.getPoints().get(i).longitude));

                                            }
                                            result.putParcelableArrayListExtra("LatLon", points);
                                            // The caller gets RESULT_OK with the copied vertices
                                            // under "LatLon", the same key it used to pass points
                                            // in.
                                            setResult(RESULT_OK, result);
                                            finish();
                                        }
                                    });
                    // No does nothing beyond the dialog's default dismissal.
                    feedbackPrompt1.setNegativeButton(
                            getResources().getString(R.string.No),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    // The buttons exist only once the dialog is shown, so their colours are set
                    // after show().
                    AlertDialog alert = feedbackPrompt1.show();
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                    break;
                }
            }
        }
        // Shown when the press misses every polygon or the map is not ready yet.
        if(!found) Toast.makeText(this, getResources().getString(R.string.Not_found), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the centre of the bounding box, not the area centroid: points (0,0), (2,0) and (0,4)
     * give (1,2). Callers must pass a non-empty list, because building bounds from no points
     * throws.
     */
    private LatLng getPolygonCenterPoint(List<LatLng> polygonPointsList){
        LatLng centerLatLng = null;
        //create boundary/bound
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < polygonPointsList.size(); i++) {
            builder.include(polygonPointsList.get(i));
        }
        LatLngBounds bounds = builder.build();
        centerLatLng = bounds.getCenter();
        return centerLatLng;
    }
    /**
     * The anchor comes from the generator, so the label's pointer sits exactly on position.
     */
    private void addIcon(GoogleMap map, IconGenerator iconFactory, CharSequence text, LatLng position) {
        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(text))).position(position).
                anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

        map.addMarker(markerOptions);
    }
}
