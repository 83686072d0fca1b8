/*
 * Holds a locale and a map from string keys to text; getString returns null when the map is unset
 * or the key is absent.
 */
package com.jalvono.common.locale;

import com.jalvono.common.IMarkerGsonSerializable;

import java.util.Map;

import language.Language;

public class StringResources implements IMarkerGsonSerializable {

    private Map<String, String> data;

    private Language locale;

    public String getString(String key) {
        if (data != null) {
            return data.get(key);
        }
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Language getLocale() {
        return locale;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public void setLocale(Language locale) {
        this.locale = locale;
    }

}
