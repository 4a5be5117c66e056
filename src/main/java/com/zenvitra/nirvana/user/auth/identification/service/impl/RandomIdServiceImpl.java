/*
 * Reads and deletes a string value cached per request id and application in the cache's
 * expiring-string store. Both operations build the same key, RANDOM_REQUEST_ID + requestId + "_" +
 * appId. Both also log a CacheException and rethrow it as a CuscUserException carrying
 * REDIS_OPT_FAIL, so callers see one error type for any cache failure.
 */
package com.zenvitra.nirvana.user.auth.identification.service.impl;

import com.cache.CacheFactory;
import com.cache.exception.CacheException;
import com.zenvitra.nirvana.user.auth.common.constants.RedisConstant;
import com.zenvitra.nirvana.user.auth.common.constants.ResponseCode;
import com.zenvitra.nirvana.user.auth.identification.service.IRandomIdService;
import com.zenvitra.nirvana.user.exception.CuscUserException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 请求id与密钥服务，密钥存放于缓存 CT:USER:AUTH:RANDOM:ID:{requestId}_{appId}
 */
@Service
public class RandomIdServiceImpl implements IRandomIdService {

    private static final Logger log = LoggerFactory.getLogger(RandomIdServiceImpl.class);

    @Autowired
    private CacheFactory cacheFactory;

    @Override
    public String getByRequestId(String requestId, String appId) {
        try {
            // The value is read as a String. Only cache failures throw here, so the caller must
            // handle whatever getValue returns for a missing or expired key.
            return cacheFactory.getExpireStringService().getValue(key(requestId, appId), String.class);
        } catch (CacheException e) {
            log.error("getByRequestId 访问reids失败 ：", e);
            throw new CuscUserException(ResponseCode.REDIS_OPT_FAIL.getCode(), ResponseCode.REDIS_OPT_FAIL.getMsg());
        }
    }

    @Override
    public void delRequestIdRedis(String requestId, String appId) {
        try {
            // Uses the same key builder as getByRequestId, so the value read for a given pair of
            // ids is the one removed.
            cacheFactory.getExpireStringService().delete(key(requestId, appId));
        } catch (CacheException e) {
            log.error("delRequestIdRedis 访问reids失败 ：", e);
            throw new CuscUserException(ResponseCode.REDIS_OPT_FAIL.getCode(), ResponseCode.REDIS_OPT_FAIL.getMsg());
        }
    }

    private String key(String requestId, String appId) {
        // For example, requestId "r1" with appId "a1" yields the RANDOM_REQUEST_ID prefix followed
        // by "r1_a1".
        return RedisConstant.RANDOM_REQUEST_ID + requestId + "_" + appId;
    }
}
