package com.zensadex.tools.excelcsv.adapter;

import com.zensadex.tools.excelcsv.result.FieldFieldResult;
import com.zensadex.tools.excelcsv.result.FileReadResult;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

/**
 * @desc: 文件适配器接口
 */
public interface FileAdapter {

    /**
     * 读取文件
     *
     * @param filePath  文件路径
     * @param sheetName sheet名称
     * @return 文件读取结果
     */
    FileReadResult readFile(String filePath, String sheetName) throws MalformedURLException;

    /**
     * 获取字段列表
     *
     * @param filePath  文件路径
     * @param sheetName sheet名称
     * @return 字段信息列表
     */
    List<FieldFieldResult> getFieldList(String filePath, String sheetName);

    /**
     * 推断字段类型
     *
     * @param sampleData 示例数据
     * @return 字段信息列表
     */
    List<FieldFieldResult> inferFieldTypes(List<Map<String, Object>> sampleData);

}
