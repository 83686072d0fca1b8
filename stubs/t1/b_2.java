// Stand-in for the Flurry analytics SDK's FlurryAgent. It sends nothing: it keeps what the app
// told it (the API key from the builder, whether a session is open, the events logged) where
// tests can read it.
package t1;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class b_2 {
    /** One logged event: its id and a copy of its parameters. */
    public record Event(String id, Map<String, String> params) {
    }

    public static volatile String apiKey;
    public static volatile boolean sessionActive;
    public static final List<Event> events = new CopyOnWriteArrayList<>();

    private b_2() {
    }

    /** FlurryAgent.Builder: build(context, apiKey) starts the agent with the key. */
    public static class a_2 {
        public a_2() {
        }

        public void a(Context context, String key) {
            apiKey = key;
        }
    }

    /** onStartSession */
    public static void f(Context context) {
        sessionActive = true;
    }

    /** onEndSession */
    public static void d(Context context) {
        sessionActive = false;
    }

    /** logEvent: recorded once the agent was built with a key, failed before that. */
    public static d_2 c(String eventId, Map<String, String> params) {
        if (apiKey == null) return d_2.kFlurryEventFailed;
        events.add(new Event(eventId, params == null ? null : new HashMap<>(params)));
        return d_2.kFlurryEventRecorded;
    }
}
