// Stand-in for the Mintegral SDK's BidResponsed: the price and bid token of a won bid.
package com.mbridge.msdk.mbbid.out;

public class BidResponsed {
    private final double price;
    private final String bidToken;

    BidResponsed(double price, String bidToken) {
        this.price = price;
        this.bidToken = bidToken;
    }

    public double getPrice() {
        return price;
    }

    public String getBidToken() {
        return bidToken;
    }
}
