package com.zenvitra.nirvana.user.auth.identification.service;

import com.zenvitra.nirvana.user.auth.common.dto.SmsResponseDTO;
import com.zenvitra.nirvana.user.auth.identification.dto.SmsSendConfig;
import com.zenvitra.nirvana.user.eiam.dto.ApplicationDTO;

import java.util.List;

/**
 * 短信服务
 */
public interface ISmsService {

    /**
     * 发送短信
     */
    SmsResponseDTO sendSms(String phone, List<String> paramterList, SmsSendConfig config);

    /**
     * 发送单参数短信
     */
    SmsResponseDTO sendSms(String phone, String parameter, SmsSendConfig config);

    /**
     * 短信配置是否非空
     */
    boolean checkSmsConfigNotNull(SmsSendConfig bean);

    /**
     * 用应用配置补全短信配置
     */
    void convertToSmsConfig(ApplicationDTO fromBean, SmsSendConfig toBean);

    /**
     * 检查短信发送限制
     */
    void checkSmsSendLimit(String phone, SmsSendConfig bean);
}
