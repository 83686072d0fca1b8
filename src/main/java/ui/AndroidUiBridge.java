/*
 * Opens Android's share chooser for a plain-text message, started from the provider's current
 * context.
 */
package ui;

import android.content.Context;
import android.content.Intent;

import app.common.ContextProvider;
import app.common.KeyValueSink;

/**
 * Hands a share text to Android: the pair is the chooser title and the text sent.
 */
public class AndroidUiBridge implements KeyValueSink {

    private final ContextProvider<Context> contextProvider;

    public AndroidUiBridge(ContextProvider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public void logPair(String title, String text) {
        Context context = contextProvider.getContext();
        Intent send = new Intent(Intent.ACTION_SEND);
        // The text/plain type limits the chooser to apps that accept plain text.
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, title);
        // NEW_TASK lets the chooser start even when the context is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
