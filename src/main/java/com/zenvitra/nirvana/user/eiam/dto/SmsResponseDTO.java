package com.zenvitra.nirvana.user.eiam.dto;

/**
 * 短信平台发送结果（EIAM）
 */
public class SmsResponseDTO extends com.zenvitra.nirvana.user.auth.common.dto.SmsResponseDTO {
}
