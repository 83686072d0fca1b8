/*
 * Bundles eligibility, ad data, stats sink and app info with device, build, debug and feature
 * queries.
 */
package advar;

import app.common.AppInfo;
import metrics.DeviceInfo;

public interface AdServices extends AdEligibilityCheck, AdDataSource, AdStatsSink, AppInfo {

    boolean isInstalled();
    boolean isDebug();
    boolean isTestDevice();

    DeviceInfo getDeviceInfo();

    String formatTime(long timer);

    boolean isFeatureEnabled(String feature);

    int getBuildNumber();
}
