package context;

import android.content.Context;

import app.common.ContextProvider;

/**
 * Process-wide holder of the application's context provider.
 */
public class ContextRegistry {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final ContextRegistry instance = new ContextRegistry();

    private ContextProvider<Context> provider;

    public static ContextRegistry getInstance() {
        return instance;
    }

    /**
     * Setting null makes getContext return null again.
     */
    public void setProvider(ContextProvider<Context> provider) {
        this.provider = provider;
    }

    /**
     * Null until a provider is set.
     */
    public Context getContext() {
        return provider != null ? provider.getContext() : null;
    }
}
