/*
 * Builds the store-search request for a map area and turns the XML reply into a list of shop
 * details. The constructor reads the request settings once from string resources, and
 * getRequestUrl fills the URL template with them, the area's center, spans and zoom, and two 0/1
 * flag strings that toFlags makes from the criteria. parse walks the reply and hands each "item"
 * element to parseShopItem. The finished list reaches getValue only after the whole document has
 * been read, so getValue returns null until one parse has completed.
 */
package jp.co.lorrovia.activity.task;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.data.dto.ShopDetailDto;
import jp.co.lorrovia.activity.model.StateFlags;
import jp.co.lorrovia.activity.searchlogic.ShopSearchLogic.MapBounds;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 地図の表示範囲内の店舗検索
 * 検索範囲と検索条件からリクエストURLを作成し、レスポンスXMLの店舗要素を店舗詳細情報に変換する。
 */
public class StoreSearchTask implements XmlResultParser<ArrayList<ShopDetailDto>> {

	/**
	 * 範囲内店舗検索APIのURL
	 * 中心の緯度経度、範囲の緯度幅・経度幅、ズーム、店舗種別フラグ、サービスフラグを指定する。
	 */
	private static final String SEARCH_URL = "http://%s/cgi/lw_searchkyotenrect.cgi?key=%s&cid=%s&sid=%s&pos=1&cnt=100&enc=UTF8&datum=WGS84&lat=%s&lon=%s&latspan=%s&lonspan=%s&zoom=%s&shopflg=%s&svcflg=%s&pflg=1&outf=XML";

	// リクエスト制御用
	private String host;
	private String apiKey;
	private String companyId;
	private String sessionId;
	// 検索範囲
	private MapBounds location;
	// 検索条件
	private StateFlags criteria;
	// 検索結果
	private ArrayList<ShopDetailDto> shops = null;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param location 検索範囲
	 * @param criteria 検索条件
	 */
	public StoreSearchTask(Context context, MapBounds location, StateFlags criteria) {
		// The four request settings come from string resources here, so the context is used only
		// during construction and is not kept.
		host = context.getString(R.string.search_station_api_domain);
		apiKey = context.getString(R.string.map_search_cgi_key);
		companyId = context.getString(R.string.map_search_cid);
		sessionId = context.getString(R.string.map_search_sid);
		this.location = location;
		this.criteria = criteria;
	}

	/**
	 * 検索範囲を取得する
	 * @return 検索範囲
	 */
	public MapBounds getLocation() {
		return location;
	}

	/**
	 * リクエスト先のURLを取得する
	 * @return URL
	 */
	@Override
	public String getRequestUrl() {
		// 店舗種別は3文字、サービスは17文字の0/1で、選択された条件を1にする
		String shopFlags = toFlags(criteria.getShopStandard(), criteria.getShopNatural(), criteria.getShop100());
		// The argument order fixes each flag's position: the n-th getter sets the n-th character,
		// so with only ATM selected the string is "1" followed by sixteen "0"s.
		String serviceFlags = toFlags(criteria.getServiceAtm(), criteria.getServiceCopier(), criteria.getServiceParking(),
				criteria.getServiceWifi(), criteria.getServiceDelivery(), criteria.getServicePost(), criteria.getServiceCard(),
				criteria.getServiceFranchise(), criteria.getServiceSmoking(), criteria.getServiceEvent(), criteria.getServiceInsurance(),
				criteria.getServiceRecycle(), criteria.getServiceRefill(), criteria.getServiceTicket(), criteria.getServicePhoto(),
				criteria.getServicePoint(), criteria.getServiceEmoney());
		// Placeholders are filled strictly in order: host, key, company id, session id, latitude,
		// longitude, the two spans, zoom, shop flags, service flags; swapping two arguments
		// silently moves values into the wrong query parameters.
		return String.format(SEARCH_URL, host, apiKey, companyId, sessionId,
				location.getLatitude(), location.getLongitude(), location.getLatitudeSpan(), location.getLongitudeSpan(),
				location.getZoom(), shopFlags, serviceFlags);
	}

	/**
	 * フラグを0/1の文字列にする
	 * @param flags フラグ
	 * @return 0/1の文字列
	 */
	private static String toFlags(boolean... flags) {
		// Each flag adds exactly one character, so the length equals the argument count; for
		// example (true, false, true) gives "101", and no arguments gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (boolean flag : flags) {
			sb.append(flag ? "1" : "0");
		}
		return sb.toString();
	}

	/**
	 * レスポンスのXMLを解析し、すべての"item"要素を店舗詳細情報にする
	 * @param text レスポンスのXML
	 */
	@Override
	public void parse(String text) throws IOException, XmlPullParserException {
		// Shops are collected in a local list, so a reply that throws part-way leaves whatever
		// shops held before untouched.
		ArrayList<ShopDetailDto> list = new ArrayList<ShopDetailDto>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(text));

		while (true) {
			// Text, end tags and start tags other than "item" outside an item are skipped.
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				if ("item".equals(parser.getName())) {
					// parseShopItem consumes events up to the matching "item" end tag, so this
					// loop resumes after that item.
					list.add(parseShopItem(parser));
				}
				break;

			case XmlPullParser.END_DOCUMENT:
				// 解析が完了した場合のみ結果を差し替える
				shops = list;
				return;
			}
		}
	}

	/**
	 * "item"要素の終了タグまでを1店舗として読む
	 */
	private ShopDetailDto parseShopItem(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		ShopDetailDto shop = new ShopDetailDto();
		// field holds the most recent start tag name; it is cleared after one text event and at
		// every end tag, so whitespace between elements is never written into a shop.
		String field = null;

		while (true) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				field = parser.getName();
				break;

			case XmlPullParser.TEXT:
				String value = parser.getText();
				// A flag column counts as true only when its text is exactly "1"; "0", " 1" or any
				// other text gives false.
				boolean on = "1".equals(value);
				if ("name".equals(field)) {
					shop.setName(value);
				} else if ("lat".equals(field)) {
					shop.setLatitude(value);
				} else if ("lon".equals(field)) {
					shop.setLongitude(value);
				} else if ("address".equals(field)) {
					shop.setAddress(value);
				} else if ("tel".equals(field)) {
					shop.setPhoneNumber(value);
				} else if ("shopType".equals(field)) {
					shop.setStoreType(value);
				} else if ("col_01".equals(field)) {
					shop.setAtm(on);
				} else if ("col_02".equals(field)) {
					shop.setCopier(on);
				} else if ("col_03".equals(field)) {
					shop.setParking(on);
				} else if ("col_04".equals(field)) {
					shop.setWifi(on);
				} else if ("col_05".equals(field)) {
					shop.setDelivery(on);
				} else if ("col_06".equals(field)) {
					shop.setPostOffice(on);
				} else if ("col_07".equals(field)) {
					shop.setCardPayment(on);
				} else if ("col_08".equals(field)) {
					shop.setFranchise(on);
				} else if ("col_09".equals(field)) {
					shop.setSmoking(on);
				} else if ("col_10".equals(field)) {
					shop.setEvent(on);
				} else if ("col_11".equals(field)) {
					shop.setInsurance(on);
				} else if ("col_12".equals(field)) {
					shop.setRecycling(on);
				} else if ("col_13".equals(field)) {
					shop.setRefill(on);
				} else if ("col_14".equals(field)) {
					shop.setTicket(on);
				} else if ("col_15".equals(field)) {
					shop.setPhotoPrint(on);
				} else if ("col_16".equals(field)) {
					shop.setPoint(on);
				} else if ("col_17".equals(field)) {
					shop.setElectronicMoney(on);
				}
				field = null;
				break;

			case XmlPullParser.END_TAG:
				field = null;
				if ("item".equals(parser.getName())) {
					// Only the "item" end tag ends the shop; end tags of inner elements just clear
					// field.
					return shop;
				}
				break;
			}
		}
	}

	/**
	 * 検索結果を取得する
	 * @return 店舗詳細情報のリスト(未解析の場合はnull)
	 */
	@Override
	public ArrayList<ShopDetailDto> getValue() {
		return shops;
	}
}
