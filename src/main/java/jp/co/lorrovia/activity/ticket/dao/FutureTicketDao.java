/*
 * Downloads a coupon list as XML and keeps only the coupons whose start date is after today.
 * loadCoupons fetches the text from the stored address and passes it to parseFutureCoupons. That
 * method walks the document with a pull parser and calls parseCoupon for each coupon element,
 * which fills a BaseSearchDto from the child elements using readText, readInt and normalizeHost.
 * Each filled coupon is then compared with today's date and either added or dropped. Parser
 * failures reach the caller as an undeclared XmlPullParserException through sneakyThrow, and no
 * state is shared between calls except the address.
 */
package jp.co.lorrovia.activity.ticket.dao;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import jp.co.lorrovia.activity.data.dto.BaseSearchDto;
import jp.co.lorrovia.activity.util.DateUtils;
import jp.co.lorrovia.activity.util.DebugLog;
import jp.co.lorrovia.activity.util.HttpClient;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 今後開始されるクーポン用のデータアクセスオブジェクトです。<br/>
 * クーポン一覧のXMLを取得して、開始日が今日より後のクーポンを抽出します。<br/>
 */
public class FutureTicketDao {

	/** クーポンのログ出力用タグ */
	private static final String TAG = "TicketFutureNetDao";

	/** クーポン一覧のXMLのURL */
	private String xml;
	
	/**
	 * These are the child element names the parser recognises. parseCoupon maps a name to a
	 * constant with literal string comparisons rather than valueOf, so a new element needs both a
	 * constant here and a branch there.
	 */
	public enum CouponTag {
		name,
		point,
		thumbnail,
		start,
		end,
		maker,
		price,
		price_2,
		okinawa_price,
		okinawa_price_2,
		price_tag,
		cap,
		body,
		note,
		limit,
		reserve,
		priority,
	}

	/**
	 * クーポン一覧のXMLを解析して、今後開始されるクーポンの一覧にして返します。<br/>
	 * @param content　クーポン一覧のXML
	 * @return 今後開始されるクーポンの一覧
	 */
	private ArrayList<BaseSearchDto> parseFutureCoupons(String content) throws IOException {
		// クーポン
		ArrayList<BaseSearchDto> futureCoupons = new ArrayList<BaseSearchDto>();
		
		// 今日の日付
		int date = Integer.parseInt(DateUtils.getTodayString());
		
		// インスタンスを取得
		XmlPullParser parser = Xml.newPullParser();
		
		// charAt(0) is read before any check, so content must hold at least one character. Only a
		// single leading U+FEFF character is removed.
		try {
			// テキストデータ
			String text = content;
			
			// 文字コードの確認
			String dechex = Integer.toHexString(text.charAt(0));
			// BOMが付いている場合
			if (dechex.equals("feff")) {
				// BOMを除去
				text = text.substring(1);
			}
			// XMLをセット
			parser.setInput(new StringReader(text));
			
			// イベント取得
			int eventType = parser.next();
			// 終了まで繰り返し
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// タグの始まりの場合
				if (eventType == XmlPullParser.START_TAG) {
					// couponタグの場合
					if ("coupon".equals(parser.getName())) {
						// クーポンを解析
						BaseSearchDto coupon = parseCoupon(parser);
						
						// The comparison is between whole integers, so the start text and today's
						// string must use the same digit layout for numeric order to match date
						// order.
						try {
							// 開始日時
							int start = Integer.parseInt(coupon.getStart());
							
							// 開始日時が今日の日付より後の場合は対象
							if (start > date) {
								// Only coupons whose start is strictly after today are kept. For
								// example, with today as 1001, a start of 1002 is kept and a start
								// of 1001 is dropped.
								futureCoupons.add(coupon);
							}
						} catch (NumberFormatException e) {
							// A missing or non-numeric start drops only this coupon.
							DebugLog.errorWithThrowable(TAG, "", e);
						}
					}
					// 次のタグのイベントタイプを取得
					eventType = parser.next();
				} else {
					// 次のタグのイベントタイプを取得
					eventType = parser.next();
				}
			}
		} catch (IOException e) {
			// I/O failures pass straight out without logging, which matches the declared throws
			// clause.
			throw e;
		} catch (XmlPullParserException e) {
			// エラーログ
			DebugLog.errorWithThrowable(TAG, "", e);
			// The parser exception is logged and then rethrown unchecked. sneakyThrow never
			// returns, and the throw keyword in front of it only tells the compiler that this path
			// ends here.
			throw sneakyThrow(e);
		}
		
		// Coupons stay in document order, and a document with no coupon elements gives an empty
		// list.
		return futureCoupons;
	}
	
	/**
	 * 個別のクーポンXMLを解析します。<br/>
	 * @param parser　couponタグの開始位置にあるXMLパーサ
	 * @return クーポンデータ(BaseSearchDto)
	 */
	private BaseSearchDto parseCoupon(XmlPullParser parser) throws IOException, XmlPullParserException {
		// クーポン
		BaseSearchDto coupon = new BaseSearchDto();
		// ID
		coupon.setId(parser.getAttributeValue(0));
		
		// 終了の条件となるタグ
		String endTag = "coupon";
		
		// Holds the last recognised start tag until its text arrives. It is cleared at each end tag
		// and stays null for unknown elements, so their text is ignored.
		CouponTag tag = null;
		
		// 終了タグが「coupon」になるまで繰り返し
		while(true) {
			// 次のタグのイベントタイプを取得
			int eventType = parser.next();
			
			// タグの開始イベントの場合
			if (eventType == XmlPullParser.START_TAG) {
				// Names are matched exactly and are case-sensitive. Elements at any depth inside
				// coupon are checked, because only the coupon end tag ends the loop.
				if ("name".equals(parser.getName())) {
					tag = CouponTag.name;
				} else if ("point".equals(parser.getName())) {
					tag = CouponTag.point;
				} else if ("thumbnail".equals(parser.getName())) {
					tag = CouponTag.thumbnail;
				} else if ("start".equals(parser.getName())) {
					tag = CouponTag.start;
				} else if ("end".equals(parser.getName())) {
					tag = CouponTag.end;
				} else if ("maker".equals(parser.getName())) {
					tag = CouponTag.maker;
				} else if ("price".equals(parser.getName())) {
					tag = CouponTag.price;
				} else if ("price_2".equals(parser.getName())) {
					tag = CouponTag.price_2;
				} else if ("okinawa_price".equals(parser.getName())) {
					tag = CouponTag.okinawa_price;
				} else if ("okinawa_price_2".equals(parser.getName())) {
					tag = CouponTag.okinawa_price_2;
				} else if ("price_tag".equals(parser.getName())) {
					tag = CouponTag.price_tag;
				} else if ("cap".equals(parser.getName())) {
					tag = CouponTag.cap;
				} else if ("body".equals(parser.getName())) {
					tag = CouponTag.body;
				} else if ("note".equals(parser.getName())) {
					tag = CouponTag.note;
				} else if ("limit".equals(parser.getName())) {
					tag = CouponTag.limit;
				} else if ("reserve".equals(parser.getName())) {
					tag = CouponTag.reserve;
				} else if ("priority".equals(parser.getName())) {
					tag = CouponTag.priority;
				}
			// タグのテキストの場合
			} else if (eventType == XmlPullParser.TEXT) {
				// タグの開始時の設定通り、テキストを割り当て
				if (tag == CouponTag.name) {
					// An element with no text produces no TEXT event, so its setter is never
					// called and the field keeps whatever BaseSearchDto starts with.
					coupon.setName(readText(parser));
				} else if (tag == CouponTag.point) {
					coupon.setPoint(readText(parser));
				} else if (tag == CouponTag.thumbnail) {
					coupon.setThumbnail(normalizeHost(readText(parser)));
				} else if (tag == CouponTag.start) {
					coupon.setStart(readText(parser));
				} else if (tag == CouponTag.end) {
					coupon.setEnd(readText(parser));
				} else if (tag == CouponTag.maker) {
					coupon.setMaker(readText(parser));
				} else if (tag == CouponTag.price) {
					coupon.setPrice(readText(parser));
				} else if (tag == CouponTag.price_2) {
					coupon.setPrice2(readText(parser));
				} else if (tag == CouponTag.okinawa_price) {
					// Text made only of newlines and tabs comes back from readText as an empty
					// string, so it takes the else branch and is stored as "".
					String set = readText(parser);
					if (set != null && set.length() > 0) {
						coupon.setOkinawaPrice(set);
					} else {
						coupon.setOkinawaPrice("");
					}
				} else if (tag == CouponTag.okinawa_price_2) {
					String set = readText(parser);
					if (set != null && set.length() > 0) {
						coupon.setOkinawaPrice2(set);
					} else {
						coupon.setOkinawaPrice2("");
					}
				} else if (tag == CouponTag.price_tag) {
					String set = readText(parser);
					if (set != null && set.length() > 0) {
						coupon.setPriceTag(set);
					} else {
						coupon.setPriceTag("");
					}
				} else if (tag == CouponTag.cap) {
					coupon.setCap(readText(parser));
				} else if (tag == CouponTag.body) {
					coupon.setBody(readText(parser));
				} else if (tag == CouponTag.note) {
					coupon.setNote(readText(parser));
				} else if (tag == CouponTag.limit) {
					// readInt gives 0 for text that does not parse, so a limit of "abc" is stored
					// as 0.
					coupon.setLimit(readInt(parser));
				} else if (tag == CouponTag.reserve) {
					coupon.setReserve(readInt(parser));
				} else if (tag == CouponTag.priority) {
					// A literal 0 and unparsable text both read as 0 here, so both become the
					// default. For example, "x" gives 5 and "3" gives 3.
					int priority = readInt(parser);
					if (priority != 0) {
						coupon.setPriority(priority);
					} else {
						// 優先度が無い場合の既定値
						coupon.setPriority(5);
					}
				}
				
				// 初期化
				tag = null;
			} else if (eventType == XmlPullParser.END_TAG) {
				// End tags of nested elements also clear tag but do not stop the loop. On return,
				// the parser is left on the coupon end tag, and the caller's next() moves past it.
				tag = null;
				// 終了タグがクーポンの最後の場合
				if (endTag.equals(parser.getName())) {
					// ループを抜ける
					break;
				}
			}
		}
		
		return coupon;
	}
	
	/**
	 * 開発環境のホストを本番に書き換えます。<br/>
	 * @param original　開発環境のURL
	 * @return 本番環境のURL
	 */
	private String normalizeHost(String original) {
		if (original == null) {
			return null;
		}
		
		// Every occurrence of the first host is replaced. Text that does not contain it is
		// returned unchanged.
		return original.replace("dev.coupon-host.example", "www.coupon-host.example");
	}
	
	/**
	 * テキストを読み込みます。<br/>
	 * @param parser XMLパーサ
	 * @return テキストデータ
	 */
	private String readText(XmlPullParser parser) {
		// テキスト
		String text = parser.getText();
		
		if (text == null) {
			return null;
		}
		
		// 改行とタブを削除
		String edited = text.replaceAll("\\n", "").replaceAll("\\t", "");
		
		// Only line feeds and tabs are removed, while spaces and carriage returns stay. For
		// example, "\n\t10\n" becomes "10", but " 10" keeps its space.
		return edited;
	}
	
	/**
	 * 整数を読み込みます。<br/>
	 * @param parser XMLパーサ
	 * @return 整数データ
	 */
	private int readInt(XmlPullParser parser) {
		int value = 0;
		
		try {
			// parseInt rejects a null from readText with NumberFormatException, as it does any bad
			// text. Surrounding spaces also fail, so " 7" gives 0.
			value = Integer.parseInt(readText(parser));
		} catch (NumberFormatException e) {}
		
		return value;
	}
	
	/**
	 * Stores the address only. Nothing is requested until loadCoupons runs.
	 */
	public FutureTicketDao(String xml) {
		this.xml = xml;
	}
	
	public ArrayList<BaseSearchDto> loadCoupons() throws IOException {
		// Each call fetches and parses again, and no result is kept in this object.
		String response = HttpClient.fetchPage(this.xml);
		
		return this.parseFutureCoupons(response);
	}
	
	/**
	 * 検査例外を宣言せずにそのまま送出します。<br/>
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original exception object is thrown
		// unchanged. At the call site T is inferred as RuntimeException, which lets a checked
		// exception leave without being declared.
		throw (T) thrown;
	}
}
