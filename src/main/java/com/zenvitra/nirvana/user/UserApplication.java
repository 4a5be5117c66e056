/*
 * Starts the Spring Boot service and registers the MyBatis mapper interfaces found in the ciam.dao
 * and eiam.dao packages as beans.
 */
package com.zenvitra.nirvana.user;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 用户认证与身份服务启动类
 */
@SpringBootApplication
@MapperScan({"com.zenvitra.nirvana.user.ciam.dao", "com.zenvitra.nirvana.user.eiam.dao"})
public class UserApplication {

    public static void main(String[] args) {
        SpringApplication.run(UserApplication.class, args);
    }
}
