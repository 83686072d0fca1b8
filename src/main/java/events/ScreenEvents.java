package events;

import com.badlogic.gdx.graphics.Texture;

import metrics.DeviceInfo.Mode;
import ui.ConfirmListener;

/**
 * What the screen is told from outside: the device's ad mode (through the EventBus), and
 * requests for its confirm overlay (texts, answer listener, picture).
 */
public interface ScreenEvents {

    /**
     * Called through EventBus.modeChanged on every registered screen.
     */
    void setAdMode(Mode mode);

    /**
     * The code goes with the request alongside the listener.
     */
    void showConfirmDialog(String title, String text, int code, ConfirmListener listener);

    void setOverlayTexture(Texture texture);
}
