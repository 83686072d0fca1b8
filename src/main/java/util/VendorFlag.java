package util;

/**
 * Pair of a value and its flag, e.g. an ad vendor and whether it serves rewarded ads.
 */
public class VendorFlag<F, S> {

    public final F first;
    public final S second;

    /**
     * Either value may be null; nothing here checks them.
     */
    public VendorFlag(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
