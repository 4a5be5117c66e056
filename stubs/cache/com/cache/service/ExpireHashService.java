// Stand-in for the outside cache library com.cache (not available here):
// written over Redis via Spring Data Redis, values stored as JSON (fastjson).
package com.cache.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cache.constants.CacheConstants;
import com.cache.exception.CacheException;
import java.util.HashMap;
import java.util.Map;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * A bean stored as a Redis hash (field name -> value as string) with optional expiry.
 */
public class ExpireHashService extends AbstractCacheService {

    public ExpireHashService(StringRedisTemplate redisTemplate) {
        super(redisTemplate);
    }

    /** Replaces the hash with the bean's non-null fields; seconds > 0 sets the expiry. */
    public void setExpireHash(String key, Object bean, int seconds) throws CacheException {
        try {
            JSONObject json = (JSONObject) JSON.toJSON(bean);
            Map<String, String> fields = new HashMap<>();
            for (Map.Entry<String, Object> e : json.entrySet()) {
                Object v = e.getValue();
                if (v == null) {
                    continue;
                }
                // plain strings/numbers/enums as their text, anything else (dates, objects) as JSON
                boolean plain = v instanceof String || v instanceof Number
                        || v instanceof Boolean || v instanceof Enum;
                fields.put(e.getKey(), plain ? v.toString() : JSON.toJSONString(v));
            }
            redisTemplate.delete(key);
            if (!fields.isEmpty()) {
                redisTemplate.opsForHash().putAll(key, fields);
                expireIfPositive(key, seconds);
            }
        } catch (RuntimeException e) {
            throw new CacheException("hset failed: " + key, e);
        }
    }

    /** Reads the hash and converts it to clazz; null when the hash is absent or empty. */
    public <T> T getHash(String key, Class<T> clazz) throws CacheException {
        try {
            Map<Object, Object> entries = redisTemplate.opsForHash().entries(key);
            if (entries == null || entries.isEmpty()) {
                return null;
            }
            JSONObject json = new JSONObject();
            for (Map.Entry<Object, Object> e : entries.entrySet()) {
                json.put(String.valueOf(e.getKey()), e.getValue());
            }
            return json.toJavaObject(clazz);
        } catch (RuntimeException e) {
            throw new CacheException("hget failed: " + key, e);
        }
    }

    /** EXPIRE the key; EX means seconds (the only type). */
    public void expireKey(String key, int seconds, CacheConstants.TimeType type) throws CacheException {
        expire(key, seconds);
    }
}
