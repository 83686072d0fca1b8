package metrics;

import network.NetworkInfo;

/**
 * Whether the device is online; the network callbacks and mode events keep it current.
 */
public interface DeviceInfo {

    enum Mode {
        ONLINE,
        OFFLINE
    }

    /**
     * The current mode; onEvent and the network callbacks change it.
     */
    Mode getMode();

    void onEvent(Mode mode);

    void onNetworkConnected(NetworkInfo info);

    void onNetworkDisconnected(NetworkInfo info);
}
