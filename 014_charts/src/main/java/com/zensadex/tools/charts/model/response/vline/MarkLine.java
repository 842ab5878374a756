/*
 * Holder for one annotation line; coordinates are strings, and the nested Label serializes as
 * label.text.
 */
package com.zensadex.tools.charts.model.response.vline;

import lombok.Data;

/**
 * 标注线：水平方向写 x，其余写 y；雷达图只用半径
 */
@Data
public class MarkLine {

    private String x;

    private String y;

    private String radius;

    private Label label;

    @Data
    public static class Label {

        private String text;
    }
}
