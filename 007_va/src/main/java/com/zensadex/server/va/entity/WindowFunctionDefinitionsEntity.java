/*
 * Catalogue row of window_function_definitions describing one formula function by name, category,
 * return type, usage text and template; it has no audit columns.
 */
package com.zensadex.server.va.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 窗口函数定义
 */
@Data
@TableName("window_function_definitions")
public class WindowFunctionDefinitionsEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private Long id;

    /**
     * functionName names the function; no uniqueness is declared in this class.
     */
    private String functionName;

    /** 函数类型：0-数学函数 1-字符串函数 2-聚合函数 3-条件函数 4-日期函数 */
    private Integer functionType;

    /**
     * exampleFormat and formulaTemplate are separate strings; neither is derived from the other
     * here.
     */
    private String exampleFormat;

    /** 是否为窗口函数：0-否，1-是 */
    private Integer isWindowFunction;

    /** 返回值类型: NUMBER、INTEGER、STRING ... */
    private String returnType;

    /** 说明文案，JSON数组文本 */
    private String description;

    /** 公式模板内容，用于字段直接替换 */
    private String formulaTemplate;
}
