package jp.co.lorrovia.activity.data.dto;

import java.io.Serializable;

/**
 * 店舗詳細情報クラス
 */
public class ShopDetailDto implements Serializable {
    /** 店舗名 */
    private String storeName;
    /** 緯度 */
    private String latitude;
    /** 経度 */
    private String longitude;
    /** 電話番号 */
    private String tel;
    /** 店舗名 */
    private String name;
    /** 開店時間 */
    private String openTime;
    /** 住所 */
    private String address;
    /** 定休日 */
    private String holiday;
    /** 駐車台数  */
    private String parkingSpaces;
    /** 店舗タイプ */
    private String shopType;
    /** エリア */
    private String area;
    /** リージョン */
    private String region;
    /** 都道府県 */
    private String prefecture;
    /** 電話番号 */
    private String phoneNumber;
    /** 店舗種別 */
    private String storeType;
    /** 取扱可 */
    private boolean available;
    /** 市区町村 */
    private String zone;
    /** 丁目 */
    private String district;
    /** 番地 */
    private String block;
    /** メモ */
    private String memo;
    /* 設備 ------------------------- */
    /** ATM */
    boolean hasAtm;
    /** コピー機 */
    boolean copier;
    /** 駐車場 */
    boolean parking;
    /** wi-fi */
    boolean wifi;
    /** 生鮮食品 */
    boolean freshFood;
    /** 配達 */
    boolean delivery;
    /** トイレ */
    boolean toilet;
    /** ポストサービス */
    boolean postOffice;
    /** FAX */
    boolean fax;

    /* サービス ------------------------- */

    /** カード決済 */
    boolean cardPayment;
    /** ICカード決済 */
    boolean icPayment;
    /** 電子マネー決済 */
    boolean electronicMoney;
    /** 保険 */
    boolean insurance;
    /** くじ */
    boolean lottery;
    /** 銀行サービス */
    boolean bank;
    /** ポイント */
    boolean point;

    /* フラグリスト ------------------------- */
    /** 24時間営業 */
    boolean open24Hours;
    /** 洗車対応 */
    boolean carWash;
    /** ドライブ */
    boolean drive;
    /** ビール */
    boolean beer;
    /** ベーカリー */
    boolean bakery;
    /** フランチャイズ店舗 */
    boolean franchise;
    /** 喫煙所 */
    boolean smoking;
    /** イベント */
    boolean event;
    /** リサイクル */
    boolean recycling;
    /** 詰め替え対応 */
    boolean refill;
    /** チケット販売 */
    boolean ticket;
    /** 写真プリントサービス */
    boolean photoPrint;

    /**
     * ポイント
     * @param point
     */
    public void setPoint(boolean point) {
        this.point = point;
    }

    /**
     *  電子マネー
     * @param electronicMoney
     */
    public void setElectronicMoney(boolean electronicMoney) {
        this.electronicMoney = electronicMoney;
    }

    /**
     * 保険
     * @param insurance
     */
    public void setInsurance(boolean insurance) {
        this.insurance = insurance;
    }

    /**
     *
     * @return latitude
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * 店舗名
     * @param storeName
     */
    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * 取扱可
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     *
     * @return longitude
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * 緯度
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * ATM
     * @param hasAtm
     */
    public void setAtm(boolean hasAtm) {
        this.hasAtm = hasAtm;
    }

    /**
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * 経度
     * @param longitude
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * コピー機
     * @param copier
     */
    public void setCopier(boolean copier) {
        this.copier = copier;
    }

    /**
     *
     * @return address
     */
    public String getAddress() {
        return address;
    }

    /**
     * tel
     * @param tel
     */
    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * 駐車場
     * @param parking
     */
    public void setParking(boolean parking) {
        this.parking = parking;
    }

    /**
     *
     * @return phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * 店舗名
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * wifi
     * @param wifi
     */
    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    /**
     *
     * @return storeType
     */
    public String getStoreType() {
        return storeType;
    }

    /**
     * 住所
     * @param address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * 生鮮食品
     * @param freshFood
     */
    public void setFreshFood(boolean freshFood) {
        this.freshFood = freshFood;
    }

    /**
     * 開店時間
     * @param openTime
     */
    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    /**
     * 配達
     * @param delivery
     */
    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    /**
     *
     * @return hasAtm
     */
    public boolean isAtm() {
        return hasAtm;
    }

    /**
     * 定休日
     * @param holiday
     */
    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    /**
     * トイレ
     * @param toilet
     */
    public void setToilet(boolean toilet) {
        this.toilet = toilet;
    }

    /**
     *
     * @return copier
     */
    public boolean isCopier() {
        return copier;
    }

    /**
     * 駐車台数
     * @param parkingSpaces
     */
    public void setParkingSpaces(String parkingSpaces) {
        this.parkingSpaces = parkingSpaces;
    }

    /**
     * postOffice
     * @param postOffice
     */
    public void setPostOffice(boolean postOffice) {
        this.postOffice = postOffice;
    }

    /**
     *
     * @return parking
     */
    public boolean isParking() {
        return parking;
    }

    /**
     * 店舗タイプ
     * @param shopType
     */
    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    /**
     * FAX
     * @param fax
     */
    public void setFax(boolean fax) {
        this.fax = fax;
    }

    /**
     *
     * @return this.wifi
     */
    public boolean isWifi() {
        return this.wifi;
    }

    /**
     * エリア
     * @param area
     */
    public void setArea(String area) {
        this.area = area;
    }

    /**
     * カード支払い
     * @param cardPayment
     */
    public void setCardPayment(boolean cardPayment) {
        this.cardPayment = cardPayment;
    }

    /**
     *
     * @return delivery
     */
    public boolean isDelivery() {
        return this.delivery;
    }
    /**
     * リージョン
     * @param region
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * IC決済
     * @param icPayment
     */
    public void setIcPayment(boolean icPayment) {
        this.icPayment = icPayment;
    }

    /**
     *
     * @return postOffice
     */
    public boolean isPostOffice() {
        return postOffice;
    }

    /**
     * 都道府県
     * @param prefecture
     */
    public void setPrefecture(String prefecture) {
        this.prefecture = prefecture;
    }

    /**
     * くじ
     * @param lottery
     */
    public void setLottery(boolean lottery) {
        this.lottery = lottery;
    }

    /**
     *
     * @return cardPayment
     */
    public boolean isCardPayment() {
        return cardPayment;
    }

    /**
     * 電話番号
     * @param phoneNumber
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * 銀行
     * @param bank
     */
    public void setBank(boolean bank) {
        this.bank = bank;
    }

    /**
     *
     * @return franchise
     */
    public boolean isFranchise() {
        return franchise;
    }

    /**
     * 店舗種別
     * @param storeType
     */
    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    /**
     * 24時間営業
     * @param open24Hours
     */
    public void setOpen24Hours(boolean open24Hours) {
        this.open24Hours = open24Hours;
    }

    /**
     *
     * @return smoking
     */
    public boolean isSmoking() {
        return smoking;
    }

    /**
     * 市区町村
     * @param zone
     */
    public void setZone(String zone) {
        this.zone = zone;
    }

    /**
     * 洗車
     * @param carWash
     */
    public void setCarWash(boolean carWash) {
        this.carWash = carWash;
    }

    /**
     *
     * @return event
     */
    public boolean isEvent() {
        return event;
    }

    /**
     * 丁目
     * @param district
     */
    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * ドライブ
     * @param drive
     */
    public void setDrive(boolean drive) {
        this.drive = drive;
    }

    /**
     *
     * @return recycling
     */
    public boolean isRecycling() {
        return recycling;
    }

    /**
     * 番地
     * @param block
     */
    public void setBlock(String block) {
        this.block = block;
    }

    /**
     * ビール
     * @param beer
     */
    public void setBeer(boolean beer) {
        this.beer = beer;
    }

    /**
     *
     * @return refill
     */
    public boolean isRefill() {
        return refill;
    }

    /**
     * メモ
     * @param memo
     */
    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * ベーカリー
     * @param bakery
     */
    public void setBakery(boolean bakery) {
        this.bakery = bakery;
    }

    /**
     *
     * @return ticket
     */
    public boolean isTicket() {
        return ticket;
    }

    /**
     * フランチャイズ店舗
     * @param franchise
     */
    public void setFranchise(boolean franchise) {
        this.franchise = franchise;
    }

    /**
     *
     * @return photoPrint
     */
    public boolean isPhotoPrint() {
        return photoPrint;
    }

    /**
     * 喫煙所
     * @param smoking
     */
    public void setSmoking(boolean smoking) {
        this.smoking = smoking;
    }

    /**
     *
     * @return point
     */
    public boolean isPoint() {
        return point;
    }

    /**
     * イベント
     * @param event
     */
    public void setEvent(boolean event) {
        this.event = event;
    }

    /**
     *
     * @return electronicMoney
     */
    public boolean isElectronicMoney() {
        return electronicMoney;
    }

    /**
     * リサイクル
     * @param recycling
     */
    public void setRecycling(boolean recycling) {
        this.recycling = recycling;
    }

    /**
     *
     * @return insurance
     */
    public boolean isInsurance() {
        return insurance;
    }

    /**
     * リセット
     */
    public void reset(){}
    public void setRefill(boolean refill) {
        this.refill = refill;
    }
    public void setTicket(boolean ticket) {
        this.ticket = ticket;
    }
    public void setPhotoPrint(boolean photoPrint) {
        this.photoPrint = photoPrint;
    }
}
