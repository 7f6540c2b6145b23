/*
 * Maps integer ad-type codes to enum constants and back; from turns 0–3 into their constants, and
 * any other value, 99 included, into OTHERS.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads;

public enum AdType {
    DFP(0),
    COUPON(1),
    SEARCHCOUPON(2),
    DFPWEB(3),
    OTHERS(99);

    public static AdType from(int i) {
        switch (i) {
            case 0:
                return DFP;
            case 1:
                return COUPON;
            case 2:
                return SEARCHCOUPON;
            case 3:
                return DFPWEB;
            default:
                return OTHERS;
        }
    }

    private int code;

    AdType(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }
}
