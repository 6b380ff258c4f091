package jp.co.lorrovia.activity.data.dto;

/**
 * 商品情報DTO
 */
public class ProductDto {

    /** 商品コード */
    private String productCode;
    /** 商品名 */
    private String productName;
    /** 商品名カナ */
    private String productKana;
    /** カテゴリ */
    private String category;
    /** ブランド */
    private String brand;
    /** 価格 */
    private String price;
    /** 在庫数 */
    private int stock;
    /** 商品説明 */
    private String description;
    /** 画像URL */
    private String imageUrl;
    /** サムネイルURL */
    private String thumbnailUrl;
    /** 発売日 */
    private String releaseDate;
    /** 有効期限 */
    private String expiryDate;
    /** ソート順 */
    private int sortOrder;

    /**
     *	商品名の取得
     *
     */
    public String getProductName() {
        return productName;
    }
    /**
     * Stock is stored as given, and negative values are not rejected.
     */
    public void setStock(int stock) {
        this.stock = stock;
    }

    /**
     *	商品コードの設定
     * @param productCode
     */
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     *	商品名カナの取得
     */
    public String getProductKana() {
        return productKana;
    }

    /**
     *	ソート順設定
     * @param sortOrder
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     *	商品名設定
     * @param productName
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }
    public String getCategory() {
        return category;
    }

    /**
     *	商品名カナ
     * @param productKana
     */
    public void setProductKana(String productKana) {
        this.productKana = productKana;
    }

    /**
     *	価格
     */
    public String getPrice() {
        return price;
    }

    /**
     *	カテゴリ
     * @param category
     */

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     *	在庫数の取得
     */
    public int getStock() {
        return stock;
    }

    /**
     *	ブランド設定
     * @param brand
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     *	商品説明の取得
     */
    public String getDescription() {
        return description;
    }

    /**
     *	価格設定
     * @param price
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     *	画像URL取得
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     *	商品説明
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     *	サムネイルURL取得
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     *	画像URL設定
     * @param imageUrl
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     *	発売日取得
     */
    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     *	サムネイルURL設定
     * @param thumbnailUrl
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     *	有効期限の取得
     */
    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     *	発売日設定
     * @param releaseDate
     */
    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    /**
     *	ソート順取得
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     *	有効期限設定
     * @param expiryDate
     */
    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
}
