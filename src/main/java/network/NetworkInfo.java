package network;

/**
 * One connectivity state: connected or not, and the network type name ("WIFI", "MOBILE", ...).
 */
public class NetworkInfo {

    private final boolean connected;
    private final String typeName;

    public NetworkInfo(boolean connected, String typeName) {
        this.connected = connected;
        this.typeName = typeName;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public String toString() {
        return "NetworkInfo{connected=" + connected + ", type=" + typeName + '}';
    }
}
