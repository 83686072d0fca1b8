/*
 * Supplies the report server and whether close reports go online.
 */
package advar;

import com.jalvono.common.storage.ServerInfo;

public interface AdConfig {
    ServerInfo getReportServerInfo();
    boolean isReportingOnline();
}
