// Stand-in for the Flurry analytics SDK's FlurryAgent. It sends nothing: it keeps what the app
// told it (the API key from the builder, whether a session is open, the events logged) where
// tests can read it.
package com.flurry.android;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlurryAgent {
    /** One logged event: its id and a copy of its parameters. */
    public record Event(String id, Map<String, String> params) {
    }

    public static volatile String apiKey;
    public static volatile boolean sessionActive;
    public static final List<Event> events = new CopyOnWriteArrayList<>();

    private FlurryAgent() {
    }

    /** build(context, apiKey) starts the agent with the key. */
    public static class Builder {
        public Builder() {
        }

        public void build(Context context, String key) {
            apiKey = key;
        }
    }

    public static void onStartSession(Context context) {
        sessionActive = true;
    }

    public static void onEndSession(Context context) {
        sessionActive = false;
    }

    /** Recorded once the agent was built with a key, failed before that. */
    public static FlurryEventRecordStatus logEvent(String eventId, Map<String, String> params) {
        if (apiKey == null) return FlurryEventRecordStatus.kFlurryEventFailed;
        events.add(new Event(eventId, params == null ? null : new HashMap<>(params)));
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }
}
