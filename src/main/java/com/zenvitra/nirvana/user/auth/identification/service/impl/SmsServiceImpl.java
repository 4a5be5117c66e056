/*
 * Sends SMS messages through an external platform over HTTP and enforces per-phone send limits
 * kept in an expiring cache. sendSms builds the request body from property settings, falling back
 * to per-call config, and signs the request through headers(). It records limit counters only
 * after the platform accepts the message. Callers are expected to fill a SmsSendConfig with
 * convertToSmsConfig and to call checkSmsSendLimit before sending. The limit checks and the limit
 * writes share the same cache keys: a limit key prefix, then the phone, tenant number and app id
 * joined by underscores.
 */
package com.zenvitra.nirvana.user.auth.identification.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.cache.CacheFactory;
import com.cache.exception.CacheException;
import com.zenvitra.nirvana.common.encrypt.sign.HMAC;
import com.zenvitra.nirvana.common.result.Response;
import com.zenvitra.nirvana.user.auth.common.constants.ResponseCode;
import com.zenvitra.nirvana.user.auth.common.dto.SmsResponseDTO;
import com.zenvitra.nirvana.user.auth.common.dto.SmsSendDTO;
import com.zenvitra.nirvana.user.auth.identification.dto.SmsSendConfig;
import com.zenvitra.nirvana.user.auth.identification.service.ISmsService;
import com.zenvitra.nirvana.user.config.SmsPropertyConfig;
import com.zenvitra.nirvana.user.eiam.dto.ApplicationDTO;
import com.zenvitra.nirvana.user.exception.CuscUserException;
import com.zenvitra.nirvana.user.util.CuscStringUtils;
import com.zenvitra.nirvana.user.util.DateUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class SmsServiceImpl implements ISmsService {

    private static final Logger log = LoggerFactory.getLogger(SmsServiceImpl.class);


    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private SmsPropertyConfig smsPropertyConfig;
    @Autowired
    private CacheFactory cacheFactory;

    /**
     * Defaults to an empty string when the property is absent, and is sent as-is.
     */
    @Value("${sms.cusc.strategyCode:}")
    private String strategyCode;

    @Value("${sms.cusc.templateCode:}")
    private String smsTemplate;



    /**
     * Always sends to exactly one phone number. Any failure becomes a CuscUserException. Limit
     * counters are written only after the platform call succeeds.
     */
    @Override
    public SmsResponseDTO sendSms(String phone, List<String> paramterList, SmsSendConfig config) {
        SmsSendDTO send =new SmsSendDTO();
        // A non-empty access key in the properties takes precedence over the per-call config key.
        if(CuscStringUtils.isEmpty(smsPropertyConfig.getAccessKey())){
            send.setAccesskey(config.getSmsPlatformKey());
        }else {
            send.setAccesskey(smsPropertyConfig.getAccessKey());
        }
        List<String> phoneList =new ArrayList<>();
        phoneList.add(phone);
        send.setPhoneNumbers(phoneList);
        send.setTemplateParams(paramterList);
        // The signature code follows the same precedence as the access key.
        if(CuscStringUtils.isEmpty(smsPropertyConfig.getSignatureCode())){
            send.setSignatureCode(config.getSmsSignatureCode());
        }else {
            send.setSignatureCode(smsPropertyConfig.getSignatureCode());
        }
        send.setStrategyCode(strategyCode);
        send.setTemplateCode(smsTemplate);

        Response<SmsResponseDTO>  retResp = null;
        // 调用短信平台发送短信
        try {
            // headers() builds a fresh nonce, timestamp and signature for each call, so a header
            // set cannot be reused across requests.
            HttpEntity httpEntity =new HttpEntity(JSON.toJSONString(send),headers());
            String url = smsPropertyConfig.getSmsUrl() + smsPropertyConfig.getSendUrl();
            log.info("SmsServiceImpl sendSms 短信平台  url : {}, request : {}", url, JSON.toJSONString(httpEntity));
            ResponseEntity<String> entity = restTemplate.exchange(url, HttpMethod.POST, httpEntity,String.class);
            // An empty response body parses to null, which leaves retResp null without raising an
            // error.
            retResp = JSON.parseObject(entity.getBody(),
                    new TypeReference<Response<SmsResponseDTO>>(SmsResponseDTO.class) {}.getType());
            log.info("SmsServiceImpl sendSms 短信平台  url : {}, response : {}", url, JSON.toJSONString(retResp));
            // 短信平台返回失败时不保存限制信息
            if (retResp != null && !retResp.isSuccess()) {
                throw new IllegalStateException("短信平台返回失败：" + retResp.getMsg());
            }
        } catch (Exception e) {
            log.error("短信发送失败： ", e);
            // Any failure, including HTTP errors from RestTemplate, JSON parse errors or a failure
            // reply from the platform, is reported as SMS_CAPTCHA_SEND_FAIL.
            throw new CuscUserException(ResponseCode.SMS_CAPTCHA_SEND_FAIL.getCode() + "", ResponseCode.SMS_CAPTCHA_SEND_FAIL.getMsg());
        }
        // 短信发送成功后，保存限制信息到 redis
        saveSmsSendLimitToRedis(phone, config);
        // Returns null when the platform body was empty.
        if(retResp!=null){
            return retResp.getData();
        }
        return null;
    }

    /**
     * Wraps the single template parameter in a one-element list and delegates to the list
     * overload.
     */
    @Override
    public SmsResponseDTO sendSms(String phone, String parameter, SmsSendConfig config) {
        List<String> list =new ArrayList<>();
        list.add(parameter);
        return sendSms(phone,list,config);
    }


    @Override
    public boolean checkSmsConfigNotNull(SmsSendConfig bean) {
        // Checks only that the config object exists, not its fields.
        return bean != null;
    }

    /**
     * Fills each limit field on toBean that is still null from the application settings; values
     * already set on toBean win. The method throws on the first field that is null in both
     * objects, and fields copied before that point stay set.
     */
    @Override
    public void convertToSmsConfig(ApplicationDTO fromBean, SmsSendConfig toBean) {
        if (!checkSmsConfigNotNull(toBean)) {
            throw new CuscUserException(ResponseCode.SMS_SEND_CONFIG_NOT_NULL.getCode() + "", ResponseCode.SMS_SEND_CONFIG_NOT_NULL.getMsg());
        }
        if (toBean.getSmsTotalLimit() == null) {
            if (fromBean.getSmsTotalLimit() == null) {
               log.warn("sms config smsTotalLimit is null");
                throw new CuscUserException(ResponseCode.SMS_SEND_CONFIG_NOT_NULL.getCode() + "", ResponseCode.SMS_SEND_CONFIG_NOT_NULL.getMsg());
            }
            toBean.setSmsTotalLimit(fromBean.getSmsTotalLimit());
        }
        if (toBean.getSmsIntervalLimit() == null) {
            if (fromBean.getSmsIntervalLimit() == null) {
                log.warn("sms config smsIntervalLimit is null");
                throw new CuscUserException(ResponseCode.SMS_SEND_CONFIG_NOT_NULL.getCode() + "", ResponseCode.SMS_SEND_CONFIG_NOT_NULL.getMsg());
            }
            toBean.setSmsIntervalLimit(fromBean.getSmsIntervalLimit());
        }
        if (toBean.getSmsPlatformKey() == null) {
            if (fromBean.getSmsPlatformKey() == null) {
                log.warn("sms config smsPlatformKey is null");
                throw new CuscUserException(ResponseCode.SMS_SEND_CONFIG_NOT_NULL.getCode() + "", ResponseCode.SMS_SEND_CONFIG_NOT_NULL.getMsg());
            }
            toBean.setSmsPlatformKey(fromBean.getSmsPlatformKey());
        }
        if (toBean.getSmsSignatureCode() == null) {
            if (fromBean.getSmsSignatureCode() == null) {
                log.warn("sms config smsSignatureCode is null");
                throw new CuscUserException(ResponseCode.SMS_SEND_CONFIG_NOT_NULL.getCode() + "", ResponseCode.SMS_SEND_CONFIG_NOT_NULL.getMsg());
            }
            toBean.setSmsSignatureCode(fromBean.getSmsSignatureCode());
        }
    }

    /**
     * Builds keys as prefix + phone + "_" + tenantNo + "_" + appId; for example, prefix "p_",
     * phone "123", tenant "t1" and app "a1" give "p_123_t1_a1". A limit of null or zero or less,
     * or an empty key prefix, skips that check.
     */
    @Override
    public void checkSmsSendLimit(String phone, SmsSendConfig bean) {
        try {
            if (bean.getSmsTotalLimit() != null && bean.getSmsTotalLimit() > 0 && CuscStringUtils.isNotEmpty(bean.getTotalLimitKey())) {
                Integer smsTotal = cacheFactory.getExpireStringService()
                        .getValue(bean.getTotalLimitKey() + phone + "_" + bean.getTenantNo() + "_" + bean.getAppId(), Integer.class);
                // A count equal to the limit already blocks the send: with a limit of 5 and a
                // stored count of 5, the request is rejected.
                if (smsTotal != null && smsTotal >= bean.getSmsTotalLimit()) {
                    throw new CuscUserException(ResponseCode.SMS_TOTAL_LIMIT_OVERRUN.getCode(), ResponseCode.SMS_TOTAL_LIMIT_OVERRUN.getMsg());
                }
            }
            if (bean.getSmsIntervalLimit() != null && bean.getSmsIntervalLimit() > 0 && CuscStringUtils.isNotEmpty(bean.getIntervalLimitKey())) {
                // The interval check only tests whether the key exists; the cache expiry written
                // after the last send ends the wait.
                boolean isExists = cacheFactory.getExpireStringService()
                        .containsKey(bean.getIntervalLimitKey() + phone + "_" + bean.getTenantNo() + "_" + bean.getAppId());
                if (isExists) {
                    throw new CuscUserException(ResponseCode.SMS_INTERVAL_LIMIT_OVERRUN.getCode(), ResponseCode.SMS_INTERVAL_LIMIT_OVERRUN.getMsg());
                }
            }
        } catch (CuscUserException e) {
            // 限制超出时的异常需要抛给调用方
            throw e;
        } catch (Exception e) {
            // Any other error, such as a cache failure, is logged and swallowed, so the send is
            // allowed to proceed.
            log.error("检查短信发送限制信息时访问redis 异常：", e);
        }
    }

    /**
     * Updates the same keys that checkSmsSendLimit reads, under the same enable conditions.
     */
    private void saveSmsSendLimitToRedis(String phone, SmsSendConfig bean) {
        try {
            if (bean.getSmsTotalLimit() != null && bean.getSmsTotalLimit() > 0 && CuscStringUtils.isNotEmpty(bean.getTotalLimitKey())) {
                Integer smsTotal = this.cacheFactory.getExpireStringService()
                        .getValue(bean.getTotalLimitKey() + phone + "_" + bean.getTenantNo() + "_" + bean.getAppId(), Integer.class);
                long expireTime;
                // On the first send, the count starts at 1 and expires after the seconds remaining
                // until DateUtils.getDayEnd of the current time, which makes it a daily counter.
                if (smsTotal == null) {
                    smsTotal = 1;
                    LocalDateTime begin = LocalDateTime.now();
                    expireTime = DateUtils.secondBetween(begin, DateUtils.getDayEnd(begin)).longValue();
                } else {
                    smsTotal++;
                    // On later sends, the key's remaining TTL is reused so the daily window is not
                    // extended; for example, a count of 3 becomes 4 with the same expiry.
                    expireTime = this.cacheFactory.getExpireStringService()
                            .getKeyExpireTime(bean.getTotalLimitKey() + phone + "_" + bean.getTenantNo() + "_" + bean.getAppId()).longValue();
                }
                // This read-then-write is not atomic, so concurrent sends for the same key can
                // each write the same count.
                this.cacheFactory.getExpireStringService()
                        .setExpireValue(bean.getTotalLimitKey() + phone + "_" + bean.getTenantNo() + "_" + bean.getAppId(), smsTotal, (int)expireTime);
            }
            if (bean.getSmsIntervalLimit() != null && bean.getSmsIntervalLimit() > 0 && CuscStringUtils.isNotEmpty(bean.getIntervalLimitKey())) {
                // Stores a marker whose TTL is smsIntervalLimit, in the same unit as the day-end
                // TTL above, blocking another send until it expires.
                this.cacheFactory.getExpireStringService()
                        .setExpireValue(bean.getIntervalLimitKey() + phone + "_" + bean.getTenantNo() + "_" + bean.getAppId(), 1, bean.getSmsIntervalLimit());
            }
        } catch (CacheException e) {
            // Only CacheException is caught here; other exceptions propagate out of sendSms even
            // though the SMS was already sent.
            log.error("保存短信发送限制信息到redis 异常：", e);
        }
    }



    /**
     * Builds the platform auth headers: APPID, a random NONCE_STR, a millisecond TIMESTAMP,
     * VERSION and a SIGN computed from them.
     */
    public HttpHeaders headers(){
        HttpHeaders httpHeaders =new HttpHeaders();
        httpHeaders.add("APPID",smsPropertyConfig.getAPPID());
        httpHeaders.add("NONCE_STR",CuscStringUtils.generateUuid());
        httpHeaders.add("TIMESTAMP",String.valueOf(System.currentTimeMillis()));
        httpHeaders.add("VERSION",smsPropertyConfig.getVERSION());
        httpHeaders.setContentType(MediaType.parseMediaType("application/json; charset=UTF-8"));
        StringBuilder sb =new StringBuilder();
        // The signed string concatenates each header name with its value in a fixed order; for
        // example, APPID "a", nonce "n", timestamp "1" and version "v" give
        // "APPIDaNONCE_STRnTIMESTAMP1VERSIONv". Changing the order or the names changes the
        // signature.
        sb.append("APPID"+smsPropertyConfig.getAPPID());
        sb.append("NONCE_STR"+httpHeaders.get("NONCE_STR").get(0));
        sb.append("TIMESTAMP"+httpHeaders.get("TIMESTAMP").get(0));
        sb.append("VERSION"+httpHeaders.get("VERSION").get(0));
        // Signs with HMAC-SHA256, using the configured app secret as the key.
        String sign = HMAC.sign(sb.toString(),smsPropertyConfig.getAPPSCRET(), HMAC.Type.HmacSHA256);
        httpHeaders.add("SIGN",sign);
        return httpHeaders;
    }

}
