package jp.co.lorrovia.activity.ticket.model;

/**
 * Holds display strings for one ticket; capacity has a setter but no getter, so it can be stored
 * but not read back through this class.
 */
public class TicketDetail {

    private Long id;

    private String title;

    private String startDate;

    private String endDate;

    private String price;

    private String priceTag;

    private String maker;

    private String note;

    private String body;

    private String imageUrl;

    private String capacity;

    public TicketDetail() {
        // -1 stands for an id not yet assigned; a new instance never starts with a null id.
        id = -1L;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setPriceTag(String priceTag) {
        this.priceTag = priceTag;
    }

    public String getPriceTag() {
        return priceTag;
    }

    public void setMaker(String maker) {
        this.maker = maker;
    }

    public String getMaker() {
        return maker;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

}
