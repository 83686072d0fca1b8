/*
 * Supplies the ad variant data; AdServices extends this interface.
 */
package advar;

import com.jalvono.common.advar.data.AdVarData;

public interface AdDataSource {

    AdVarData getAdVarData();
}
