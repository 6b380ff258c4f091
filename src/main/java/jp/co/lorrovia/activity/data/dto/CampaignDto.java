package jp.co.lorrovia.activity.data.dto;

/**
 * DTO
 */
public class CampaignDto {

    /** ステータス */
    private int status;

    /** キャンペーンID */
    private String campaignId;
    /** タイトル */
    private String title;
    /** 開始日時 */
    private String startDate;
    /** 終了日時 */
    private String endDate;
    /** 説明文 */
    private String description;
    /** 画像URL */
    private String imageUrl;
    /** リンクURL */
    private String linkUrl;

    /**
     * キャンペーンID取得
     * @return キャンペーンID
     */
    public String getCampaignId() {
        return campaignId;
    }

    /**
     * ステータス設定
     * @param status ステータス
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * キャンペーンID設定
     * @param campaignId キャンペーンID
     */
    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    /**
     * タイトル取得
     * @return タイトル
     */
    public String getTitle() {
        return title;
    }

    /**
     * タイトル設定
     * @param title タイトル
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 開始日時取得
     * @return 開始日時
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * 開始日時設定
     * @param startDate 開始日時
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * 終了日時取得
     * @return 終了日時
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * 終了日時設定
     * @param endDate 終了日時
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * 説明文取得
     * @return 説明文
     */
    public String getDescription() {
        return description;
    }

    /**
     * 説明文設定
     * @param description 説明文
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 画像URL取得
     * @return 画像URL
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 画像URL設定
     * @param imageUrl 画像URL
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * リンクURL取得
     * @return リンクURL
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * リンクURL設定
     * @param linkUrl リンクURL
     */
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * ステータス取得
     * @return ステータス
     */
    public int getStatus() {
        return status;
    }
}
