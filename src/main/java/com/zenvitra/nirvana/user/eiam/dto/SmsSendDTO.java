package com.zenvitra.nirvana.user.eiam.dto;

/**
 * 短信平台发送请求（EIAM）
 */
public class SmsSendDTO extends com.zenvitra.nirvana.user.auth.common.dto.SmsSendDTO {
}
