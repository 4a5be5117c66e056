// Stand-in for the outside cache library com.cache (not available here):
// written over Redis via Spring Data Redis, values stored as JSON (fastjson).
package com.cache.service;

import com.cache.exception.CacheException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Shared base of the cache services: key delete and TTL lookup.
 */
public abstract class AbstractCacheService {

    protected final StringRedisTemplate redisTemplate;

    protected AbstractCacheService(StringRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    /** Deletes the given keys (missing keys are ignored). */
    public void delete(String... keys) throws CacheException {
        if (keys == null || keys.length == 0) {
            return;
        }
        try {
            redisTemplate.delete(Arrays.asList(keys));
        } catch (RuntimeException e) {
            throw new CacheException("delete failed", e);
        }
    }

    /** Redis TTL in seconds: -2 when the key does not exist, -1 when it has no expiry. */
    public Long getKeyExpireTime(String key) throws CacheException {
        try {
            return redisTemplate.getExpire(key);
        } catch (RuntimeException e) {
            throw new CacheException("ttl failed: " + key, e);
        }
    }

    /** EXPIRE the key in seconds. */
    protected void expire(String key, int seconds) throws CacheException {
        try {
            redisTemplate.expire(key, seconds, TimeUnit.SECONDS);
        } catch (RuntimeException e) {
            throw new CacheException("expire failed: " + key, e);
        }
    }

    /** Sets the expiry in seconds when seconds > 0; otherwise leaves the key without expiry. */
    protected void expireIfPositive(String key, int seconds) {
        if (seconds > 0) {
            redisTemplate.expire(key, seconds, TimeUnit.SECONDS);
        }
    }
}
