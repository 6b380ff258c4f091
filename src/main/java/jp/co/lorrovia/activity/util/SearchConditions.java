/*
 * Keeps the store search conditions in a single shared instance: on/off flags for each shop and
 * service key, plus the chosen area, city and station with their coordinates. getInstance binds it
 * to a context and the default SharedPreferences. load reads stored values into memory, the
 * setters change memory only, save writes the flags and location fields, and clear wipes both.
 * Shop keys default to selected and service keys to unselected, both when loading and when a key
 * is missing from the map. The text methods and toSearchCriteria turn the current state into
 * header labels and a StateFlags object.
 */
package jp.co.lorrovia.activity.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.model.StateFlags;

/**
 * 検索条件を保持するユーティリティークラスです。
 *
 */
public class SearchConditions {
	
	/**
	 * Created eagerly, so every caller in the process shares this one object and its state.
	 */
	private static SearchConditions instance = new SearchConditions();	
	
	/**
	 * Null until getInstance is first called, and load, save, clear and the text methods all need
	 * it.
	 */
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Keyed by the strings in search_key_shop_list. A key that is missing counts as selected.
	 */
	private HashMap<String, Boolean> shopSelections = new HashMap<String, Boolean>();
	private HashMap<String, Boolean> serviceSelections = new HashMap<String, Boolean>();
	/**
	 * An empty string means "not set". The text and location checks call length(), so these fields
	 * must not be null.
	 */
	private String areaName = "";
	private String areaCode = "";
	private String cityName = "";
	private String cityCode = "";
	private String cityLatitude = "";
	private String cityLongitude = "";
	private String stationName = "";
	private String stationLatitude = "";
	private String stationLongitude = "";
	
	/**
	 * コンストラクター
	 */
	private SearchConditions() {
		
	}
	
	/**
	 * インスタンスを取得します。
	 * @param context 現在のContext
	 * @return SearchConditions検索条件
	 */
	public static SearchConditions getInstance(Context context) {
		// Each call rebinds the shared instance to the latest context. It does not load anything,
		// so call load to read stored values.
		instance.context = context;
		instance.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return instance;
	}
    
	/**
	 * 検索条件をロードします。
	 */
    public void load() {
    	// Fresh maps drop keys that are no longer in the resource arrays.
    	shopSelections = new HashMap<String, Boolean>();
    	serviceSelections = new HashMap<String, Boolean>();
    	final String[] shops = context.getResources().getStringArray(R.array.search_key_shop_list);
    	final String[] services = context.getResources().getStringArray(R.array.search_key_service_list);
    	for (int i = 0;i < shops.length;i++) {
    		// Shops default to true and services to false, the same defaults isShopSelected and
    		// isServiceSelected use for missing keys.
    		shopSelections.put(shops[i], prefs.getBoolean(shops[i], true));
    	}
    	for (int i = 0;i < services.length;i++) {
    		serviceSelections.put(services[i], prefs.getBoolean(services[i], false));
    	}
    	areaName = prefs.getString("area_name", "");
    	areaCode = prefs.getString("area_code", "");
    	cityName = prefs.getString("city_name", "");
    	cityCode = prefs.getString("city_code", "");
    	cityLatitude = prefs.getString("city_latitude", "");
    	cityLongitude = prefs.getString("city_longitude", "");
    	stationName = prefs.getString("station_name", "");
    	stationLatitude = prefs.getString("station_latitude", "");
    	stationLongitude = prefs.getString("station_longitude", "");
    }

    /**
     * 地域コードを設定します。
     * @param areaName 地域名
     * @param areaCode 地域コード
     */
    public void setArea(String areaName, String areaCode) {
    	// Changes memory only. The value is persisted on the next save.
    	this.areaName = areaName;
    	this.areaCode = areaCode;
    }

    /**
     * 駅情報を設定します。
     * @param stationName 駅名
     * @param latitude 緯度
     * @param longitude 経度
     */
    public void setStation(String stationName, String latitude, String longitude) {
    	this.stationName = stationName;
    	this.stationLatitude = latitude;
    	this.stationLongitude = longitude;
    }
    
    /**
     * 都市情報を設定します。
     * @param cityName 都市名
     * @param cityCode 都市コード
     * @param cityLatitude 緯度
     * @param cityLongitude 経度
     */
    public void setCity(String cityName, String cityCode, String cityLatitude, String cityLongitude) {
    	this.cityName = cityName;
    	this.cityCode = cityCode;
    	this.cityLatitude = cityLatitude;
    	this.cityLongitude = cityLongitude;
    }
    
    /**
     * 検索条件を保存します。
     * @param shopSelections 店舗選択ハッシュマップ
     * @param serviceSelections サービス提供選択ハッシュマップ
     */
    public void save(HashMap<String, Boolean> shopSelections,
    		         HashMap<String, Boolean> serviceSelections) {
    	// Keeps the caller's maps as the live selection state, then writes every entry plus the
    	// current location fields. Stored keys absent from the maps keep their old values.
    	this.shopSelections = shopSelections;
    	this.serviceSelections = serviceSelections;
    	
    	SharedPreferences.Editor editor = prefs.edit();
    	for (Map.Entry<String, Boolean> entry : shopSelections.entrySet()) {
    		editor.putBoolean(entry.getKey(), entry.getValue());
    	}
    	for (Map.Entry<String, Boolean> entry : serviceSelections.entrySet()) {
    		editor.putBoolean(entry.getKey(), entry.getValue());
    	}
    	editor.putString("area_name", areaName);
    	editor.putString("area_code", areaCode);
    	editor.putString("city_name", cityName);
    	editor.putString("city_code", cityCode);
    	editor.putString("city_latitude", cityLatitude);
    	editor.putString("city_longitude", cityLongitude);
    	editor.putString("station_name", stationName);
    	editor.putString("station_latitude", stationLatitude);
    	editor.putString("station_longitude", stationLongitude);
    	// commit writes synchronously before save returns.
    	editor.commit();
    }
    
    /**
     * 指定の店舗が選択されているかを確認します。
     * @param key 確認する店舗
     * @return true：選択されている、false：選択されていない
     */
    public boolean isShopSelected(String key) {
    	return shopSelections.containsKey(key) ?
    		   shopSelections.get(key): true;
    }
    
    /**
     * 検索条件を再ロードします。
     */
    public void reload() {
    	// Rereads storage, which discards any setter changes not yet saved.
    	load();
    }
    
    /**
     * サービスが選択されているかを確認します。
     * @param key 確認するサービス
     * @return true：選択されている、false：選択されていない
     */
    public boolean isServiceSelected(String key) {
    	return serviceSelections.containsKey(key) ?
	           serviceSelections.get(key): false;
    }
    
    /**
     * 検索条件をクリアします。
     */
    public void clear() {
    	// Resets memory and then removes every stored key, so a later load yields all shops
    	// selected, no services and no location.
    	shopSelections = new HashMap<String, Boolean>();
    	serviceSelections = new HashMap<String, Boolean>();
    	clearArea();
    	clearStation();
    	SharedPreferences.Editor editor = prefs.edit();
    	final String[] shops = context.getResources().getStringArray(R.array.search_key_shop_list);
    	final String[] services = context.getResources().getStringArray(R.array.search_key_service_list);
    	for (int i = 0;i < shops.length;i++) {
    		editor.remove(shops[i]);
    	}
    	for (int i = 0;i < services.length;i++) {
    		editor.remove(services[i]);
    	}
    	editor.remove("area_name");
    	editor.remove("area_code");
    	editor.remove("city_name");
    	editor.remove("city_code");
    	editor.remove("city_latitude");
    	editor.remove("city_longitude");
    	editor.remove("station_name");
    	editor.remove("station_latitude");
    	editor.remove("station_longitude");
    	editor.commit();
    }
    
    /**
     * エリア情報をクリアします。
     */
    public void clearArea() {
    	// City fields are cleared together with the area because getAreaText needs both.
    	areaName = "";
    	areaCode = "";
    	cityName = "";
    	cityCode = "";
    	cityLatitude = "";
    	cityLongitude = "";
    }
    
    /**
     * 駅情報をクリアします。
     */
    public void clearStation() {
    	stationName = "";
    	stationLatitude = "";
    	stationLongitude = "";
    }

    /**
     * エリア情報を取得します
     * @return エリア情報
     */
    public String getAreaText() {
    	// Area "A" with city "C" gives "A,C". If either one is empty, the default place text is
    	// used.
    	return areaName.length() == 0 || cityName.length() == 0 ?
    		   context.getString(R.string.shop_search_place_default_txt): String.format("%s,%s", areaName, cityName);
    }
    
    /**
     * 駅情報を取得します
     * @return 駅名
     */
    public String getStationText() {
    	return stationName.length() == 0 ?
    		   context.getString(R.string.shop_search_place_default_txt): stationName;
    }
    
    /**
     * 地域コードを取得します
     * @return 地域コード
     */
    public String getAreaCode() {
    	return areaCode;
    }
    
    /**
     * 都市コードを取得します
     * @return 都市コード
     */
    public String getCityCode() {
    	return cityCode;
    }
    
    /**
     * 都市緯度を取得します
     * @return 都市緯度
     */
    public String getCityLatitude() {
    	return cityLatitude;
    }
    
    /**
     * 都市経度を取得します
     * @return 都市経度
     */
    public String getCityLongitude() {
    	return cityLongitude;
    }
    
    /**
     * 駅緯度を取得します
     * @return 駅緯度
     */
    public String getStationLatitude() {
    	return stationLatitude;
    }
    
    /**
     * 駅経度を取得します
     * @return 駅経度
     */
    public String getStationLongitude() {
    	return stationLongitude;
    }
    
    /**
     * 都市のロケーションが存在するかを確認します
     * @return ロケーション情報(true：存在する、false：存在しない)
     */
    public boolean hasCityLocation() {
    	return cityLatitude.length() != 0 && cityLongitude.length() != 0;
    }
    
    /**
     * 駅のロケーションが存在するかを確認します
     * @return ロケーション情報(true：存在する、false：存在しない)
     */
    public boolean hasStationLocation() {
    	return stationLatitude.length() != 0 && stationLongitude.length() != 0;
    }
    
    /**
     *　ヘッダーのタイトルを取得します
     */
    public String getHeaderTitle() {
    	String location = "";
    	// Area "A", city "C" and station "S" give "A,C S". With none of them set, the default
    	// header title is returned.
    	if(areaName.length() != 0 && cityName.length() != 0) {
    		location = getAreaText();
    	}
    	if(stationName.length() != 0) {
    		location = String.format("%s %s", location, stationName);
    	}
    	return location.length() == 0 ? context.getString(R.string.map_header_title_location_default): location;
    }
    
    /**
     * サービス情報を取得します
     * @return サービス情報
     */
    public String getServiceText() {
    	final String[] services = context.getResources().getStringArray(R.array.search_key_service_list);
    	final String[] serviceTexts = context.getResources().getStringArray(R.array.search_value_service_list);
    	String serviceText = "";
    	// Labels and keys are paired by index, so the key array must be at least as long as the
    	// label array.
    	for (int i = 0; i < serviceTexts.length; i++) {
    		if (isServiceSelected(services[i])) {
    			serviceText += String.format("%s,", serviceTexts[i]); 
    		}
    	}
    	// Removes the trailing comma. For example, "X,Z," becomes "X,Z". If nothing is selected,
    	// the default search title is returned.
    	return serviceText.length() == 0 ? context.getString(R.string.map_header_title_search_default): serviceText.substring(0, serviceText.length() - 1);
    }

    /**
     * 検索条件のフラグを作成します。
     */
    public StateFlags toSearchCriteria() {
    	// Maps flags by fixed position, which needs at least 3 shop keys and 17 service keys. The
    	// remaining flags are always false.
    	StateFlags criteria = new StateFlags();
    	final String[] shops = context.getResources().getStringArray(R.array.search_key_shop_list);
    	final String[] services = context.getResources().getStringArray(R.array.search_key_service_list);
    	criteria.setShopStandard(isShopSelected(shops[0]));
    	criteria.setShopNatural(isShopSelected(shops[1]));
    	criteria.setShop100(isShopSelected(shops[2]));
    	criteria.setFlagE(false);
    	criteria.setServiceAtm(isServiceSelected(services[0]));
    	criteria.setServiceCopier(isServiceSelected(services[1]));
    	criteria.setServiceParking(isServiceSelected(services[2]));
    	criteria.setServiceWifi(isServiceSelected(services[3]));
    	criteria.setServiceDelivery(isServiceSelected(services[4]));
    	criteria.setServicePost(isServiceSelected(services[5]));
    	criteria.setServiceCard(isServiceSelected(services[6]));
    	criteria.setServiceFranchise(isServiceSelected(services[7]));
    	criteria.setServiceSmoking(isServiceSelected(services[8]));
    	criteria.setServiceEvent(isServiceSelected(services[9]));
    	criteria.setServiceInsurance(isServiceSelected(services[10]));
    	criteria.setServiceRecycle(isServiceSelected(services[11]));
    	criteria.setServiceRefill(isServiceSelected(services[12]));
    	criteria.setServiceTicket(isServiceSelected(services[13]));
    	criteria.setServicePhoto(isServiceSelected(services[14]));
    	criteria.setServicePoint(isServiceSelected(services[15]));
    	criteria.setServiceEmoney(isServiceSelected(services[16]));
    	criteria.setFlagL(false);
    	criteria.setFlagP(false);
    	criteria.setFlagQ(false);
    	criteria.setFlagR(false);
    	criteria.setFlagS(false);
      	criteria.setFlagT(false);
      	criteria.setFlagU(false);
      	criteria.setFlagV(false);
       	criteria.setFlagW(false);
    	return criteria;
    }
    
}
