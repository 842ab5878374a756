/*
 * Builds the dataset writes that span several tables. createWithDatasource first saves the dataset
 * and its catalog node, then fills the canvas with the new ids and hands it to saveCanvas.
 * saveCanvas checks the canvas, replaces the dataset's table rows, passes the canvas and those
 * rows on to save the fields, and then stores the SELECT that buildSqlContent builds from the same
 * canvas. Everything runs inside one transaction, so a failure at any step rolls back every write
 * made before it.
 */
package com.zensadex.server.va.service.dataset;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.zensadex.jdbc.plugin.common.model.sql.JoinRelationship;
import com.zensadex.jdbc.plugin.common.model.sql.TableMeta;
import com.zensadex.jdbc.plugin.core.api.SqlDialectService;
import com.zensadex.server.va.dto.dataset.DatasetAddDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasBasicInfoDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasDatatableDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasSaveDTO;
import com.zensadex.server.va.dto.dataset.DatasetCanvasSelectFieldDTO;
import com.zensadex.server.va.entity.DatasetEntity;
import com.zensadex.server.va.entity.DatasetTableEntity;
import com.zensadex.server.va.service.ds.DsBuildDatabaseService;
import com.zensadex.server.va.service.ds.DsDatasourceService;
import com.zensadex.server.va.utils.JdbcPluginUtils;
import com.zensadex.server.va.vo.dataset.DatasetBaseInfoSaveVO;
import com.zensadex.starter.common.exception.BusinessException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据集的组合操作：画布保存、连同画布新建数据集
 */
@Service
public class DatasetOptService {

    private final DatasetService datasetService;
    private final DatasetTableService datasetTableService;
    private final DatasetTableFieldService datasetTableFieldService;
    private final DsDatasourceService dsDatasourceService;
    private final DsBuildDatabaseService dsBuildDatabaseService;

    /**
     * 新建数据集，带画布时一并保存画布
     *
     * @param data 数据集基本信息及画布
     * @return 数据集id、目录节点id与名称
     */
    @Transactional(rollbackFor = Exception.class)
    public DatasetBaseInfoSaveVO createWithDatasource(DatasetAddDTO data) throws BusinessException {
        // The dataset must exist first, because the canvas is tied to its generated id and catalog
        // node.
        DatasetBaseInfoSaveVO datasetInfo = datasetService.add(data);
        DatasetCanvasSaveDTO canvasSave = data.getCanvasSaveDTO();
        if (canvasSave != null) {
            // Any basicInfo sent with the canvas is replaced, so the canvas is always saved
            // against the dataset that was just created.
            canvasSave.setBasicInfo(new DatasetCanvasBasicInfoDTO()
                    .setDatasetId(datasetInfo.getId())
                    .setCatalogId(datasetInfo.getFoldId())
                    .setDatasourceId(data.getDatasourceId()));
            // This call goes through the same instance, not the Spring proxy, so it runs inside
            // this method's transaction rather than one of its own.
            saveCanvas(canvasSave);
        }
        return datasetInfo;
    }

    /**
     * 保存数据集画布：换掉数据集原有的数据表与字段，并按画布生成数据集的查询语句
     *
     * @param canvasSave 画布
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveCanvas(DatasetCanvasSaveDTO canvasSave) throws BusinessException {
        DatasetEntity dataset = datasetService.getById(canvasSave.getBasicInfo().getDatasetId());
        if (dataset == null) {
            throw new BusinessException("数据集不存在");
        }
        List<DatasetCanvasDatatableDTO> datatables = canvasSave.getDatatables();
        // A canvas with no relationships is treated as an empty list, which is only accepted when
        // there is a single table.
        List<JoinRelationship> relationships = Optional.ofNullable(canvasSave.getRelationships()).orElse(List.of());
        if (datatables.isEmpty()) {
            throw new BusinessException("数据集没有数据表");
        }
        // n tables need at least n - 1 relationships. For example, 3 tables with 1 relationship
        // are rejected. Relationships beyond the first n - 1 are not used when building the SQL.
        if (relationships.size() < datatables.size() - 1) {
            throw new BusinessException("数据表之间缺少关联关系");
        }
        // The checks run before this delete, so a rejected canvas leaves the existing table rows
        // untouched. Every table row of the dataset is removed and rebuilt from the canvas.
        datasetTableService.remove(new LambdaQueryWrapper<DatasetTableEntity>()
                .eq(DatasetTableEntity::getDatasetId, dataset.getId()));
        // The user id is fetched once, and every new row is stamped with it as both creator and
        // updater.
        Long userId = datasetTableService.getUserId();
        Map<String, DatasetTableEntity> tableIdMap = new HashMap<>();
        for (DatasetCanvasDatatableDTO datatable : datatables) {
            DatasetTableEntity table = new DatasetTableEntity();
            table.setDatasetId(dataset.getId());
            // A table with no datasource of its own falls back to the dataset's datasource.
            table.setDatasourceId(datatable.getDatasourceId() != null ? datatable.getDatasourceId() : dataset.getDatasourceId());
            table.setSchemaName(datatable.getSchemaName());
            table.setTableName(datatable.getName());
            table.setTableAlias(datatable.getAlias());
            table.setCoordinateX(datatable.getCoordinateX());
            table.setCoordinateY(datatable.getCoordinateY());
            table.setCreateBy(userId);
            table.setUpdateBy(userId);
            datasetTableService.save(table);
            // Once save has run, the entity carries its generated id. The map goes from the canvas
            // table key to that saved row. If two tables share a key, the later one wins.
            tableIdMap.put(datatable.getTableId(), table);
        }
        // This must run after the loop, because the map is only complete once every table row has
        // been saved.
        datasetTableFieldService.saveTableFieldBatch(canvasSave, tableIdMap);

        // The SQL is built from the dataset's own datasource, not from the datasource of any
        // single table.
        dataset.setSqlContent(buildSqlContent(dataset.getDatasourceId(), canvasSave, relationships));
        // The status is changed only when the canvas supplies one.
        if (canvasSave.getStatus() != null) {
            dataset.setStatus(canvasSave.getStatus());
        }
        datasetService.updateById(dataset);
    }

    /**
     * 数据集的查询语句：按字段顺序选出各表选中的字段，第 i 个关联把第 i+1 张表 LEFT JOIN 到第 i 张表上；
     * 标识符按数据源类型的方言加引号。Excel/CSV 数据源的数据在文件中，没有查询语句
     */
    private String buildSqlContent(Long datasourceId, DatasetCanvasSaveDTO canvasSave,
                                   List<JoinRelationship> relationships) throws BusinessException {
        // Unknown datasource ids also give false here, and they then fail in buildBaseIConnection.
        if (dsDatasourceService.isExcelCsv(datasourceId)) {
            return null;
        }
        // The connection info is built only to get the database type. The same call also records
        // this datasource in DataSourceContextHolder.
        SqlDialectService dialect = JdbcPluginUtils.getDatabaseService(
                        dsBuildDatabaseService.buildBaseIConnection(datasourceId, null).getDbType(), SqlDialectService.class)
                .orElseThrow(() -> new BusinessException("数据源类型不支持该服务"));
        Map<String, TableMeta> tables = new HashMap<>();
        Map<String, Set<String>> selectFields = new HashMap<>();
        List<TableMeta> joinOrder = canvasSave.getDatatables().stream().map(datatable -> {
            TableMeta table = new TableMeta();
            table.setTableId(datatable.getTableId());
            table.setSchemaName(datatable.getSchemaName());
            table.setTableName(datatable.getName());
            // When the alias is blank, the table name is used as the alias, both in column
            // references and in the table clause.
            table.setTableAlias(StringUtils.defaultIfBlank(datatable.getAlias(), datatable.getName()));
            tables.put(datatable.getTableId(), table);
            // The key is the canvas tableId, so columns are matched to their own table even when
            // two tables share a name.
            selectFields.put(datatable.getTableId(), datatable.getSelectFields().stream()
                    .map(DatasetCanvasSelectFieldDTO::getName).collect(Collectors.toSet()));
            return table;
        }).toList();
        // Columns keep the canvas order, and a column appears only if its table selected that
        // name. Example: with table A selecting id and table B selecting name, the list reads
        // quoteIdentifier(aliasA).quoteIdentifier(id),
        // quoteIdentifier(aliasB).quoteIdentifier(name).
        String fields = canvasSave.getColumns().stream()
                .filter(column -> selectFields.getOrDefault(column.getTableId(), Set.of()).contains(column.getColumnName()))
                .map(column -> dialect.quoteIdentifier(tables.get(column.getTableId()).getTableAlias()) + "."
                        + dialect.quoteIdentifier(column.getColumnName()))
                .collect(Collectors.joining(", "));
        StringBuilder sql = new StringBuilder("SELECT ").append(fields)
                .append(" FROM ").append(dialect.buildTableClause(joinOrder.getFirst()));
        // The joins form a chain, not a star. Table i is joined to table i - 1 using relationship
        // i - 1, so for three tables the SQL is FROM t0 LEFT JOIN t1 ON rel0(t0,t1) LEFT JOIN t2
        // ON rel1(t1,t2).
        for (int i = 1; i < joinOrder.size(); i++) {
            sql.append(" LEFT JOIN ").append(dialect.buildTableClause(joinOrder.get(i)))
                    .append(" ON ").append(dialect.buildJoinCondition(relationships.get(i - 1), joinOrder.get(i - 1), joinOrder.get(i)));
        }
        return sql.toString();
    }

    @Autowired
    public DatasetOptService(final DatasetService datasetService, final DatasetTableService datasetTableService,
                             final DatasetTableFieldService datasetTableFieldService,
                             final DsDatasourceService dsDatasourceService,
                             final DsBuildDatabaseService dsBuildDatabaseService) {
        this.datasetService = datasetService;
        this.datasetTableService = datasetTableService;
        this.datasetTableFieldService = datasetTableFieldService;
        this.dsDatasourceService = dsDatasourceService;
        this.dsBuildDatabaseService = dsBuildDatabaseService;
    }
}
