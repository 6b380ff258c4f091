package jp.co.lorrovia.activity.data.dto;

/**
 * 各種検索用ベースDTO
 *
 */
public class BaseSearchDto {

    /* 共通フィールド */
    protected String keyword = "";

    /** ページ番号 */
    protected int pageNo;
    /** ページサイズ */
    protected int pageSize;
    /** 総数 */
    protected int totalCount;

    /**
     * The sort key and sort order are independent strings, and "" means none was set.
     */
    protected String sortKey = "";
    protected String sortOrder = "";

    /**
     * Each location code defaults to "". A caller can test for an unset code with isEmpty without
     * a null check.
     */
    protected String areaCode = "";
    protected String prefectureCode = "";
    protected String cityCode = "";
    protected String townCode = "";
    protected String lineCode = "";
    protected String stationCode = "";
    protected String searchType = "";

    /**
     * The query date and time are kept as separate strings with no format enforced.
     */
    protected String queryDate = "";
    protected String queryTime = "";
    /**
     * The user, device and token values are held as plain strings and are not masked or copied.
     */
    protected String userId = "";
    protected String deviceId = "";
    protected String token = "";

    /**
     * キーワード取得
     *
     * @return キーワード
     */
    public String getKeyword() {
        return keyword;
    }

    /**
     * ページ番号設定
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * キーワード設定
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * ソートキー取得
     */
    public String getSortKey() {
        return sortKey;
    }

    /**
     * ページサイズ設定
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * ソートキー設定
     */
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * ソート順取得
     */
    public String getSortOrder() {
        return sortOrder;
    }

    /**
     * 総数設定
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * ソート順設定
     */
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * エリアコード
     */
    public String getAreaCode() {
        return areaCode;
    }

    /**
     * エリアコード設定
     */
    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * 都道府県コード取得
     */
    public String getPrefectureCode() {
        return prefectureCode;
    }

    /**
     * 都道府県コード設定
     */
    public void setPrefectureCode(String prefectureCode) {
        this.prefectureCode = prefectureCode;
    }

    /**
     * 市区町村コード取得
     */
    public String getCityCode() {
        return cityCode;
    }

    /**
     * 市区町村コード設定
     */
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * 町丁コード取得
     */
    public String getTownCode() {
        return townCode;
    }

    /**
     * 町丁コード設定
     */
    public void setTownCode(String townCode) {
        this.townCode = townCode;
    }

    /**
     * 路線コード取得
     */
    public String getLineCode() {
        return lineCode;
    }

    /**
     * 路線コード設定
     */
    public void setLineCode(String lineCode) {
        this.lineCode = lineCode;
    }

    /**
     * 駅コード取得
     */
    public String getStationCode() {
        return stationCode;
    }

    /**
     * 駅コード設定
     */
    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    /**
     * 検索区分取得
     */
    public String getSearchType() {
        return searchType;
    }

    /**
     * 検索区分設定
     */
    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    /**
     * 照会日付取得
     */
    public String getQueryDate() {
        return queryDate;
    }

    /**
     * 照会日付設定
     */
    public void setQueryDate(String queryDate) {
        this.queryDate = queryDate;
    }

    /**
     * 照会時間取得
     */
    public String getQueryTime() {
        return queryTime;
    }

    /**
     * 照会時間設定
     */
    public void setQueryTime(String queryTime) {
        this.queryTime = queryTime;
    }

    /**
     * ユーザーID取得
     */
    public String getUserId() {
        return userId;
    }

    /**
     * ユーザーID設定
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * デバイスID取得
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * デバイスID設定
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * トークン取得
     */
    public String getToken() {
        return token;
    }

    /**
     * トークン設定
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * ページ番号取得
     */
    public int getPageNo() {
        return pageNo;
    }

    /**
     * ページサイズ取得
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 総数取得
     */
    public int getTotalCount() {
        return totalCount;
    }
}
