/*
 * Exposes three POST endpoints under /ciam/login that take a MobileLoginReq JSON body and return
 * an Oauth2Token response. Each handler first returns a PARAMETER_NULL error response if the body
 * or a required field is missing. It then passes the application id and tenant number to
 * CommonParamterCheck, logs the phone number, and returns the ILoginService result unchanged.
 * /mobile and /userLoginAdd require both phone and captcha, while /mobileXP requires only the
 * phone. The only state is the injected service.
 */
package com.zenvitra.nirvana.user.auth.identification.login;

import com.zenvitra.nirvana.common.result.Response;
import com.zenvitra.nirvana.user.auth.common.constants.ResponseCode;
import com.zenvitra.nirvana.user.auth.identification.dto.MobileLoginReq;
import com.zenvitra.nirvana.user.auth.identification.dto.Oauth2Token;
import com.zenvitra.nirvana.user.auth.identification.service.ILoginService;
import com.zenvitra.nirvana.user.auth.identification.util.CommonParamterCheck;
import com.zenvitra.nirvana.user.util.CuscStringUtils;

import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 普通用户，手机号登陆
 */

@RestController
@RequestMapping("/ciam/login")
public class CiamLoginController {
    private static final Logger log = LoggerFactory.getLogger(CiamLoginController.class);
    /**
     * Field-injected, package-private dependency that carries out the login logic for all three
     * endpoints.
     */
    @Autowired
    ILoginService loginService;

    /**
     * 手机号登陆
     */
    @PostMapping("/mobile")
    @ApiOperation(value = "手机号登录", notes = "手机号登录")
    public Response<Oauth2Token> mobileLogin(@RequestBody MobileLoginReq bean) {
        // The null test comes first, so short-circuit evaluation keeps getPhone() and getCaptcha()
        // from being called on a null body.
        if (bean == null || CuscStringUtils.isEmpty(bean.getPhone()) || CuscStringUtils.isEmpty(bean.getCaptcha())) {
            // Reports missing input as a normal error response with code 1010 rather than
            // throwing, so the service is never reached.
            return Response.createError(ResponseCode.PARAMETER_NULL.getMsg(),
                    ResponseCode.PARAMETER_NULL.getCode());
        }
        // Runs only after the body is known to be non-null, because it reads the application id
        // and tenant number from it.
        CommonParamterCheck.appIdAndTenantNoRequired(bean.getApplicationId(), bean.getTenantNo());
        log.info("mobileLogin request url: /user-auth/ciam/login/mobileLogin , phone: {} ", bean.getPhone());
        return loginService.ciamMobileLogin(bean);
    }

    /**
     * 手机号登陆
     */
    @PostMapping("/mobileXP")
    @ApiOperation(value = "手机号登录", notes = "手机号登录")
    public Response<Oauth2Token> mobileLoginXP(@RequestBody MobileLoginReq bean) {
        // Unlike /mobile, only the phone is required here; an empty or absent captcha still
        // reaches the service.
        if (bean == null || CuscStringUtils.isEmpty(bean.getPhone())) {
            return Response.createError(ResponseCode.PARAMETER_NULL.getMsg(),
                    ResponseCode.PARAMETER_NULL.getCode());
        }
        CommonParamterCheck.appIdAndTenantNoRequired(bean.getApplicationId(), bean.getTenantNo());
        log.info("mobileLoginXP request url: /user-auth/ciam/login/mobileLogin , phone: {} ", bean.getPhone());
        // Delegates to a separate service method from /mobile, so any captcha handling for this
        // path happens there.
        return loginService.ciamMobileLoginXP(bean);
    }

    /**
     * 手机号登陆
     */
    @PostMapping("/userLoginAdd")
    @ApiOperation(value = "手机号登录", notes = "手机号登录")
    public Response<Oauth2Token> userLoginAdd(@RequestBody MobileLoginReq bean) {
        // Uses the same check as /mobile: both phone and captcha must be non-empty.
        if (bean == null || CuscStringUtils.isEmpty(bean.getPhone()) || CuscStringUtils.isEmpty(bean.getCaptcha())) {
            return Response.createError(ResponseCode.PARAMETER_NULL.getMsg(),
                    ResponseCode.PARAMETER_NULL.getCode());
        }
        CommonParamterCheck.appIdAndTenantNoRequired(bean.getApplicationId(), bean.getTenantNo());
        log.info("userLoginAdd request url: /user-auth/ciam/login/mobileLogin , phone: {} ", bean.getPhone());
        // Returns the service's userLoginAdd response without change, so its code and message
        // reach the client as produced.
        return loginService.userLoginAdd(bean);
    }
}
