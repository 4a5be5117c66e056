/*
 * Declares shared beans: a plain RestTemplate for outgoing HTTP calls, a CacheFactory built on
 * Spring's StringRedisTemplate for the cache-backed services, and the MyBatis-Plus interceptor
 * that paginates IPage queries.
 */
package com.zenvitra.nirvana.user.config;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.cache.CacheFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * 服务依赖的公共Bean
 */
@Configuration
public class BeanConfig {

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    @Bean
    public CacheFactory cacheFactory(StringRedisTemplate redisTemplate) {
        // Takes the StringRedisTemplate bean from Spring's Redis setup, so the cache uses that
        // configured connection.
        return new CacheFactory(redisTemplate);
    }

    /**
     * MyBatis-Plus 分页插件
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // The MariaDB dialect sets the limit and offset syntax for paged queries and fills the
        // IPage total that PageHelper copies into PageResult.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }
}
