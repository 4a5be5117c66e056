/*
 * Shared guard that rejects a request when its application id or tenant number is missing, by
 * throwing a CuscUserException with APPLICATION_TENANT_REQUIRED.
 */
package com.zenvitra.nirvana.user.auth.identification.util;

import com.zenvitra.nirvana.user.auth.common.constants.ResponseCode;
import com.zenvitra.nirvana.user.exception.CuscUserException;
import com.zenvitra.nirvana.user.util.CuscStringUtils;

/**
 * 公共参数校验
 */
public class CommonParamterCheck {

    private CommonParamterCheck() {
    }

    /**
     * 应用id和租户编号必填
     */
    public static void appIdAndTenantNoRequired(String appId, String tenantNo) {
        // If either value is empty by CuscStringUtils.isEmpty, the check fails. Both must be
        // present for the method to return normally.
        if (CuscStringUtils.isEmpty(appId) || CuscStringUtils.isEmpty(tenantNo)) {
            throw new CuscUserException(ResponseCode.APPLICATION_TENANT_REQUIRED.getCode(),
                    ResponseCode.APPLICATION_TENANT_REQUIRED.getMsg());
        }
    }
}
