/*
 * Downloads one XML document of pickups and turns each pickup element into a CampaignDto.
 * fetchPickups fetches the text through HttpClient and hands it to parsePickups, which drops a
 * leading byte order mark, walks the document and passes every pickup start tag to parsePickup.
 * parsePickup remembers the last known child tag in a PickupField and stores the next text event
 * through the matching setter, returning at the pickup end tag.
 */
package jp.co.lorrovia.activity.ticket.dao;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import jp.co.lorrovia.activity.data.dto.CampaignDto;
import jp.co.lorrovia.activity.util.HttpClient;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PickupDao {
	/**
	 * Constants match the child tag names one to one; no fills the campaign id, information the
	 * description and apli the numeric status.
	 */
	public enum PickupField {
		no, title, information, image, url, start, end, apli
	};
	
	/**
	 * host is the full address handed to fetchPage as-is, not only a host name.
	 */
	private String host;
	
	public PickupDao(String host) {
		this.host = host;
	}
	
	/**
	 * Returns after both the download and the parse finish, with pickups in document order; a
	 * document with no pickup elements gives an empty list.
	 */
	public ArrayList<CampaignDto> fetchPickups() throws IOException {
		String xml = HttpClient.fetchPage(host);
		
		return this.parsePickups(xml);
	}

    private ArrayList<CampaignDto> parsePickups(String xml) throws IOException {
    	ArrayList<CampaignDto> pickups = new ArrayList<CampaignDto>();
        XmlPullParser parser = Xml.newPullParser();
        
        // 先頭のBOMを除去する
        if(Integer.toHexString(xml.charAt(0)).equals("feff")){
        	xml = xml.substring(1);
        }
        try {
            parser.setInput(new StringReader(xml));
            
            while(true) {
                // Only pickup start tags and the end of the document matter here; every other
                // event type is passed over.
                switch(parser.next()) {
                case XmlPullParser.START_TAG:
                    if ("pickup".equals(parser.getName())) {
                    	CampaignDto pickup = parsePickup(parser);
                    	pickups.add(pickup);
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    return pickups;
                }
            }
        }
        catch (IOException e) {
            throw e;
        }
        catch (XmlPullParserException e) {
            // Malformed XML is rethrown as the original checked XmlPullParserException without
            // logging, although only IOException is declared.
            throw sneakyThrow(e);
        }

    }

    /**
     * Starts just after a pickup start tag and consumes events through its end tag. If a known
     * element is empty, field stays set and the next text event, such as whitespace before the
     * following tag, is stored instead.
     */
    private CampaignDto parsePickup(XmlPullParser parser) throws IOException, XmlPullParserException {
    	CampaignDto pickup = new CampaignDto();
    	PickupField field = null;
    	
        while(true) {
            switch(parser.next()) {
            case XmlPullParser.START_TAG:
                if ("no".equals(parser.getName())) {
                    field = PickupField.no;
                }
                else if ("title".equals(parser.getName())) {
                    field = PickupField.title;
                }
                else if ("information".equals(parser.getName())) {
                    field = PickupField.information;
                }
                else if ("image".equals(parser.getName())) {
                    field = PickupField.image;
                }
                else if ("url".equals(parser.getName())) {
                    field = PickupField.url;
                }
                else if ("start".equals(parser.getName())) {
                    field = PickupField.start;
                }
                else if ("end".equals(parser.getName())) {
                    field = PickupField.end;
                }
                else if ("apli".equals(parser.getName())) {
                    field = PickupField.apli;
                }
                break;
            case XmlPullParser.TEXT:
            	if (field == PickupField.no) {
            		pickup.setCampaignId(readText(parser));
                }
                else if (field == PickupField.title) {
                	pickup.setTitle(readText(parser));
                }
                else if (field == PickupField.information) {
                	pickup.setDescription(readText(parser));
                }
                else if (field == PickupField.image) {
                	// Spaces are stripped from the image and link addresses after readText removes
                	// line feeds, so img/ a.png becomes img/a.png.
                	pickup.setImageUrl(readText(parser).replace(" ", ""));
                }
                else if (field == PickupField.url) {
                	pickup.setLinkUrl(readText(parser).replace(" ", ""));
                }
                else if (field == PickupField.start) {
                	pickup.setStartDate(readText(parser));
                }
                else if (field == PickupField.end) {
                	pickup.setEndDate(readText(parser));
                }
                else if (field == PickupField.apli) {
                	String value = readText(parser);
                	try {
                		// A missing or non-numeric apli value becomes status 0: 1 gives 1, while a
                		// value with a leading space or letters makes parseInt throw and also
                		// gives 0.
                		pickup.setStatus(value == null ? 0 : Integer.parseInt(value));
                	}
                	catch (NumberFormatException e) {
                		pickup.setStatus(0);
                	}
                }
            	
            	// Cleared after every text event so text between child elements is not stored.
            	field = null;
            	break;
            case XmlPullParser.END_TAG:
            	if ("pickup".equals(parser.getName())) {
            		return pickup;
            	}
                break;
            }
        }
    }

    /**
     * Same as MapNetDao.readText: removes line feeds only and keeps other whitespace.
     */
    private String readText(XmlPullParser parser) {
		String text = parser.getText();
		return text == null ? null : text.replaceAll("\\n", "");
	}

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast throws the original exception object; the method never returns normally.
        throw (T) thrown;
    }
}
