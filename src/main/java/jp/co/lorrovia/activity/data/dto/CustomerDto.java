package jp.co.lorrovia.activity.data.dto;

/**
 * DTO
 */
public class CustomerDto {

    /** 拠点ID */
    public String kyotenId;
    /** 店舗名 */
    public String shopName;
    /** 名称 */
    public String name;
    /** 緯度 */
    public String latitude;
    /** 経度 */
    public String longitude;
    /** 都道府県コード */
    public String prefCode;
    /** 市区町村コード */
    public String cityCode;
    /** 住所 */
    public String address;
    /** ジャンルメニューコード */
    public String genreMenuCode;
    /** ジャンルコード */
    public String genreCode;

    /**
     * 名称取得
     */
    public String getName() {
        return name;
    }

    /**
     * 拠点ID設定
     */
    public void setKyotenId(String kyotenId) {
        this.kyotenId = kyotenId;
    }

    /**
     * 緯度取得
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * 店舗名設定
     */
    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * 経度取得
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * 名称設定
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * String.format renders a null part as "null". For example, shopName "A" with name null
     * gives "A null". The separator is always one half-width space.
     */
    public String getFullName() {
        return String.format("%s %s", shopName, name);
    }

    /**
     * 緯度設定
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * 経度設定
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * 都道府県コード設定
     */
    public void setPrefCode(String prefCode) {
        this.prefCode = prefCode;
    }

    /**
     * 市区町村コード設定
     */
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * 住所設定
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * ジャンルメニューコード設定
     */
    public void setGenreMenuCode(String genreMenuCode) {
        this.genreMenuCode = genreMenuCode;
    }

    /**
     * ジャンルコード設定
     */
    public void setGenreCode(String genreCode) {
        this.genreCode = genreCode;
    }
}
