package com.jalvono.android.impl.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import receivers.BootListener;

/**
 * Boot receiver (declared in the manifest); hands the boot to the registered listener.
 */
public class AUpdateBootHandler extends BroadcastReceiver {

    private static BootListener listener;

    public static void register(BootListener bootListener) {
        listener = bootListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions, and boots before a listener registers, are dropped; nothing is queued.
        if (listener != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            listener.onBoot(context);
        }
    }
}
