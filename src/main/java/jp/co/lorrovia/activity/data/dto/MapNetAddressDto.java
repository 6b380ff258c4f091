package jp.co.lorrovia.activity.data.dto;

import java.io.Serializable;

import jp.co.lorrovia.activity.util.DebugLog;

/**
 * マップ住所クラス
 */
public class MapNetAddressDto implements Serializable {

    /** 住所コード */
    private String addrCode;
    /** 住所の文字列すべて */
    private String addrFullString;
    /** 住所 */
    private String address;
    /** 住所のフリガナ */
    private String addrKana;
    /** 緯度 */
    private String latitude;
    /** 経度 */
    private String longitude;
    /** 住所フラグ */
    private String addrFlg;

    /**
     * 住所コード取得
     *
     * @return 住所コード
     */
    public String getAddrCode() {
        return addrCode;
    }

    /**
     * 住所コード設定
     *
     * @param addrCode 住所コード
     */
    public void setAddrCode(String addrCode) {
        this.addrCode = addrCode;
    }

    /**
     * 住所の文字列すべて
     *
     * @return 住所の文字列すべて
     */
    public String getAddrFullString() {
        return addrFullString;
    }

    /**
     * 住所の文字列すべて
     *
     * @param addrFullString 住所の文字列すべて
     */
    public void setAddrFullString(String addrFullString) {
        this.addrFullString = addrFullString;
    }

    /**
     * 住所
     *
     * @return 住所
     */
    public String getAddress() {
        return address;
    }

    /**
     * 住所
     *
     * @param address 住所
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * 住所のフリガナ
     *
     * @return 住所のフリガナ
     */
    public String getAddrKana() {
        return addrKana;
    }

    /**
     * 住所のフリガナ
     *
     * @param addrKana 住所のフリガナ
     */
    public void setAddrKana(String addrKana) {
        this.addrKana = addrKana;
    }

    /**
     * 緯度
     *
     * @return 緯度
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * 緯度
     *
     * @param latitude 緯度
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * 経度
     *
     * @return 経度
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * 経度
     *
     * @param longitude 経度
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * 住所フラグ
     *
     * @return 住所フラグ
     */
    public String getAddrFlg() {
        return addrFlg;
    }

    /**
     * 住所フラグ
     *
     * @param addrFlg 住所フラグ
     */
    public void setAddrFlg(String addrFlg) {
        this.addrFlg = addrFlg;
    }

    /**
     * 全項目出力
     */
    public void logAll() {
        // Each field goes out as its own debug line, under a "====" separator that marks where one
        // instance's dump starts. Unset fields print as "null".
        DebugLog.debug("MapNetAddressDto", "====");
        DebugLog.debug("MapNetAddressDto", "addrCode=" + getAddrCode());
        DebugLog.debug("MapNetAddressDto", "addrFullString=" + getAddrFullString());
        DebugLog.debug("MapNetAddressDto", "address=" + getAddress());
        DebugLog.debug("MapNetAddressDto", "addrKana=" + getAddrKana());
        DebugLog.debug("MapNetAddressDto", "latitude=" + getLatitude());
        DebugLog.debug("MapNetAddressDto", "longitude=" + getLongitude());
        DebugLog.debug("MapNetAddressDto", "addrFlg=" + getAddrFlg());
    }

}
