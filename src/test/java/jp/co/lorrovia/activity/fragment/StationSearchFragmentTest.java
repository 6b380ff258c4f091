/*
 * Robolectric tests of the station keyword search on the shop search conditions screen and of the
 * task behind it. The UI tests type a keyword, press Enter and wait for the loading dialog to
 * close. They then check the station list, the chosen place labels and the map after a search, and
 * show that a saved city limits which stations are found. The last test runs the search task
 * directly and records the request's scheme and host through a process-wide ResponseCache.
 */
package jp.co.lorrovia.activity.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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
import jp.co.lorrovia.activity.data.dto.StationListDto;
import jp.co.lorrovia.activity.searchlogic.ShopSearchLogic;
import jp.co.lorrovia.activity.searchlogic.ShopSearchLogic.StationSearchListener;
import jp.co.lorrovia.activity.view.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class StationSearchFragmentTest {

    private MainActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** From the main screen: shop-search tab, conditions, then the station row. */
    private void openStationSearch() {
        activity = TestSupport.startMain();
        tap(R.id.button_shop_search);
        tap(R.id.map_header);
        // place_select toggles the place group, so it is clicked only when the group is hidden,
        // before the station row is tapped.
        if (activity.findViewById(R.id.search_place_group).getVisibility() != View.VISIBLE) {
            activity.findViewById(R.id.place_select).performClick();
        }
        tap(R.id.place_station);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        TestSupport.advance(2000);
    }

    /** Types the keyword and presses Enter; returns the dialog shown last once the search ends. */
    private Dialog search(String keyword) {
        EditText input = (EditText) activity.findViewById(R.id.keyword);
        input.setText(keyword);
        // Only an Enter key-down is sent; the search starts from the key event, not from a button.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Stops once the latest dialog is not a showing LoadingDialog; if no search starts, this
        // holds at once and the dialog returned is the one shown before.
        TestSupport.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void keywordListsStationsAndTheChoiceMovesTheSearchThere() {
        openStationSearch();
        Dialog before = ShadowDialog.getLatestDialog();
        // An empty keyword starts no search.
        assertSame(before, search(""));
        assertEquals(0, list().getCount());

        search("渋谷");
        assertEquals(2, list().getCount());
        assertEquals("JR 渋谷", ((TextView) list().getAdapter().getView(0, null, list()).findViewById(R.id.name)).getText().toString());
        // Choosing the second row sets the station label and resets the area label to its default.
        shadowOf(list()).performItemClick(1);
        TestSupport.advance(1000);
        assertEquals("東急 渋谷", text(R.id.place_station));
        assertEquals(activity.getString(R.string.shop_search_place_default_txt), text(R.id.place_area));

        tap(R.id.button_search);
        ((MapView) activity.findViewById(R.id.mapview)).getMapAsync(m -> map = m);
        TestSupport.idle();
        CameraPosition camera = map.getCameraPosition();
        assertEquals(35.659, camera.target.latitude, 1e-9);
        assertEquals(139.7006, camera.target.longitude, 1e-9);
        // A station search centres the camera on the station at zoom 16.
        assertEquals(16f, camera.zoom, 0f);
        assertEquals(" 東急 渋谷", text(R.id.search_location));
        assertFalse(map.getMarkers().isEmpty());
    }

    @Test
    public void searchKeepsToTheChosenCityAndNoHitShowsNotFound() {
        // A saved prefecture and city make the station search keep to that city.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("area_name", "東京都").putString("area_code", "13").putString("city_name", "新宿区")
                .putString("city_code", "13104").putString("city_latitude", "35.693840")
                .putString("city_longitude", "139.703549").commit();
        openStationSearch();

        search("新宿");
        assertEquals(2, list().getCount());
        // A keyword with no station in the city empties the list and shows the not-found message,
        // whose exec button closes it.
        Dialog dialog = search("渋谷");
        assertEquals(0, list().getCount());
        assertEquals(activity.getString(R.string.shop_search_dialog_station_not_found),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.button_exec).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void stationSearchTaskAsksTheServerOverHttpsAndDeliversTheStations() {
        final List<Object> seen = new ArrayList<Object>();
        // 送る URL を記録するだけで、答えはサーバーから
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                seen.add(uri.getScheme() + "://" + uri.getHost());
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) { return null; }
        });
        try {
            // The task is an inner class, so it is built on a ShopSearchLogic instance; the
            // listener records the hit count on success or the result on error.
            new ShopSearchLogic(RuntimeEnvironment.getApplication()).new StationSearchTask("渋谷", 1, 20, new StationSearchListener() {
                @Override
                public void onSuccess(StationSearchResult result, StationListDto dto) {
                    seen.add(dto.getHitCount());
                }

                @Override
                public void onError(StationSearchResult result) {
                    seen.add(result);
                }
            }).execute();
            TestSupport.idle();
        } finally {
            // The default ResponseCache is JVM-wide, so it is removed in finally, even when the
            // task throws, to keep it from affecting later tests.
            ResponseCache.setDefault(null);
        }
        // Passes only when the host is recorded first and a hit count of 2 arrives through
        // onSuccess; an onError call would add its result and make the list differ.
        assertEquals(Arrays.asList("https://storemap.example", 2), seen);
    }
}
