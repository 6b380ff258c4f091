/*
 * Robolectric tests of the shop search conditions screen, where shop type keys and service keys
 * are toggled and the search is run. The result is checked on the map, in the header text and in
 * the preferences that keep the conditions. Before the activity starts, setUp stores a station as
 * the search place, so every test searches around that station. Keys are found by their position
 * in the layouts. A key's state is read from the drawable resource its ImageView was created from,
 * where a _select resource means the key is on.
 */
package jp.co.lorrovia.activity.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ShopSearchFragmentTest {

    private MainActivity activity;
    private GoogleMap map;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("station_name", "JR 新宿").putString("station_latitude", "35.690921")
                .putString("station_longitude", "139.700258").commit();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        TestSupport.advance(2000);
        // After any tap other than map_header, it asks the MapView for its map again and idles so
        // the callback stores it; tests that count markers depend on this refresh.
        if (id != R.id.map_header) {
            ((MapView) activity.findViewById(R.id.mapview)).getMapAsync(m -> map = m);
            TestSupport.idle();
        }
    }

    private View shopKey(int index) {
        return ((ViewGroup) activity.findViewById(R.id.shop_root_layout)).getChildAt(index);
    }

    private View serviceKey(int index) {
        // Service keys sit in rows of five, so index / 5 picks the row and index % 5 the column:
        // index 13 is row 2, column 3, and index 19 is the last slot of row 3.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.service_root_layout)).getChildAt(index / 5)).getChildAt(index % 5);
    }

    private int image(View key) {
        // Returns the resource id the key's drawable was created from, which tells a selected key
        // from an unselected one.
        return shadowOf(((ImageView) key).getDrawable()).getCreatedFromResId();
    }

    private String params() {
        return ((TextView) activity.findViewById(R.id.search_params)).getText().toString();
    }

    @Test
    public void togglesNarrowTheMarkersOnSearch() {
        activity = TestSupport.startMain();
        tap(R.id.button_shop_search);
        tap(R.id.map_header);

        // Three shop keys, 17 service keys in rows of five (the last padded with hidden ones).
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.shop_root_layout)).getChildCount());
        // 17 keys in rows of five need four rows, so indices 17 to 19 are padding; index 19 is
        // checked to be invisible rather than gone.
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.service_root_layout)).getChildCount());
        assertEquals(View.INVISIBLE, serviceKey(19).getVisibility());
        View group = activity.findViewById(R.id.search_place_group);
        assertEquals(View.VISIBLE, group.getVisibility());
        activity.findViewById(R.id.place_select).performClick();
        // Each click of place_select flips the group's visibility.
        assertEquals(View.GONE, group.getVisibility());
        activity.findViewById(R.id.place_select).performClick();
        assertEquals(View.VISIBLE, group.getVisibility());
        assertEquals("JR 新宿", ((TextView) activity.findViewById(R.id.place_station)).getText().toString());

        shopKey(1).performClick();
        // Turning shop keys 1 and 2 off leaves only key 0 selected; service key 13 is turned on.
        shopKey(2).performClick();
        serviceKey(13).performClick();
        assertEquals(R.drawable.shop_standard_select, image(shopKey(0)));
        assertEquals(R.drawable.shop_natural, image(shopKey(1)));
        assertEquals(R.drawable.service_ticket_select, image(serviceKey(13)));
        tap(R.id.button_search);

        // Only standard shops with tickets: 11 of the 18 around the station.
        assertEquals(11, map.getMarkers().size());
        assertEquals("チケット", params());
        // Running the search saves each key's state in preferences: shop_natural off and
        // service_ticket on.
        assertFalse(prefs.getBoolean("shop_natural", true));
        assertTrue(prefs.getBoolean("service_ticket", false));
    }

    @Test
    public void backDropsUnsavedChangesAndResetClearsSavedConditions() {
        // service_ticket is stored as true before start, so the first search already shows tickets
        // in the header.
        prefs.edit().putBoolean("service_ticket", true).commit();
        activity = TestSupport.startMain();
        tap(R.id.button_shop_search);
        assertEquals("チケット", params());

        tap(R.id.map_header);
        serviceKey(0).performClick();
        // Going back without searching drops the change to service key 0: the header text and
        // marker count stay as for tickets alone.
        tap(R.id.button_back);
        assertEquals("チケット", params());
        assertEquals(11, map.getMarkers().size());

        tap(R.id.map_header);
        // On reopening, key 0 shows its unselected drawable and key 13 its selected one, both
        // matching the saved conditions.
        assertEquals(R.drawable.service_atm, image(serviceKey(0)));
        assertEquals(R.drawable.service_ticket_select, image(serviceKey(13)));
        activity.findViewById(R.id.button_reset).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.shop_search_dialog_reset_message),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Confirming the reset removes the saved keys themselves, including the stored station
        // position, rather than setting them false, and it resets the station label.
        dialog.findViewById(R.id.button_exec).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.service_ticket, image(serviceKey(13)));
        assertEquals(activity.getString(R.string.shop_search_place_default_txt),
                ((TextView) activity.findViewById(R.id.place_station)).getText().toString());
        assertFalse(prefs.contains("service_ticket"));
        assertFalse(prefs.contains("station_latitude"));

        tap(R.id.button_back);
        // With nothing saved, the header shows the default search title after returning.
        assertEquals(activity.getString(R.string.map_header_title_search_default), params());
    }
}
