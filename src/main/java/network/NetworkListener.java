package network;

/**
 * Told when the device gains or loses connectivity.
 */
public interface NetworkListener {

    void onNetworkConnected(NetworkInfo info);

    void onNetworkDisconnected(NetworkInfo info);
}
