package jp.co.lorrovia.activity.ticket.model;

/**
 * Holds a lottery date with an integer point; point defaults to 0 until it is set.
 */
public class TicketQuota {

    private String lotteryDate;

    private int point;

    public String getLotteryDate() {
        return lotteryDate;
    }

    public void setLotteryDate(String lotteryDate) {
        this.lotteryDate = lotteryDate;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
