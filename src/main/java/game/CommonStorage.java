package game;

import com.jalvono.common.IMarkerGsonSerializable;
import com.jalvono.common.storage.ServerInfo;

import java.util.List;

/**
 * The settings shared by the maker's games; they travel in the game config JSON under
 * "commonConfig" and are read from the same stored JSON.
 */
public class CommonStorage implements IMarkerGsonSerializable {

    private CommonConfig commonConfig = new CommonConfig();

    public CommonConfig getCommonConfig() {
        // JSON with an explicit null commonConfig leaves the field null. An empty config is then
        // handed out instead, with its ad stat servers null.
        return commonConfig != null ? commonConfig : new CommonConfig();
    }

    public static class CommonConfig implements IMarkerGsonSerializable {
        /**
         * Null when the config names none, so the built-in servers are used.
         */
        private List<ServerInfo> adVarStatServers;

        /**
         * Null means the built-in servers apply.
         */
        public List<ServerInfo> getAdVarStatServers() {
            return adVarStatServers;
        }
    }
}
