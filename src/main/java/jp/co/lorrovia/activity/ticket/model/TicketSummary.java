/*
 * Plain mutable holder for a named entry with a count, an image and a url, with no logic or
 * validation. count is a primitive int, so getCount returns 0 until setCount is called, while the
 * String getters return null until their fields are set.
 */
package jp.co.lorrovia.activity.ticket.model;

/**
 * code, information, start and end can be set but have no getters, so other classes cannot read
 * those values back.
 */
public class TicketSummary {

    private String code;

    private int count;

    private String name;

    private String image;

    private String url;

    private String information;

    private String start;

    private String end;

    public void setCode(String code) {
        this.code = code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
