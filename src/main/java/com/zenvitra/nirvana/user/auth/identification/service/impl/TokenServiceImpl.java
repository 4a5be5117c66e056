/*
 * Issues, renews and revokes bearer tokens whose state lives only in the cache, under three key
 * families: an access-token hash (TOKEN_ACCESS_TOKEN_INFO plus the access token), a refresh-token
 * hash (TOKEN_REFRESH_TOKEN_INFO plus the refresh token) and a per-user list
 * (TOKEN_USER_TOKEN_INFO plus tenantNo, ':' and userId) linking each access/refresh pair to its
 * appId. Logins build a UserLoginResp and pass it to createOauth2Token, which may first call
 * kickOutByUserId, then writes both hashes and rewrites the list. logout drops one pair and
 * tokenRenewal extends expiries. Cache failures become error Responses.
 */
package com.zenvitra.nirvana.user.auth.identification.service.impl;

import com.cache.CacheFactory;
import com.cache.constants.CacheConstants;
import com.cache.exception.CacheException;
import com.zenvitra.nirvana.common.result.Response;
import com.zenvitra.nirvana.user.auth.common.constants.RedisConstant;
import com.zenvitra.nirvana.user.auth.common.constants.ResponseCode;
import com.zenvitra.nirvana.user.auth.common.dto.AccessTokenHashDTO;
import com.zenvitra.nirvana.user.auth.common.dto.LogoutDTO;
import com.zenvitra.nirvana.user.auth.common.dto.RefreshTokenHashDTO;
import com.zenvitra.nirvana.user.auth.common.dto.UserTokenListDTO;
import com.zenvitra.nirvana.user.auth.common.service.AppConfigService;
import com.zenvitra.nirvana.user.auth.identification.dto.MobileLoginReq;
import com.zenvitra.nirvana.user.auth.identification.dto.Oauth2Token;
import com.zenvitra.nirvana.user.auth.identification.dto.UserLoginResp;
import com.zenvitra.nirvana.user.auth.identification.dto.UserNameLoginReq;
import com.zenvitra.nirvana.user.auth.identification.service.ITokenService;
import com.zenvitra.nirvana.user.eiam.dto.ApplicationDTO;
import com.zenvitra.nirvana.user.eiam.dto.UserDTO;
import com.zenvitra.nirvana.user.util.CuscStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class TokenServiceImpl implements ITokenService {
	
	private static final Logger log = LoggerFactory.getLogger(TokenServiceImpl.class);
	
	/**
	 * Supplies the expiring hash and list services; every token key is read, written and expired
	 * through it.
	 */
	@Autowired
	private CacheFactory cacheFactory;
	/**
	 * Looks up an ApplicationDTO by app code; its access, refresh and renewal terms set every TTL
	 * here, and its isDeviceLogin flag decides whether a new login first removes the same app's
	 * older tokens.
	 */
	@Autowired
	private AppConfigService appConfigService;
	

	@Override
	public Response<Oauth2Token> createOauth2TokenByMobile(final MobileLoginReq bean,UserDTO user) {
		UserLoginResp userLogin = new UserLoginResp();
		userLogin.setUserId(user.getUuid());
		// loginName is the masked phone, e.g. 13812345678 becomes 138****5678; a phone shorter
		// than 4 characters makes substring throw StringIndexOutOfBoundsException, and with 4 to 6
		// characters the kept head and tail overlap.
		userLogin.setLoginName(bean.getPhone().substring(0,3) + "****" +
                bean.getPhone().substring(bean.getPhone().length() - 4));
		return createOauth2Token(userLogin, bean.getApplicationId(), user.getTenantNo());
	}
	@Override
	public Response<Oauth2Token> createOauth2TokenByMobileXP(final MobileLoginReq bean,UserDTO user) {
		// The same token as a mobile login: it belongs to the user's uuid and joins that user's token list.
		return createOauth2TokenByMobile(bean, user);
	}
	
	@Override
	public Response<Oauth2Token> createOauth2TokenByUserName(final UserNameLoginReq bean,UserDTO user) {
		UserLoginResp userLogin = new UserLoginResp();
		userLogin.setUserId(user.getUuid());
		// Unlike the mobile path, the user name goes into loginName unmasked.
		userLogin.setLoginName(bean.getUserName());
		return createOauth2Token(userLogin, bean.getApplicationId(), user.getTenantNo());
	}

	@Override
	public Response logout(final LogoutDTO logoutDTO) {
		String accessToken = logoutDTO.getAccessToken();
		try {
			// An access token with no hash (expired, already logged out or unknown) skips every
			// delete below and still returns success.
			AccessTokenHashDTO accessTokenHashDTO = cacheFactory.getExpireHashService()
					.getHash(RedisConstant.TOKEN_ACCESS_TOKEN_INFO + accessToken, AccessTokenHashDTO.class);
			if (accessTokenHashDTO != null) {
				// The refresh key comes from the access hash's refresh field, so both halves of
				// this pair go while the user's other pairs stay.
				cacheFactory.getExpireHashService().delete(RedisConstant.TOKEN_REFRESH_TOKEN_INFO + accessTokenHashDTO.getRefresh());
				String userTokenListKey = RedisConstant.TOKEN_USER_TOKEN_INFO + accessTokenHashDTO.getTenantNo() + ":" + accessTokenHashDTO.getUserId();
				List<UserTokenListDTO> userList = cacheFactory.getExpireListService().getList(userTokenListKey, UserTokenListDTO.class);
				// Drops every list entry whose access equals this token, leaving the user's other
				// sessions listed.
				userList = this.deleteListContent(userList, accessToken);
				// read the remaining lifetime before the key is removed
				int userTokenInfoTtl = CollectionUtils.isEmpty(userList) ? 0
						: Math.toIntExact(cacheFactory.getListService().getKeyExpireTime(userTokenListKey));
				// The key is cleared and rewritten whole with the TTL read above, so the stored
				// list equals the filtered one; when nothing remains it stays deleted.
				cacheFactory.getListService().delete(userTokenListKey);
				if (!CollectionUtils.isEmpty(userList)) {
					cacheFactory.getExpireListService().setExpireList(userTokenListKey, userList, userTokenInfoTtl);
				}
				// The access hash goes last; a CacheException before this point leaves it in place
				// and the call returns LOGOUT_FAIL.
				cacheFactory.getExpireHashService().delete(RedisConstant.TOKEN_ACCESS_TOKEN_INFO + accessToken);
			}
		} catch (CacheException e) {
			log.error("logout 访问reids失败 :{}",e);
			return Response.createError(ResponseCode.LOGOUT_FAIL.getMsg(),ResponseCode.LOGOUT_FAIL.getCode()+"");
		}
		return Response.createSuccess();
	}
	
	@Override
	public Response kickOutByUserId(final String userId, final String tenantNo, final String appId) {
		try {
			// Same key format as createOauth2Token and logout, so only this tenant's tokens for
			// the user are scanned.
			String userTokenListKey = RedisConstant.TOKEN_USER_TOKEN_INFO + tenantNo + ":" + userId;
			List<UserTokenListDTO> userList = cacheFactory.getExpireListService().getList(userTokenListKey, UserTokenListDTO.class);
			if (CollectionUtils.isEmpty(userList)) {
				return Response.createSuccess();
			} else {
				List<UserTokenListDTO> userListNew = new ArrayList<>();
				for (UserTokenListDTO userToken : userList) {
					// Entries of other apps are kept; each entry of appId has its refresh and
					// access hashes deleted, so those tokens stop resolving at once.
					if (!userToken.getAppId().equals(appId)) {
						userListNew.add(userToken);
					} else {
						cacheFactory.getExpireHashService().delete(RedisConstant.TOKEN_REFRESH_TOKEN_INFO + userToken.getRefresh());
						cacheFactory.getExpireHashService().delete(RedisConstant.TOKEN_ACCESS_TOKEN_INFO + userToken.getAccess());
					}
				}
				// When every entry belonged to appId the kept list is empty and the list key is
				// left as stored, still naming the deleted pairs until it expires.
				if (!CollectionUtils.isEmpty(userListNew)) {
					// The rewrite keeps the list's remaining lifetime; Math.toIntExact throws
					// ArithmeticException for a value beyond int range, which the CacheException
					// handler does not catch.
					int userTokenInfoTtl = Math.toIntExact(cacheFactory.getListService().getKeyExpireTime(userTokenListKey));
					cacheFactory.getExpireListService().delete(userTokenListKey);
					cacheFactory.getExpireListService().setExpireList(userTokenListKey, userListNew, userTokenInfoTtl);
				}
			}
		} catch (CacheException e) {
			log.error("kickOutByUserId 访问reids失败 :{}",e);
			return Response.createError(ResponseCode.KICK_OUT_FAIL.getMsg(),ResponseCode.KICK_OUT_FAIL.getCode()+"");
		}
		return Response.createSuccess();
	}
	
	@Override
	public Response tokenRenewal(String accessToken,String appId) {
		// appBean supplies renewalTokenTime, applied in seconds (TimeType.EX) to both the access
		// hash and the user list.
		ApplicationDTO appBean = appConfigService.getAppConfigByCode(appId);
		try {
			// Only the access hash and the user list are extended; the refresh hash keeps counting
			// down from its refreshTokenTerm.
			cacheFactory.getExpireHashService().expireKey(RedisConstant.TOKEN_ACCESS_TOKEN_INFO + accessToken,
					appBean.getRenewalTokenTime(), CacheConstants.TimeType.EX);
			AccessTokenHashDTO accessTokenHashDTO = cacheFactory.getExpireHashService()
					.getHash(RedisConstant.TOKEN_ACCESS_TOKEN_INFO + accessToken, AccessTokenHashDTO.class);
			// With no access hash the list is left alone and success is still returned.
			if (accessTokenHashDTO != null) {
				cacheFactory.getExpireListService().updateExpire(RedisConstant.TOKEN_USER_TOKEN_INFO +
												accessTokenHashDTO.getTenantNo() + ":" +
                                                accessTokenHashDTO.getUserId(), appBean.getRenewalTokenTime());
			}
		} catch (CacheException e) {
			log.error("tokenRenewal 访问reids失败 :{}",e);
			// Unlike logout and kick-out, this error carries no ResponseCode.
			return Response.createError();
		}
		return Response.createSuccess();
	}

	
	/**
	 * 检查用户Token列表超时的Token，移除。
	 *
	 * @param userList userList
	 * @return List<UserTokenListDTO>
	 */
	private List<UserTokenListDTO> checkExpireContent(final List<UserTokenListDTO> userList) {
		// Null or empty input is returned as is; otherwise a new list holds each entry whose
		// refresh hash still has positive remaining time.
		if (!CollectionUtils.isEmpty(userList)) {
			List<UserTokenListDTO> ret = new ArrayList<>();
			for (UserTokenListDTO userListDTO : userList) {
				try {
					Long expireIn = cacheFactory.getExpireHashService()
							.getKeyExpireTime(RedisConstant.TOKEN_REFRESH_TOKEN_INFO + userListDTO.getRefresh());
					// Any value of 0 or below drops the entry, e.g. 120 seconds left keeps it and
					// 0 removes it.
					if (expireIn > 0) {
						ret.add(userListDTO);
					}
				} catch (CacheException e) {
					log.error("checkExpireContent 获取reids失败 :{}",e);
					// A read error keeps the entry, so a cache fault never shrinks the list, and
					// the loop goes on with the next entry.
					ret.add(userListDTO);
				}
			}
			return ret;
		}
		return userList;
	}
	
	/**
	 * Returns a new list without any entry whose access equals accessToken, duplicates included;
	 * null or empty input is returned as is, and accessToken must be non-null since equals is
	 * called on it.
	 */
	private List<UserTokenListDTO> deleteListContent(final List<UserTokenListDTO> userList, String accessToken) {
		if (!CollectionUtils.isEmpty(userList)) {
			List<UserTokenListDTO> ret = new ArrayList<>();
			for (UserTokenListDTO userListDTO : userList) {
				if (!accessToken.equals(userListDTO.getAccess())) {
					ret.add(userListDTO);
				}
			}
			return ret;
		}
		return userList;
	}
	
	/**
	 * 创建Oauth2Token
	 *
	 * @param userLogin userLogin
	 * @param appId     applicationCode
	 * @param tenantNo  tenantNo
	 * @return Response
	 */
	private Response<Oauth2Token> createOauth2Token(final UserLoginResp userLogin, final String appId, final String tenantNo) {
		String userId = userLogin.getUserId();
		// A null or empty userId stops creation before any cache write, returning
		// TOEKN_CREATE_FAIL with a ',userId为空' note appended to its message.
		if (StringUtils.isEmpty(userId)) {
			return Response.createError(ResponseCode.TOEKN_CREATE_FAIL.getMsg() + ",userId为空",ResponseCode.TOEKN_CREATE_FAIL.getCode()+"");
		}
		Oauth2Token oauth2Token = new Oauth2Token();
		// Access and refresh tokens are two independent UUIDs; the pair is linked only through the
		// hashes and list written below.
		oauth2Token.setAccess_token(CuscStringUtils.generateUuid());
		oauth2Token.setRefresh_token(CuscStringUtils.generateUuid());
		oauth2Token.setToken_type("bearer");
		oauth2Token.setScope("ALL");
		ApplicationDTO appBean = appConfigService.getAppConfigByCode(appId);
		// expires_in reports accessTokenTerm, the same value used as the access hash TTL.
		oauth2Token.setExpires_in(appBean.getAccessTokenTerm());
		// The kick-out runs before the new pair is written, so the new pair survives it; its
		// Response is ignored, so a failed kick-out does not stop the login.
		if (appBean.getIsDeviceLogin() != null && appBean.getIsDeviceLogin() == 1) {  //  单点登录
			this.kickOutByUserId(userId, tenantNo, appId);
		}
		oauth2Token.setInfo(userLogin);

		try {
			AccessTokenHashDTO accessTokenHashDTO = new AccessTokenHashDTO();
			accessTokenHashDTO.setUserId(userId);
			accessTokenHashDTO.setRefresh(oauth2Token.getRefresh_token());
			accessTokenHashDTO.setScope(oauth2Token.getScope());
			accessTokenHashDTO.setAppId(appId);
			accessTokenHashDTO.setTenantNo(tenantNo);
			// The access hash lives accessTokenTerm and holds the refresh token, tenantNo and
			// userId that logout and tokenRenewal use to find the other keys.
			cacheFactory.getExpireHashService().setExpireHash(RedisConstant.TOKEN_ACCESS_TOKEN_INFO + oauth2Token.getAccess_token(),
					accessTokenHashDTO, appBean.getAccessTokenTerm());

			RefreshTokenHashDTO refreshTokenHashDTO = new RefreshTokenHashDTO();
			refreshTokenHashDTO.setAccess(oauth2Token.getAccess_token());
			refreshTokenHashDTO.setUserId(userId);
			refreshTokenHashDTO.setScope(oauth2Token.getScope());
			refreshTokenHashDTO.setAppId(appId);
			refreshTokenHashDTO.setTenantNo(tenantNo);
			// The refresh hash lives refreshTokenTerm and points back to its access token.
			cacheFactory.getExpireHashService().setExpireHash(RedisConstant.TOKEN_REFRESH_TOKEN_INFO + oauth2Token.getRefresh_token(),
					refreshTokenHashDTO, appBean.getRefreshTokenTerm());

			String userTokenListKey = RedisConstant.TOKEN_USER_TOKEN_INFO + tenantNo + ":" + userId;
			List<UserTokenListDTO> userList = cacheFactory.getExpireListService().getList(userTokenListKey, UserTokenListDTO.class);
			if (CollectionUtils.isEmpty(userList)) {
				userList = new ArrayList<>();
			}
			// Entries whose refresh hash has run out are pruned before the new one is appended, so
			// dead sessions don't pile up in the list.
			userList = this.checkExpireContent(userList);
			UserTokenListDTO userListDTO = new UserTokenListDTO();
			userListDTO.setAccess(oauth2Token.getAccess_token());
			userListDTO.setRefresh(oauth2Token.getRefresh_token());
			userListDTO.setAppId(appId);
			userList.add(userListDTO);
			// Cleared and rewritten whole, so the TTL restarts at accessTokenTerm on each login,
			// e.g. with a term of 7200 the whole list, older entries included, expires 7200
			// seconds after the latest login.
			cacheFactory.getExpireListService().delete(userTokenListKey);
			cacheFactory.getExpireListService().setExpireList(userTokenListKey, userList, appBean.getAccessTokenTerm());
		} catch (CacheException e) {
			// A failure here can come after some keys are already written; those stay until their
			// TTLs end while the caller gets TOEKN_CREATE_FAIL.
			log.error("createOauth2Token 存放reids失败 :{}",e);
			return Response.createError(ResponseCode.TOEKN_CREATE_FAIL.getMsg(),ResponseCode.TOEKN_CREATE_FAIL.getCode()+"");
		}
		return Response.createSuccess(oauth2Token);
	}
	
	/**
	 * Repeats createOauth2Token step for step, with the same keys and TTLs, but without the
	 * empty-userId check at its start.
	 */
	private Response<Oauth2Token> createOauth2TokenXP(final UserLoginResp userLogin, final String appId, final String tenantNo) {
		String userId = userLogin.getUserId();
		Oauth2Token oauth2Token = new Oauth2Token();
		oauth2Token.setAccess_token(CuscStringUtils.generateUuid());
		oauth2Token.setRefresh_token(CuscStringUtils.generateUuid());
		oauth2Token.setToken_type("bearer");
		oauth2Token.setScope("ALL");
		ApplicationDTO appBean = appConfigService.getAppConfigByCode(appId);
		oauth2Token.setExpires_in(appBean.getAccessTokenTerm());
		if (appBean.getIsDeviceLogin() != null && appBean.getIsDeviceLogin() == 1) {  //  单点登录
			this.kickOutByUserId(userId, tenantNo, appId);
		}
		oauth2Token.setInfo(userLogin);
		
		try {
			AccessTokenHashDTO accessTokenHashDTO = new AccessTokenHashDTO();
			accessTokenHashDTO.setUserId(userId);
			accessTokenHashDTO.setRefresh(oauth2Token.getRefresh_token());
			accessTokenHashDTO.setScope(oauth2Token.getScope());
			accessTokenHashDTO.setAppId(appId);
			accessTokenHashDTO.setTenantNo(tenantNo);
			cacheFactory.getExpireHashService().setExpireHash(RedisConstant.TOKEN_ACCESS_TOKEN_INFO + oauth2Token.getAccess_token(),
					accessTokenHashDTO, appBean.getAccessTokenTerm());
			
			RefreshTokenHashDTO refreshTokenHashDTO = new RefreshTokenHashDTO();
			refreshTokenHashDTO.setAccess(oauth2Token.getAccess_token());
			refreshTokenHashDTO.setUserId(userId);
			refreshTokenHashDTO.setScope(oauth2Token.getScope());
			refreshTokenHashDTO.setAppId(appId);
			refreshTokenHashDTO.setTenantNo(tenantNo);
			cacheFactory.getExpireHashService().setExpireHash(RedisConstant.TOKEN_REFRESH_TOKEN_INFO + oauth2Token.getRefresh_token(),
					refreshTokenHashDTO, appBean.getRefreshTokenTerm());
			
			String userTokenListKey = RedisConstant.TOKEN_USER_TOKEN_INFO + tenantNo + ":" + userId;
			List<UserTokenListDTO> userList = cacheFactory.getExpireListService().getList(userTokenListKey, UserTokenListDTO.class);
			if (CollectionUtils.isEmpty(userList)) {
				userList = new ArrayList<>();
			}
			userList = this.checkExpireContent(userList);
			UserTokenListDTO userListDTO = new UserTokenListDTO();
			userListDTO.setAccess(oauth2Token.getAccess_token());
			userListDTO.setRefresh(oauth2Token.getRefresh_token());
			userListDTO.setAppId(appId);
			userList.add(userListDTO);
			cacheFactory.getExpireListService().delete(userTokenListKey);
			cacheFactory.getExpireListService().setExpireList(userTokenListKey, userList, appBean.getAccessTokenTerm());
		} catch (CacheException e) {
			log.error("createOauth2Token 存放reids失败 :{}",e);
			return Response.createError(ResponseCode.TOEKN_CREATE_FAIL.getMsg(),ResponseCode.TOEKN_CREATE_FAIL.getCode()+"");
		}
		return Response.createSuccess(oauth2Token);
	}
	
}
