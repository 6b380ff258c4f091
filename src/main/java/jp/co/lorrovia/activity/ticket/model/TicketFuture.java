package jp.co.lorrovia.activity.ticket.model;

import java.util.Date;

/**
 * 先行情報
 */
public class TicketFuture {

    /** ID */
    protected String id;

    /** 商品名 */
    protected String name;

    /**
     * Held as text, like price and cap, because the table stores these columns as varchar.
     */
    protected String point;

    /**
     * サムネイル
     */
    protected String thumbnail;

    /**
     * 開始日(文字列)
     */
    protected String start;

    /**
     * 開始日
     */
    protected Date startDate;

    /**
     * 終了日(文字列)
     */
    protected String end;

    /**
     * 終了日
     */
    protected Date endDate;

    /**
     * 同じ開始日内での連番
     */
    protected int startNo;

    /**
     * 商品メーカー
     */
    protected String maker;

    /** 金額 */
    protected String price;

    protected String price2;

    protected String okinawaPrice;

    protected String okinawaPrice2;
    
    protected String priceTag;

    /**
     * 枚数
     */
    protected String cap;

    /**
     * 商品説明
     */
    protected String body;

    /**
     * 注意事項
     */
    protected String note;

    /**
     * DB更新日時
     */
    protected Date updateDate;

    /**
     * 購入可能期限
     */
    protected int limit;

    /**
     * 予約フラグ
     * 1: 予約済
     */
    protected int reserve;

    /**
     * 優先度
     */
    protected int priority;

    
    /**
     * All fields start as null or 0, so isReserved is false until reserve is set to 1.
     */
    public TicketFuture() {
    }

    /**
     * @param id セットする id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name セットする name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return point
     */
    public String getPoint() {
        return point;
    }

    /**
     * @param point セットする point
     */
    public void setPoint(String point) {
        this.point = point;
    }

    /**
     * @return thumbnail
     */
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * @param thumbnail セットする thumbnail
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * @return start
     */
    public String getStart() {
        return start;
    }

    /**
     * @param start セットする start
     */
    public void setStart(String start) {
        this.start = start;
    }

    /**
     * @param startDate セットする startDate
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * @param end セットする end
     */
    public void setEnd(String end) {
        this.end = end;
    }

    /**
     * @param endDate セットする endDate
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * @param startNo セットする startNo
     */
    public void setStartNo(int startNo) {
        this.startNo = startNo;
    }

    /**
     * @return maker
     */
    public String getMaker() {
        return maker;
    }

    /**
     * @param maker セットする maker
     */
    public void setMaker(String maker) {
        this.maker = maker;
    }

    /**
     * @return price
     */
    public String getPrice() {
        return price;
    }

    /**
     * @param price セットする price
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice2() {
        return price2;
    }

    public void setPrice2(String price2) {
        this.price2 = price2;
    }

    public String getOkinawaPrice() {
        return okinawaPrice;
    }

    public void setOkinawaPrice(String okinawaPrice) {
        this.okinawaPrice = okinawaPrice;
    }

    public String getOkinawaPrice2() {
        return okinawaPrice2;
    }

    public void setOkinawaPrice2(String okinawaPrice2) {
        this.okinawaPrice2 = okinawaPrice2;
    }

    /**
     * @return priceTag
     */
    public String getPriceTag() {
        return priceTag;
    }

    /**
     * @param priceTag セットする priceTag
     */
    public void setPriceTag(String priceTag) {
        this.priceTag = priceTag;
    }

    /**
     * @return cap
     */
    public String getCap() {
        return cap;
    }

    /**
     * @param cap セットする cap
     */
    public void setCap(String cap) {
        this.cap = cap;
    }

    /**
     * @return body
     */
    public String getBody() {
        return body;
    }

    /**
     * @param body セットする body
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * @return note
     */
    public String getNote() {
        return note;
    }

    /**
     * @param note セットする note
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @param updateDate セットする updateDate
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * @return limit
     */
    public int getLimit() {
        return limit;
    }

    /**
     * @param limit セットする limit
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * @return reserve
     */
    public int getReserve() {
        return reserve;
    }

    /**
     * @param reserve セットする reserve
     */
    public void setReserve(int reserve) {
        this.reserve = reserve;
    }

    /**
     * @param priority セットする priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 予約済みかどうか
     *
     * @return 予約済みの場合 true
     */
    public boolean isReserved() {
        // Only the value 1 counts as reserved; 0 and every other value give false.
        if (getReserve() == RESERVED) {
            return true;
        } else {
            return false;
        }
    }

    /** 予約済み */
    private static final int RESERVED = 1;
}
