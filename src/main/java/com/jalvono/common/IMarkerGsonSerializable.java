package com.jalvono.common;

/**
 * Marks types that are written and read with Gson.
 */
public interface IMarkerGsonSerializable {
}
