/*
 * Robolectric tests of the shop-search map tab in MainActivity. openShopTab starts the main screen
 * and taps the tab. It advances 2000 ms, then takes the GoogleMap from the MapView through
 * getMapAsync so the tests can read its camera and markers. The start position depends on a saved
 * station, on the location-permission answer given by answerPermission, or on whether location
 * providers are enabled. The markers come from the shop search run for the shown area. markerAt
 * finds a marker by exact latitude, and assertCamera checks the target to within 1e-9 and the zoom
 * exactly.
 */
package jp.co.lorrovia.activity.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    private MainActivity activity;
    /**
     * Set by the getMapAsync callback in tapShopTab and null before it.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Starts the app's main screen and taps the shop-search tab; keeps the map the tab shows. */
    private void openShopTab() {
        activity = TestSupport.startMain();
        tapShopTab();
    }

    private void tapShopTab() {
        activity.findViewById(R.id.button_shop_search).performClick();
        TestSupport.advance(2000);
        ((MapView) activity.findViewById(R.id.mapview)).getMapAsync(m -> map = m);
        TestSupport.idle();
    }

    private Marker markerAt(double latitude) {
        for (Marker marker : map.getMarkers()) {
            // Exact double comparison: the latitude must match the marker's position in every
            // digit, otherwise null is returned.
            if (marker.getPosition().latitude == latitude) {
                return marker;
            }
        }
        return null;
    }

    private void assertCamera(double latitude, double longitude, float zoom) {
        CameraPosition camera = map.getCameraPosition();
        assertEquals(latitude, camera.target.latitude, 1e-9);
        assertEquals(longitude, camera.target.longitude, 1e-9);
        // A delta of 0 means the zoom level must match exactly.
        assertEquals(zoom, camera.zoom, 0f);
    }

    /** Answers the last permission request the way the system does. */
    private void answerPermission(boolean granted) {
        if (granted) {
            // Granting or denying changes the app-wide permission state the app checks later, in
            // addition to the result delivered below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Uses the latest request so its code and permission names are echoed back in the result.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result array holds one entry, so it assumes a single permission was requested.
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The "@android:requestPermissions:" tag routes the result through the activity's
        // permission-result path, as a real system answer would.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, result);
        // Leaves time for the camera move and the search it sets off.
        TestSupport.advance(2000);
    }

    @Test
    public void savedStationOpensThereWithMarkersOfTheFiveTimesWidenedArea() {
        // The saved station is stored as strings: a name plus latitude and longitude.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("station_name", "JR 新宿").putString("station_latitude", "35.690921")
                .putString("station_longitude", "139.700258").commit();
        openShopTab();

        assertCamera(35.690921, 139.700258, 16f);
        // The location label shows the station name with a leading space.
        assertEquals(" JR 新宿", ((TextView) activity.findViewById(R.id.search_location)).getText().toString());
        // Fewer than 100 shops: five retries widen each side by 0.25 degrees in all, which reaches
        // Yokohama (0.22 south) but not Hachioji (0.36 west) or Chiba (0.42 east).
        assertEquals(18, map.getMarkers().size());
        assertNotNull(markerAt(35.4665));
        assertNull(markerAt(35.6571));
        assertNull(markerAt(35.6124));
    }

    @Test
    public void markerOpensShopPopupThatDialsAndCloses() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("station_latitude", "35.690921").putString("station_longitude", "139.700258").commit();
        openShopTab();

        // Calls the map's click listener directly, as a tap on that marker would.
        map.getOnMarkerClickListener().onMarkerClick(markerAt(35.6882));
        assertEquals("ナチュラルストア", ((TextView) activity.findViewById(R.id.shop_name)).getText().toString());
        assertEquals("ナチュラル新宿御苑店", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("東京都新宿区新宿1丁目3-3", ((TextView) activity.findViewById(R.id.address)).getText().toString());
        // The logo is checked by the drawable resource it was created from.
        assertEquals(R.drawable.logo_natural,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.logo_image)).getDrawable()).getCreatedFromResId());
        // Services 10010010000000011: five icons, one row.
        ViewGroup services = (ViewGroup) activity.findViewById(R.id.layout_service);
        // All service icons fit in one row.
        assertEquals(1, services.getChildCount());
        assertEquals(5, ((ViewGroup) services.getChildAt(0)).getChildCount());

        activity.findViewById(R.id.tel).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialer with the shop's number filled in, and places no call.
        assertEquals("tel:03-1000-0003", dial.getData().toString());

        activity.findViewById(R.id.button_close).performClick();
        // The close button removes the popup from the layout.
        assertNull(activity.findViewById(R.id.popup_main_content));

        map.getOnMarkerClickListener().onMarkerClick(markerAt(35.6908));
        assertEquals("ストア", ((TextView) activity.findViewById(R.id.shop_name)).getText().toString());
        long now = SystemClock.uptimeMillis();
        // A touch-down on the popup content closes it as well.
        activity.findViewById(R.id.popup_main_content).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(activity.findViewById(R.id.popup_main_content));
    }

    @Test
    public void permissionDeniedShowsDefaultViewAndGrantedMovesToCurrentLocation() {
        openShopTab();
        answerPermission(false);
        // After a denial the camera shows a fixed default point at zoom 5.
        assertCamera(35.689492, 139.691699, 5f);
        // The search around the default view gives 20 markers.
        assertEquals(20, map.getMarkers().size());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.6717);
        here.setLongitude(139.765);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The last known GPS location is set before the button is tapped, so it is the location
        // the app reads.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        activity.findViewById(R.id.button_current).performClick();
        // Tapping the current-location button asks again; this time permission is granted.
        answerPermission(true);
        assertCamera(35.6717, 139.765, 16f);
        assertNotNull(markerAt(35.6714));
        // The search around the current location gives 18 markers.
        assertEquals(18, map.getMarkers().size());
    }

    @Test
    public void noLocationProviderShowsDefaultViewAndGpsDialog() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and network providers off, the app has no location source.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openShopTab();
        assertCamera(35.689492, 139.691699, 5f);
        // No search runs for the default view, and a dialog is shown in its place.
        assertTrue(map.getMarkers().isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // After the dialog's OK, moving the map searches around the new centre.
        dialog.findViewById(R.id.button_ok).performClick();
        // Moving the camera sets off a search around the new centre, which the advance lets
        // finish.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.4665, 139.6196), 16f));
        TestSupport.advance(2000);
        assertNotNull(markerAt(35.4665));

        activity.findViewById(R.id.button_current).performClick();
        // With providers still off, the current-location button shows the dialog with the
        // GPS-settings button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.button_gps_setting));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineShowsNetworkErrorAndNoMarkers() {
        activity = TestSupport.startMain();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut before the tab is tapped, so the tab's first search already sees no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapShopTab();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_network_error_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertTrue(map.getMarkers().isEmpty());
    }
}
