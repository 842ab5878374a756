package com.zensadex.starter.web.service;

import java.time.Duration;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;

/**
 * The Feishu robot: posts exception alerts as a text message to the custom robot webhook set in
 * zensadex.feishu.webhook-url. With no webhook set nothing is posted.
 */
@Service
public class FeishuRobotsService {

    private static final Logger log = LoggerFactory.getLogger(FeishuRobotsService.class);

    @Value("${zensadex.feishu.webhook-url:}")
    private String webhookUrl;

    private final RestClient restClient;

    /**
     * Sends one alert. False when no webhook is set, when the post fails or when the robot does
     * not answer code 0; it never throws, so the request being answered is not affected.
     *
     * @param env      运行环境
     * @param appName  服务名称
     * @param msg      异常信息
     * @param location 异常位置
     */
    public boolean sendMsg(String env, String appName, String msg, String location) {
        if (StringUtils.isBlank(webhookUrl)) {
            return false;
        }
        String text = "环境: " + env + "\n服务: " + appName + "\n异常: " + msg + "\n位置: " + location;
        try {
            Map<?, ?> response = restClient.post().uri(webhookUrl).contentType(MediaType.APPLICATION_JSON)
                    .body(Map.of("msg_type", "text", "content", Map.of("text", text)))
                    .retrieve().body(Map.class);
            return response != null && Objects.equals(response.get("code"), 0);
        } catch (Exception e) {
            log.warn("飞书机器人消息发送失败: {}", e.getMessage());
            return false;
        }
    }

    public FeishuRobotsService() {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setConnectTimeout(Duration.ofSeconds(5));
        requestFactory.setReadTimeout(Duration.ofSeconds(5));
        this.restClient = RestClient.builder().requestFactory(requestFactory).build();
    }
}
