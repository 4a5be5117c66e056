/*
 * Refreshes one user's cached resource urls for a single application inside a per-tenant, per-user
 * Redis list that holds the entries of all that user's applications. Each entry is the application
 * id, the separator and a url, so one application's share can be found by prefix and replaced
 * while the other applications' entries stay.
 */
package com.zenvitra.nirvana.user.eiam.service.impl;

import com.cache.CacheFactory;
import com.cache.exception.CacheException;
import com.zenvitra.nirvana.user.auth.common.constants.RedisConstant;
import com.zenvitra.nirvana.user.auth.common.service.AppConfigService;
import com.zenvitra.nirvana.user.eiam.constants.ResponseCode;
import com.zenvitra.nirvana.user.eiam.dao.RoleResourceDao;
import com.zenvitra.nirvana.user.eiam.service.IUrlService;
import com.zenvitra.nirvana.user.exception.CuscUserException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户资源url缓存，key：CT:USER:AUTH:URL:USER:{tenantNo}:{userId}，元素：{appId}-{url}
 */
@Service
public class UrlServiceImpl implements IUrlService {

    private static final Logger log = LoggerFactory.getLogger(UrlServiceImpl.class);

    @Autowired
    private RoleResourceDao roleResourceDao;

    @Autowired
    private CacheFactory cacheFactory;

    @Autowired
    private AppConfigService appConfigService;

    @Override
    public void userRoleResUrlToRedis(String userId, String tenantNo, String appId) {
        String key = RedisConstant.USER_URL_LIST + tenantNo + ":" + userId;
        String prefix = appId + RedisConstant.APPID_URL_SEPARATOR;
        try {
            // 保留其他应用的url，替换本应用的url
            List<String> urlList = cacheFactory.getExpireListService().getList(key, String.class);
            // Drops this application's old entries before the current urls from the role-resource
            // query are appended.
            urlList.removeIf(url -> url.startsWith(prefix));
            for (String url : roleResourceDao.queryUserResUrl(userId, tenantNo, appId)) {
                urlList.add(prefix + url);
            }
            cacheFactory.getExpireListService().delete(key);
            // The whole list, other applications' entries included, is written again with this
            // application's access token term as its expiry, so each refresh resets the expiry of
            // every entry.
            cacheFactory.getExpireListService().setExpireList(key, urlList,
                    appConfigService.getAppConfigByCode(appId).getAccessTokenTerm());
        } catch (CacheException e) {
            // A CacheException is logged and rethrown as CuscUserException with REDIS_OPT_FAIL,
            // which CuscUserExceptionHandler turns into an error response once it reaches a
            // controller.
            log.error("userRoleResUrlToRedis 访问reids失败 ：", e);
            throw new CuscUserException(ResponseCode.REDIS_OPT_FAIL.getCode(), ResponseCode.REDIS_OPT_FAIL.getMsg());
        }
    }
}
