/*
 * Records ad close statistics. It remembers the vendor currently shown, and on each close writes
 * counters to the stats sink and, when reporting is online, sends a close report over HTTP.
 * setCurrentVendor and reportClose share currentVendor, which each close clears. A rewarded
 * instance adds an "_r" suffix to counter names and reported vendor ids.
 */
package advar;

import adcore.AdTypes;
import adcore.QueryParams;
import adcore.UrlSource;
import net.HttpRequester;
import net.HttpSender;

public class AdStatsReporter implements AdStatsTracker {

    private AdStatsSink statsSink;
    private String packageId;
    private AdTypes.AdVendor currentVendor;
    private String statPrefix;
    private AdConfig config;
    private boolean rewarded;
    private HttpRequester requester;
    UrlSource urlProvider;

    public AdStatsReporter(String packageId, HttpRequester httpRequester, AdConfig config, AdStatsSink statSink, UrlSource urlSource, boolean rewarded) {
        this.packageId = packageId;
        this.requester = httpRequester;
        this.config = config;
        this.statsSink = statSink;
        this.rewarded = rewarded;
        // Either AdVarStat_site or AdVarStat_site_r; the prefix for SITE close counters.
        this.statPrefix = "AdVarStat_site" + (rewarded ? "_r" : "");
        this.currentVendor = null;
        this.urlProvider = urlSource;
    }

    /**
     * Logs the pair twice, once as key to value and once swapped under a _by_vendor name. When
     * online it adds the same two with _online, so at most four counters are written. Sink
     * exceptions are ignored.
     */
    private void reportStat(String counterName, String key, String value, boolean online){

        try {
            statsSink.logCounter(counterName, key, value);
            statsSink.logCounter(counterName + "_by_vendor", value, key);
            if (online){
                statsSink.logCounter(counterName + "_online", key, value);
                statsSink.logCounter(counterName + "_online_by_vendor", value, key);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * A null vendor is ignored and the current one is kept. Replacing a vendor that is still
     * current first reports a SITE close with reason wnc, which clears it, before the new one is
     * stored.
     */
    @Override
    public void setCurrentVendor(AdTypes.AdVendor adVendor) {
        if (adVendor == null) {
            return;
        }
        if (this.currentVendor != null) {
            reportClose(AdTypes.AdVendor.SITE, "wnc", "wnc_" + this.currentVendor.getName());
        }
        this.currentVendor = adVendor;
    }

    /**
     * A null vendor returns early and leaves the current vendor set. The online flag is false if
     * the config throws, which skips the online counters and the HTTP report. Counters: attempt,
     * plus fail when the closing vendor differs from the current one, both under the current
     * vendor's name; close under the closing vendor's name. SITE and SELF_GAME closes add their
     * own counters keyed by reason.
     */
    @Override
    public void reportClose(AdTypes.AdVendor adVendor, String reason, String extra) {
        if (adVendor == null) {
            return;
        }
        boolean isOnline = false;
        try {
            isOnline = this.config.isReportingOnline();
        } catch (Exception ex) {
        }
        if (this.statsSink != null) {
            try{
                reportStatEvent("attempt", getVendorName(), isOnline);
                if (adVendor != this.currentVendor) {
                    reportStatEvent("fail", getVendorName(), isOnline);
                }
                reportStatEvent("close", adVendor.getName(), isOnline);
                if (adVendor == AdTypes.AdVendor.SITE){
                    reportStat(this.statPrefix, reason, getVendorName(), isOnline);
                    this.statsSink.logCounter(this.statPrefix + "_cmn", "why", reason);
                    this.statsSink.logCounter(this.statPrefix + "_cmn", "who", getVendorName());
                    this.statsSink.logCounter(this.statPrefix + "_cmn_" + reason, "who", getVendorName());
                    if(isOnline) {
                        this.statsSink.logCounter(this.statPrefix + "_cmn_online", "why", reason);
                        this.statsSink.logCounter(this.statPrefix + "_cmn_online", "who", getVendorName());
                        this.statsSink.logCounter(this.statPrefix + "_cmn_" + reason + "_online", "who", getVendorName());
                    }
                }
                if (adVendor == AdTypes.AdVendor.SELF_GAME){
                    this.statsSink.logCounter("AdVarStat_promo_cmn", "whom", reason);
                    if(isOnline) {
                        this.statsSink.logCounter("AdVarStat_promo_cmn_online", "whom", reason);
                    }
                }
            } catch (Exception e2) {
            }
        }
        // p1 and p2 are added only for a non-null reason and extra, and exceptions from building
        // or sending the request are ignored.
        if (isOnline) {
            try {
                String url = HttpSender.send(this.urlProvider.getUrl(),
                        "closeAd/" + QueryParams.param("App version", this.packageId) +
                                "?vendorId=" + adVendor.getName() + (this.rewarded ? "_r" : "") +
                                "&ivendorId=" + getVendorName() + (this.rewarded ? "_r" : "") +
                                (reason != null ? "&p1=" + reason : "") +
                                (extra != null ? "&p2=" + extra : ""), this.config.getReportServerInfo(), null);
                this.requester.request(url);
            } catch (Exception ex) {
            }
        }
        // Cleared after every non-null close, so a later close with no new setCurrentVendor logs
        // fail under the name null.
        this.currentVendor = null;
    }

    /**
     * Gives the literal text null when no vendor is current, and that text goes into counters and
     * the report URL.
     */
    private String getVendorName(){
        return this.currentVendor != null ? this.currentVendor.getName() : "null";
    }

    /**
     * The counter name is AdVarStat, or AdVarStat_r for a rewarded instance.
     */
    private void reportStatEvent(String event, String vendor, boolean online) {

        reportStat("AdVarStat" + (rewarded ? "_r" : ""), event, vendor, online);

    }

    @Override
    public AdTypes.AdVendor getCurrentVendor() {
        return this.currentVendor;
    }
}
