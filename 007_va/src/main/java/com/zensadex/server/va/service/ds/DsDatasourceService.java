/*
 * Reads datasource rows through BaseService. It adds only a check for whether a datasource is
 * file-based, which is decided from its connection recipe.
 */
package com.zensadex.server.va.service.ds;

import com.zensadex.server.va.entity.DsDatasourceEntity;
import com.zensadex.server.va.mapper.DsDatasourceMapper;
import com.zensadex.starter.mybatisplus.service.BaseService;

import org.springframework.stereotype.Service;

/**
 * 数据源服务。数据源由平台的其他部分创建，这里只读取与复制
 */
@Service
public class DsDatasourceService extends BaseService<DsDatasourceMapper, DsDatasourceEntity> {

    /**
     * Excel/CSV 数据源的连接配置带 excelCsvOptions（文件名、sheet 名等），其字段与数据从文件读取
     */
    public boolean isExcelCsv(Long datasourceId) {
        DsDatasourceEntity datasource = getById(datasourceId);
        // A missing row, or a row with a null recipe, gives false, so a deleted datasource is not
        // treated as Excel/CSV.
        return datasource != null && datasource.getConnectRecipe() != null
                && datasource.getConnectRecipe().containsKey("excelCsvOptions");
    }
}
