/*
 * Receives named counter and multi-value events; AdStatsReporter writes all its counters through
 * logCounter.
 */
package advar;

import com.jalvono.common.storage.ServerInfo;

public interface AdStatsSink {

    void logMulti(String eventId, String[] keys, String[] values);

    void logCounter(String eventId, String param, String val);

    ServerInfo getServerInfo();
}
