/*
 * Talks to a remote map search service over HTTPS. It builds query URLs from the host, API key,
 * company id and session id given at construction, fetches XML through fetchXml, and turns the XML
 * into DTO lists with an XmlPullParser. Each list parser scans the whole document and hands every
 * item start tag to an item parser. That parser remembers the last known child tag in an enum
 * value and stores the next text event through the matching setter until the item end tag.
 * runSearch is the shared path of searchByCategory and searchKyoten and reports through
 * ResultCallback on the calling thread, while getAddresses and getStationList return their
 * results.
 */
package jp.co.lorrovia.activity.ticket.dao;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.lorrovia.activity.data.dto.CustomerDto;
import jp.co.lorrovia.activity.data.dto.MapNetAddressDto;
import jp.co.lorrovia.activity.data.dto.SearchConditionDto;
import jp.co.lorrovia.activity.data.dto.StationListDto;
import jp.co.lorrovia.activity.util.AppLog;
import jp.co.lorrovia.activity.util.DebugLog;
import jp.co.lorrovia.activity.util.HttpClient;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MapNetDao {

	/**
	 * 店舗検索APIレスポンスXMLの店舗要素配下の要素を識別するためのEnum
	 */
	public enum ShopField {
		/**
		 * Constants are matched against XML tag names in parseShopItem, which differ from some
		 * constant names: shopName is read from col_06_name, latitude from lat, longitude from
		 * lon, prefCode from todCode and cityCode from shkCode.
		 */
		kyotenId, name, shopName, latitude, longitude, prefCode, prefName, cityCode, cityName, address, genreMenuCode, genreCode
	};

	/**
	 * ジャンル検索APIレスポンスXMLのジャンル要素配下の要素を識別するためのEnum
	 */
	public enum GenreField {
		/**
		 * Tag names match these constants exactly, and each fills the SearchConditionDto property
		 * of the same name.
		 */
		genreMenuCode, genreMenuName, genreCode, genreName
	};

	/**
	 * 住所一覧APIレスポンスXMLの住所要素配下の要素を識別するためのEnum
	 */
	public enum AddressField {
		/**
		 * Tag names match these constants except latitude and longitude, which parseAddress reads
		 * from the lat and lon tags.
		 */
		addrCode, addrFullString, address, addrKana, latitude, longitude, addrFlg
	};

	/**
	 * In this class only runSearch calls onResult, passing null for prefectures and cities; data
	 * is filled for TYPE_DATA and categories for TYPE_CATEGORY_AND_DATA.
	 */
	public interface ResultCallback {
		public enum RequestType {
			TYPE_PREFECTURES_AND_DATA, TYPE_CITIES_AND_DATA, TYPE_CATEGORY_AND_DATA, TYPE_DATA
		};

		/**
		 * 
		 * @param requestType
		 *            リクエストタイプ
		 * @param prefectures
		 *            都道府県
		 * @param cities
		 *            市区町村
		 * @param data
		 *            MAPデータ(店舗)
		 * @param categories
		 *            カテゴリー
		 */
		public void onResult(RequestType requestType,
				ArrayList<CustomerDto> data,
				ArrayList<SearchConditionDto> prefectures,
				ArrayList<SearchConditionDto> cities,
				ArrayList<SearchConditionDto> categories);
	}

	private String host;
	private String apiKey;
	private String companyId;
	private String sessionId;

	/**
	 * Only stores the four values; no request is made until a search or list method runs.
	 */
	public MapNetDao(String host, String apiKey, String companyId,
			String sessionId) throws IOException, XmlPullParserException {
		this.host = host;
		this.apiKey = apiKey;
		this.companyId = companyId;
		this.sessionId = sessionId;
	}

	/**
	 * Starts just after an item start tag and consumes events through the item end tag, returning
	 * one CustomerDto. A known child tag sets field, the next text event is copied through the
	 * matching setter, and field is then cleared. If a known element is empty, field stays set and
	 * the next text event, such as whitespace before the following tag, is stored in its place.
	 */
	private CustomerDto parseShopItem(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		CustomerDto shop = new CustomerDto();
		ShopField field = null;

		while (true) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				// A start tag not listed here leaves field as it was.
				if ("kyotenId".equals(parser.getName())) {
					field = ShopField.kyotenId;
				} else if ("name".equals(parser.getName())) {
					field = ShopField.name;
				} else if ("col_06_name".equals(parser.getName())) {
					field = ShopField.shopName;
				} else if ("lat".equals(parser.getName())) {
					field = ShopField.latitude;
				} else if ("lon".equals(parser.getName())) {
					field = ShopField.longitude;
				} else if ("todCode".equals(parser.getName())) {
					field = ShopField.prefCode;
				} else if ("shkCode".equals(parser.getName())) {
					field = ShopField.cityCode;
				} else if ("address".equals(parser.getName())) {
					field = ShopField.address;
				} else if ("address".equals(parser.getName())) {
					field = ShopField.address;
				} else if ("address".equals(parser.getName())) {
					field = ShopField.address;
				} else if ("genreMenuCode".equals(parser.getName())) {
					field = ShopField.genreMenuCode;
				} else if ("genreCode".equals(parser.getName())) {
					field = ShopField.genreCode;
				}
				break;

			case XmlPullParser.TEXT:
				// Only the first text event after a known tag is stored, after readText removes
				// its line feeds.
				if (field == ShopField.kyotenId) {
					shop.setKyotenId(readText(parser));
				} else if (field == ShopField.name) {
					shop.setName(readText(parser));
				} else if (field == ShopField.shopName) {
					shop.setShopName(readText(parser));
				} else if (field == ShopField.latitude) {
					shop.setLatitude(readText(parser));
				} else if (field == ShopField.longitude) {
					shop.setLongitude(readText(parser));
				} else if (field == ShopField.prefCode) {
					shop.setPrefCode(readText(parser));
				} else if (field == ShopField.cityCode) {
					shop.setCityCode(readText(parser));
				} else if (field == ShopField.address) {
					shop.setAddress(readText(parser));
				} else if (field == ShopField.genreMenuCode) {
					shop.setGenreMenuCode(readText(parser));
				} else if (field == ShopField.genreCode) {
					shop.setGenreCode(readText(parser));
				}
				// Clearing after any text event means text outside a known child, such as
				// indentation between tags, is dropped rather than written into the last field.
				field = null;
				break;

			case XmlPullParser.END_TAG:
				// Child end tags are passed over; only the item end tag finishes, leaving the
				// parser on it so the list loop resumes after this item.
				if ("item".equals(parser.getName())) {
					return shop;
				}
				break;
			}
		}
	}

	/**
	 * Hands each item start tag found anywhere in the document to parseShopItem, which consumes
	 * through the item end tag, and returns the collected shops in document order at END_DOCUMENT;
	 * a response with no item elements gives an empty list.
	 */
	private ArrayList<CustomerDto> parseShopList(String xml) throws IOException {
		ArrayList<CustomerDto> shops = new ArrayList<CustomerDto>();
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(new StringReader(xml));

			while (true) {
				switch (parser.next()) {
				case XmlPullParser.START_TAG:
					if ("item".equals(parser.getName())) {
						CustomerDto shop = parseShopItem(parser);
						shops.add(shop);
					}
					break;

				// These cases do nothing, and any event type not listed is passed over the same
				// way because the switch has no default.
				case XmlPullParser.END_TAG:
					break;

				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.CDSECT:
					break;

				case XmlPullParser.IGNORABLE_WHITESPACE:
					break;

				case XmlPullParser.COMMENT:
					break;

				case XmlPullParser.END_DOCUMENT:
					return shops;
				}
			}
		} catch (IOException e) {
			// I/O errors are rethrown unchanged as the declared IOException.
			throw e;
		} catch (XmlPullParserException e) {
			// Malformed XML is logged and then thrown as the original checked
			// XmlPullParserException, which this method does not declare, so a caller catching
			// only IOException will not catch it.
			DebugLog.errorWithThrowable("MapNetDao", "", e);
			throw sneakyThrow(e);
		}
	}

	/**
	 * Same scheme as parseShopItem, applied to a genre item.
	 */
	private SearchConditionDto parseGenre(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		SearchConditionDto genre = new SearchConditionDto();
		GenreField field = null;

		while (true) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				if ("genreMenuCode".equals(parser.getName())) {
					field = GenreField.genreMenuCode;
				} else if ("genreMenuName".equals(parser.getName())) {
					field = GenreField.genreMenuName;
				} else if ("genreCode".equals(parser.getName())) {
					field = GenreField.genreCode;
				} else if ("genreName".equals(parser.getName())) {
					field = GenreField.genreName;
				}
				break;

			case XmlPullParser.TEXT:
				if (field == GenreField.genreMenuCode) {
					genre.setGenreMenuCode(readText(parser));
				} else if (field == GenreField.genreMenuName) {
					genre.setGenreMenuName(readText(parser));
				} else if (field == GenreField.genreCode) {
					genre.setGenreCode(readText(parser));
				} else if (field == GenreField.genreName) {
					genre.setGenreName(readText(parser));
				}
				field = null;
				break;

			case XmlPullParser.END_TAG:
				if ("item".equals(parser.getName())) {
					return genre;
				}
				break;
			}
		}
	}

	/**
	 * Collects genre items the way parseShopList collects shops, with the same handling of parse
	 * errors.
	 */
	private ArrayList<SearchConditionDto> parseGenreList(String xml)
			throws IOException {
		ArrayList<SearchConditionDto> genres = new ArrayList<SearchConditionDto>();
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(new StringReader(xml));

			while (true) {
				switch (parser.next()) {
				case XmlPullParser.START_TAG:
					if ("item".equals(parser.getName())) {
						SearchConditionDto genre = parseGenre(parser);
						genres.add(genre);
					}
					break;

				case XmlPullParser.END_TAG:
					break;

				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.CDSECT:
					break;

				case XmlPullParser.IGNORABLE_WHITESPACE:
					break;

				case XmlPullParser.COMMENT:
					break;

				case XmlPullParser.END_DOCUMENT:
					return genres;
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (XmlPullParserException e) {
			DebugLog.errorWithThrowable("MapNetDao", "", e);
			throw sneakyThrow(e);
		}
	}

	/**
	 * Same scheme as parseShopItem, applied to an address item.
	 */
	private MapNetAddressDto parseAddress(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		MapNetAddressDto address = new MapNetAddressDto();
		AddressField field = null;

		while (true) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				if ("addrCode".equals(parser.getName())) {
					field = AddressField.addrCode;
				} else if ("addrFullString".equals(parser.getName())) {
					field = AddressField.addrFullString;
				} else if ("address".equals(parser.getName())) {
					field = AddressField.address;
				} else if ("addrKana".equals(parser.getName())) {
					field = AddressField.addrKana;
				} else if ("lat".equals(parser.getName())) {
					field = AddressField.latitude;
				} else if ("lon".equals(parser.getName())) {
					field = AddressField.longitude;
				} else if ("addrFlg".equals(parser.getName())) {
					field = AddressField.addrFlg;
				}
				break;

			case XmlPullParser.TEXT:
				if (field == AddressField.addrCode) {
					address.setAddrCode(readText(parser));
				} else if (field == AddressField.addrFullString) {
					address.setAddrFullString(readText(parser));
				} else if (field == AddressField.address) {
					address.setAddress(readText(parser));
				} else if (field == AddressField.addrKana) {
					address.setAddrKana(readText(parser));
				} else if (field == AddressField.latitude) {
					address.setLatitude(readText(parser));
				} else if (field == AddressField.longitude) {
					address.setLongitude(readText(parser));
				} else if (field == AddressField.addrFlg) {
					address.setAddrFlg(readText(parser));
				}
				field = null;
				break;

			case XmlPullParser.END_TAG:
				if ("item".equals(parser.getName())) {
					// Each completed address is logged through logAll before it is returned.
					address.logAll();
					return address;
				}
				break;
			}
		}
	}

	/**
	 * Returns the text of the current event with every line feed removed; replaceAll takes a
	 * regular expression, and the source string is the pattern for a line feed. Spaces, tabs and
	 * carriage returns stay, so a value broken over two lines is joined with the indentation after
	 * the break kept. A null text gives null.
	 */
	private String readText(XmlPullParser parser) {
		String text = parser.getText();
		return text == null ? null : text.replaceAll("\\n", "");
	}

	/**
	 * Collects address items the way parseShopList collects shops, with the same handling of parse
	 * errors.
	 */
	private ArrayList<MapNetAddressDto> parseAddressList(String xml)
			throws IOException {
		ArrayList<MapNetAddressDto> addresses = new ArrayList<MapNetAddressDto>();
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(new StringReader(xml));

			while (true) {
				switch (parser.next()) {
				case XmlPullParser.START_TAG:
					if ("item".equals(parser.getName())) {
						MapNetAddressDto address = parseAddress(parser);
						addresses.add(address);
					}
					break;

				case XmlPullParser.END_TAG:
					break;

				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.CDSECT:
					break;

				case XmlPullParser.IGNORABLE_WHITESPACE:
					break;

				case XmlPullParser.COMMENT:
					break;

				case XmlPullParser.END_DOCUMENT:
					return addresses;
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (XmlPullParserException e) {
			DebugLog.errorWithThrowable("MapNetDao", "", e);
			throw sneakyThrow(e);
		}
	}

	/**
	 * Every request is sent with a fixed Referer header. The URL is logged in decoded form.
	 */
	private String fetchXml(String url) throws IOException {
		HashMap<String, String> headers = new HashMap<String, String>();

		// The same Referer value goes out with every request from this class, including those from
		// getAddresses and getStationList.
		headers.put("Referer", "http://referer.example/");

		// Uri.decode only changes the logged text; the request below still uses the encoded URL.
		AppLog.logDebug("url: " + Uri.decode(url));

		return HttpClient.fetchPageWithHeaders(url, headers);
	}

	/**
	 * Shared body of both public searches. TYPE_CATEGORY_AND_DATA fetches genre facets for the
	 * keyword and TYPE_DATA fetches one page of shops; any other type sends no request and reports
	 * nulls. onResult is called once, on this thread, after the fetch and parse finish, and an
	 * exception from either skips the callback.
	 */
	private void runSearch(ResultCallback.RequestType requestType, String prefecture,
			String city, String genre, String genreMenu, String keyWord,
			int skipCount, int takeCount, ResultCallback callback)
			throws IOException {
		ArrayList<CustomerDto> data = null;
		ArrayList<SearchConditionDto> genres = null;

		StringBuffer prefectureClause = new StringBuffer();
		StringBuffer cityClause = new StringBuffer();

		if (prefecture != null || city != null) {
			if (prefecture != null) {
				// prefecture and city are appended without URL encoding, so they must already be
				// safe to place in a query string.
				prefectureClause.append("&tod=" + prefecture);
			}

			if (city != null) {
				// substring(2) drops the first two characters of city: 13101 is sent as shk=101, a
				// two-character city sends an empty shk, and a one-character city throws
				// StringIndexOutOfBoundsException.
				cityClause.append("&shk=" + city.substring(2));
			}
		}

		StringBuffer genreClause = new StringBuffer();
		StringBuffer genreMenuClause = new StringBuffer();

		// Both genre filters are sent together or not at all: if either genreMenu or genre is null
		// or empty, neither clause is added.
		if (genreMenu != null && genreMenu.length() > 0) {
			if (genre != null && genre.length() > 0) {
				// ジャンルメニュー、ジャンルともに選択されている場合
				genreMenuClause.append("&jnrmn=" + genreMenu);
				genreClause.append("&jnr=" + genre);
			}
		}

		if (requestType == ResultCallback.RequestType.TYPE_CATEGORY_AND_DATA) {
			// The category request asks for at most 100 genre items from position 1, with fixed
			// jnrmn and jnr values, so genre, genreMenu, skipCount and takeCount do not change it.
			// keyWord must be non-null because URLEncoder.encode throws on null.
			String url = String
					.format("https://%s/cgi/lw_searchpoijnr.cgi?key=%s&cid=%s&sid=%s&pos=1&cnt=100&enc=UTF8&srchmode=1&srchtarget=2&srchtype=0&outf=XML&frewd=%s&jnrmn=all00&jnr=all00%s%s",
							host,
							apiKey,
							companyId,
							sessionId,
							URLEncoder.encode(keyWord),
							new String(prefectureClause),
							new String(cityClause));

			DebugLog.debug("MapNetDao", "keywordFacetUrl=" + url);
			String keywordFacetUrlStrXml = fetchXml(url);
			DebugLog.debug("MapNetDao", "keywordFacetUrlStrXml="
					+ keywordFacetUrlStrXml);

			genres = parseGenreList(keywordFacetUrlStrXml);
		} else if (requestType == ResultCallback.RequestType.TYPE_DATA) {
			// pos is 1-based and skipCount counts pages of takeCount items: skipCount 2 with
			// takeCount 20 gives pos 1 + 2 * 20 = 41.
			int shopLimitSkipCount = 1 + skipCount * takeCount;
			// Below position 800 one item more than the page size is requested, and from 800 on
			// exactly takeCount: skipCount 0 with takeCount 20 asks for 21 items, while skipCount
			// 40 with takeCount 20 starts at 801 and asks for 20.
			int shopLimitTakeCount = shopLimitSkipCount < 800 ? takeCount + 1
					: takeCount;

			// Empty clause buffers add nothing, so the query carries only the filters that were
			// set, in the order genre menu, genre, prefecture, city, followed by the encoded
			// keyword.
			String urlStrXml = String
					.format("https://%s/cgi/lw_searchkyoten.cgi?key=%s&cid=%s&sid=%s&pos=%s&cnt=%s&enc=UTF8&srchmode=0&srchtarget=0&srchtype=0&datum=WGS84%s%s%s%s&frewd=%s&pflg=1&outf=XML",
							host, apiKey, companyId, sessionId,
							shopLimitSkipCount, shopLimitTakeCount,
							new String(genreMenuClause),
							new String(genreClause),
							new String(prefectureClause),
							new String(cityClause),
							URLEncoder.encode(keyWord));

			DebugLog.debug("MapNetDao", "url=" + urlStrXml);

			String strXml = fetchXml(urlStrXml);

			data = parseShopList(strXml);
		}

		// Only one of data and genres can be non-null here, matching the request type.
		callback.onResult(requestType, data, null, null, genres);
	}

	/**
	 * Requests up to 9999 address items from position 1 for the given adcd, which is placed into
	 * the URL without encoding, and returns them directly instead of through a callback; a
	 * response with no item elements gives an empty list.
	 */
	public ArrayList<MapNetAddressDto> getAddresses(String adcd)
			throws IOException {
		String url = String
				.format("https://%s/cgi/lw_listadcd.cgi?key=%s&pos=1&cnt=9999&adcd=%s&datum=WGS84&enc=UTF8&sort=0&pflg=1&outf=XML",
						host, apiKey, adcd);

		DebugLog.debug("MapNetDao", "url=" + url);

		String strXml = fetchXml(url);

		return parseAddressList(strXml);
	}

	/**
	 * Returns null without any request when word is null or empty. Otherwise the encoded word is
	 * sent with pos as the start position and a count of 100, and the raw XML is handed to the
	 * StationListDto constructor.
	 */
	public StationListDto getStationList(String word, int pos, int cnt)
			throws IOException {
		StationListDto stationList = null;
		AppLog.logDebug("MapNetDao : getStationList : stationName = " + word
				+ ", position = " + pos + ", count = " + cnt);
		if (!TextUtils.isEmpty(word)) {
			StringBuilder sb = new StringBuilder();
			sb.append("https://").append(host).append("/apixml/searcheki/?key=")
					.append(apiKey).append("&srchtarget=0")
					.append("&frewd=" + URLEncoder.encode(word)).append("&pos=")
					.append(String.valueOf(pos)).append("&cnt=100")
					.append("&enc=UTF8&pflg=1&datum=WGS84&outf=XML");
			AppLog.logDebug("MapNetDao : getStationList : " + sb.toString());
			String strXml = fetchXml(sb.toString());
			stationList = new StationListDto(strXml);
		}
		return stationList;
	}

	/**
	 * Runs the category request: the callback receives the genre list in its categories argument
	 * and null data.
	 */
	public void searchByCategory(String prefecture, String city,
			String keyword, int skipCount, int takeCount, ResultCallback callback)
			throws IOException {
		runSearch(ResultCallback.RequestType.TYPE_CATEGORY_AND_DATA, prefecture, city, null,
				null, keyword, skipCount, takeCount, callback);
	}

	/**
	 * Runs the shop request: category becomes the genre-menu filter and genre the genre filter,
	 * applied only when both are non-empty; the callback receives the shops in data and null
	 * categories.
	 */
	public void searchKyoten(String prefecture, String city, String genre,
			String category, String keyword, int skipCount, int takeCount,
			ResultCallback callback) throws IOException {
		runSearch(ResultCallback.RequestType.TYPE_DATA, prefecture, city, genre, category,
				keyword, skipCount, takeCount, callback);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original exception object is thrown
		// unchanged; the RuntimeException return type only lets callers write throw
		// sneakyThrow(e), and the method never returns normally.
		throw (T) thrown;
	}
}
