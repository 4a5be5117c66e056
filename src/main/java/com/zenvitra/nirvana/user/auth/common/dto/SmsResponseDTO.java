/*
 * Result from the SMS platform, of which only the request id is kept.
 */
package com.zenvitra.nirvana.user.auth.common.dto;

import lombok.Data;

/**
 * 短信平台发送结果
 */
@Data
public class SmsResponseDTO {
    private String requestId;
}
