/*
 * OAuth2 token response. Its snake_case field names become access_token and the other keys through
 * the Lombok accessors, and it also carries the logged-in user's info.
 */
package com.zenvitra.nirvana.user.auth.identification.dto;

import lombok.Data;

/**
 * OAuth2 令牌
 */
@Data
public class Oauth2Token {
    private String access_token;

    private String refresh_token;

    private String token_type;

    private String scope;

    private Integer expires_in;

    private UserLoginResp info;
}
