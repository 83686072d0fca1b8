/*
 * Collects play events for one session and sends them to the statistics server on flush. The host
 * supplies the requester, server and package id at send time. Every method is synchronized, so
 * logging from one thread and flushing from another never interleave.
 */
package game;

import com.jalvono.common.storage.ServerInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.HttpRequester;
import net.HttpSender;

/**
 * A play session: start gives a new session id; logged events wait until flush sends each to
 * the statistics server.
 */
public class SessionService implements app.common.Telemetry {

    private final BaseGameApplication<?> host;
    private final List<String> pending = new ArrayList<>();
    private boolean enabled = true;
    /**
     * An id exists from construction, so events flushed before start still carry one; start
     * replaces it.
     */
    private String sessionId = UUID.randomUUID().toString();
    private String userId;

    public SessionService(BaseGameApplication<?> host) {
        this.host = host;
    }

    public synchronized void start() {
        sessionId = UUID.randomUUID().toString();
    }

    @Override
    public synchronized void logEvent(String event) {
        // While disabled, events are dropped rather than queued, and null events are ignored.
        if (enabled && event != null) pending.add(event);
    }

    @Override
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public synchronized String getSessionId() {
        return sessionId;
    }

    /**
     * With no requester or no statistics server the events are dropped.
     */
    @Override
    public synchronized void flush() {
        HttpRequester requester = host.getHttpRequester();
        // The server is looked up only when something is pending.
        ServerInfo server = pending.isEmpty() ? null : host.getStatServer();
        for (String event : pending) {
            // Without a requester or a server the loop stops at once, yet the clear below still
            // empties the queue.
            if (requester == null || server == null) break;
            // Example: session s, user u and event e give event/pkg?session=s&user=u&name=e; user
            // and name are URL-encoded, the session id is not.
            requester.request(HttpSender.send(null, "event/" + host.getPackageId() + "?session=" + sessionId
                    + (userId != null ? "&user=" + encode(userId) : "") + "&name=" + encode(event), server, null));
        }
        pending.clear();
    }

    @Override
    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not reached in practice; it
            // would return the text unencoded.
            return s;
        }
    }
}
