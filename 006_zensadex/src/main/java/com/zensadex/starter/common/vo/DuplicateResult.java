package com.zensadex.starter.common.vo;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 重复元素结果
 */
@Data
@Accessors(chain = true)
public class DuplicateResult<T, R> {

    /**
     * 重复的key
     */
    private R duplicateValue;

    /**
     * key对应的元素
     */
    private List<T> duplicateList;
}
