/*
 * Tests use newApp and uid to get an isolated application and tenant, phone for a fresh number, a
 * service call to trigger a text, and smsCodeSentTo to read the code back from SMS_LINES. postJson
 * and perform drive controllers through MockMvc and parse the JSON reply. The SmsPlatform port is
 * chosen once, kept in a static field and injected as sms.cusc.sms-url before the context starts,
 * so every subclass reaches the same process.
 */
package com.zenvitra.nirvana.user;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvitra.nirvana.user.auth.common.constants.UserTypeEnum;
import com.zenvitra.nirvana.user.auth.identification.dto.MobileLoginReq;
import com.zenvitra.nirvana.user.auth.identification.dto.SmsSendConfig;
import com.zenvitra.nirvana.user.auth.identification.service.ILoginService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 测试基类：启动完整的服务上下文（测试库 nirvana_user_test、本机 Redis），
 * 并启动短信平台替代程序 stubs/sms/SmsPlatform.java，收集它打印的行。
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ServiceTestBase {

    /** 短信平台替代程序打印的行 */
    protected static final List<String> SMS_LINES = new CopyOnWriteArrayList<>();

    /**
     * Zero until the SmsPlatform process has been started; later calls to properties reuse the
     * stored port instead of starting another process.
     */
    private static int smsPort;

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    @Autowired
    protected StringRedisTemplate redis;

    @Autowired
    protected ILoginService loginService;

    /**
     * Runs before the application context is built, so both overrides are in place when the SMS
     * client and the datasource are configured.
     */
    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // 在类初始化之后启动，读取输出的线程才能访问本类
        if (smsPort == 0) {
            smsPort = startSmsPlatform();
        }
        registry.add("sms.cusc.sms-url", () -> "http://localhost:" + smsPort);
        // createDatabaseIfNotExist lets the MariaDB driver create the test schema on the first
        // connection.
        registry.add("spring.datasource.url",
                () -> "jdbc:mariadb://localhost:3306/nirvana_user_test?createDatabaseIfNotExist=true");
    }

    private static int startSmsPlatform() {
        // Port 0 asks the OS for a free port; the socket is closed before the process starts so
        // that SmsPlatform can bind the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            int port = socket.getLocalPort();
            socket.close();
            // Uses the java binary of the running JVM and launches SmsPlatform as a single-file
            // source program, with the path resolved against the working directory.
            String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
            // Merging stderr into stdout means error output also lands in SMS_LINES and can
            // release the readiness latch.
            Process process = new ProcessBuilder(java, "stubs/sms/SmsPlatform.java", String.valueOf(port))
                    .redirectErrorStream(true).start();
            // Stops the SmsPlatform process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            CountDownLatch ready = new CountDownLatch(1);
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        SMS_LINES.add(line);
                        // Any first line counts as the process being ready; later countDown calls
                        // do nothing.
                        ready.countDown();
                    }
                } catch (Exception ignored) {
                    // 进程结束
                }
            });
            // As a daemon, the reader does not keep the JVM waiting on the child's open output
            // stream at exit.
            reader.setDaemon(true);
            reader.start();
            // If no line arrives within 60 seconds, building the test context fails.
            if (!ready.await(60, TimeUnit.SECONDS)) {
                throw new IllegalStateException("SmsPlatform did not start");
            }
            return port;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 唯一标识，用作租户、应用编码等 */
    protected static String uid() {
        // A dash-free UUID has 32 hex characters, of which the first 12 are kept.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /** 随机手机号 */
    protected static String phone() {
        // nextInt(90000000) plus 10000000 lies in 10000000..99999999, so the result is always 11
        // digits starting with 139.
        return "139" + (10000000 + ThreadLocalRandom.current().nextInt(90000000));
    }

    /**
     * 新增一个应用配置：token 7200/86400 秒，续期 1800 秒，每日短信 3 条、间隔 60 秒，
     * 密码错误 3 次（600 秒内）锁定 900 秒
     *
     * @return 应用编码
     */
    protected String newApp() {
        // A new code per call keeps cached codes and SMS counters apart between tests, because
        // their keys end with the application code.
        String app = "app-" + uid();
        // Values follow the column order; tests later change is_device_login and sms_platform_key
        // on this row.
        jdbcTemplate.update("INSERT INTO eiam_application (application_code, access_token_term, refresh_token_term,"
                + " renewal_token_time, is_device_login, sms_total_limit, sms_interval_limit, sms_platform_key,"
                + " sms_signature_code, pws_error_lock_num, pws_error_lock_term, pws_error_lock_time)"
                + " VALUES (?, 7200, 86400, 1800, 0, 3, 60, 'key', 'sign', 3, 600, 900)", app);
        return app;
    }

    /**
     * 经 sendSmsCaptchaNew（CIAM，loginType=allow）发送短信验证码，返回短信平台收到的验证码
     */
    protected String sendCiamCode(String app, String tenant, String phone) throws InterruptedException {
        MobileLoginReq req = new MobileLoginReq();
        req.setPhone(phone);
        req.setTenantNo(tenant);
        req.setApplicationId(app);
        req.setUserType(UserTypeEnum.CIAM.getCode());
        req.setLoginType("allow");
        // Passed empty; AuthServiceTest shows sendSmsCaptcha filling such a config from the
        // application row.
        req.setSmsSendConfig(new SmsSendConfig());
        if (!loginService.sendSmsCaptchaNew(req).isSuccess()) {
            throw new IllegalStateException("sendSmsCaptchaNew failed");
        }
        // Returns null if SmsPlatform printed no line for this phone within five seconds.
        return smsCodeSentTo(phone);
    }

    /** 短信平台最近发给该手机号的参数，等待最多5秒，没有时为null */
    protected static String smsCodeSentTo(String phone) throws InterruptedException {
        String prefix = "SMS to " + phone + ": ";
        // Up to 50 rounds with a 100 ms sleep give the five-second wait.
        for (int i = 0; i < 50; i++) {
            // Scanning from the newest line means the latest code for the phone wins after
            // repeated sends.
            for (int j = SMS_LINES.size() - 1; j >= 0; j--) {
                String line = SMS_LINES.get(j);
                if (line.startsWith(prefix)) {
                    // For a line ending ": 123456 (template SMS_CAPTCHA)" this returns "123456".
                    return line.substring(prefix.length(), line.indexOf(" (template"));
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** 以JSON提交请求，返回解析后的响应 */
    protected JSONObject postJson(String url, Object body) throws Exception {
        // The body is serialised with fastjson and sent through MockMvc, with no real HTTP server
        // involved.
        return perform(MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON)
                .content(JSON.toJSONString(body)));
    }

    /** 执行请求，返回解析后的响应 */
    protected JSONObject perform(MockHttpServletRequestBuilder request) throws Exception {
        // The HTTP status is not checked, so error bodies are parsed and returned for the caller
        // to assert on.
        return JSON.parseObject(mockMvc.perform(request).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8));
    }
}
