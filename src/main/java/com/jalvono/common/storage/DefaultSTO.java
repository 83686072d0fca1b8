package com.jalvono.common.storage;

/**
 * Storage object with a key and a defaults provider; neither is written to JSON, so a loaded
 * object takes both from the object it replaces.
 */
public abstract class DefaultSTO<T extends IStorageObject, DVP extends IDefaultValuesProviderSTO> implements IStorageObject<T> {

    private transient String key;
    private transient DVP defaults;

    /**
     * Leaves key and defaults null until init copies them from the previous object.
     */
    public DefaultSTO() {
    }

    public DefaultSTO(String key, DVP defaults) {
        this.key = key;
        this.defaults = defaults;
        // Runs inside the super constructor, before subclass field initializers, so it must not
        // rely on them.
        initDefault(defaults);
    }

    public abstract boolean checkForUpgrade();

    public abstract void initDefault(DVP defaults);

    @Override
    public void init(T previous) {
        // A previous object of another type leaves both null.
        if (previous instanceof DefaultSTO) {
            key = ((DefaultSTO<?, DVP>) previous).key;
            defaults = ((DefaultSTO<?, DVP>) previous).defaults;
        }
    }
}
