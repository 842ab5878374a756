/*
 * Style values for one mark encoding, all nullable wrappers; reordering fields shifts the
 * arguments of the positional all-args constructor for every caller.
 */
package com.zensadex.tools.charts.model.params.mark;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 标记编码的样式设置，构造参数按字段声明顺序
 */
@Data
@AllArgsConstructor
public class EncodeSetting {

    private String type;

    private String color;

    private String theme;

    private Integer fontSize;

    private String fontColor;

    private Boolean fontBold;

    private Boolean fontItalic;

    private Boolean textUnderline;

    private Double max;

    private Double min;

    private Double value;

}
