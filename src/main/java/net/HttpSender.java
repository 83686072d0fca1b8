package net;

import com.jalvono.common.storage.ServerInfo;

/**
 * Builds request URLs; nothing is sent here.
 */
public class HttpSender {

    /**
     * The server's URL comes first when a server is given, otherwise the
     * base URL; the path follows, then the extra query when there is one.
     */
    public static String send(String baseUrl, String path, ServerInfo server, String extraQuery) {
        String url = (server != null ? server.getUrl() : baseUrl) + path;
        if (extraQuery != null) {
            // The query starts with "?" unless the URL already has one. For example, "/a?x=1" plus
            // "y=2" gives "/a?x=1&y=2".
            url += (url.indexOf('?') < 0 ? "?" : "&") + extraQuery;
        }
        return url;
    }
}
