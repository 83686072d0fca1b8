package servers;

import java.util.List;

/**
 * Supplies a list that may change between calls.
 */
public interface ListProvider<T> {
    /**
     * Fetch again on each use rather than keeping the list, since it may change between calls.
     */
    List<T> getList();
}
