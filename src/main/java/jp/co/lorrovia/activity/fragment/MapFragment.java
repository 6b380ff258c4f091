/*
 * Shows shops on a map and reloads them as the camera moves. onCreateView builds a location
 * GoogleApiClient and a MapView, and onResume connects the client. onConnected, or a suspended or
 * failed connection, then requests the map, and onMapReady sets the first camera from a station, a
 * city, the device location or a wide default view. Camera changes call searchNear, and searchPage
 * skips the request while the centre stays inside the last searched box at the same zoom;
 * otherwise it starts a ShopSearchTask. Its searchCallback either widens the area and retries or
 * draws markers and stores the new box. markerShops maps marker IDs to shops for the popup, and
 * cancelSearch resets the task, the retry count and the dialog.
 */
package jp.co.lorrovia.activity.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crash.report.CrashReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.lorrovia.activity.LawsonApplication;
import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.searchlogic.ShopSearchLogic.MapBounds;
import jp.co.lorrovia.activity.data.dto.ShopDetailDto;
import jp.co.lorrovia.activity.task.ResultCallback;
import jp.co.lorrovia.activity.task.ShopSearchTask;
import jp.co.lorrovia.activity.task.StoreSearchTask;
import jp.co.lorrovia.activity.task.XmlResultParser;
import jp.co.lorrovia.activity.util.DebugLog;
import jp.co.lorrovia.activity.util.SearchConditions;
import jp.co.lorrovia.activity.view.MarkerInfoPopup;

/**
 * 地図検索のFragmentクラス。
 */
public class MapFragment extends Fragment implements
        View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /** 許容割合 */
    private static final double ALLOWED_DEVIATION = 0.05;

    /** リクエストコード */
    private int errorDialogRequestCode = 1;

    /** 地図 */
    private MapView mapView;

    /** 地図 */
    private GoogleMap googleMap;

    /** 店舗データの取得完了後の処理 */
    private ResultCallback<ArrayList<ShopDetailDto>> searchCallback =
            new ResultCallback<ArrayList<ShopDetailDto>>() {
        @Override
        public void onResult(
                Result result, XmlResultParser<ArrayList<ShopDetailDto>> parser) {
            // Every branch except the retry one dismisses the sync dialog that searchPage showed.
            if (result != Result.RESULT_DATA_OK) {
                // エラー
                ((MainActivity) getActivity()).dismissDialog();

            } else if (parser != null && parser.getValue() != null) {
                // マーカーの描画
                ArrayList<ShopDetailDto> newShops = parser.getValue();
                // getLocation supplies the centre used for a retry and the box that
                // setSearchBounds stores once paging ends.
                MapBounds newBounds =
                        ((StoreSearchTask) parser).getLocation();

                // Paging: while fewer than 100 shops come back and fewer than 5 retries have run,
                // the search is repeated with a wider area. searchPage widens each edge by page ×
                // ALLOWED_DEVIATION, so the third retry adds 0.15 on every side. The centre of the
                // returned bounds is passed on.
                if (newShops.size() < 100 && retryCount < 5) {
                    retryCount++;
                    searchPage(
                            newBounds.getLatitude(), newBounds.getLongitude(), retryCount);
                } else {
                    // retryCount goes back to 0 so the next sequence starts again at page 0, and
                    // the marker set is replaced rather than added to.
                    retryCount = 0;
                    ((MainActivity) getActivity()).dismissDialog();
                    clearMarkers();
                    // The try wraps the whole loop, so a shop whose coordinates do not parse as
                    // doubles ends the loop at that shop. Markers added before it stay, and the
                    // box is still stored below.
                    try {
                        for (ShopDetailDto shop : newShops) {
                            addShopMarker(Double.parseDouble(shop.getLatitude()),
                                    Double.parseDouble(shop.getLongitude()), shop);
                        }
                    } catch (Exception e) {
                        DebugLog.debugWithThrowable("MapFragment", "Exception", e);
                    }
                    // Storing the searched box lets needsSearch skip further requests while the
                    // camera centre stays inside it at the same zoom.
                    setSearchBounds(newBounds);
                }

            } else {
                // データなし
                ((MainActivity) getActivity()).dismissDialog();
            }
        }

    };

    /** 検索領域の四隅の座標 */
    private double northBound = 0.0, eastBound = 0.0,
            southBound = 0.0, westBound = 0.0;

    /** 地図のズーム範囲 */
    private int zoomLevel = 99;

    /** 検索条件 */
    private SearchConditions searchSettings;

    /** 位置情報検索の設定内容テキスト */
    private TextView locationText, paramsText;

    /** 検索タスク */
    private ShopSearchTask searchTask;

    /** ID:店舗情報 */
    private HashMap<String, ShopDetailDto> markerShops =
            new HashMap<String, ShopDetailDto>();

    /** メインコンテンツ */
    private RelativeLayout mainContent;

    /** 再取得回数 */
    private int retryCount = 0;

    /** GoogleApiClient */
    private GoogleApiClient apiClient;

    /** カメラ移動済みフラグ */
    private boolean cameraMoved = false;

    /** 位置情報権限を申請したか */
    private boolean permissionRequested = false;

    /** 直近の取得位置 */
    private Location lastLocation = null;

    /** 地図の使用準備完了フラグ */
    private boolean mapReady = false;

    /**
     * インスタンスを獲得する。
     *
     * @return フラグメント
     */
    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The client is built here but connected only in onResume; its onConnected callback is
        // what first requests the map through getMapAsync.
        apiClient = new GoogleApiClient.Builder(getContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        View view = inflater.inflate(R.layout.fragment_map, container, false);
        ((MainActivity) getActivity()).selectTab(3);
        TextView headerTxt = (TextView) view.findViewById(R.id.header_title);
        headerTxt.setText(getString(R.string.title_map));
        locationText = (TextView) view.findViewById(R.id.search_location);
        paramsText = (TextView) view.findViewById(R.id.search_params);
        mainContent = (RelativeLayout) view.findViewById(R.id.main_content);

        // 検索条件
        searchSettings = SearchConditions.getInstance(getActivity());
        // The conditions are loaded before any search can run, since onMapReady, hasSearchKeyword
        // and searchPage all read them.
        searchSettings.load();

        // マップ
        mapView = (MapView) view.findViewById(R.id.mapview);
        // The MapView must receive the fragment's lifecycle calls: onCreate here, then onResume,
        // onPause, onDestroy and onLowMemory below.
        mapView.onCreate(savedInstanceState);
        mapView.setVisibility(View.INVISIBLE);
        MapsInitializer.initialize(getActivity());

        // ボタンのリスナーを設定
        view.findViewById(R.id.button_search).setOnClickListener(this);
        view.findViewById(R.id.map_header).setOnClickListener(this);
        view.findViewById(R.id.button_current).setOnClickListener(this);

        // Google Analytics
        Tracker tracker = ((LawsonApplication) getActivity().getApplication()).getTracker();
        tracker.setScreenName("shop_search/store");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The map becomes visible only when Play services reports SUCCESS; otherwise the library's
        // own error dialog is shown with errorDialogRequestCode and the map stays invisible.
        int googlePlayServicesAvailable = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(getContext());
        if (googlePlayServicesAvailable == ConnectionResult.SUCCESS) {
            mapView.setVisibility(View.VISIBLE);
        } else {
            GoogleApiAvailability.getInstance().getErrorDialog(
                    getActivity(), googlePlayServicesAvailable, errorDialogRequestCode).show();
        }
        return view;
    }

    @Override
    public void onResume() {
        // onPause always disconnects, so each resume reconnects. That triggers onConnected again,
        // which requests the map and refreshes lastLocation.
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        apiClient.disconnect();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        cancelSearch();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onClick(View v) {
        // The header and the search button both open the search-condition screen. The
        // current-location button needs a GPS or network provider turned on; otherwise the GPS
        // error dialog is shown with no listener.
        switch (v.getId()) {
        case R.id.map_header:
        case R.id.button_search:
            ((MainActivity) getActivity()).showFragment(ShopSearchFragment.getInstance());
            break;
        case R.id.button_current:
            if (isLocationEnabled()) {
                moveToCurrentLocation();
            } else {
                ((MainActivity) getActivity()).showGpsErrorDialog(
                        null);
            }
            break;
        }
    }

    /**
     * マーカークリック時の処理を設定する。
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // onMapReady can run more than once, because onConnected, onConnectionSuspended and
        // onConnectionFailed each call getMapAsync. cameraMoved keeps a later call from resetting
        // a camera that a camera change has already moved.
        this.googleMap = googleMap;
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(true);
        }
        // The built-in my-location button and the compass are hidden; button_current takes the
        // place of the location button.
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers created by addShopMarker are in markerShops. Returning false lets
                // the map's default marker click handling run as well, which moves the camera to
                // the marker.
                if (markerShops.containsKey(marker.getId())) {
                    final MarkerInfoPopup popup = MarkerInfoPopup.getInstance();
                    popup.init(getActivity(), mainContent,
                            markerShops.get(marker.getId()), MapFragment.this.googleMap);
                    popup.show();
                }
                return false;
            }
        });
        // mapReady unlocks moveToCurrentLocation, and cancelSearch drops any task started before
        // this setup.
        mapReady = true;
        cancelSearch();
        locationText.setText(searchSettings.getHeaderTitle());
        paramsText.setText(searchSettings.getServiceText());
        // When offline, only the network error is shown; no camera is placed and no camera
        // listener is attached in this call.
        if (!((MainActivity) getActivity()).isNetworkConnected()) {
            ((MainActivity) getActivity()).showNetworkError();
        } else if (!cameraMoved) {
            // This branch runs when no location provider is on and neither a station nor a city is
            // stored; the camera then gets a wide view at zoom 5. If the dialog closes without
            // onOk, no listener is attached, so moving the map starts no search.
            if (!isLocationEnabled()
                    && !searchSettings.hasStationLocation()
                    && !searchSettings.hasCityLocation()) {
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(35.689492, 139.691699), 5f));
                // GPS設定エラーダイアログ表示
                ((MainActivity) getActivity()).showGpsErrorDialog(
                        new MainActivity.GpsErrorDialogListener() {

                            @Override
                            public void onOk() {
                                // マップの移動を検知するのは
                                // ダイアログが消えてから
                                MapFragment.this.googleMap.setOnCameraChangeListener(
                                        new GoogleMap.OnCameraChangeListener() {

                                    @Override
                                    public void onCameraChange(CameraPosition cp) {
                                        // Each camera change cancels the running task and starts a
                                        // fresh sequence at page 0 from the new centre.
                                        cameraMoved = true;
                                        cancelSearch();
                                        LatLng center = cp.target;
                                        searchNear(
                                                center.latitude, center.longitude);
                                    }

                                });
                            }
                        });
            } else {
                // A station takes precedence over a city, and both over the device location. Each
                // opens at zoom 16 and searches directly rather than relying on the camera
                // listener, which is attached after the move.
                if (searchSettings.hasStationLocation()) {
                    // 最寄駅検索時にマップを最寄駅検索時の座標で開く
                    double stationLatitude =
                            Double.parseDouble(searchSettings.getStationLatitude());
                    double stationLongitude =
                            Double.parseDouble(searchSettings.getStationLongitude());
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(stationLatitude, stationLongitude), 16));
                    searchNear(stationLatitude, stationLongitude);
                } else if (searchSettings.hasCityLocation()) {
                    // 市区町村指定時にマップを指定位置の座標で開く
                    double cityLatitude =
                            Double.parseDouble(searchSettings.getCityLatitude());
                    double cityLongitude =
                            Double.parseDouble(searchSettings.getCityLongitude());
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(cityLatitude, cityLongitude), 16));
                    searchNear(cityLatitude, cityLongitude);
                } else if (lastLocation == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (!permissionRequested) {
                            permissionRequested = true;
                            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        } else {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(35.689492, 139.691699), 5f));
                        }
                    }
                } else {
                    // moveToCurrentLocation reads a fresh last location rather than reusing the
                    // coordinates in lastLocation.
                    moveToCurrentLocation();
                }
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                            @Override
                            public void onCameraChange(CameraPosition cp) {
                                // This camera change listener matches the one in the GPS dialog
                                // branch: it marks the camera as moved and restarts the search
                                // from the new centre.
                                cameraMoved = true;
                                cancelSearch();
                                LatLng center = cp.target;
                                searchNear(center.latitude, center.longitude);
                            }

                        });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, counts as denied.
        boolean permissionGranted = (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        if (permissionGranted) {
            // Code 1 comes from onMapReady and code 2 from moveToCurrentLocation. On grant,
            // zoomLevel 99 makes needsSearch return true because no camera zoom equals 99, and
            // cameraMoved false lets a later onMapReady place the camera again.
            switch (requestCode) {
                case 1:
                case 2:
                    zoomLevel = 99;         // 再取得を行うように
                    cameraMoved = false;    // マップを再取得するように
                    moveToCurrentLocation();
                    break;
                default:
                    break;
            }
        } else {
            // Only a denial of code 1 shows the default zoom 5 view; a denial of code 2 leaves the
            // camera where it is.
            if (requestCode == 1) {
                 googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                                new LatLng(35.689492, 139.691699), 5f));
            }
        }
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onConnected(Bundle connectionHint) {
        // The map is requested on every outcome of the connection, so it appears even without
        // location services; only a successful connection refreshes lastLocation.
        mapView.getMapAsync(this);
        lastLocation = getLastKnownLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mapView.getMapAsync(this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        mapView.getMapAsync(this);
    }

    /**
     * 指定した座標を中心に周囲の店舗を探す。
     *
     * @param latitude 緯度
     * @param longitude 経度
     */
    private void searchNear(double latitude, double longitude) {
        // Page 0 searches the visible region without widening it.
        searchPage(latitude, longitude, 0);
    }

    /**
     * 指定した座標を中心に周囲の店舗を探す。
     * ただし、地図の可視領域外をさらに読み込みに行く場合のみ。
     *
     * @param latitude 緯度
     * @param longitude 経度
     * @param page 取得したいページ数
     */
    private void searchPage(final double latitude, final double longitude, final int page) {
        // The zoom is truncated to an int, so a camera at 15.7 counts as 15 both in needsSearch
        // and in the MapBounds stored later.
        final int zoom = (int) googleMap.getCameraPosition().zoom;
        if (needsSearch(latitude, longitude, zoom)) {
            final Handler handler = new Handler();
            // The request runs 100 ms later, and again every 100 ms for as long as the projection
            // still reports an unsettled region.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    LatLngBounds bounds =
                            googleMap.getProjection().getVisibleRegion().latLngBounds;
                    // Example at page 2, which widens each edge by 0.10: a visible latitude range
                    // of 35.60 to 35.70 becomes 35.50 to 35.80, so ySpan is 0.30 instead of 0.10.
                    // The same 0.10 is added on the east and west edges.
                    double north = bounds.northeast.latitude + page * ALLOWED_DEVIATION;
                    double south = bounds.southwest.latitude - page * ALLOWED_DEVIATION;
                    double east = bounds.northeast.longitude + page * ALLOWED_DEVIATION;
                    double west = bounds.southwest.longitude - page * ALLOWED_DEVIATION;
                    double ySpan = north - south;
                    double xSpan = east - west;
                    // A latitude span under 1 degree together with a longitude span within 1 of
                    // 360 is the pattern taken to mean the region is not laid out yet. Otherwise a
                    // new task starts only when a shop type is selected and no live task is held;
                    // if not, this run ends without a request.
                    if (Math.abs(ySpan) < 1 && Math.abs(xSpan - 360) < 1) {
                        // 可視領域が未確定の場合は再試行
                        handler.postDelayed(this, 100);
                    } else if (hasSearchKeyword()
                            && (searchTask == null
                            || searchTask.isCancelRequested()
                            || searchTask.isFinished())) {
                        ((MainActivity) getActivity()).showSyncDialog(false);
                        // A NullPointerException while building the tasks is reported through
                        // CrashReporter, and no search starts.
                        try {
                            // The MapBounds holds the requested centre, not the centre of the
                            // widened region, together with the widened spans and the truncated
                            // zoom; setSearchBounds later turns it back into edges.
                            MapBounds mapBounds = new MapBounds(
                                    latitude, longitude, ySpan, xSpan, zoom);
                            StoreSearchTask task = new StoreSearchTask(
                                    getActivity().getApplicationContext(), mapBounds,
                                    SearchConditions.getInstance(getActivity()).toSearchCriteria());
                            // searchTask is what cancelSearch and the busy check above look at,
                            // and searchCallback casts its parser to StoreSearchTask to read the
                            // bounds back.
                            searchTask = new ShopSearchTask(getActivity().getApplicationContext(),
                                    task, searchCallback);
                            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (NullPointerException e) {
                            CrashReporter.report(e);
                        }

                    }
                }
            }, 100);
        }
    }

    /**
     * 指定した店舗にマーカーを表示する。
     *
     * @param latitude 緯度
     * @param longitude 経度
     * @param shop 店舗情報
     */
    private void addShopMarker(double latitude, double longitude, ShopDetailDto shop) {
        BitmapDescriptor img;
        // Store types 1 and 3 and any unrecognised type share one logo, while 2, 4 and 6 each have
        // their own. getStoreType must not return null, since equals is called on it.
        String shopType = shop.getStoreType();
        if (shopType.equals("1") || shopType.equals("3")) {
            img = BitmapDescriptorFactory.fromResource(R.drawable.logo_lawson);
        } else if (shopType.equals("2")) {
            img = BitmapDescriptorFactory.fromResource(R.drawable.logo_natural);
        } else if (shopType.equals("4")) {
            img = BitmapDescriptorFactory.fromResource(R.drawable.logo_100);
        } else if (shopType.equals("6")) {
            img = BitmapDescriptorFactory.fromResource(R.drawable.logo_mart);
        } else {
            img = BitmapDescriptorFactory.fromResource(R.drawable.logo_lawson);
        }
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude)).icon(img));
        // The map's marker ID is the key into markerShops, which the click listener in onMapReady
        // uses to find the shop for the popup.
        markerShops.put(marker.getId(), shop);
    }

    /**
     * 検索が必要であるかを判定する。
     *
     * @param latitude 緯度
     * @param longitude 経度
     * @param zoom ズーム範囲
     * @return 検索が必要な場合「true」
     */
    private boolean needsSearch(double latitude, double longitude, int zoom) {
        // Returns true unless the zoom equals the stored zoom and the point lies strictly inside
        // the stored box. zoomLevel starts at 99, so the first call is always true. Example with a
        // stored box of 35.6 to 35.7 latitude and 139.7 to 139.8 longitude at zoom 16: a centre of
        // 35.65, 139.75 at zoom 16 skips the search, while zoom 15 or latitude 35.72 searches.
        return zoomLevel != zoom
                || !(northBound > latitude)
                || !(southBound < latitude)
                || !(eastBound > longitude)
                || !(westBound < longitude)
                || zoomLevel > zoom;
    }

    /**
     * 現在地に移動する。
     */
    @SuppressWarnings("MissingPermission")
    private void moveToCurrentLocation() {
        double latitude, longitude;
        // Nothing happens before onMapReady. On Android 6 or later without the permission, it asks
        // with code 2 and returns; onRequestPermissionsResult comes back here when the permission
        // is granted.
        if (!mapReady) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                return;
            }
        }
        Location location = getLastKnownLocation();
        // With no known location, lastLocation is cleared and connect is called again, so the
        // camera does not move now.
        if (location == null) {
            lastLocation = null;
            apiClient.connect();
        } else {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // The running search is cancelled first, so the explicit search below starts a fresh
            // sequence at page 0 around the device location.
            cancelSearch();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(latitude, longitude), 16));
            searchNear(latitude, longitude);
        }
    }

    /**
     * 条件検索を行う場合の検索キーワードが存在するかを判定する。
     *
     * @return 存在する場合「true」、しない場合「false」
     */
    private boolean hasSearchKeyword() {
        // Returns true as soon as any key from the search_key_shop_list array is selected in
        // searchSettings. With the fragment detached or no key selected it returns false, and
        // searchPage then starts no task.
        if (getActivity() != null) {
            String[] keys = getActivity().getResources().getStringArray(
                    R.array.search_key_shop_list);
            for (int i = 0; i < keys.length; i++) {
                if (searchSettings.isShopSelected(keys[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 地図上に表示されているマーカーをすべて削除する。
     */
    private void clearMarkers() {
        // A new map replaces markerShops, and googleMap.clear removes every marker along with
        // anything else drawn on the map, so old marker IDs no longer resolve in the click
        // listener.
        markerShops = new HashMap<String, ShopDetailDto>();
        googleMap.clear();
    }

    /**
     * 現在実行中の検索を中止する。
     */
    private void cancelSearch() {
        // With no task held, nothing happens, and the dialog is not dismissed either.
        if (searchTask != null) {
            // Clearing searchTask lets the next searchPage start a new task at once, and the next
            // search sequence starts again at page 0.
            searchTask.setCancelled(true);
            searchTask = null;
            retryCount = 0;
            ((MainActivity) getActivity()).dismissDialog();
        }
    }

    /**
     * 位置情報設定の有無を判定する。
     *
     * @return 位置情報設定されていれば「true」、それ以外は「false」
     */
    private boolean isLocationEnabled() {
        // Either the GPS or the network provider being on counts as enabled, and a missing
        // LocationManager counts as off. The location permission is not checked here; callers
        // check it separately.
        boolean isEnabled = false;
        LocationManager locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean isGpsProviderEnabled =
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkProviderEnabled =
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            isEnabled = isGpsProviderEnabled || isNetworkProviderEnabled;
        }
        return isEnabled;
    }

    /**
     * 検索範囲を設定する。
     *
     * @param bounds 地図の領域
     */
    public void setSearchBounds(MapBounds bounds) {
        // Example: a centre of 35.65, 139.75 with spans of 0.10 and 0.12 gives north 35.70, south
        // 35.60, east 139.81 and west 139.69. The zoom is stored as well, for needsSearch.
        northBound = bounds.getLatitude() + bounds.getLatitudeSpan() / 2.0;
        eastBound = bounds.getLongitude() + bounds.getLongitudeSpan() / 2.0;
        southBound = bounds.getLatitude() - bounds.getLatitudeSpan() / 2.0;
        westBound = bounds.getLongitude() - bounds.getLongitudeSpan() / 2.0;
        zoomLevel = bounds.getZoom();
    }

    /**
     * 最新の位置情報を取得する。
     *
     * @return 位置情報
     */
    public Location getLastKnownLocation() {
        if (apiClient.isConnected() && ContextCompat.checkSelfPermission(
                getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Returns null without the fine location permission, while the client is disconnected
            // (between onPause and onConnected) or when no fix is known. Callers treat null as no
            // location.
            return LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }
        return null;
    }
}
