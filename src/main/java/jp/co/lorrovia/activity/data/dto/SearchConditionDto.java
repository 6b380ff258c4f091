/*
 * Holds a saved search condition as two code/name pairs, one for the genre menu and one for the
 * genre. The values are supplied through four setters.
 */
package jp.co.lorrovia.activity.data.dto;

/**
 * 検索条件保存用DTO
 */
public class SearchConditionDto {

    /** ジャンルメニューコード */
    private String genreMenuCode;

    /** ジャンルメニュー名 */
    private String genreMenuName;
    /** ジャンルコード */
    private String genreCode;
    /** ジャンル名 */
    private String genreName;

    /**
     * ジャンルメニューコード設定
     */
    public void setGenreMenuCode(String genreMenuCode) {
        // Stored as given, with no null or format check. The same holds for the other three
        // setters.
        this.genreMenuCode = genreMenuCode;
    }

    /**
     * ジャンルメニュー名設定
     */
    public void setGenreMenuName(String genreMenuName) {
        this.genreMenuName = genreMenuName;
    }

    /**
     * ジャンルコード設定
     */
    public void setGenreCode(String genreCode) {
        this.genreCode = genreCode;
    }

    /**
     * ジャンル名設定
     */
    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }
}
