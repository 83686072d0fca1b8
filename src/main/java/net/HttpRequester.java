package net;

import java.io.IOException;

/**
 * HTTP GETs: request fires and forgets, get waits for the body.
 */
public interface HttpRequester {
    /**
     * Returns at once; neither a result nor a failure reaches the caller.
     */
    void request(String url);

    /**
     * Blocks the calling thread until the body arrives or the request fails.
     */
    String get(String url) throws IOException;
}
