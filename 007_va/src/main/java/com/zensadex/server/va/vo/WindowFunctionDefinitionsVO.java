/*
 * Serializable response object describing one function or expression definition. Lombok generates
 * the accessors, equals, hashCode and toString, and its chained setters return this so several
 * fields can be set in one expression. The Swagger schema annotations document each field for the
 * API description.
 */
package com.zensadex.server.va.vo;

import com.alibaba.fastjson.JSONArray;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 窗口函数存储返回信息
 */
@Data
@Accessors(chain = true)
@Schema(description = "窗口函数存储返回信息")
public class WindowFunctionDefinitionsVO implements Serializable {
    private static final long serialVersionUID = 1L;

    @Schema(description = "id主键", example = "1000000000")
    private Long id;

    @Schema(description = "函数/表达式名称", example = "名称")
    private String functionName;

    @Schema(description = "函数类型：0-数学函数 1-字符串函数 2-聚合函数 3-条件函数 4-日期函数", example = "0")
    private Integer functionType;

    @Schema(description = "计算格式示例", example = "字符串数据")
    private String exampleFormat;

    @Schema(description = "是否为窗口函数：0-否，1-是", example = "0")
    private Integer isWindowFunction;

    @Schema(description = "公式模板内容，用于字段直接替换", example = "字符串数据")
    private String formulaTemplate;

    @Schema(description = "是否禁用 0-否 1-是", example = "0")
    private Integer disabled;

    @Schema(description = "返回值类型: NUMBER、INTEGER、STRING ...", example = "字符串数据")
    private String returnType;

    /**
     * Held as a fastjson JSONArray, so the explanatory text stays a free-form JSON array rather
     * than a typed list.
     */
    @Schema(description = "说明文案", example = "字符串数据")
    private JSONArray functionSpec;
}
