/*
 * Starts the Spring Boot application, scanning components across the whole com.zensadex package
 * tree and registering MyBatis mappers from the va mapper package.
 */
package com.zensadex.server.va;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = "com.zensadex")
@MapperScan("com.zensadex.server.va.mapper")
public class ZensadexServerVaApplication {

    public static void main(String[] args) {
        SpringApplication.run(ZensadexServerVaApplication.class, args);
    }
}
