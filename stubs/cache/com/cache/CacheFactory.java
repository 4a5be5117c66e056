// Stand-in for the outside cache library com.cache (not available here):
// written over Redis via Spring Data Redis, values stored as JSON (fastjson).
package com.cache;

import com.cache.service.ExpireHashService;
import com.cache.service.ExpireListService;
import com.cache.service.ExpireStringService;
import com.cache.service.ListService;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Entry point: hands out the cache services, all backed by one StringRedisTemplate.
 */
public class CacheFactory {

    private final ExpireStringService expireStringService;
    private final ExpireHashService expireHashService;
    private final ExpireListService expireListService;
    private final ListService listService;

    public CacheFactory(StringRedisTemplate redisTemplate) {
        this.expireStringService = new ExpireStringService(redisTemplate);
        this.expireHashService = new ExpireHashService(redisTemplate);
        this.expireListService = new ExpireListService(redisTemplate);
        this.listService = new ListService(redisTemplate);
    }

    public ExpireStringService getExpireStringService() {
        return expireStringService;
    }

    public ExpireHashService getExpireHashService() {
        return expireHashService;
    }

    public ExpireListService getExpireListService() {
        return expireListService;
    }

    public ListService getListService() {
        return listService;
    }
}
