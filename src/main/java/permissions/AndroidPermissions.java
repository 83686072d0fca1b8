/*
 * Permission questions are answered through whatever object the provider currently holds. Grant
 * checks accept any Context, while rationale and requests need an Activity. Each method gives
 * false or does nothing when the provider or its object is missing. The asked flag is written
 * before the system dialog is requested.
 */
package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import adcore.AdTypes.PermissionType;
import app.common.ContextProvider;
import app.common.Preferences;

/**
 * Android runtime permissions through the current Activity; below API 33 notifications need no
 * permission, so POST_NOTIFICATIONS counts as granted there. Whether a permission was asked is
 * kept in the preferences.
 */
public class AndroidPermissions implements AdAnalytics {

    private final ContextProvider<?> activityProvider;
    private final Preferences prefs;

    public AndroidPermissions(ContextProvider<?> activityProvider, Preferences prefs) {
        this.activityProvider = activityProvider;
        this.prefs = prefs;
    }

    /**
     * POST_NOTIFICATIONS is the only type given a manifest name here.
     */
    private static String name(PermissionType type) {
        switch (type) {
            case POST_NOTIFICATIONS:
                return Manifest.permission.POST_NOTIFICATIONS;
        }
        return null;
    }

    private Activity getActivity() {
        Object c = activityProvider != null ? activityProvider.getContext() : null;
        return c instanceof Activity ? (Activity) c : null;
    }

    @Override
    public boolean isGranted(PermissionType type) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true;
        Object c = activityProvider != null ? activityProvider.getContext() : null;
        // On API 33 and up, the answer is false unless the provider holds a Context that reports
        // the permission as granted.
        return c instanceof Context && ((Context) c).checkSelfPermission(name(type)) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean shouldShowRationale(PermissionType type) {
        Activity a = getActivity();
        // Below API 33 there is no dialog to explain, so the result is false even when an Activity
        // is present.
        return a != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && a.shouldShowRequestPermissionRationale(name(type));
    }

    @Override
    public boolean wasAsked(PermissionType type) {
        // This key, for example perm_asked_POST_NOTIFICATIONS, is the same one that request
        // writes.
        return prefs.getBoolean("perm_asked_" + type.name(), false);
    }

    @Override
    public void request(PermissionType type, int requestCode, boolean remember) {
        Activity a = getActivity();
        // With no Activity in front, nothing is recorded either, so wasAsked keeps its earlier
        // answer.
        if (a == null) return;
        if (remember) {
            prefs.putBoolean("perm_asked_" + type.name(), true).apply();
        }
        a.requestPermissions(new String[]{name(type)}, requestCode);
    }
}
