package jp.co.lorrovia.activity.ticket.model;

/**
 * Holds a code with an integer count; count defaults to 0 until it is set.
 */
public class TicketQuota {

    private String code;

    private int count;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
