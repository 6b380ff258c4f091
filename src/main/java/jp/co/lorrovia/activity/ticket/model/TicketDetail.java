/*
 * Plain mutable holder for a Long id and ten String fields, with no logic or validation. Callers
 * fill it through setters and read the fields back one by one.
 */
package jp.co.lorrovia.activity.ticket.model;

/**
 * Holds one member card display log row; createdAt has a setter but no getter, so it can be stored
 * but not read back through this class.
 */
public class TicketDetail {

    /**
     * id is a boxed Long, so setId(null) is accepted. getId then returns null, even though the
     * constructor set the value to -1.
     */
    private Long id;

    private String displayDatetime;

    private String osCategory;

    private String osVersion;

    private String appVersion;

    private String deviceName;

    private String sendType;

    private String encryptLidSys;

    private String kaiId;

    private String kaiKind;

    private String createdAt;

    public TicketDetail() {
        // id starts at -1 rather than null, so getId returns -1 for an object whose id was never
        // set.
        id = -1L;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDisplayDatetime(String displayDatetime) {
        this.displayDatetime = displayDatetime;
    }

    public String getDisplayDatetime() {
        return displayDatetime;
    }

    public void setOsCategory(String osCategory) {
        this.osCategory = osCategory;
    }

    public String getOsCategory() {
        return osCategory;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getSendType() {
        return sendType;
    }

    public void setEncryptLidSys(String encryptLidSys) {
        this.encryptLidSys = encryptLidSys;
    }

    public String getEncryptLidSys() {
        return encryptLidSys;
    }

    public void setKaiId(String kaiId) {
        this.kaiId = kaiId;
    }

    public String getKaiId() {
        return kaiId;
    }

    public void setKaiKind(String kaiKind) {
        this.kaiKind = kaiKind;
    }

    public String getKaiKind() {
        return kaiKind;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

}
