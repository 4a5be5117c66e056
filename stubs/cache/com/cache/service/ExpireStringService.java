// Stand-in for the outside cache library com.cache (not available here):
// written over Redis via Spring Data Redis, values stored as JSON (fastjson).
package com.cache.service;

import com.alibaba.fastjson.JSON;
import com.cache.exception.CacheException;
import java.util.concurrent.TimeUnit;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * String values (stored as JSON) with optional expiry.
 */
public class ExpireStringService extends AbstractCacheService {

    public ExpireStringService(StringRedisTemplate redisTemplate) {
        super(redisTemplate);
    }

    /** Stores JSON of value; seconds > 0 sets the expiry, otherwise no expiry. */
    public void setExpireValue(String key, Object value, int seconds) throws CacheException {
        try {
            String json = JSON.toJSONString(value);
            if (seconds > 0) {
                redisTemplate.opsForValue().set(key, json, seconds, TimeUnit.SECONDS);
            } else {
                redisTemplate.opsForValue().set(key, json);
            }
        } catch (RuntimeException e) {
            throw new CacheException("set failed: " + key, e);
        }
    }

    /** Reads the value and parses it as clazz; null when the key is absent. */
    public <T> T getValue(String key, Class<T> clazz) throws CacheException {
        try {
            String json = redisTemplate.opsForValue().get(key);
            return json == null ? null : JSON.parseObject(json, clazz);
        } catch (RuntimeException e) {
            throw new CacheException("get failed: " + key, e);
        }
    }

    /** True when the key exists. */
    public boolean containsKey(String key) throws CacheException {
        try {
            return Boolean.TRUE.equals(redisTemplate.hasKey(key));
        } catch (RuntimeException e) {
            throw new CacheException("exists failed: " + key, e);
        }
    }
}
