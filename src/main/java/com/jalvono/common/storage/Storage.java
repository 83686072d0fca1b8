/*
 * Persists storage objects as Gson JSON strings in a Preferences store, one entry per wrapper id.
 * load parses the entry, passes the wrapper's current object to the loaded one's init, swaps the
 * loaded object into the wrapper, and writes it back when checkForUpgrade returns true. save
 * serializes the wrapper's object and applies it unless commit is false.
 */
package com.jalvono.common.storage;

import com.jalvono.common.IMarkerGsonSerializable;

import com.google.gson.Gson;

import app.common.Preferences;

public class Storage implements IMarkerGsonSerializable {
    Preferences preferences;
    private Gson gson;

    public Storage(Preferences preferences) {
        this.preferences = preferences;
        gson = new Gson();
    }
    public boolean isExists(STOWrapper wrapper) {
        return isExists(wrapper.getId());
    }
    public boolean load(STOWrapper wrapper) {
        // With defaults creation off and missingStoreRetVal false, a missing entry is neither
        // created nor loaded, and the call returns false.
        return load(wrapper, false, false, false);
    }
    public boolean save(STOWrapper wrapper) {
        return save(wrapper, true);
    }
    public boolean isExists(String id) {
        return this.preferences.contains(id);
    }
    /**
     * Returns true whenever an entry exists. Otherwise it either writes the wrapper's current
     * object and returns createDefaultsRetVal, or writes nothing and returns missingStoreRetVal.
     */
    public <T extends IStorageObject, DVP extends IDefaultValuesProviderSTO> boolean load(STOWrapper<T, DVP> wrapper, boolean createDefaultsEnable, boolean createDefaultsRetVal, boolean missingStoreRetVal) {
        String id = wrapper.getId();
        if (this.preferences.contains(id)) {
            String json = this.preferences.getString(id, null);
            T loaded = gson.fromJson(json, wrapper.getKlass());
            loaded.init(wrapper.getSto());
            wrapper.setSto(loaded);
            if (wrapper.checkForUpgrade()) {
                save(wrapper, true);
            }
            return true;
        } else {
            // Nothing stored yet: optionally store the defaults
            if (createDefaultsEnable) {
                save(wrapper);
                return createDefaultsRetVal;
            } else {
                return missingStoreRetVal;
            }
        }
    }
    public boolean save(STOWrapper wrapper, boolean commit){
        String json = this.gson.toJson(wrapper.getSto());
        this.preferences.putString(wrapper.getId(), json);
        if (commit) {
            // With commit false the value is only put, not applied; the method returns true either
            // way.
            this.preferences.apply();
        }
        return true;
    }
}
