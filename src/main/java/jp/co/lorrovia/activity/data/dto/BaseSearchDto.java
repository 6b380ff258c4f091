package jp.co.lorrovia.activity.data.dto;

/**
 * チケット(クーポン)DTO
 *
 */
public class BaseSearchDto {

    /* 共通フィールド */
    protected String id = "";

    /** 購入可能期限 */
    protected int limit;
    /** 予約フラグ */
    protected int reserve;
    /** 優先度 */
    protected int priority;

    /**
     * The name and point are independent strings, and "" means none was set.
     */
    protected String name = "";
    protected String point = "";

    /**
     * Each of these defaults to "". A caller can test for an unset value with isEmpty without
     * a null check.
     */
    protected String thumbnail = "";
    protected String start = "";
    protected String end = "";
    protected String maker = "";
    protected String price = "";
    protected String price2 = "";
    protected String okinawaPrice = "";

    /**
     * The Okinawa price 2 and price tag are kept as separate strings with no format enforced.
     */
    protected String okinawaPrice2 = "";
    protected String priceTag = "";
    /**
     * The cap, body and note values are held as plain strings and are not copied.
     */
    protected String cap = "";
    protected String body = "";
    protected String note = "";

    /**
     * ID取得
     *
     * @return ID
     */
    public String getId() {
        return id;
    }

    /**
     * 購入可能期限設定
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * ID設定
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 商品名取得
     */
    public String getName() {
        return name;
    }

    /**
     * 予約フラグ設定
     */
    public void setReserve(int reserve) {
        this.reserve = reserve;
    }

    /**
     * 商品名設定
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * ポイント取得
     */
    public String getPoint() {
        return point;
    }

    /**
     * 優先度設定
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * ポイント設定
     */
    public void setPoint(String point) {
        this.point = point;
    }

    /**
     * サムネイル
     */
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * サムネイル設定
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * 開始日取得
     */
    public String getStart() {
        return start;
    }

    /**
     * 開始日設定
     */
    public void setStart(String start) {
        this.start = start;
    }

    /**
     * 終了日取得
     */
    public String getEnd() {
        return end;
    }

    /**
     * 終了日設定
     */
    public void setEnd(String end) {
        this.end = end;
    }

    /**
     * 商品メーカー取得
     */
    public String getMaker() {
        return maker;
    }

    /**
     * 商品メーカー設定
     */
    public void setMaker(String maker) {
        this.maker = maker;
    }

    /**
     * 金額取得
     */
    public String getPrice() {
        return price;
    }

    /**
     * 金額設定
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * 金額2取得
     */
    public String getPrice2() {
        return price2;
    }

    /**
     * 金額2設定
     */
    public void setPrice2(String price2) {
        this.price2 = price2;
    }

    /**
     * 沖縄金額取得
     */
    public String getOkinawaPrice() {
        return okinawaPrice;
    }

    /**
     * 沖縄金額設定
     */
    public void setOkinawaPrice(String okinawaPrice) {
        this.okinawaPrice = okinawaPrice;
    }

    /**
     * 沖縄金額2取得
     */
    public String getOkinawaPrice2() {
        return okinawaPrice2;
    }

    /**
     * 沖縄金額2設定
     */
    public void setOkinawaPrice2(String okinawaPrice2) {
        this.okinawaPrice2 = okinawaPrice2;
    }

    /**
     * 価格タグ取得
     */
    public String getPriceTag() {
        return priceTag;
    }

    /**
     * 価格タグ設定
     */
    public void setPriceTag(String priceTag) {
        this.priceTag = priceTag;
    }

    /**
     * 枚数取得
     */
    public String getCap() {
        return cap;
    }

    /**
     * 枚数設定
     */
    public void setCap(String cap) {
        this.cap = cap;
    }

    /**
     * 商品説明取得
     */
    public String getBody() {
        return body;
    }

    /**
     * 商品説明設定
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * 注意事項取得
     */
    public String getNote() {
        return note;
    }

    /**
     * 注意事項設定
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * 購入可能期限取得
     */
    public int getLimit() {
        return limit;
    }

    /**
     * 予約フラグ取得
     */
    public int getReserve() {
        return reserve;
    }

    /**
     * 優先度取得
     */
    public int getPriority() {
        return priority;
    }
}
