/*
 * Keeps one process-wide list of screens and passes each device mode change to them. Registering
 * and unregistering lock the bus, so the list never changes while it is being copied.
 */
package events;

import metrics.DeviceInfo.Mode;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands device events to every registered screen, in registration order.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();

    private final List<ScreenEvents> listeners = new ArrayList<ScreenEvents>();

    public static EventBus getInstance() {
        return instance;
    }

    /**
     * A listener registered twice is still told once.
     */
    public synchronized void register(ScreenEvents listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(ScreenEvents listener) {
        listeners.remove(listener);
    }

    public void modeChanged(Mode mode) {
        List<ScreenEvents> copy;
        synchronized (this) {
            // The copy is taken under the lock and iterated outside it, so a listener may register
            // or unregister during the call.
            copy = new ArrayList<ScreenEvents>(listeners);
        }
        for (ScreenEvents l : copy) {
            l.setAdMode(mode);
        }
    }
}
