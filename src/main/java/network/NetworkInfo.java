package network;

/**
 * One connectivity change, handed to the network listeners.
 */
public class NetworkInfo {
}
