package com.zensadex.starter.common.web;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 接口统一返回结果
 * <p>
 * success carries {@link ResultCode#SUCCESS}; failure and error carry {@link ResultCode#FAILURE}
 * unless a code is given. pageResult adds the total row count beside one page of records.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Result<T> {

    /**
     * 状态码
     */
    private int code;

    /**
     * 提示信息
     */
    private String msg;

    /**
     * 承载数据
     */
    private T data;

    /**
     * 总条数，仅分页结果
     */
    private Long total;

    public static <T> Result<T> success(T data) {
        return new Result<>(ResultCode.SUCCESS.getCode(), ResultCode.SUCCESS.getMsg(), data, null);
    }

    public static <T> Result<List<T>> pageResult(List<T> records, long total) {
        return new Result<>(ResultCode.SUCCESS.getCode(), ResultCode.SUCCESS.getMsg(), records, total);
    }

    public static <T> Result<T> failure() {
        return failure(ResultCode.FAILURE.getMsg());
    }

    public static <T> Result<T> failure(String msg) {
        return error(ResultCode.FAILURE.getCode(), null, msg);
    }

    public static <T> Result<T> error() {
        return failure();
    }

    public static <T> Result<T> error(String msg) {
        return failure(msg);
    }

    public static <T> Result<T> error(int code, String msg) {
        return error(code, null, msg);
    }

    public static <T> Result<T> error(int code, T data, String msg) {
        return new Result<>(code, msg, data, null);
    }
}
