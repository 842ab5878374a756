/*
 * Sends one HTTP request through OkHttp and keeps the response body as text for later JSON
 * conversion. Callers set up a Builder with a URL, timeouts, media type, headers, query parameters
 * and an optional SSL flag, then call one verb method such as get, post or upload. That method
 * appends the query parameters to the URL, builds an OkHttpClient, hands the request to
 * RequestService, stores the returned text and calls build(). The resulting SimpleHttpClient holds
 * a copy of the settings plus the body, which asString, convertToBean and convertToList read.
 * url() must be called before a verb method, and headers or query parameters only count if added
 * before it.
 */
package com.zensadex.tools.okhttp.client;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.tools.okhttp.common.GsonSingleton;
import com.zensadex.tools.okhttp.common.OkHttpClientSingleton;
import com.zensadex.tools.okhttp.constant.Constant;
import com.zensadex.tools.okhttp.enums.MediaType;
import com.zensadex.tools.okhttp.exception.ClientException;
import com.zensadex.tools.okhttp.request.RequestService;
import com.zensadex.tools.okhttp.utils.JsonUtils;
import com.zensadex.tools.okhttp.utils.SSLContextUtils;
import com.zensadex.tools.okhttp.utils.URLRebuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP客户端发送请求，返回响应
 */
public class SimpleHttpClient {
    /**
     * Only the keyed convert methods use this logger, to report a missing key.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleHttpClient.class);
    //连接池，最大允许32个空闲连接，20分钟回收
    private static final ConnectionPool CONNECTION_POOL = new ConnectionPool(32,20,TimeUnit.MINUTES);

    /**
     * These values are copied from the Builder, and each timeout is counted in timeUnit, so 30
     * with SECONDS means 30 seconds.
     */
    private int connectionTimeOut;
    private int readTimeOut;
    private int writeTimeOut;
    private MediaType mediaType;
    private String url;
    private TimeUnit timeUnit;
    /**
     * Raw response body text captured by the Builder's verb method; every convert method returns
     * null when it is blank.
     */
    private String result;

    /**
     * 由构建器创建
     * @param builder 构建器
     */
    public SimpleHttpClient(Builder builder) {
        // Only the scalar settings and the result are copied; the Builder's headers, query
        // parameters and SSL flag stay behind, so this object cannot resend the request.
        this.connectionTimeOut = builder.connectionTimeOut;
        this.readTimeOut = builder.readTimeOut;
        this.writeTimeOut = builder.writeTimeOut;
        this.mediaType = builder.mediaType;
        this.url = builder.url;
        this.timeUnit = builder.timeUnit;
        this.result = builder.result;
    }
    /**
     * 获取实例
     * @return Builder实例
     */
    public static Builder newBuilder(){
        // Each call returns a fresh Builder with 30-second timeouts, the default media type and
        // empty header and query maps.
        return new Builder();
    }
    /**
     * 获取响应结果转字符串
     * @return String
     */
    public  String asString(){
        // Returns the stored body unchanged, with no blank check, unlike the convert methods.
        return this.result;
    }
    /**
     * 获取响应结果转为指定Bean
     * @param clazz Class
     * @return T
     */
    public  <T> T convertToBean(Class<T> clazz){
        // Blank covers null, empty and whitespace-only bodies, so an empty response yields null
        // instead of a parse attempt.
        if(StringUtils.isBlank(this.result)){
            return  null;
        }
        // The whole body is handed to JsonUtils as one object of clazz.
        return JsonUtils.parse(this.result,clazz);
    }
    /**
     * 获取响应结果中指定key的值转为指定Bean
     * @param key String
     * @param clazz Class
     * @return T
     */
    public  <T> T convertToBean(String key,Class<T> clazz){
        if(StringUtils.isBlank(this.result)){
            return  null;
        }
        // The body must be a JSON object for the key lookup; the value under the key is turned
        // back into text by getString and parsed again into clazz. Example: body {"data":{"id":1}}
        // with key data passes {"id":1} on to JsonUtils.
        JSONObject jsonObject = JSONObject.parseObject(this.result);
        // containsKey is true even when the key maps to JSON null, so only a key that is absent is
        // logged here.
        if(!jsonObject.containsKey(key)){
            LOGGER.error("不存在key: {}",key);
            return null;
        }

        return JsonUtils.parse(jsonObject.getString(key),clazz);
    }
    /**
     * 获取响应结果集合指定Bean
     * @param clazz Class
     * @return List
     */
    public  <T> List<T> convertToList(Class<T> clazz){
        if(StringUtils.isBlank(this.result)){
            return  null;
        }
        // The body is expected to be a JSON array whose elements JsonUtils turns into clazz
        // instances.
        return JsonUtils.parseArray(this.result,clazz);
    }
    /**
     * 获取响应结果集合指定Bean
     * @param clazz Class
     * @param key String
     * @return List
     */
    public  <T> List<T> convertToList(String key,Class<T> clazz){
        if(StringUtils.isBlank(this.result)){
            return  null;
        }
        // Same lookup as the keyed convertToBean, but the text under the key must itself be a JSON
        // array, for example {"list":[{"id":1},{"id":2}]} with key list.
        JSONObject jsonObject = JSONObject.parseObject(this.result);
        if(!jsonObject.containsKey(key)){
            LOGGER.error("不存在key: {}",key);
            return null;
        }
        return JsonUtils.parseArray(jsonObject.getString(key),clazz);
    }
    /**
     * 构建器
     *
     */
    public static class Builder {
        /**
         * Defaults hold until overridden; the timeout setters accept only positive values, so 30
         * stays after a call with 0 or a negative number.
         */
        private int connectionTimeOut = 30;
        private int readTimeOut = 30;
        private int writeTimeOut = 30;
        private MediaType mediaType = Constant.DEFAULT_TYPE;
        private String url;
        private TimeUnit timeUnit = TimeUnit.SECONDS;
        /**
         * Only initClient reads this flag; the keystore variants of post set up their own SSL
         * whatever its value.
         */
        private boolean enableUseSSL = false;
        /**
         * Query parameters appended to the URL by every verb method; a repeated key replaces the
         * earlier value, so one key cannot carry several values.
         */
        private final Map<String,Object> params = new HashMap<>();
        /**
         * Header values are stored already converted to text; a repeated name keeps only the last
         * value.
         */
        private final Map<String,String> headers = new HashMap<>();

        /**
         * Set by the verb method just before build() copies it into the new SimpleHttpClient.
         */
        private String result;
        /**
         * 设置连接超时时间
         * @param connectionTimeOut 连接超时时间
         * @return Builder
         */
        public Builder connectionTimeOut(int connectionTimeOut) {
            // Example: connectionTimeOut(0) leaves the value at 30, while connectionTimeOut(5)
            // with SECONDS gives a five-second connect limit.
            if(connectionTimeOut>0){
                this.connectionTimeOut = connectionTimeOut;
            }
            return this;
        }
        /**
         * 设置连接读取超时时间
         * @param readTimeOut 读取超时时间
         * @return Builder
         */
        public Builder readTimeOut(int readTimeOut) {
            // Same positive-only rule as the connect timeout.
            if(readTimeOut>0){
                this.readTimeOut = readTimeOut;
            }
            return this;
        }
        /**
         * 设置连接写入超时时间
         * @param writeTimeOut 写入超时时间
         * @return Builder
         */
        public Builder writeTimeOut(int writeTimeOut) {
            // Same positive-only rule as the connect timeout.
            if(writeTimeOut>0){
                this.writeTimeOut = writeTimeOut;
            }
            return this;
        }
        /**
         * 请求的MEDIA类型
         * @param mediaType 请求类型
         * @return Builder
         */
        public Builder mediaType(MediaType mediaType) {
            // A null argument keeps the current type instead of clearing it; the body-building
            // verb methods call getMediaType() on this field.
            if(mediaType != null){
                this.mediaType = mediaType;
            }
            return this;
        }
        /**
         * 请求的URL
         * @param url 请求的URL
         * @return Builder
         */
        public Builder url(String url)  throws ClientException{
            // Blank means null, empty or whitespace only; the format of the URL is not checked
            // here but left to the later URL rebuilding and Request.Builder.
            if(StringUtils.isBlank(url)){
                throw new ClientException("Url不能为空");
            }
            this.url = url;
            return this;
        }
        /**
         * 启用SSL
         * @param enableUseSSL 是否启用SSL
         * @return Builder
         */
        public Builder enableUseSSL(boolean enableUseSSL){
            // Only initClient reads this flag.
            this.enableUseSSL = enableUseSSL;
            return this;
        }
        /**
         * 超时时间单位,默认是:TimeUnit.SECONDS
         * @param timeUnit TimeUnit
         * @return Builder
         */
        public Builder timeUnit(TimeUnit timeUnit){
            // The unit applies to all three timeouts at once; null keeps SECONDS or whatever unit
            // was set before.
            if(timeUnit!=null) {
                this.timeUnit = timeUnit;
            }
            return this;
        }

        /**
         * 添加请求头
         * @param key 参数名
         * @param value 参数值
         * @return Builder
         */
        public Builder withHeader(String key, Object value){
            // String.valueOf turns a null value into the text null instead of dropping the header;
            // a null key is skipped.
            if(key!=null) {
                this.headers.put(key, String.valueOf(value));
            }
            return this;
        }
        /**
         * 添加Query参数
         * @param key 参数名
         * @param value 参数值
         * @return Builder
         */
        public Builder withQuery(String key, Object value){
            // Values are kept as objects and only converted when URLRebuilder adds them to the
            // URL; a null key is skipped.
            if(key!=null) {
                this.params.put(key, value);
            }
            return this;
        }
        /**
         * 实例化
         * @return SimpleHttpClient
         */
        public SimpleHttpClient build(){
            // Every verb method calls this after setting result; called before any verb method, it
            // yields an object with a null result.
            return new SimpleHttpClient(this);
        }

        /**
         * 初始化新的OKHttpClient
         * @return OKHttpClient
         */
        private OkHttpClient initClient(){
            // Starts from the singleton client's builder, so the new client inherits that client's
            // configuration and only the settings below are changed for this request.
            OkHttpClient.Builder builder =OkHttpClientSingleton.getInstance().newBuilder();
            //自动加入请求头
            if(!this.headers.isEmpty()){
                // The interceptor swaps in a header set built from the map, replacing any headers
                // already on the request instead of adding to them; the map is read when the
                // request runs.
                builder.addInterceptor(chain -> {
                    Request originalRequest = chain.request();
                    Request authorised = originalRequest.newBuilder().headers(Headers.of(headers)).build();
                    return chain.proceed(authorised);
                });
            }
            //判断是否启用HTTPS
            if(this.enableUseSSL){
                // When the context comes back null, the client keeps the singleton's socket
                // factory and hostname checks.
                SSLContext sslContext = SSLContextUtils.getDefaultSLLContext();
                if(sslContext!=null){
                    SSLSocketFactory sslSocketFactory =  sslContext.getSocketFactory();
                    builder.sslSocketFactory(sslSocketFactory,(X509TrustManager) SSLContextUtils.trustManagers);
                    builder.hostnameVerifier(SSLContextUtils.HOSTNAME_VERIFIER);
                }
            }
            // Every client from this method uses the class-wide pool, so idle connections are
            // reused across requests, up to 32 kept for up to 20 minutes.
            return builder.connectTimeout(this.connectionTimeOut,timeUnit )
                    .readTimeout(this.readTimeOut,timeUnit)
                    .writeTimeout(this.writeTimeOut,timeUnit)
                    .connectionPool(CONNECTION_POOL)
                    .build();
        }
        /**
         * GET请求
         * @return SimpleHttpClient
         */
        @SneakyThrows
        public SimpleHttpClient get()  {
                // The builder's url is rewritten in place with the query parameters, so getUrl()
                // on the result shows the full query string; this has to happen before the Request
                // is built.
                this.url = URLRebuilder.reBuilderUrl(this.url,params);
                OkHttpClient okHttpClient =initClient();
                // GET carries no body, so mediaType plays no part here.
                Request request = new Request.Builder()
                        .url(this.url)
                        .get()
                        .build();
                // RequestService runs the call and returns the body text; checked exceptions from
                // it pass through undeclared because of SneakyThrows.
                this.result = RequestService.getInstance().doReq(okHttpClient,request);
                return this.build();
        }
        /**
         * POST请求
         * @return SimpleHttpClient
         */
        @SneakyThrows
        public SimpleHttpClient post()  {
                //构建URL
                this.url = URLRebuilder.reBuilderUrl(this.url,params);
                OkHttpClient okHttpClient =initClient();
                // OkHttp requires a body for POST, so an empty body tagged with the configured
                // media type is sent.
                Request request = new Request.Builder()
                        .url(this.url)
                        .post(RequestBody.create("", this.mediaType.getMediaType()))
                        .build();
                this.result = RequestService.getInstance().doReq(okHttpClient,request);
                return this.build();
        }

        /**
         * POST请求，自动转为JSON发送
         * @param data POST对象
         * @return SimpleHttpClient
         */
        @SneakyThrows
        public SimpleHttpClient post(Object data)   {
                // SneakyThrows lets this ClientException escape without a throws clause, before
                // any URL or client work happens.
                if (data == null) {
                    throw  new ClientException("表单数据不能为NULL");
                } else {
                    //构建URL
                    this.url = URLRebuilder.reBuilderUrl(this.url,params);
                    OkHttpClient okHttpClient = initClient();
                    // This body is serialized with fastjson's toJSONString, while put(Object) and
                    // the keystore variants use Gson, so field naming follows fastjson rules here.
                    Request.Builder reqBuilder = new Request.Builder()
                            .url(this.url)
                            .post(RequestBody.create(JSONObject.toJSONString(data), this.mediaType.getMediaType()));
                    // Headers are also added straight onto the request here; when the map is
                    // non-empty, the interceptor from initClient then replaces the whole header
                    // set with the same map.
                    if(this.headers!=null && !this.headers.isEmpty()) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            reqBuilder.addHeader(header.getKey(), header.getValue());
                        }
                    }
                    Request  request = reqBuilder.build();
                    this.result = RequestService.getInstance().doReq(okHttpClient, request);
                    return this.build();
                }
        }
        /**
         * 表单请求
         * @return SimpleHttpClient
         */
        @SneakyThrows
        public SimpleHttpClient postForm(Map<String,Object> data)    {
                if (data == null) {
                    throw new ClientException("表单数据不能为NULL");
                } else {
                    //构建URL
                    this.url = URLRebuilder.reBuilderUrl(this.url,params);
                    OkHttpClient okHttpClient =initClient();
                    // Each map entry becomes one URL-encoded form field, with String.valueOf
                    // turning null values into the text null; the form body sets its own content
                    // type, so mediaType is not used.
                    FormBody.Builder builder = new FormBody.Builder();
                    for (Map.Entry<String, Object> entry : data.entrySet()) {
                        builder.add(entry.getKey() , String.valueOf(entry.getValue()));
                    }
                    Request request = new Request.Builder()
                            .url(this.url)
                            .post(builder.build())
                            .build();
                    this.result = RequestService.getInstance().doReq(okHttpClient,request);
                    return this.build();
                }
        }
        /**
         * 使用自定义的证书请求
         * @param data POST对象
         * @return SimpleHttpClient
         */
        @SneakyThrows
        public SimpleHttpClient postWithKeyStore(Object data,String type, String password, String keystorePath) {
                // Builds a dedicated client whose SSL context presents the client certificate and
                // key from the keystore file at keystorePath.
                if (data == null) {
                    throw new ClientException("表单数据不能为NULL");
                } else {
                    // A blank type falls back to the JVM's default keystore type.
                    if(StringUtils.isBlank(type)){
                        type = KeyStore.getDefaultType();
                    }
                    //构建URL
                    this.url = URLRebuilder.reBuilderUrl(this.url,params);
                    // 将密码字符串转换为字符数组
                    char[] passwordArray = password.toCharArray();
                    // The same password opens the keystore and unlocks its private keys in
                    // loadKeyMaterial, so the store and key passwords must match.
                    KeyStore keyStore = KeyStore.getInstance(type);
                    // try-with-resources closes the file once loading ends, whether or not it
                    // succeeds.
                    try(FileInputStream inputStream = new FileInputStream(keystorePath)){
                        keyStore.load(inputStream, passwordArray);
                    }
                    //实例化SSLContext
                    SSLContext sslContext = SSLContexts.custom().loadKeyMaterial(keyStore, passwordArray).build();
                    if(sslContext==null){
                        throw  new ClientException("获取证书文件失败");
                    }
                    //创建SSLSocketFactory
                    SSLSocketFactory sslSocketFactory =  sslContext.getSocketFactory();
                    //设置OkHttpClient
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .sslSocketFactory(sslSocketFactory,(X509TrustManager) SSLContextUtils.trustManagers)
                            .hostnameVerifier(SSLContextUtils.HOSTNAME_VERIFIER)
                            .addInterceptor(chain -> {
                                // This interceptor is installed even when no headers were added;
                                // then the request goes out with the empty header set built from
                                // the map.
                                Request originalRequest = chain.request();
                                Request authorised = originalRequest.newBuilder()
                                        .headers(Headers.of(headers))
                                        .build();
                                return chain.proceed(authorised);
                            })
                            .connectTimeout(this.connectionTimeOut, this.timeUnit)
                            .readTimeout(this.readTimeOut, this.timeUnit)
                            .writeTimeout(this.writeTimeOut, this.timeUnit)
                            .build();

                    //执行请求
                    Request request = new Request.Builder()
                            .url(this.url)
                            .post(RequestBody.create(GsonSingleton.getInstance().toJson(data), this.mediaType.getMediaType()))
                            .build();
                    // The client comes from a fresh OkHttpClient.Builder, not initClient, so it
                    // uses neither the singleton's settings nor the shared connection pool.
                    this.result = RequestService.getInstance().doReq(okHttpClient,request);
                    return this.build();
                }
        }

        /**
         * 使用自定义的证书请求
         * @param data POST对象
         * @return SimpleHttpClient
         */
        @SneakyThrows
        public SimpleHttpClient postWithKeyStore(Object data, String type, String password, InputStream inputStream){
                // Same flow as the path variant, but the caller owns the stream: it is read here
                // and not closed.
                if (data == null) {
                    throw new ClientException("表单数据不能为NULL");
                } else {
                    if(StringUtils.isBlank(type)){
                        type = KeyStore.getDefaultType();
                    }
                    //构建URL
                    this.url = URLRebuilder.reBuilderUrl(this.url,params);
                    // 将密码字符串转换为字符数组
                    char[] passwordArray = password.toCharArray();
                    KeyStore keyStore = KeyStore.getInstance(type);
                    // A null stream makes KeyStore create an empty store, which then holds no key
                    // material for the SSL context.
                    keyStore.load(inputStream, passwordArray);
                    //实例化SSLContext
                    SSLContext sslContext = SSLContexts.custom().loadKeyMaterial(keyStore, passwordArray).build();
                    if(sslContext==null){
                        throw  new ClientException("获取证书文件失败");
                    }
                    //创建SSLSocketFactory
                    SSLSocketFactory sslSocketFactory =  sslContext.getSocketFactory();
                    //设置OkHttpClient
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .sslSocketFactory(sslSocketFactory,(X509TrustManager) SSLContextUtils.trustManagers)
                            .hostnameVerifier(SSLContextUtils.HOSTNAME_VERIFIER)
                            .addInterceptor(chain -> {
                                Request originalRequest = chain.request();
                                Request authorised = originalRequest.newBuilder()
                                        .headers(Headers.of(headers))
                                        .build();
                                return chain.proceed(authorised);
                            })
                            .connectTimeout(this.connectionTimeOut, this.timeUnit)
                            .readTimeout(this.readTimeOut, this.timeUnit)
                            .writeTimeout(this.writeTimeOut, this.timeUnit)
                            .build();

                    //执行请求
                    Request request = new Request.Builder()
                            .url(this.url)
                            .post(RequestBody.create(GsonSingleton.getInstance().toJson(data), this.mediaType.getMediaType()))
                            .build();
                    // The body was serialized with Gson, as in the path variant.
                    this.result = RequestService.getInstance().doReq(okHttpClient,request);
                    return this.build();
                }
        }

        /**
         * PUT请求
         * @return SimpleHttpClient
         */
        @SneakyThrows
        public SimpleHttpClient put()   {
                //构建URL
                this.url = URLRebuilder.reBuilderUrl(this.url,params);
                OkHttpClient okHttpClient =initClient();
                // PUT also needs a body in OkHttp, so an empty body with the configured media type
                // is sent.
                Request request = new Request.Builder()
                        .url(this.url)
                        .put(RequestBody.create("", this.mediaType.getMediaType()))
                        .build();
                this.result = RequestService.getInstance().doReq(okHttpClient,request);
                return this.build();
        }
        /**
         * PUT请求,自动转为JSON发送请求,请求类型必填
         * @return SimpleHttpClient
         */
        @SneakyThrows
        public SimpleHttpClient put(Object data)   {
                if (data == null) {
                    throw new ClientException("表单数据不能为NULL");
                } else {
                    //构建URL
                    this.url = URLRebuilder.reBuilderUrl(this.url,params);
                    OkHttpClient okHttpClient =initClient();
                    // The Gson JSON text is labelled with whatever mediaType holds, so the default
                    // type decides what the server is told unless mediaType() was set.
                    Request request = new Request.Builder()
                            .url(this.url)
                            .put(RequestBody.create(GsonSingleton .getInstance().toJson(data), this.mediaType.getMediaType()))
                            .build();
                    this.result = RequestService.getInstance().doReq(okHttpClient,request);
                    return this.build();
                }
        }
        /**
         * 表单请求
         * @return SimpleHttpClient
         */
        @SneakyThrows
        public SimpleHttpClient putForm(Map<String,Object> data)    {
                if (data == null) {
                    throw new ClientException("表单数据不能为NULL");
                } else {
                    //构建URL
                    this.url = URLRebuilder.reBuilderUrl(this.url,params);
                    OkHttpClient okHttpClient =initClient();
                    // Same field encoding as postForm, sent with PUT instead of POST.
                    FormBody.Builder builder = new FormBody.Builder();
                    for (Map.Entry<String, Object> entry : data.entrySet()) {
                        builder.add(entry.getKey() , String.valueOf(entry.getValue()));
                    }
                    Request request = new Request.Builder()
                            .url(this.url)
                            .put(builder.build())
                            .build();
                    this.result = RequestService.getInstance().doReq(okHttpClient,request);
                    return this.build();
                }
        }
        /**
         * DELETE请求
         * @return SimpleHttpClient
         */
        @SneakyThrows
        public SimpleHttpClient delete()   {
                //构建URL
                this.url = URLRebuilder.reBuilderUrl(this.url,params);
                OkHttpClient okHttpClient =initClient();
                // DELETE is sent without a body, so mediaType is not used.
                Request request = new Request.Builder()
                        .url(this.url)
                        .delete()
                        .build();
                this.result = RequestService.getInstance().doReq(okHttpClient,request);
                return this.build();
        }
        /**
         * 文件上传
         * @param key 参数名
         * @param file File对象
         * @return SimpleHttpClient
         */
        @SneakyThrows
        public SimpleHttpClient upload(String key, File file)  {
                if (file == null) {
                    throw new ClientException("文件不能为NULL");
                } else {
                    //构建URL
                    this.url = URLRebuilder.reBuilderUrl(this.url,params);
                    OkHttpClient okHttpClient =initClient();
                    // Builds a multipart/form-data body with one part named key, whose filename is
                    // the file's name and whose content type is mediaType; the file contents are
                    // read when the request is written, not here.
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    builder.addFormDataPart(key, file.getName(), RequestBody.create(file, this.mediaType.getMediaType()));
                    //构建请求体
                    RequestBody requestBody = builder.build();
                     //构建请求
                    Request request = new Request.Builder()
                            .url(this.url)
                            .post(requestBody)
                            .build();
                    this.result = RequestService.getInstance().doReq(okHttpClient,request);
                    return this.build();
                }
        }

    }


    /**
     * Reports the connect timeout in timeUnit units, as copied from the Builder.
     */
    public int getConnectionTimeOut() {
        return this.connectionTimeOut;
    }

    public int getReadTimeOut() {
        return this.readTimeOut;
    }

    public int getWriteTimeOut() {
        return this.writeTimeOut;
    }

    public MediaType getMediaType() {
        return this.mediaType;
    }

    public String getUrl() {
        return this.url;
    }

    public TimeUnit getTimeUnit() {
        return this.timeUnit;
    }

    public String getResult() {
        return this.result;
    }

    /**
     * These setters only change the stored values; none of them sends or repeats a request.
     */
    public void setConnectionTimeOut(final int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    public void setReadTimeOut(final int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public void setWriteTimeOut(final int writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
    }

    public void setMediaType(final MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setTimeUnit(final TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public void setResult(final String result) {
        this.result = result;
    }


    /**
     * All-argument constructor that sets fields directly without the Builder's checks, so zero
     * timeouts or a null media type can be stored here.
     */
    public SimpleHttpClient(final int connectionTimeOut, final int readTimeOut, final int writeTimeOut, final MediaType mediaType, final String url, final TimeUnit timeUnit, final String result) {
        this.connectionTimeOut = connectionTimeOut;
        this.readTimeOut = readTimeOut;
        this.writeTimeOut = writeTimeOut;
        this.mediaType = mediaType;
        this.url = url;
        this.timeUnit = timeUnit;
        this.result = result;
    }
}
