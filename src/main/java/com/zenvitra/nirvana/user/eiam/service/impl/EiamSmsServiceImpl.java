/*
 * Sends SMS messages through an HTTP platform and enforces per-phone sending limits and one-time
 * captcha checks, backed by an expiring string cache. Cache keys are a configured prefix followed
 * by phone, underscore, tenant number, underscore and app id, so limits and captchas are kept
 * separately per phone within each tenant and application. convertToSmsConfig fills the platform
 * key and signature that sendSms copies into the request. checkSmsSendLimit reads the daily
 * counter and interval flag, which sendSms writes only after its post succeeds. checkSmsCaptcha
 * reads a captcha stored under the captcha prefix and removes it once matched.
 */
package com.zenvitra.nirvana.user.eiam.service.impl;

import com.cache.CacheFactory;
import com.cache.exception.CacheException;
import com.zenvitra.nirvana.common.result.Response;
import com.zenvitra.nirvana.user.auth.common.constants.RedisConstant;
import com.zenvitra.nirvana.user.auth.identification.util.SmsCaptchaFailCounter;
import com.zenvitra.nirvana.user.config.SmsPropertyConfig;
import com.zenvitra.nirvana.user.eiam.constants.ResponseCode;
import com.zenvitra.nirvana.user.eiam.dto.ApplicationDTO;
import com.zenvitra.nirvana.user.eiam.dto.SmsResponseDTO;
import com.zenvitra.nirvana.user.eiam.dto.SmsSendConfig;
import com.zenvitra.nirvana.user.eiam.dto.SmsSendDTO;
import com.zenvitra.nirvana.user.eiam.service.IEiamSmsService;
import com.zenvitra.nirvana.user.exception.CuscUserException;
import com.zenvitra.nirvana.user.util.CuscStringUtils;
import com.zenvitra.nirvana.user.util.DateUtils;
import com.zenvitra.nirvana.user.util.RestTemplateUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * EIAM短信业务逻辑实现
 */
@Service
public class EiamSmsServiceImpl implements IEiamSmsService {

    private final static Logger log = LoggerFactory.getLogger( EiamSmsServiceImpl.class );

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private SmsPropertyConfig smsPropertyConfig;

    @Autowired
    private CacheFactory cacheFactory;

    /**
     * Builds a single-recipient request from the config, posts it to the configured base URL
     * joined with the send path, and returns the platform's data payload. No limit is checked
     * here, so checkSmsSendLimit has to run beforehand for limits to apply.
     */
    @Override
    public SmsResponseDTO sendSms( String phone, List<String> paramterList, SmsSendConfig config ) {
        SmsSendDTO send = new SmsSendDTO();
        send.setAccesskey( config.getSmsPlatformKey() );
        List<String> phoneList = new ArrayList<>();
        phoneList.add( phone );
        send.setPhoneNumbers( phoneList );
        send.setTemplateParams( paramterList );
        send.setSignatureCode( config.getSmsSignatureCode() );
        send.setStrategyCode( config.getStrategyCode() );
        send.setTemplateCode( config.getSmsTemplateCode() );
        Response<SmsResponseDTO> retResp;
        try {
            // Any exception from the post, or a failure reply from the platform, becomes
            // SMS_SEND_ERROR, and no limit counters are updated.
            retResp = RestTemplateUtils.postForResponse( restTemplate, smsPropertyConfig.getSmsUrl() + smsPropertyConfig.getSendUrl(), send, SmsResponseDTO.class );
            // A null reply skips this throw, still has its limits recorded below, and makes the
            // method return null.
            if ( retResp != null && !retResp.isSuccess() ) {
                throw new IllegalStateException( "短信平台返回失败：" + retResp.getMsg() );
            }
        } catch ( Exception e ) {
            log.error( "短信发送失败： ", e );
            throw new CuscUserException( ResponseCode.SMS_SEND_ERROR.getCode(), ResponseCode.SMS_SEND_ERROR.getMsg() );
        }
        //设置短信发送限制保存
        saveSmsSendLimitToRedis( phone, config );
        // Limits are recorded only when the platform accepts the message. A null response yields
        // null.
        if ( retResp != null ) {
            return retResp.getData();
        }
        return null;
    }

    /**
     * 限制发送并返回短信发送结果
     *
     * @param phone     手机号
     * @param parameter 参数-大多数只有一个参数，比如验证码短信就只一个参数就是验证码
     * @param config    配置信息
     */
    @Override
    public SmsResponseDTO sendSms( String phone, String parameter, SmsSendConfig config ) {
        // Wraps the single template parameter in a one-element list and delegates to the list
        // overload, e.g. a captcha 123456 becomes [123456].
        List<String> list = new ArrayList<>();
        list.add( parameter );
        return sendSms( phone, list, config );
    }

    @Override
    public boolean checkSmsConfigNotNull( SmsSendConfig bean ) {
        // Only a present config with a non-empty template code is required here. The platform key
        // and signature may still be null and are filled by convertToSmsConfig.
        return bean != null &&
                CuscStringUtils.isNotEmpty( bean.getSmsTemplateCode() );
    }


    /**
     * 检查短信发送是否超过限制
     *
     * @param phone 手机号
     * @param bean  配置信息
     */
    @Override
    public void checkSmsSendLimit( String phone, SmsSendConfig bean ) {
        try {
            // 检查当天发送次数是否超过限制
            if ( bean.getSmsTotalLimit() != null && bean.getSmsTotalLimit() > 0
                    && CuscStringUtils.isNotEmpty( bean.getTotalLimitKey() ) ) {
                // A stored count at or above the limit rejects the send, e.g. with limit 5 a
                // stored 5 throws and a stored 4 passes. A missing key means no message yet in the
                // current day window. The check is skipped when the limit is null, zero or
                // negative or the prefix is empty.
                Integer smsTotal = cacheFactory.getExpireStringService().getValue( bean.getTotalLimitKey() + phone + "_" + bean.getTenantNo() + "_" + bean.getAppId(), Integer.class );
                if ( smsTotal != null && smsTotal >= bean.getSmsTotalLimit() ) {
                    throw new CuscUserException( ResponseCode.SMS_TOTAL_LIMIT_OVERRUN.getCode(), ResponseCode.SMS_TOTAL_LIMIT_OVERRUN.getMsg() );
                }
            }
            // 检查发送间隔是否匹配要求，如是1分钟最多发送次数有限制
            if ( bean.getSmsIntervalLimit() != null && bean.getSmsIntervalLimit() > 0
                    && CuscStringUtils.isNotEmpty( bean.getIntervalLimitKey() ) ) {
                // The interval flag is written after each send with the interval as its lifetime,
                // so its presence alone means the previous send was too recent.
                boolean isExists = cacheFactory.getExpireStringService().containsKey( bean.getIntervalLimitKey() + phone + "_" + bean.getTenantNo() + "_" + bean.getAppId() );
                if ( isExists ) {
                    throw new CuscUserException( ResponseCode.SMS_INTERVAL_LIMIT_OVERRUN.getCode(), ResponseCode.SMS_INTERVAL_LIMIT_OVERRUN.getMsg() );
                }
            }
        } catch ( CuscUserException e ) {
            // 超限异常需抛给调用方
            throw e;
        } catch ( Exception e ) {
            // Cache failures other than the limit errors are only logged, so when the cache is
            // unreachable the send is allowed to proceed.
            log.error( "检查短信发送限制信息时访问redis 异常：", e );
        }
    }

    /**
     * 应用配置信息的短信参数和短信发送配置的短信参数 进行补全
     *
     * @param fromBean 短信配置
     * @param toBean   待发送信息的配置详情信息
     */
    @Override
    public void convertToSmsConfig( ApplicationDTO fromBean, SmsSendConfig toBean ) {
        // The template code must be present on the send config itself, because application
        // settings are never used for it.
        if ( !checkSmsConfigNotNull( toBean ) ) {
            throw new CuscUserException( ResponseCode.SMS_CONFIG_NOT_NULL.getCode(), ResponseCode.SMS_CONFIG_NOT_NULL.getMsg() );
        }
        // A value already set on the send config wins, and the application's key is copied only
        // when the send config's is null. An empty string counts as set and is kept.
        if ( toBean.getSmsPlatformKey() == null ) {
            if ( fromBean.getSmsPlatformKey() == null ) {
                log.warn( "sms config smsPlatformKey is null" );
                throw new CuscUserException( ResponseCode.SMS_CONFIG_NOT_NULL.getCode() + "", ResponseCode.SMS_CONFIG_NOT_NULL.getMsg() );
            }
            toBean.setSmsPlatformKey( fromBean.getSmsPlatformKey() );
        }
        // Same fallback rule as the platform key, applied to the signature code.
        if ( toBean.getSmsSignatureCode() == null ) {
            if ( fromBean.getSmsSignatureCode() == null ) {
                log.warn( "sms config smsSignatureCode is null" );
                throw new CuscUserException( ResponseCode.SMS_CONFIG_NOT_NULL.getCode() + "", ResponseCode.SMS_CONFIG_NOT_NULL.getMsg() );
            }
            toBean.setSmsSignatureCode( fromBean.getSmsSignatureCode() );
        }
    }

    /**
     * 检查短信验证是否正确
     *
     * @param phone    手机号
     * @param tenantNo 租户号
     * @param smsCode  验证码
     * @param appId    appId
     * @return 成功或失败
     */
    @Override
    public Response<Boolean> checkSmsCaptcha( String phone, String tenantNo, String appId, String smsCode ) {
        try {
            String smsCaptchaKey = RedisConstant.SMS_CAPTCHA_KEY + phone + "_" + tenantNo + "_" + appId;
            String smsCaptcha = cacheFactory.getExpireStringService().getValue( smsCaptchaKey, String.class );
            // A missing or empty stored captcha, for example after it expired or was already used,
            // is reported as invalid without counting a failure.
            if ( CuscStringUtils.isEmpty( smsCaptcha ) ) {
                return Response.createError( ResponseCode.SMS_CAPTCHA_INVALID.getMsg(), ResponseCode.SMS_CAPTCHA_INVALID.getCode() + "" );
            }
            // A wrong or null code leaves the stored captcha in place and records a failure
            // through SmsCaptchaFailCounter.
            if ( !smsCaptcha.equals( smsCode ) ) {
                SmsCaptchaFailCounter.countFail( cacheFactory, phone, tenantNo, appId, smsCaptcha );
                return Response.createError( ResponseCode.SMS_CAPTCHA_INVALID.getMsg(), ResponseCode.SMS_CAPTCHA_INVALID.getCode() + "" );
            }
            // Deleting on a match makes each captcha usable once, so a second check with the same
            // code finds no value and fails.
            cacheFactory.getExpireStringService().delete( smsCaptchaKey );
        } catch ( CacheException e ) {
            // Any cache error, including one from the delete after a match, returns a
            // fetch-failure response instead of a verdict.
            log.error( "checkSmsCaptcha 获取reids失败 ：", e );
            return Response.createError( ResponseCode.SMS_GET_CAPTCHA_FAIL.getMsg(), ResponseCode.SMS_GET_CAPTCHA_FAIL.getCode() + "" );
        }
        return Response.createSuccess( true );
    }

    /**
     * 保存短信发送限制信息
     *
     * @param phone 手机号
     * @param bean  配置信息
     */
    private void saveSmsSendLimitToRedis( String phone, SmsSendConfig bean ) {
        // Runs only after a post that did not fail. It writes under the same keys that
        // checkSmsSendLimit reads, so prefix, phone, tenant and app id must match between the two
        // calls.
        try {
            // 保存当天发送次数
            if ( bean.getSmsTotalLimit() != null && bean.getSmsTotalLimit() > 0
                    && CuscStringUtils.isNotEmpty( bean.getTotalLimitKey() ) ) {
                Integer smsTotal = cacheFactory.getExpireStringService().getValue( bean.getTotalLimitKey() + phone + "_" + bean.getTenantNo() + "_" + bean.getAppId(), Integer.class );
                Long expireTime;
                // The first send of the window stores 1, with a lifetime from now until the day
                // end computed by DateUtils. For example, if the day end lies one hour away, the
                // lifetime is 3600 seconds.
                if ( smsTotal == null ) {
                    smsTotal = 1;
                    LocalDateTime begin = LocalDateTime.now();
                    LocalDateTime end = DateUtils.getDayEnd( begin );
                    expireTime = DateUtils.secondBetween( begin, end );
                } else {
                    // Later sends increment the count and reuse the key's remaining lifetime, so
                    // the counter still expires at the day end instead of being pushed forward.
                    smsTotal++;
                    expireTime = cacheFactory.getExpireStringService().getKeyExpireTime( bean.getTotalLimitKey() + phone + "_" + bean.getTenantNo() + "_" + bean.getAppId() );
                }
                cacheFactory.getExpireStringService().setExpireValue( bean.getTotalLimitKey() + phone + "_" + bean.getTenantNo() + "_" + bean.getAppId(), smsTotal, expireTime.intValue() );
            }
            // 发送间隔 多次红发送间隔 key
            if ( bean.getSmsIntervalLimit() != null && bean.getSmsIntervalLimit() > 0
                    && CuscStringUtils.isNotEmpty( bean.getIntervalLimitKey() ) ) {
                // The stored value 1 only marks the key. The lifetime passed to setExpireValue is
                // the interval limit, and the check in checkSmsSendLimit blocks sends until the
                // key expires.
                cacheFactory.getExpireStringService().setExpireValue( bean.getIntervalLimitKey() + phone + "_" + bean.getTenantNo() + "_" + bean.getAppId(), 1, bean.getSmsIntervalLimit().intValue() );
            }
        } catch ( Exception e ) {
            // Failures here are logged only, so a message already delivered is not reported as
            // failed. The limits simply go unrecorded for that send.
            log.error( "保存短信发送限制信息到redis 异常：", e );
        }

    }
}
