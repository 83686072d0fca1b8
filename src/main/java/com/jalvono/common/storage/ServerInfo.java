/*
 * Holds a server's scheme, host, port and path and builds a URL from them. It compares by all four
 * values, so equal addresses match in sets and maps.
 */
package com.jalvono.common.storage;

import com.jalvono.common.IMarkerGsonSerializable;

import java.util.Objects;

/**
 * One server address; equal by value.
 */
public class ServerInfo implements IMarkerGsonSerializable {

    private String host;
    private int port;
    private String path;
    private String scheme;

    public ServerInfo(String host, int port, String path, String scheme) {
        this.host = host;
        this.port = port;
        this.path = path;
        this.scheme = scheme;
    }

    /**
     * scheme://host:port followed by the path, which is given a leading slash when it has none.
     */
    public String getUrl() {
        String p = path == null ? "" : path;
        return scheme + "://" + host + ":" + port + (p.startsWith("/") || p.isEmpty() ? p : "/" + p);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServerInfo that = (ServerInfo) o;
        return port == that.port && Objects.equals(host, that.host) && Objects.equals(path, that.path)
                && Objects.equals(scheme, that.scheme);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects share a hash.
        return Objects.hash(host, port, path, scheme);
    }
}
