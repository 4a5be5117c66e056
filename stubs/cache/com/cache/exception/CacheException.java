// Stand-in for the outside cache library com.cache (not available here):
// written over Redis via Spring Data Redis, values stored as JSON (fastjson).
package com.cache.exception;

/**
 * Checked exception thrown by every cache service method; wraps Redis runtime errors.
 */
public class CacheException extends Exception {

    private static final long serialVersionUID = 1L;

    public CacheException(String message) {
        super(message);
    }

    public CacheException(Throwable cause) {
        super(cause);
    }

    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
