/*
 * Reads an uploaded spreadsheet or CSV into a list of row maps through EasyExcel and
 * MapDataListener. It also provides helpers that take the extension from a file name.
 * readFileToMap rejects a missing file or file name and picks a charset from the upper-case
 * extension: GBK for CSV, UTF-8 otherwise. It then reads the default sheet synchronously into the
 * listener and returns the rows the listener collected.
 */
package com.zensadex.server.va.utils;

import com.alibaba.excel.EasyExcel;
import com.zensadex.server.va.listener.MapDataListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

public class FileUtils {

    /**
     * 读取文件数据
     *
     * @param file        文件
     * @param tableHeaders 列头名称
     * @return 集合数据，key->列头名称，list->数据集合
     * @throws IOException 可能抛出IO异常
     */
    public static List<Map<String, Object>> readFileToMap(MultipartFile file, List<String> tableHeaders) throws IOException {
        if (file == null) {
            throw new IOException("文件不能为空");
        }
        if (file.getOriginalFilename() == null) {
            throw new IOException("originalFilename 不能为空！");
        }
        // 校验文件后缀类型
        String lastExtensionName = getFileExtension(file.getOriginalFilename());
        // UTF-8 also covers any unmatched extension. For a name with no dot, getFileExtension
        // returns the whole name upper-cased.
        Charset charset = StandardCharsets.UTF_8;
        if ("XLSX".equals(lastExtensionName)) {
            charset = StandardCharsets.UTF_8;
        } else if ("XLS".equals(lastExtensionName)) {
            charset = StandardCharsets.UTF_8;
        } else if ("CSV".equals(lastExtensionName)) {
            charset = Charset.forName("GBK");
        }
        // A fresh listener is created for each call, so rows never carry over between uploads.
        MapDataListener listener = new MapDataListener(tableHeaders);
        try (
                InputStream inputStream = file.getInputStream()
        ) {
            // doReadSync blocks until the whole sheet has been pushed through the listener, which
            // is why getDataList can be read right after.
            EasyExcel.read(inputStream, listener)
                    .charset(charset)
                    .sheet()
                    .doReadSync();
        } catch (Exception e) {
            // Any read failure is rethrown as an IOException carrying only the message. The
            // original cause and stack trace are not kept.
            throw new IOException(e.getMessage());
        }
        return listener.getDataList();
    }

    /**
     * 获取文件后缀名（大写）
     *
     * @param fileName 文件名
     * @return 大写的文件后缀名
     */
    public static String getFileExtension(String fileName) {
        // 获取文件名中最后一个点的索引
        int lastIndexOfDot = fileName.lastIndexOf(".");
        // 截取文件名中的后缀
        return fileName.substring(lastIndexOfDot + 1).toUpperCase();
    }

    /**
     * 获取文件后缀名（小写），文件名为空或没有后缀时为空串
     */
    public static String getFileSuffix(String fileName) {
        // The null and no-dot guards stop getFileExtension from throwing or returning the whole
        // name. For example, "a.b.CSV" gives "csv", "noext" gives "", and "x." gives "".
        return fileName == null || !fileName.contains(".") ? "" : getFileExtension(fileName).toLowerCase();
    }
}
