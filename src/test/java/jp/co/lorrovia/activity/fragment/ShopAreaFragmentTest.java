/*
 * Robolectric tests of choosing a prefecture and then a city on the shop search conditions screen,
 * and of how that choice moves the map search. Each test reaches the area list through
 * openConditions and picks rows with choose, which waits out the loading dialog. It then checks
 * the place labels, the saved preferences and, after a search, the map camera and markers. The map
 * field is filled only by a getMapAsync callback, so it is read after an idle.
 */
package jp.co.lorrovia.activity.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TestSupport;
import jp.co.lorrovia.activity.data.dto.MapNetAddressDto;

@RunWith(RobolectricTestRunner.class)
public class ShopAreaFragmentTest {

    private MainActivity activity;
    /**
     * Assigned in the getMapAsync callback; null until the main looper has idled after the
     * request.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** From the main screen: shop-search tab, then the conditions screen with the place rows open. */
    private void openConditions() {
        activity = TestSupport.startMain();
        tap(R.id.button_shop_search);
        tap(R.id.map_header);
        // place_select toggles the place group between shown and hidden, so it is clicked only
        // when the group is hidden; an unconditional click could close it.
        if (activity.findViewById(R.id.search_place_group).getVisibility() != View.VISIBLE) {
            activity.findViewById(R.id.place_select).performClick();
        }
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // The 2000 ms advance lets the screen change and any delayed work after the click finish
        // before the next lookup.
        TestSupport.advance(2000);
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private void choose(int row) {
        shadowOf(list()).performItemClick(row);
        // Waits until either the latest dialog is closed or ShopAreaFragment has left the
        // container, which covers both a list reload on the same screen and a return to the
        // conditions screen.
        TestSupport.idleUntil(() -> !(ShadowDialog.getLatestDialog().isShowing()
                && activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ShopAreaFragment));
        TestSupport.advance(1000);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void prefectureThenCityMovesTheSearchThere() {
        openConditions();
        tap(R.id.place_area);
        // 48 rows: the default no-area row at position 0 followed by 47 prefecture rows.
        assertEquals(48, list().getCount());
        assertEquals(activity.getString(R.string.shop_search_place_default_txt),
                ((TextView) list().getAdapter().getView(0, null, list()).findViewById(R.id.name)).getText().toString());

        choose(13);
        // Tokyo's cities only, after the "no area" row.
        assertEquals(8, list().getCount());
        assertEquals("新宿区", ((MapNetAddressDto) list().getItemAtPosition(4)).getAddress());
        choose(4);
        // The area label joins prefecture and city with a comma.
        assertEquals("東京都,新宿区", text(R.id.place_area));

        tap(R.id.button_search);
        ((MapView) activity.findViewById(R.id.mapview)).getMapAsync(m -> map = m);
        TestSupport.idle();
        CameraPosition camera = map.getCameraPosition();
        // After the search the camera centres on the chosen city's coordinates, the same values
        // the other test stores as city_latitude and city_longitude.
        assertEquals(35.693840, camera.target.latitude, 1e-9);
        assertEquals(139.703549, camera.target.longitude, 1e-9);
        assertEquals(18, map.getMarkers().size());
        assertEquals("東京都,新宿区", text(R.id.search_location));

        tap(R.id.map_header);
        tap(R.id.place_area);
        // Reopening the list shows a visible check on the prefecture chosen earlier, row 13.
        assertEquals(View.VISIBLE, list().getAdapter().getView(13, null, list()).findViewById(R.id.checked).getVisibility());
    }

    @Test
    public void prefectureWithoutCitiesShowsErrorAndNoAreaRowClearsTheArea() {
        // Pre-stores a prefecture and a city, so the screen opens with an area already chosen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("area_name", "東京都").putString("area_code", "13").putString("city_name", "新宿区")
                .putString("city_code", "13104").putString("city_latitude", "35.693840")
                .putString("city_longitude", "139.703549").commit();
        openConditions();
        assertEquals("東京都,新宿区", text(R.id.place_area));
        tap(R.id.place_area);

        // Row 1 leads to a city list that holds only the no-area row, together with a system error
        // dialog; its OK button closes it before going back.
        choose(1);
        assertEquals(1, list().getCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_system_error_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.button_ok).performClick();

        tap(R.id.button_back);
        choose(0);
        assertEquals(activity.getString(R.string.shop_search_place_default_txt), text(R.id.place_area));
        tap(R.id.button_search);
        // Clearing the area keeps the city_latitude key but stores an empty string, and the header
        // falls back to the default location title.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("city_latitude", null));
        assertEquals(activity.getString(R.string.map_header_title_location_default), text(R.id.search_location));
    }
}
