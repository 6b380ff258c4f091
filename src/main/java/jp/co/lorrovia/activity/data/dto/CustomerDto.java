package jp.co.lorrovia.activity.data.dto;

/**
 * DTO
 */
public class CustomerDto {

    /** 会員ID */
    public String memberId;
    /** 姓 */
    public String lastName;
    /** 名 */
    public String firstName;
    /** 姓名カナ */
    public String kanaName;
    /** 生年月日 */
    public String birthday;
    /** 電話番号 */
    public String phone;
    /** Eメール */
    public String email;
    /** 郵便番号 */
    public String zipCode;
    /** 都道府県 */
    public String prefecture;
    /** 市区町村 */
    public String city;

    /**
     * 名取得
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * 会員ID設定
     */
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * 姓名カナ取得
     */
    public String getKanaName() {
        return kanaName;
    }

    /**
     * 姓設定
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * 生年月日取得
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * 名設定
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * String.format renders a null part as "null". For example, lastName "A" with firstName null
     * gives "A null". The separator is always one half-width space.
     */
    public String getFullName() {
        return String.format("%s %s", lastName, firstName);
    }

    /**
     * 姓名カナ設定
     */
    public void setKanaName(String kanaName) {
        this.kanaName = kanaName;
    }

    /**
     * 生年月日設定
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * 電話番号設定
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Eメール設定
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 郵便番号設定
     */
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * 都道府県設定
     */
    public void setPrefecture(String prefecture) {
        this.prefecture = prefecture;
    }

    /**
     * 市区町村設定
     */
    public void setCity(String city) {
        this.city = city;
    }
}
