/*
 * Opens and writes files at path plus name, preferring external storage and falling back to local
 * storage. External storage is tried only when it is available and settings are either absent or
 * enable USE_EXTERNAL_STORAGE. Both methods catch exceptions and return null instead of throwing.
 */
package app.storage;

import com.badlogic.gdx.Gdx;

import adcore.AdTypes;

import config.BaseAppSettings;

import com.badlogic.gdx.files.FileHandle;

public class ResourceCache {
    private BaseAppSettings settings;

    public ResourceCache(BaseAppSettings settings){
        this.settings = settings;
    }

    /**
     * Returns an existing external file, or else the local handle when local storage is available.
     * If local storage is unavailable, the result can be an external handle that does not exist,
     * or null.
     */
    public FileHandle openEntry(String path, String name){

        try {

            FileHandle entry = null;

            if (Gdx.files.isExternalStorageAvailable()){
                if (settings == null || (settings != null && settings.isEnabled(AdTypes.Option.USE_EXTERNAL_STORAGE))){
                    entry = Gdx.files.external(path+name);
                }
            }

            if (entry == null || !entry.exists()){
                // fall back to local storage
                if (Gdx.files.isLocalStorageAvailable()){
                    entry = Gdx.files.local(path + name);
                }
            }

            return entry;

        } catch (Exception e){}
        return null;
    }



    /**
     * Overwrites rather than appends. A failed external write drops to the local copy, and a
     * failed local write returns null.
     */
    public FileHandle saveEntry(String path, String name, byte[] data){
        try{
            FileHandle entry = null;

            if (Gdx.files.isExternalStorageAvailable()){
                if (settings == null || (settings != null && settings.isEnabled(AdTypes.Option.USE_EXTERNAL_STORAGE))) {
                    try {
                        entry = Gdx.files.external(path + name);
                        entry.parent().mkdirs(); // create dirs
                        entry.writeBytes(data, false);
                    } catch (Exception e){
                        entry = null;
                    }
                }
            }

            if (entry == null || !entry.exists()){
                entry = Gdx.files.local(path + name);
                entry.parent().mkdirs();
                entry.writeBytes(data, false);
            }

            return entry;
        } catch (Exception e){
            return null;
        }
    }
}
