/*
 * Parses a station search response. It reads the hitCount value and turns each item element into a
 * StationDto. For each item, parseXml hands the parser to readItemXml, which rebuilds that item as
 * a standalone XML string. The new StationDto then parses that string on its own.
 */
package jp.co.lorrovia.activity.data.dto;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.lorrovia.activity.util.AppLog;

/**
 * 駅リストDTOクラス
 */
public class StationListDto {

    // data
    private int hitCount = Integer.MIN_VALUE;
    /**
     * Remains null if setInput fails. Otherwise it is created before any item is read.
     */
    private List<StationDto> stations = null;

    public StationListDto(String data) {
        parseXml(data);
    }

    /**
     * Must be called while the parser sits on the item start tag. It consumes events up to and
     * including the first end tag named item, which leaves the parser on that end tag. Attributes
     * are dropped. Parse errors are swallowed, so a partial string can be returned.
     */
    private String readItemXml(XmlPullParser parser) {
        String xml = null;

        if (parser != null) {
            StringBuffer buf = new StringBuffer();

            try {
                while (true) {
                    int eventType = parser.getEventType();

                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = parser.getName();

                        buf.append("<");
                        buf.append(tag);
                        buf.append(">");
                    } else if (eventType == XmlPullParser.END_TAG) {
                        String tag = parser.getName();

                        buf.append("</");
                        buf.append(tag);
                        buf.append(">");

                        if (!TextUtils.isEmpty(tag)) {
                            if (tag.equals("item")) {
                                break;
                            }
                        }
                    } else if (eventType == XmlPullParser.TEXT) {
                        // Text is escaped again so characters like < or & survive the second parse
                        // inside StationDto.
                        buf.append(TextUtils.htmlEncode(parser.getText()));
                    }

                    parser.next();
                }
            } catch (XmlPullParserException e) {
                // do nothing
            } catch (IOException e) {
                // do nothing
            }

            xml = buf.toString();
        }

        return xml;
    }

    private void parseXml(String xml) {

        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(new StringReader(xml));
            stations = new ArrayList<StationDto>();
            String tag = null;

            while (true) {
                int eventType = parser.getEventType();

                if (eventType == XmlPullParser.START_DOCUMENT) {
                    // do nothing
                } else if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();

                    if (!TextUtils.isEmpty(tag)) {
                        if (tag.equals("item")) {
                            // After this call the outer loop's next() moves past the item end tag.
                            // This means the item's children are never seen here.
                            String itemXml = readItemXml(parser);

                            if (!TextUtils.isEmpty(itemXml)) {
                                stations.add(new StationDto(itemXml));
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    if (!TextUtils.isEmpty(tag)) {
                        if (tag.equals("hitCount")) {
                            try {
                                // For example, text "12" gives 12, while "abc" gives 0. The
                                // starting value Integer.MIN_VALUE remains only if no hitCount
                                // text was read.
                                hitCount = Integer.valueOf(parser.getText());
                            } catch (NumberFormatException e) {
                                AppLog.logError("StationListDto : parse", e);
                                hitCount = 0;
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (eventType == XmlPullParser.END_DOCUMENT) {
                    return;
                }

                parser.next();
            }
        } catch (XmlPullParserException e) {
            AppLog.logError("StationListDto : parse", e);
        } catch (IOException e) {
            AppLog.logError("StationListDto : parse", e);
        }
    }

    /**
     * Returns Integer.MIN_VALUE when the response had no hitCount element.
     */
    public int getHitCount() {
        return hitCount;
    }
}
