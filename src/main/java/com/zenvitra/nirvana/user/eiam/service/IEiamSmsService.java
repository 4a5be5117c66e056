package com.zenvitra.nirvana.user.eiam.service;

import com.zenvitra.nirvana.common.result.Response;
import com.zenvitra.nirvana.user.eiam.dto.ApplicationDTO;
import com.zenvitra.nirvana.user.eiam.dto.SmsResponseDTO;
import com.zenvitra.nirvana.user.eiam.dto.SmsSendConfig;

import java.util.List;

/**
 * EIAM短信业务逻辑接口
 */
public interface IEiamSmsService {

    /**
     * 发送短信
     */
    SmsResponseDTO sendSms(String phone, List<String> paramterList, SmsSendConfig config);

    /**
     * 发送单参数短信
     */
    SmsResponseDTO sendSms(String phone, String parameter, SmsSendConfig config);

    /**
     * 短信配置是否完整
     */
    boolean checkSmsConfigNotNull(SmsSendConfig bean);

    /**
     * 检查短信发送限制
     */
    void checkSmsSendLimit(String phone, SmsSendConfig bean);

    /**
     * 用应用配置补全短信配置
     */
    void convertToSmsConfig(ApplicationDTO fromBean, SmsSendConfig toBean);

    /**
     * 校验短信验证码
     */
    Response<Boolean> checkSmsCaptcha(String phone, String tenantNo, String appId, String smsCode);
}
