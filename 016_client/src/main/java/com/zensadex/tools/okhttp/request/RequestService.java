/*
 * Stateless singleton that runs a request synchronously on the client the caller passes in. It
 * returns the body text, or throws ClientException when the status is not 2xx.
 */
package com.zensadex.tools.okhttp.request;

import com.zensadex.tools.okhttp.exception.ClientException;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 执行请求，返回响应体
 */
public class RequestService {

    private static final RequestService INSTANCE = new RequestService();

    private RequestService() {
    }

    public static RequestService getInstance() {
        return INSTANCE;
    }

    /**
     * 执行请求
     * @param okHttpClient OkHttpClient
     * @param request 请求
     * @return 响应体字符串，无响应体时为null
     * @throws ClientException 响应状态码不是2xx
     * @throws IOException 连接或读取失败
     */
    public String doReq(OkHttpClient okHttpClient, Request request) throws ClientException, IOException {
        // Try-with-resources closes the response, releasing its connection even when the status
        // check throws.
        try (Response response = okHttpClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            // The body is read before the status check, so the error message can carry the
            // server's answer; for example, status 500 with body "boom" gives a message naming
            // both.
            String content = body == null ? null : body.string();
            // isSuccessful is true only for codes 200 to 299, so redirect codes that reach this
            // point also count as failures.
            if (!response.isSuccessful()) {
                throw new ClientException("请求失败, 状态码: " + response.code() + ", 响应: " + content);
            }
            return content;
        }
    }
}
