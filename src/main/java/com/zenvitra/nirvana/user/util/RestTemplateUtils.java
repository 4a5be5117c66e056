/*
 * Posts a body as fastjson-serialised JSON and parses the text reply into a Response whose data is
 * typed by the given class.
 */
package com.zenvitra.nirvana.user.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zenvitra.nirvana.common.result.Response;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * RestTemplate 调用工具
 */
public class RestTemplateUtils {

    private RestTemplateUtils() {
    }

    /**
     * 以JSON提交请求，并把响应解析为 Response
     */
    public static <T> Response<T> postForResponse(RestTemplate restTemplate, String url, Object body, Class<T> clazz) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Serialising to a String first means fastjson, not the RestTemplate message converters,
        // decides the JSON that is sent.
        String resp = restTemplate.postForObject(url, new HttpEntity<>(JSON.toJSONString(body), headers), String.class);
        // Passing clazz to TypeReference fills in T, so data is built as a clazz instance instead
        // of a generic JSON object.
        return JSON.parseObject(resp, new TypeReference<Response<T>>(clazz) {});
    }
}
