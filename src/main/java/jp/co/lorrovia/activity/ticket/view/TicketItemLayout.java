/*
 * Holds a snapshot of one ticket's display values and the screen bounds of three views, in public
 * fields that other code reads directly. bindFrom copies the values from a TicketFuture, and
 * measureViews records positions and sizes. The two methods touch different fields, so either can
 * run first. Every field is an int, a String or a boolean, so the object can go through Java
 * serialization.
 */
package jp.co.lorrovia.activity.ticket.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

import jp.co.lorrovia.activity.ticket.model.TicketFuture;

public class TicketItemLayout implements Serializable {

    /**
     * Thumnail image X-pos
     */
    public int imageX;

    /**
     * Thumnail image Y-pos
     */
    public int imageY;

    public int imageHeight;

    public int imageWidth;

    /**
     * TextView X-pos
     */
    public int textX;

    /**
     * TextView Y-pos
     */
    public int textY;

    public int textWidth;

    public int textHeight;

    public int viewHeight;

    public int viewWidth;

    /**
     * View X-pos
     */
    public int viewX;

    /**
     * View Y-pos
     */
    public int viewY;

    public String cap;

    public String price;

    public String price2;
    
    public String okinawaPrice;
    
    public String okinawaPrice2;

    public boolean reserved;
    
    public String priceTag;

    public String start;
    
    public String name;

    public String body;

    public String note;

    public String point;
    
    public String maker;
    
    public String thumbnail;
    
    public int limit;


    /**
     * Measure given view's size and position (x, y)
     * 
     * @param image : Thumnail image view
     * @param text : Text view
     * @param view : Other view
     */
    public void measureViews(ImageView image, TextView text, View view) {
        // One two-element array is reused for all three views. Each x and y pair is copied out
        // before the next getLocationOnScreen call overwrites it. A view that has not been laid
        // out yet reports width and height 0.
        int[] loc = new int[2];

        image.getLocationOnScreen(loc);

        imageX = loc[0];
        imageY = loc[1];
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();

        text.getLocationOnScreen(loc);

        textX = loc[0];
        textY = loc[1];
        textWidth = text.getWidth();
        textHeight = text.getHeight();

        view.getLocationOnScreen(loc);
        
        viewX = loc[0];
        viewY = loc[1];
        viewWidth = view.getWidth();
        viewHeight = view.getHeight();
    }

    public void bindFrom(TicketFuture ticket) {

        maker = ticket.getMaker();
        name = ticket.getName();
        cap = ticket.getCap();
        price = ticket.getPrice();
        price2 = ticket.getPrice2();
        okinawaPrice = ticket.getOkinawaPrice();
        okinawaPrice2 = ticket.getOkinawaPrice2();
        priceTag = ticket.getPriceTag();
        start = ticket.getStart();
        body = ticket.getBody();
        note = ticket.getNote();
        point = ticket.getPoint();
        thumbnail = ticket.getThumbnail();
        limit = ticket.getLimit();
        // reserved stores the result of isReserved, which is true only when reserve equals 1,
        // instead of the raw reserve number.
        reserved = ticket.isReserved();
    }
}
