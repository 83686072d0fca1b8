/*
 * Exposes a package id and key-based lookup of string values.
 */
package app.common;

import java.util.Set;

public interface AppInfo {
    String getPackageId();

    Set<String> getKeys();

    String lookup(String key);
}
