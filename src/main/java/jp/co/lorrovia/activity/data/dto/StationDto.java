/*
 * Builds one station record from a small XML fragment, usually a single item element. The
 * constructor logs the raw text and then runs a pull-parser pass. That pass copies the text of
 * each known child element into the field of the same name. Fields whose element is absent stay
 * null, and toString prints them as "null".
 */
package jp.co.lorrovia.activity.data.dto;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.lorrovia.activity.util.AppLog;

/**
 * 駅DTOクラス
 */
public class StationDto {

    private String stationCode;
    private String lat;
    private String lon;
    private String stationName;
    private String stationKana;
    private String stationKanaCode;
    private String address;
    private String zipCode;
    private String telNo;
    private String todCode;
    private String shkCode;

    /**
     * Parsing happens inside the constructor, so a parse error is logged rather than thrown. The
     * object is still returned with only the fields read before the error.
     */
    public StationDto(String data) {
        AppLog.logDebug("StationDto : " + data);
        parseXml(data);
    }

    private void parseXml(String xml) {
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(new StringReader(xml));
            // Holds the name of the element whose text is being read. It is reset to null at every
            // end tag, so whitespace between elements is not assigned to a field.
            String tag = null;

            while (true) {
                int eventType = parser.getEventType();

                if (eventType == XmlPullParser.START_DOCUMENT) {
                    //do nothing
                } else if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (eventType == XmlPullParser.TEXT) {
                    if (!TextUtils.isEmpty(tag)) {
                        // Tag names must match exactly and case-sensitively. A repeated element
                        // overwrites the earlier value, because the last text read wins.
                        if (tag.equals("stationCode")) {
                            stationCode = parser.getText();
                        } else if (tag.equals("lat")) {
                            lat = parser.getText();
                        } else if (tag.equals("lon")) {
                            lon = parser.getText();
                        } else if (tag.equals("stationName")) {
                            stationName = parser.getText();
                        } else if (tag.equals("stationKana")) {
                            stationKana = parser.getText();
                        } else if (tag.equals("stationkanaCode")) {
                            stationKanaCode = parser.getText();
                        } else if (tag.equals("address")) {
                            address = parser.getText();
                        } else if (tag.equals("zipCode")) {
                            zipCode = parser.getText();
                        } else if (tag.equals("telNo")) {
                            telNo = parser.getText();
                        } else if (tag.equals("todCode")) {
                            todCode = parser.getText();
                        } else if (tag.equals("shkCode")) {
                            shkCode = parser.getText();
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // At this point tag is still set only if no child element has ended since the
                    // last start tag. So this return fires only for an item with no children;
                    // otherwise the loop runs on to END_DOCUMENT.
                    if (!TextUtils.isEmpty(tag)) {
                        if (tag.equals("item")) {
                            return;
                        }
                    }

                    tag = null;
                } else if (eventType == XmlPullParser.END_DOCUMENT) {
                    return;
                }

                // Advancing happens once per pass, after the current event is handled. Each branch
                // therefore sees exactly one event.
                parser.next();
            }
        } catch (XmlPullParserException e) {
            AppLog.logError("StationListDto : parse", e);
        } catch (IOException e) {
            AppLog.logError("StationListDto : parse", e);
        }
    }

    @Override
    public String toString() {
        // Each field goes on its own line, separated by CRLF. There is no trailing separator after
        // the last field.
        StringBuffer sbBuf = new StringBuffer();

        sbBuf.append("code = " + stationCode).append("\r\n");
        sbBuf.append("lat = " + lat).append("\r\n");
        sbBuf.append("lon = " + lon).append("\r\n");
        sbBuf.append("name = " + stationName).append("\r\n");
        sbBuf.append("kana = " + stationKana).append("\r\n");
        sbBuf.append("kanaCode = " + stationKanaCode).append("\r\n");
        sbBuf.append("address = " + address).append("\r\n");
        sbBuf.append("zipCode = " + zipCode).append("\r\n");
        sbBuf.append("telNo = " + telNo).append("\r\n");
        sbBuf.append("todCode = " + todCode).append("\r\n");
        sbBuf.append("shkCode = " + shkCode);

        return sbBuf.toString();
    }
}
