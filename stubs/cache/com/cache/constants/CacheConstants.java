// Stand-in for the outside cache library com.cache (not available here):
// written over Redis via Spring Data Redis, values stored as JSON (fastjson).
package com.cache.constants;

/**
 * Constants of the cache library.
 */
public final class CacheConstants {

    private CacheConstants() {
    }

    /** Unit of an expiry time. */
    public enum TimeType {
        /** Seconds. */
        EX
    }
}
