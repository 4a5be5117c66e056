/*
 * Extends the identification SmsSendConfig with strategy and template codes. Because of callSuper,
 * equals and hashCode also compare the parent's fields.
 */
package com.zenvitra.nirvana.user.eiam.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 短信发送配置（EIAM），另含策略编码和模板编码
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SmsSendConfig extends com.zenvitra.nirvana.user.auth.identification.dto.SmsSendConfig {
    private String strategyCode;

    private String smsTemplateCode;
}
