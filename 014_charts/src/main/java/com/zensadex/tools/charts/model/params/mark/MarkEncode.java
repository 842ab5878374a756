/*
 * Lombok builds accessors and a constructor taking encode, fields and setting, in that order.
 */
package com.zensadex.tools.charts.model.params.mark;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class MarkEncode {

    private String encode;

    private List<MarkField> fields;

    private EncodeSetting setting;

}
