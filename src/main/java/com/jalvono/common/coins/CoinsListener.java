package com.jalvono.common.coins;

import com.badlogic.gdx.graphics.Texture;

import advar.RewardsLoadListener;
import app.common.TextSink;
import ui.ConfirmListener;

/**
 * The game side of the coins: hears loaded rewards, shows the coin messages and dialogs, and
 * learns when a reward check is over.
 */
public interface CoinsListener extends RewardsLoadListener {

    TextSink getMessenger();

    String getFormattedString(String stringId, Object... formatArgs);

    void onReady();

    void showConfirmDialog(String title, String text, int code, ConfirmListener buyCallback);

    void setOverlayTexture(Texture texture);
}
