/*
 * Request body for the SMS platform: the access key, target numbers, template parameters in order,
 * and the signature, strategy and template codes.
 */
package com.zenvitra.nirvana.user.auth.common.dto;

import java.util.List;

import lombok.Data;

/**
 * 短信平台发送请求
 */
@Data
public class SmsSendDTO {
    private String accesskey;

    private List<String> phoneNumbers;

    private List<String> templateParams;

    private String signatureCode;

    private String strategyCode;

    private String templateCode;
}
