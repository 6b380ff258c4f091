/*
 * Parses the prefectures XML resource into ValueRecord id and name pairs and caches them in a
 * static list. Later calls return that same list object without parsing again.
 */
package jp.co.lorrovia.activity.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.model.ValueRecord;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 値マスタロード定義クラス<br>
 * 都道府県マスタ
 */
public class PrefectureLoader {
	private static ArrayList<ValueRecord> prefectures = null;
	
	public synchronized static ArrayList<ValueRecord> loadPrefectures(Context context) {
		// The resource is read again only while the cache is null or empty. A partial list left by
		// a parse error therefore stays in use.
		if (prefectures == null || prefectures.size() == 0) {
			if (prefectures == null)
				prefectures = new ArrayList<ValueRecord>();
			
			XmlResourceParser parser = context.getResources().getXml(R.xml.prefectures);
			
			String tag = null;
			String id = null;
			String name = null;
			try {
				while(parser.next() != XmlResourceParser.END_DOCUMENT) {
					final int eventType = parser.getEventType();
					if (eventType == XmlResourceParser.START_TAG) {
						tag = parser.getName();
						if ("item".equals(tag)) {
							id = parser.getAttributeValue(null, "id");
							// Pads the id to two digits, so "1" becomes "01" and "13" stays "13".
							id = StringUtils.leftPad(id, 2, "0");
						}
					}
					else if (eventType == XmlResourceParser.TEXT) {
						// Text is taken as the name only while the current open tag is item.
						if ("item".equals(tag))
							name = parser.getText();
					}
					else if (eventType == XmlResourceParser.END_TAG) {
						if ("item".equals(parser.getName())) {
							DebugLog.debug("CommonValues", "id=" + id + " : name=" + name);
							prefectures.add(new ValueRecord(id, name));
						}
						// Resetting after every end tag keeps one item's values from leaking into
						// the next.
						id = null;
						name = null;
						tag = null;
					}
				}
			}
			catch (XmlPullParserException e) {
				DebugLog.errorWithThrowable("CommonValues", "", e);
			}
			catch (IOException e) {
				DebugLog.errorWithThrowable("CommonValues", "", e);
			}
			finally {
				parser.close();
			}
		}
		
		return prefectures;
	}
	
}
