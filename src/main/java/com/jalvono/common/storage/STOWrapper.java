package com.jalvono.common.storage;

/**
 * Holds one storage object with the preferences key and the class Gson reads it as.
 */
public class STOWrapper<T extends IStorageObject, DVP extends IDefaultValuesProviderSTO> {

    private final String id;
    private final Class<T> klass;
    /**
     * Not final: setSto swaps in a loaded object, and checkForUpgrade asks whichever is current.
     */
    private T sto;

    public STOWrapper(String id, Class<T> klass, T sto) {
        this.id = id;
        this.klass = klass;
        this.sto = sto;
    }

    public String getId() {
        return id;
    }

    public Class<T> getKlass() {
        return klass;
    }

    public T getSto() {
        return sto;
    }

    public void setSto(T sto) {
        this.sto = sto;
    }

    public boolean checkForUpgrade() {
        // Requires a held object.
        return sto.checkForUpgrade();
    }
}
