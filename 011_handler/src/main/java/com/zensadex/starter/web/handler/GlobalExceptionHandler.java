/*
 * Turns any exception thrown from a REST controller into a Result body and, for some types, an
 * HTTP status. commonHandle is the single entry point. It first splits off not-logged-in failures
 * by a text match on the exception. Otherwise it logs the request, sends a Feishu robot alert in
 * production and resolves "i18n_" message keys, then walks an instanceof chain where the first
 * matching type picks the response. Validation failures gather their field messages, translate
 * brace-wrapped keys through I18nSource, and hide the details in production.
 */
package com.zensadex.starter.web.handler;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.starter.common.exception.BaseException;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.common.exception.IdemException;
import com.zensadex.starter.common.exception.IllegalFileException;
import com.zensadex.starter.common.exception.LinkNotExistException;
import com.zensadex.starter.common.exception.NeedLoginException;
import com.zensadex.starter.common.exception.SmsException;
import com.zensadex.starter.common.exception.TokenException;
import com.zensadex.starter.common.exception.WrongPasswordException;
import com.zensadex.starter.common.util.HttpServletRequestUtil;
import com.zensadex.starter.common.web.Result;
import com.zensadex.starter.common.web.ResultCode;
import com.zensadex.starter.i18n.service.I18nSource;
import com.zensadex.starter.web.service.EnvironmentService;
import com.zensadex.starter.web.service.FeishuRobotsService;

import io.swagger.v3.oas.annotations.Hidden;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.data.crossstore.ChangeSetPersister;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.FieldError;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.method.annotation.MethodArgumentConversionNotSupportedException;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.servlet.resource.NoResourceFoundException;
import org.springframework.web.util.NestedServletException;

/**
 * <p>
 * 异常切面处理类
 */
@Hidden
@Order(50)
@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * Matched against Throwable.toString(), which is the class name followed by the message, so a
     * hit in either the class name or the message text routes the exception to the 401 branch.
     */
    public static final String NOT_LOGIN_EXCEPTION = "NotLoginException";
    /**
     * Matches a message that is wholly one key in braces, and the lazy group captures the inside:
     * "{user.name.blank}" yields key "user.name.blank", while "x {k}" does not match and is kept
     * as it is.
     */
    private static final Pattern PATTERN = Pattern.compile("^\\{(.+?)\\}$");

    private final EnvironmentService environmentService;
    private final FeishuRobotsService feishuRobotsService;

    private final I18nSource i18nSource;

    /**
     * Sent with each production alert so the robot message names the service.
     */
    @Value("${spring.application.name}")
    private String appName;
    /**
     * 针对未登录的异常返回401错误
     */

    @ExceptionHandler(value = Throwable.class)
    public Result<?> commonHandle(Throwable ex, HttpServletRequest request, HttpServletResponse response) {
        //用于debug
        if (environmentService.isDevEnvironment()) {
            // Prints the full trace only in the dev environment; the error log below records the
            // exception in every environment except the not-logged-in case.
            ex.printStackTrace();
        }

        String exInfo = ex.toString();


        // Not-logged-in exceptions skip logging, alerts and the type chain and go straight to the
        // 401 branch at the end.
        if (!exInfo.contains(NOT_LOGIN_EXCEPTION)) {
            Map<String, String> parameters = HttpServletRequestUtil.getParameters(request);
            // Stays empty when the request has no parameters, so the log shows a blank instead of
            // "{}".
            String requestParameters = "";
            if (!parameters.isEmpty()) {
                requestParameters = JSONObject.toJSONString(parameters);
            }

            String reqUrl = request.getRequestURL().toString();


            log.error("Exception Info: {}, Request Method: {}, Request Url: {}, Request Parameters: {}, RequestBody: {}",
                    ex, request.getMethod(), reqUrl, requestParameters, "null");

            //生产环境则发送异常信息到飞书机器人
            if (environmentService.isProdEnvironment()) {
                String frontInfo;
                //处理空指针异常信息为null
                if (ex instanceof NullPointerException) {
                    // A NullPointerException may have a null message, so its class name stands in
                    // for it; any other null message becomes an empty string.
                    frontInfo = "java.lang.NullPointerException";
                } else {
                    frontInfo = ex.getMessage() == null ? "" : ex.getMessage();
                }
                // Passes the message, or frontInfo when the message is null, and the first stack
                // frame as the location, or "" when the trace is empty. A failed send is only
                // logged, and the response is still built.
                boolean sendResult = feishuRobotsService.sendMsg(environmentService.getEnv(),
                        appName, ex.getMessage() == null ? frontInfo : ex.getMessage(),
                        ex.getStackTrace().length > 0 ? String.valueOf(ex.getStackTrace()[0]) : "");

                if (!sendResult) {
                    log.warn("发送飞书异常通知信息到机器人失败.");
                }
            }
            //处理message为i18n开始的情况,包括:BusinessException,SmsException
            String message = ex.getMessage();

            // A message such as "i18n_xxx" is itself the lookup key. Only the SmsException,
            // BusinessException and IllegalFileException branches return this translated text; the
            // others read ex.getMessage() directly.
            if (message != null && message.startsWith("i18n_")) {
                message = i18nSource.getMessage(message);
            }

            // The first matching branch wins, so a type that extends one checked further down must
            // stay above it. Branches that do not call setStatus leave the response status
            // unchanged.
            if (ex instanceof NestedServletException || ex instanceof HttpServerErrorException) {
                response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
                return Result.error();
            } else if (ex instanceof SmsException) {
                return Result.error(message);
            } else if (ex instanceof BusinessException) {
                return Result.error(message);
            } else if (ex instanceof IdemException) {
                // Uses the fixed code and text from ResultCode and ignores the exception's
                // message.
                return Result.error(ResultCode.REQUEST_FREQUENTLY.getCode(), ResultCode.REQUEST_FREQUENTLY.getMsg());
            } else if (ex instanceof WrongPasswordException) {
                // This branch and the next each carry their own code from ResultCode but pass
                // through the untranslated exception message.
                return Result.error(ResultCode.SHARED_WRONG_PASSWORD.getCode(), ex.getMessage());
            } else if(ex instanceof LinkNotExistException) {
                return Result.error(ResultCode.SHARED_URL_NOT_EXISTS.getCode(), ex.getMessage());
            } else if(ex instanceof NeedLoginException) {
                return Result.error(ResultCode.SHARED_NEED_LOGIN.getCode(), ResultCode.SHARED_NEED_LOGIN.getMsg());
            } else if (ex instanceof IllegalFileException) {
                return Result.error(message);
            } else if (ex instanceof ChangeSetPersister.NotFoundException) {
                // Answers with 404 and an error result that has no message.
                response.setStatus(HttpStatus.NOT_FOUND.value());
                return Result.error();
            } else if (ex instanceof BaseException) {
                // Hides the message behind the generic failure text and a 500.
                response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
                return Result.error(ResultCode.FAILURE.getMsg());
            } else if (ex instanceof TokenException) {
                response.setStatus(HttpStatus.UNAUTHORIZED.value());
                return Result.error("Illegal token or exipred");
            } else if (ex instanceof MethodArgumentNotValidException) {
                // Validation failures are answered with status 200, so the error is reported only
                // in the body.
                response.setStatus(HttpStatus.OK.value());
                MethodArgumentNotValidException temp = (MethodArgumentNotValidException) ex;
                List<FieldError> fieldErrors = temp.getBindingResult().getFieldErrors();
                StringBuilder builder = new StringBuilder();
                for (FieldError fieldError : fieldErrors) {
                    //检查占位符，如果是占位符,将真实的message从国际化配置中拿出来
                    log.warn("Invalid {} value submitted for {}", fieldError.getRejectedValue(), fieldError.getField());
                    // Blank messages are dropped so they add no empty item between commas.
                    String fieldErrorMsg = fieldError.getDefaultMessage();
                    if (StringUtils.isBlank(fieldErrorMsg)) {
                        continue;
                    }

                    // Brace-wrapped messages are replaced by their I18nSource text; other messages
                    // are kept literally.
                    Matcher matcher = PATTERN.matcher(fieldErrorMsg);
                    if (matcher.matches()) {
                        String key = matcher.group(1);
                        fieldErrorMsg = i18nSource.getMessage(key);
                    }
                    builder.append(fieldErrorMsg).append(",");

                }


                // Each item ends with a comma, so removing the last character turns "a,b," into
                // "a,b". With no usable messages the builder stays empty and the result message is
                // "".
                if (builder.length() > 0) {
                    //删除最后一个逗号
                    builder.deleteCharAt(builder.length() - 1);
                }
                //生产环境不向前台暴露具体校验错误信息
                if (!environmentService.isProdEnvironment()) {
                    // Outside production the joined messages reach the client; in production only
                    // the generic failure text does.
                    return Result.error(builder.toString());
                } else {
                    return Result.error(ResultCode.FAILURE.getMsg());
                }
            } else if (ex instanceof ConstraintViolationException) {
                // Same joining and key lookup as the field-error branch, but no status is set here
                // and the item order follows the violation set's iteration order.
                ConstraintViolationException temp = (ConstraintViolationException) ex;
                StringBuilder builder = new StringBuilder();

                Set<ConstraintViolation<?>> violations = temp.getConstraintViolations();

                for (ConstraintViolation<?> item : violations) {
                    log.warn("bad request param: " + item.getMessage());
                    String fieldErrorMsg = item.getMessage();
                    if (StringUtils.isBlank(fieldErrorMsg)) {
                        continue;
                    }

                    Matcher matcher = PATTERN.matcher(fieldErrorMsg);
                    if (matcher.matches()) {
                        String key = matcher.group(1);
                        fieldErrorMsg = i18nSource.getMessage(key);
                    }

                    builder.append(fieldErrorMsg).append(",");
                }


                if (builder.length() > 0) {
                    //删除最后一个逗号
                    builder.deleteCharAt(builder.length() - 1);
                }
                if (!environmentService.isProdEnvironment()) {
                    return Result.error(builder.toString());
                } else {
                    return Result.error(ResultCode.FAILURE.getMsg());
                }
            } else if (ex instanceof MethodArgumentConversionNotSupportedException) {
                // Answers with 400 and appends the conversion message.
                response.setStatus(HttpStatus.BAD_REQUEST.value());
                return Result.error("Paramater convert exception: " + ex.getMessage());
            } else if (ex instanceof HttpRequestMethodNotSupportedException) {
                // Answers with 405 and the framework's own message.
                response.setStatus(HttpStatus.METHOD_NOT_ALLOWED.value());
                return Result.error(ex.getMessage());
            } else if (ex instanceof MissingServletRequestParameterException) {
                response.setStatus(HttpStatus.BAD_REQUEST.value());
                // Answers with 400 and names only the missing parameter.
                return Result.error("Missing request parameter: " + ((MissingServletRequestParameterException) ex).getParameterName());
            } else if (ex instanceof NoResourceFoundException) {
                //非法访问导致的错误
                return Result.error(i18nSource.getMessage("i18n_resource_not_found"));
            } else if (ex instanceof MethodArgumentTypeMismatchException
                    || ex instanceof NumberFormatException || ex instanceof HttpMessageNotReadableException) {
                //非法请求，比如缺少参数，必填的地方没有传值等
                return Result.error(i18nSource.getMessage("i18n_illegal_req_param"));
            } else {
                // Any exception that no branch matched returns its raw, untranslated message to
                // the client.
                if(!exInfo.contains(NOT_LOGIN_EXCEPTION)) {
                    //返回错误信息
                    return Result.error(ex.getMessage());
                } else {
                    return Result.error(i18nSource.getMessage("i18n_sys_exeption"));
                }
            }

        } else {
            // Answers with 401 and the fixed need-login text from ResultCode.
            response.setStatus(HttpStatus.UNAUTHORIZED.value());
            return Result.error(ResultCode.USER_NEED_LOGIN.getMsg());
        }
    }


    /**
     * Returns false for anything whose toString contains NOT_LOGIN_EXCEPTION, true for
     * SmsException, BusinessException and NoResourceFoundException, and false for every other
     * type.
     */
    private boolean isEnableSendMsgException(Throwable ex, String exInfo) {
        if(exInfo.contains(NOT_LOGIN_EXCEPTION)) {
            return false;
        }
        if (ex instanceof SmsException) {
            return true;
        } else if (ex instanceof BusinessException) {
            return true;
        } else if (ex instanceof NoResourceFoundException) {
            return true;
        }

        return false;
    }


    /**
     * Constructor injection supplies the three final collaborators that commonHandle uses.
     */
    @Autowired
    public GlobalExceptionHandler(final EnvironmentService environmentService, final FeishuRobotsService feishuRobotsService, final I18nSource i18nSource) {
        this.environmentService = environmentService;
        this.feishuRobotsService = feishuRobotsService;
        this.i18nSource = i18nSource;
    }
}
