package jp.co.lorrovia.activity.ticket.model;

/**
 * code, location, notice and memo can be set but have no getters, so other classes cannot read
 * those values back.
 */
public class TicketSummary {

    private String code;

    private int count;

    private String name;

    private String image;

    private String description;

    private String location;

    private String notice;

    private String memo;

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

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
