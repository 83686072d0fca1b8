/*
 * Checks how MTLGameApplication loads its game config over HTTP, using a fake HttpRequester that
 * answers from a port-to-body map and records each URL it is asked for. The first update tries the
 * built-in config servers in turn until one returns a valid config. That config then supplies the
 * config, stat, reward and ad-stat server lists. Later updates ask only the config's own server
 * and must keep the current config whenever the answer is rejected.
 */
package com.brirelin.movetheline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalvono.common.storage.GameConfig;
import com.jalvono.common.storage.ServerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.HttpRequester;

/** Server fallback rules of MTLGameApplication: built-in lists, the config's own lists, servers asked in order. */
@RunWith(RobolectricTestRunner.class)
public class MTLGameApplicationTest {
    private static final String LOCAL = "127.0.0.1";
    /**
     * Answers keyed by port. A port with no entry behaves like a refused connection, so leaving
     * 18480 out makes the first built-in server fail.
     */
    private final Map<Integer, String> answers = new HashMap<>();
    private final List<String> asked = new ArrayList<>();
    private final MTLGameApplication host = new MTLGameApplication(new GameSettings(), null, null, new HttpRequester() {
        @Override
        public void request(String url) {
        }

        @Override
        public String get(String url) throws IOException {
            asked.add(url);
            String body = answers.get(Integer.parseInt(url.replaceAll("^.*:(\\d+)/.*$", "$1")));
            // A missing answer throws IOException, just as a failed connection would, so the
            // application has to move on to its next server.
            if (body == null) throw new IOException("refused");
            return body;
        }
    }, null, null, null, null);

    private static ServerInfo server(int port, String path) {
        return new ServerInfo(LOCAL, port, path, "http");
    }

    /**
     * Wraps gameData raw, without quoting, in a minimal document with a version and an empty
     * adVarStatServers list.
     */
    private static String config(int version, String gameData) {
        return "{\"version\":" + version + ",\"gameData\":" + gameData + ",\"commonConfig\":{\"adVarStatServers\":[]}}";
    }

    @Test
    public void serversAskedInOrderAndOnlyAValidConfigReplacesTheCurrent() {
        // Only 18481 answers, so the update must try 18480 first, see it fail, and then succeed on
        // 18481.
        answers.put(18481, config(1, "{\"configServers\":[{\"host\":\"127.0.0.1\",\"port\":18490,\"path\":\"/c/\",\"scheme\":\"http\"}],"
                + "\"statServers\":[{\"host\":\"127.0.0.1\",\"port\":18491,\"path\":\"/s/\",\"scheme\":\"http\"}],\"rewardServers\":[]}"));
        assertTrue(host.updateGameConfig());
        assertEquals(2, asked.size());
        assertTrue(asked.get(0).startsWith("http://127.0.0.1:18480/MultyGameServer/rest/config/"));
        assertTrue(asked.get(1).startsWith("http://127.0.0.1:18481/MultyGameServer/rest/config/"));
        // The lists from gameData replace the built-in ones. The empty reward list and the empty
        // adVarStatServers list both leave their getters returning null.
        assertEquals(Arrays.asList(server(18490, "/c/")), host.getConfigServersProvider().getList());
        assertEquals(server(18491, "/s/"), host.getStatServer());
        assertNull(host.getRewardServer());
        assertNull(host.getAdStatServer());

        GameConfig<?> current = host.getGameConfig();
        // Four answers that must be rejected: versions 2 and 0, a document without gameData, and
        // text that is not JSON.
        for (String bad : new String[] {config(2, "{}"), config(0, "{}"), "{\"version\":1}", "not json"}) {
            asked.clear();
            answers.put(18490, bad);
            assertFalse(bad, host.updateGameConfig());
            // A single request per attempt shows that only server 18490 is asked, with no fallback
            // to the built-in list after a rejection.
            assertEquals(1, asked.size());
            assertSame(current, host.getGameConfig());
        }
    }
}
