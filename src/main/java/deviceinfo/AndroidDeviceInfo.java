package deviceinfo;

import android.content.Context;
import android.net.ConnectivityManager;

import events.EventBus;
import metrics.DeviceInfo;
import network.NetworkInfo;

/**
 * The first mode comes from the system's active network; later network callbacks and mode events
 * replace it.
 */
public class AndroidDeviceInfo implements DeviceInfo {

    private final Context context;
    private volatile Mode mode;

    public AndroidDeviceInfo(Context context) {
        this.context = context;
    }

    @Override
    public Mode getMode() {
        // Read once, lazily. A missing service or no connected active network counts as offline.
        if (mode == null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo active = cm != null ? cm.getActiveNetworkInfo() : null;
            mode = active != null && active.isConnected() ? Mode.ONLINE : Mode.OFFLINE;
        }
        return mode;
    }

    @Override
    public void onEvent(Mode mode) {
        // Null events are ignored and the current mode is kept.
        if (mode != null) this.mode = mode;
    }

    @Override
    public void onNetworkConnected(NetworkInfo info) {
        setMode(Mode.ONLINE);
    }

    @Override
    public void onNetworkDisconnected(NetworkInfo info) {
        setMode(Mode.OFFLINE);
    }

    /**
     * A change is told to the game, which hands it back through onEvent.
     */
    private void setMode(Mode m) {
        // A repeated mode sends no event, so the game hears each change once.
        if (m == mode) return;
        mode = m;
        EventBus.getInstance().modeChanged(m);
    }
}
