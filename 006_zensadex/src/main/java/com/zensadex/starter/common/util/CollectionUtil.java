/*
 * Finds the elements of a list that share a key. The elements are grouped by a key function, which
 * can be ordered by a comparator, and only the groups with two or more members are kept.
 */
package com.zensadex.starter.common.util;

import com.zensadex.starter.common.vo.DuplicateResult;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class CollectionUtil {

    /**
     * 查找重复元素的方法
     *
     * @param targets 目标集合
     * @param keyExtractor 重复元素的key提取函数
     * @param comparator key比较器，可为null
     * @return 重复元素结果列表（重复的key及对应元素列表）
     */
    public static <T, R> List<DuplicateResult<T, R>> findDuplicates(List<T> targets, Function<T, R> keyExtractor, Comparator<R> comparator) {

        Map<R, List<T>> groupByKeyExtractorMap;
        // comparator为null时按key默认分组，否则按comparator分组
        if (comparator == null) {
            // With no comparator the groups sit in a HashMap, so the order of results is not
            // defined. A key function that returns null makes groupingBy throw a
            // NullPointerException.
            groupByKeyExtractorMap = targets.stream().filter(Objects::nonNull).collect(Collectors.groupingBy(keyExtractor));
        } else {
            // The TreeMap puts keys that the comparator rates equal into one group, even when
            // equals says they differ, and returns the results in comparator order. For example,
            // with String.CASE_INSENSITIVE_ORDER and an identity key, the list ["a","A","b"] gives
            // one result: key "a" with the list [a, A].
            groupByKeyExtractorMap = targets.stream().filter(Objects::nonNull).collect(Collectors.groupingBy(
                    keyExtractor, () -> new TreeMap<>(comparator), Collectors.toList()));
        }

        // A group of size 1 is not a duplicate and is dropped. The list returned by toList cannot
        // be modified, and an empty or all-null input gives an empty list.
        return groupByKeyExtractorMap.entrySet().stream()
                .filter(entry -> entry.getValue().size() > 1)
                .flatMap(entry -> {
                    List<T> dupList = entry.getValue();
                    return Stream.of(new DuplicateResult<T, R>()
                            .setDuplicateValue(entry.getKey())
                            .setDuplicateList(dupList));
                }).toList();
    }

    /**
     * 查找重复元素的方法
     *
     * @param targets 目标集合
     * @param keyExtractor 重复元素的key提取函数
     * @return 重复元素结果列表（重复的key及对应元素列表）
     */
    public static <T, R> List<DuplicateResult<T, R>> findDuplicates(List<T> targets, Function<T, R> keyExtractor) {
        return findDuplicates(targets, keyExtractor, null);
    }

    /**
     * Throwing here stops instantiation even through reflection.
     */
    private CollectionUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
