/*
 * Checks the counters and close-ad URLs an AdStatsReporter produces, using stubs that append every
 * counter to counters and every requested URL to urls. The config stub answers isReportingOnline
 * from the online field. The last constructor argument picks the rewarded reporter.
 */
package advar;

import static adcore.AdTypes.AdVendor.*;
import static org.junit.Assert.*;

import com.jalvono.common.storage.ServerInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import net.HttpRequester;

public class AdStatsReporterTest {
    /**
     * Each entry is the match, a space, then param=val, joined the way the sink stub's logCounter
     * builds it.
     */
    private final List<String> counters = new ArrayList<>();
    private final List<String> urls = new ArrayList<>();
    private boolean online;

    /**
     * Version 1.2 b contains a space, which the expected close URL shows encoded as %20.
     */
    private AdStatsReporter reporter(boolean rewarded) {
        return new AdStatsReporter("1.2 b", new HttpRequester() {
            public void request(String url) { urls.add(url); }
            public String get(String url) { return null; }
        }, new AdConfig() {
            public ServerInfo getReportServerInfo() { return new ServerInfo("127.0.0.1", 18480, "/AdVarStatisticServer/rest/", "http"); }
            public boolean isReportingOnline() { return online; }
        }, new AdStatsSink() {
            public void logMulti(String match, String[] keys, String[] values) {}
            public void logCounter(String match, String param, String val) { counters.add(match + " " + param + "=" + val); }
            public ServerInfo getServerInfo() { return null; }
        }, () -> "http://unused/", rewarded);
    }

    @Test
    public void countersAndCloseUrl() {
        AdStatsReporter plain = reporter(false);
        plain.setCurrentVendor(UNITY);
        // Closing SELF_GAME while UNITY is current reports UNITY's attempt and then its failure,
        // before the close and the promo target.
        plain.reportClose(SELF_GAME, "other", null);
        assertEquals(List.of("AdVarStat attempt=unity", "AdVarStat_by_vendor unity=attempt", "AdVarStat fail=unity", "AdVarStat_by_vendor unity=fail",
                "AdVarStat close=self_game", "AdVarStat_by_vendor self_game=close", "AdVarStat_promo_cmn whom=other"), counters);
        // With online still false, no close URL is requested at all.
        assertEquals(List.of(), urls);
        assertNull(plain.getCurrentVendor());

        online = true;
        counters.clear();
        AdStatsReporter rewarded = reporter(true);
        rewarded.setCurrentVendor(UNITY);
        // Replacing UNITY before it closes records UNITY's failure under the online rewarded
        // counter names and sends a close URL for unity_r.
        rewarded.setCurrentVendor(ADMOB);
        assertTrue(counters.containsAll(List.of("AdVarStat_r_online fail=unity", "AdVarStat_site_r_online wnc=unity",
                "AdVarStat_site_r_cmn why=wnc", "AdVarStat_site_r_cmn_wnc_online who=unity")));
        assertEquals(ADMOB, rewarded.getCurrentVendor());
        rewarded.reportClose(ADMOB, null, null);
        assertTrue(counters.containsAll(List.of("AdVarStat_r_online close=admob", "AdVarStat_r_online_by_vendor admob=close")));
        // No fail counter is recorded for ADMOB, which was closed rather than replaced.
        assertFalse(counters.contains("AdVarStat_r fail=admob"));
        assertEquals(List.of("http://127.0.0.1:18480/AdVarStatisticServer/rest/closeAd/1.2%20b?vendorId=site_r&ivendorId=unity_r&p1=wnc&p2=wnc_unity",
                "http://127.0.0.1:18480/AdVarStatisticServer/rest/closeAd/1.2%20b?vendorId=admob_r&ivendorId=admob_r"), urls);
    }
}
