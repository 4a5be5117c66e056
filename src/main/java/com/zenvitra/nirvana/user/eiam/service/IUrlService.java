package com.zenvitra.nirvana.user.eiam.service;

/**
 * 用户资源url业务逻辑接口
 */
public interface IUrlService {

    /**
     * 把用户在应用下角色所关联资源的url缓存到redis
     *
     * @param userId   用户uuid
     * @param tenantNo 租户编号
     * @param appId    应用id
     */
    void userRoleResUrlToRedis(String userId, String tenantNo, String appId);
}
