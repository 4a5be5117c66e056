/*
 * Binds the properties under sms.cusc into this bean at startup: the access key, signature code,
 * two endpoint URLs, and the APPID, VERSION and APPSCRET values.
 */
package com.zenvitra.nirvana.user.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import lombok.Data;

/**
 * 短信平台配置（sms.cusc.*）
 */
@Data
@Component
@ConfigurationProperties(prefix = "sms.cusc")
public class SmsPropertyConfig {

    private String accessKey;

    private String signatureCode;

    private String smsUrl;

    private String sendUrl;

    /**
     * Lombok derives getAPPID and setAPPID from this upper-case name.
     */
    private String APPID;

    private String VERSION;

    private String APPSCRET;
}
