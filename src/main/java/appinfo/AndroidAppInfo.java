/*
 * Reads the package name and the manifest's application meta-data through the PackageManager. It
 * answers with an empty key set or null when there is no meta-data.
 */
package appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;

import app.common.AppInfo;

/**
 * The package id, and the application's manifest meta-data as the key table.
 */
public class AndroidAppInfo implements AppInfo {

    private final Context context;

    public AndroidAppInfo(Context context) {
        this.context = context;
    }

    @Override
    public String getPackageId() {
        return context.getPackageName();
    }

    /**
     * Queries the PackageManager again on every call; null when the package is not found or the
     * manifest declares no meta-data.
     */
    private Bundle getMetaData() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public Set<String> getKeys() {
        Bundle meta = getMetaData();
        return meta != null ? meta.keySet() : Collections.<String>emptySet();
    }

    /**
     * Null for a key the manifest does not have.
     */
    @Override
    public String lookup(String key) {
        Bundle meta = getMetaData();
        // Null meta-data and a missing key both end in null.
        Object value = meta != null ? meta.get(key) : null;
        // Non-string values go through toString, so an integer 5 comes back as "5".
        return value != null ? value.toString() : null;
    }
}
