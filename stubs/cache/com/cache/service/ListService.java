// Stand-in for the outside cache library com.cache (not available here):
// written over Redis via Spring Data Redis, values stored as JSON (fastjson).
package com.cache.service;

import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Plain list keys; only TTL lookup and delete are used (inherited).
 */
public class ListService extends AbstractCacheService {

    public ListService(StringRedisTemplate redisTemplate) {
        super(redisTemplate);
    }
}
