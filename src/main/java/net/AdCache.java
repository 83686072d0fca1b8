package net;

import java.util.List;
import java.util.Random;

import servers.ListProvider;

/**
 * Picks one server of a provider's list at random, so the load spreads over the list.
 */
public class AdCache<T> {

    /**
     * Shared by all caches; each call picks every server with equal chance.
     */
    private static final Random random = new Random();

    private final ListProvider<T> provider;

    public AdCache(ListProvider<T> provider) {
        this.provider = provider;
    }

    /**
     * Null when the list is null or empty.
     */
    public T getServer() {
        // The provider is asked on every call; nothing is kept here.
        List<T> list = provider.getList();
        if (list == null || list.isEmpty()) return null;
        return list.get(random.nextInt(list.size()));
    }
}
