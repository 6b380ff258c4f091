package jp.co.lorrovia.activity.data.dto;

/**
 * 商品情報DTO
 */
public class ProductDto {

    /** 企画ID */
    private String campaignId;
    /** 企画名 */
    private String campaignName;
    /** 付与開始日 */
    private String grantStart;
    /** 付与終了日 */
    private String grantEnd;
    /** ブランド */
    private String brand;
    /** 交換期限 */
    private String exchangeEnd;
    /** 最大スタンプ数 */
    private int maxStampNum;
    /** 景品名 */
    private String giftName;
    /** 画像URL */
    private String imageUrl;
    /** スタンプ画像URL */
    private String stampImageUrl;
    /** 特典URL */
    private String privilegeUrl;
    /** コピーライト */
    private String copyright;
    /** スタンプ数 */
    private int stampNum;

    /**
     *	企画名の取得
     *
     */
    public String getCampaignName() {
        return campaignName;
    }
    /**
     * The maximum stamp count is stored as given, and negative values are not rejected.
     */
    public void setMaxStampNum(int maxStampNum) {
        this.maxStampNum = maxStampNum;
    }

    /**
     *	企画IDの設定
     * @param campaignId
     */
    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    /**
     *	付与開始日の取得
     */
    public String getGrantStart() {
        return grantStart;
    }

    /**
     *	スタンプ数設定
     * @param stampNum
     */
    public void setStampNum(int stampNum) {
        this.stampNum = stampNum;
    }

    /**
     *	企画名設定
     * @param campaignName
     */
    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }
    public String getGrantEnd() {
        return grantEnd;
    }

    /**
     *	付与開始日
     * @param grantStart
     */
    public void setGrantStart(String grantStart) {
        this.grantStart = grantStart;
    }

    /**
     *	交換期限
     */
    public String getExchangeEnd() {
        return exchangeEnd;
    }

    /**
     *	付与終了日
     * @param grantEnd
     */

    public void setGrantEnd(String grantEnd) {
        this.grantEnd = grantEnd;
    }

    /**
     *	最大スタンプ数の取得
     */
    public int getMaxStampNum() {
        return maxStampNum;
    }

    /**
     *	ブランド設定
     * @param brand
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     *	景品名の取得
     */
    public String getGiftName() {
        return giftName;
    }

    /**
     *	交換期限設定
     * @param exchangeEnd
     */
    public void setExchangeEnd(String exchangeEnd) {
        this.exchangeEnd = exchangeEnd;
    }

    /**
     *	画像URL取得
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     *	景品名
     * @param giftName
     */
    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    /**
     *	スタンプ画像URL取得
     */
    public String getStampImageUrl() {
        return stampImageUrl;
    }

    /**
     *	画像URL設定
     * @param imageUrl
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     *	特典URL取得
     */
    public String getPrivilegeUrl() {
        return privilegeUrl;
    }

    /**
     *	スタンプ画像URL設定
     * @param stampImageUrl
     */
    public void setStampImageUrl(String stampImageUrl) {
        this.stampImageUrl = stampImageUrl;
    }

    /**
     *	コピーライトの取得
     */
    public String getCopyright() {
        return copyright;
    }

    /**
     *	特典URL設定
     * @param privilegeUrl
     */
    public void setPrivilegeUrl(String privilegeUrl) {
        this.privilegeUrl = privilegeUrl;
    }

    /**
     *	スタンプ数取得
     */
    public int getStampNum() {
        return stampNum;
    }

    /**
     *	コピーライト設定
     * @param copyright
     */
    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }
}
