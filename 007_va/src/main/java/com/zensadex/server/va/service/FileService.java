package com.zensadex.server.va.service;

import com.zensadex.server.va.props.JdbcPoolProperties;
import com.zensadex.server.va.vo.FileInfoVO;
import com.zensadex.starter.common.util.IdGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 文件服务
 */
@Service
@RequiredArgsConstructor(onConstructor_ = @Autowired)
public class FileService {

    private final JdbcPoolProperties jdbcPoolProperties;

    /**
     * Reads the file at the given URL and stores a copy in the OSS store (zensadex.jdbc-pool.oss-url,
     * a file: URL of a folder) under a new name that keeps the original one as its end, so the
     * suffix, and with it the file type, stays. The Excel/CSV readers find the copy at
     * ossUrl + "/" + fileName.
     */
    public FileInfoVO downloadFile(String filePath) throws IOException {
        String namePath = filePath.split("[?#]", 2)[0];
        String fileName = IdGenerator.generateUUID() + "_" + namePath.substring(namePath.lastIndexOf('/') + 1);
        try (InputStream in = URI.create(filePath).toURL().openStream()) {
            Files.copy(in, Path.of(URI.create(String.join("/", jdbcPoolProperties.getOssUrl(), fileName))));
        }
        FileInfoVO fileInfo = new FileInfoVO();
        fileInfo.setFileName(fileName);
        return fileInfo;
    }
}
