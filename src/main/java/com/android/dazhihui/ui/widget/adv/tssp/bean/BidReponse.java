package com.android.dazhihui.ui.widget.adv.tssp.bean;

/** The exchange's answer: its id, a no-bid reason (0 when there are bids) and the bids by seat. */
public class BidReponse {
    public String id;
    public int nbr;
    public SeatBid[] seatbid;

    /** The bids of one buyer seat. */
    public static class SeatBid {
        public Bid[] bid;
    }
}
