package com.zenvitra.nirvana.user.auth.identification.service;

/**
 * 请求id与密钥服务
 */
public interface IRandomIdService {

    /**
     * 获取请求id对应的密钥
     */
    String getByRequestId(String requestId, String appId);

    /**
     * 删除请求id对应的密钥
     */
    void delRequestIdRedis(String requestId, String appId);
}
