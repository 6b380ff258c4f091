package jp.co.lorrovia.activity.data.dto;

/**
 * 検索条件保存用DTO
 */
public class SearchConditionDto {

    /** キーワード */
    private String keyword;

    /** 都道府県コード */
    private String prefecture;
    /** 市区町村コード */
    private String city;
    /** 駅コード */
    private String station;

    /**
     * キーワード設定
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * 都道府県コード設定
     */
    public void setPrefecture(String prefecture) {
        this.prefecture = prefecture;
    }

    /**
     * 市区町村コード設定
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * 駅コード設定
     */
    public void setStation(String station) {
        this.station = station;
    }
}
