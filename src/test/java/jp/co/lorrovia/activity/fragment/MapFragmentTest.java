package jp.co.lorrovia.activity.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.advance(1000);
        LocationManager lm = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        System.out.println("GPS enabled " + lm.isProviderEnabled(LocationManager.GPS_PROVIDER) + " net " + lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        activity.findViewById(R.id.button_shop_search).performClick();
        TestSupport.advance(3000);
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("fragment " + f);
        Field fm = MapFragment.class.getDeclaredField("googleMap");
        fm.setAccessible(true);
        GoogleMap map = (GoogleMap) fm.get(f);
        System.out.println("map " + map + " perm requested " + shadowOf(activity).getLastRequestedPermission());
        System.out.println("dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        if (map != null) {
            System.out.println("camera " + map.getCameraPosition().target.latitude + "," + map.getCameraPosition().target.longitude + " z" + map.getCameraPosition().zoom);
            System.out.println("markers " + map.getMarkers().size());
        }
        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location loc = new android.location.Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(35.6908); loc.setLongitude(139.7049);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
        activity.findViewById(R.id.button_current).performClick();
        TestSupport.advance(3000);
        System.out.println("camera " + map.getCameraPosition().target.latitude + "," + map.getCameraPosition().target.longitude + " z" + map.getCameraPosition().zoom);
        System.out.println("markers " + map.getMarkers().size());
        Marker m = map.getMarkers().get(0);
        map.getOnMarkerClickListener().onMarkerClick(m);
        android.view.View popup = activity.findViewById(R.id.popup_main_content);
        System.out.println("popup " + popup + " name " + ((android.widget.TextView) activity.findViewById(R.id.name)).getText()
            + " shop " + ((android.widget.TextView) activity.findViewById(R.id.shop_name)).getText()
            + " addr " + ((android.widget.TextView) activity.findViewById(R.id.address)).getText()
            + " tel " + ((android.widget.TextView) activity.findViewById(R.id.tel)).getText()
            + " rows " + ((android.view.ViewGroup) activity.findViewById(R.id.layout_service)).getChildCount());
        activity.findViewById(R.id.tel).performClick();
        System.out.println("intent " + shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.button_close).performClick();
        System.out.println("popup after close " + activity.findViewById(R.id.popup_main_content));
        // conditions
        activity.findViewById(R.id.button_search).performClick();
        TestSupport.advance(1000);
        f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("fragment " + f);
        android.view.ViewGroup shops = (android.view.ViewGroup) activity.findViewById(R.id.shop_root_layout);
        android.view.ViewGroup services = (android.view.ViewGroup) activity.findViewById(R.id.service_root_layout);
        System.out.println("shops " + shops.getChildCount() + " service rows " + services.getChildCount());
        activity.findViewById(R.id.place_select).performClick();
        System.out.println("group visible " + activity.findViewById(R.id.search_place_group).getVisibility());
        activity.findViewById(R.id.place_area).performClick();
        TestSupport.advance(1000);
        f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("fragment " + f);
        android.widget.ListView lv = (android.widget.ListView) activity.findViewById(R.id.listView);
        System.out.println("areas " + lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(13);
        TestSupport.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ShopCityFragment);
        TestSupport.advance(1000);
        f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("fragment " + f + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
