/*
 * Looks up an application's configuration by its code and turns a missing row into a
 * CuscUserException. Callers therefore never receive null from getAppConfigByCode.
 */
package com.zenvitra.nirvana.user.auth.common.service;

import com.zenvitra.nirvana.user.auth.common.constants.ResponseCode;
import com.zenvitra.nirvana.user.eiam.dao.ApplicationDao;
import com.zenvitra.nirvana.user.eiam.dto.ApplicationDTO;
import com.zenvitra.nirvana.user.exception.CuscUserException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 应用配置服务
 */
@Service
public class AppConfigService {

    /**
     * The DAO is field-injected, so it stays null unless Spring creates this service.
     */
    @Autowired
    private ApplicationDao applicationDao;

    /**
     * 根据应用编码获取应用配置，不存在时抛出 APP_CONFIG_NOT_NULL
     *
     * @param appId 应用编码
     * @return 应用配置
     */
    public ApplicationDTO getAppConfigByCode(String appId) {
        // The DAO query only matches rows with is_delete = 0, so a soft-deleted application also
        // arrives here as null and is rejected.
        ApplicationDTO app = applicationDao.getByCode(appId);
        if (app == null) {
            throw new CuscUserException(ResponseCode.APP_CONFIG_NOT_NULL.getCode(), ResponseCode.APP_CONFIG_NOT_NULL.getMsg());
        }
        return app;
    }
}
