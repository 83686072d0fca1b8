package app.storage;

import platform.Platform;

import ads.AdTypes;

import analytics.AdAnalytics;

import io.StorageFile;

/**
 * Resolves cache entries under external storage when allowed, otherwise local storage; a null
 * settings object counts as permission to use external storage.
 */
public class ResourceCache {
    private AdAnalytics settings;

    public ResourceCache(AdAnalytics settings){
        this.settings = settings;
    }

    public StorageFile openEntry(String path, String name){

        try {

            StorageFile entry = null;

            if (Platform.files.isExternalStorageAvailable()){
                if (settings == null || (settings != null && settings.isEnabled(AdTypes.Option.USE_EXTERNAL_STORAGE))){
                    entry = Platform.files.external(path+name);
                }
            }

            // A missing external file also falls through, so an entry saved locally is still found
            // later when external storage is available.
            if (entry == null || !entry.exists()){
                // fall back to local storage
                if (Platform.files.isLocalStorageAvailable()){
                    entry = Platform.files.local(path + name);
                }
            }

            return entry;

        } catch (Exception e){}
        return null;
    }



    public StorageFile saveEntry(String path, String name, byte[] data){
        try{
            StorageFile entry = null;

            if (Platform.files.isExternalStorageAvailable()){
                if (settings == null || (settings != null && settings.isEnabled(AdTypes.Option.USE_EXTERNAL_STORAGE))) {
                    try {
                        entry = Platform.files.external(path + name);
                        // The external write must succeed as a whole; any failure clears entry so
                        // the local fallback below runs.
                        entry.parent().mkdirs(); // create dirs
                        entry.writeBytes(data, false);
                    } catch (Exception e){
                        entry = null;
                    }
                }
            }

            // Local writes are not guarded, so a failure here leaves the outer catch to return
            // null.
            if (entry == null || !entry.exists()){
                entry = Platform.files.local(path + name);
                entry.parent().mkdirs();
                entry.writeBytes(data, false);
            }

            return entry;
        } catch (Exception e){
            return null;
        }
    }
}
