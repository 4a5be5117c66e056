// Stand-in for the outside cache library com.cache (not available here):
// written over Redis via Spring Data Redis, values stored as JSON (fastjson).
package com.cache.service;

import com.alibaba.fastjson.JSON;
import com.cache.exception.CacheException;
import java.util.ArrayList;
import java.util.List;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * A Redis list of JSON elements with optional expiry.
 */
public class ExpireListService extends AbstractCacheService {

    public ExpireListService(StringRedisTemplate redisTemplate) {
        super(redisTemplate);
    }

    /** RPUSHes each element as JSON, then seconds > 0 sets the expiry; an empty list writes nothing. */
    public void setExpireList(String key, List<?> list, int seconds) throws CacheException {
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            List<String> values = new ArrayList<>(list.size());
            for (Object o : list) {
                values.add(JSON.toJSONString(o));
            }
            redisTemplate.opsForList().rightPushAll(key, values);
            expireIfPositive(key, seconds);
        } catch (RuntimeException e) {
            throw new CacheException("rpush failed: " + key, e);
        }
    }

    /** LRANGE 0 -1, each element parsed as clazz; an empty list when absent. */
    public <T> List<T> getList(String key, Class<T> clazz) throws CacheException {
        try {
            List<String> values = redisTemplate.opsForList().range(key, 0, -1);
            List<T> result = new ArrayList<>();
            if (values != null) {
                for (String v : values) {
                    result.add(JSON.parseObject(v, clazz));
                }
            }
            return result;
        } catch (RuntimeException e) {
            throw new CacheException("lrange failed: " + key, e);
        }
    }

    /** EXPIRE the key in seconds. */
    public void updateExpire(String key, int seconds) throws CacheException {
        expire(key, seconds);
    }
}
