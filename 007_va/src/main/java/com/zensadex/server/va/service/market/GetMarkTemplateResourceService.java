/*
 * Collects the rows to copy, one method per resource kind. Each method runs a single query for the
 * ids it is given and converts the entities with copy. Datasource folds, dataset tables, dataset
 * fields and dashboard components are looked up by the id of the resource they belong to; the
 * other kinds are looked up by their own primary key. The methods share no state, so the caller
 * can call them in any order. Afterwards, a few methods set the fields the import needs but the
 * rows do not carry, such as newPid, newId and foldId.
 */
package com.zensadex.server.va.service.market;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.server.va.entity.DashboardComponentsEntity;
import com.zensadex.server.va.entity.DashboardEntity;
import com.zensadex.server.va.entity.DatasetTableEntity;
import com.zensadex.server.va.entity.DatasetTableFieldEntity;
import com.zensadex.server.va.entity.DsFoldEntity;
import com.zensadex.server.va.service.dashboard.DashboardComponentsService;
import com.zensadex.server.va.service.dashboard.DashboardFoldService;
import com.zensadex.server.va.service.dashboard.DashboardService;
import com.zensadex.server.va.service.dataset.DatasetFoldService;
import com.zensadex.server.va.service.dataset.DatasetService;
import com.zensadex.server.va.service.dataset.DatasetTableFieldService;
import com.zensadex.server.va.service.dataset.DatasetTableService;
import com.zensadex.server.va.service.ds.DsDatasourceService;
import com.zensadex.server.va.service.ds.DsFoldService;
import com.zensadex.server.va.service.worksheet.WorksheetFoldService;
import com.zensadex.server.va.service.worksheet.WorksheetService;
import com.zensadex.server.va.vo.market.dashboard.CopyDashboardComponentsVO;
import com.zensadex.server.va.vo.market.dashboard.CopyDashboardFoldVO;
import com.zensadex.server.va.vo.market.dashboard.CopyDashboardVO;
import com.zensadex.server.va.vo.market.dataset.CopyDatasetFoldVO;
import com.zensadex.server.va.vo.market.dataset.CopyDatasetTableFieldVO;
import com.zensadex.server.va.vo.market.dataset.CopyDatasetTableVO;
import com.zensadex.server.va.vo.market.dataset.CopyDatasetVO;
import com.zensadex.server.va.vo.market.datasource.CopyDatasourceFoldVO;
import com.zensadex.server.va.vo.market.datasource.CopyDatasourceVO;
import com.zensadex.server.va.vo.market.worksheet.CopyWorksheetFoldVO;
import com.zensadex.server.va.vo.market.worksheet.CopyWorksheetVO;
import com.zensadex.starter.common.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Reads a template's resources from the local tables as the VOs the import copies. Rows become
 * VOs through JSON, as they do when the market service sends them. A null or empty id list gives
 * an empty list. Every folder is placed at the root of the importing user's tree (newPid 0);
 * worksheet folders also get their new id here, because the import takes it as given.
 */
@Service
@RequiredArgsConstructor(onConstructor_ = @Autowired)
public class GetMarkTemplateResourceService {

    /**
     * Used as newPid for the datasource, dataset, worksheet and dashboard folds.
     */
    private static final Long ROOT_PID = 0L;

    private final DsDatasourceService dsDatasourceService;
    private final DsFoldService dsFoldService;
    private final DatasetService datasetService;
    private final DatasetFoldService datasetFoldService;
    private final DatasetTableService datasetTableService;
    private final DatasetTableFieldService datasetTableFieldService;
    private final WorksheetService worksheetService;
    private final WorksheetFoldService worksheetFoldService;
    private final DashboardService dashboardService;
    private final DashboardFoldService dashboardFoldService;
    private final DashboardComponentsService dashboardComponentsService;

    /** 数据源所在的目录节点（按数据源id） */
    public List<CopyDatasourceFoldVO> getCopyDatasourceFoldList(List<Long> datasourceIds) {
        if (CollectionUtils.isEmpty(datasourceIds)) {
            return new ArrayList<>();
        }
        // The fold rows are found by the datasource they point to (dsId), not by their own id.
        List<CopyDatasourceFoldVO> result = copy(dsFoldService.lambdaQuery().in(DsFoldEntity::getDsId, datasourceIds).list(), CopyDatasourceFoldVO.class);
        result.forEach(fold -> fold.setNewPid(ROOT_PID));
        return result;
    }

    public List<CopyDatasourceVO> getCopyDatasourceList(List<Long> datasourceIds) {
        // listByIds returns only the rows that exist, so the list can be shorter than the ids
        // given.
        return CollectionUtils.isEmpty(datasourceIds) ? new ArrayList<>() : copy(dsDatasourceService.listByIds(datasourceIds), CopyDatasourceVO.class);
    }

    public List<CopyDatasetVO> getCopyDatasetList(List<Long> datasetIds) {
        return CollectionUtils.isEmpty(datasetIds) ? new ArrayList<>() : copy(datasetService.listByIds(datasetIds), CopyDatasetVO.class);
    }

    /** 数据集目录（按目录id） */
    public List<CopyDatasetFoldVO> getCopyDatasetFoldList(List<Long> catalogIds) {
        if (CollectionUtils.isEmpty(catalogIds)) {
            return new ArrayList<>();
        }
        List<CopyDatasetFoldVO> result = copy(datasetFoldService.listByIds(catalogIds), CopyDatasetFoldVO.class);
        result.forEach(fold -> fold.setNewPid(ROOT_PID));
        return result;
    }

    /** 数据集关联的数据表（按数据集id） */
    public List<CopyDatasetTableVO> getCopyDatasetTableList(List<Long> datasetIds) {
        return CollectionUtils.isEmpty(datasetIds) ? new ArrayList<>()
                : copy(datasetTableService.lambdaQuery().in(DatasetTableEntity::getDatasetId, datasetIds).list(), CopyDatasetTableVO.class);
    }

    /** 数据集未删除的字段（按数据集id） */
    public List<CopyDatasetTableFieldVO> getCopyDatasetTableFieldList(List<Long> datasetIds) {
        // Field rows with a deleted value other than 0 are left out, so fields that were
        // soft-deleted are not copied.
        return CollectionUtils.isEmpty(datasetIds) ? new ArrayList<>()
                : copy(datasetTableFieldService.lambdaQuery().in(DatasetTableFieldEntity::getDatasetId, datasetIds)
                        .eq(DatasetTableFieldEntity::getDeleted, 0).list(), CopyDatasetTableFieldVO.class);
    }

    public List<CopyWorksheetVO> getCopyWorksheetList(List<Long> worksheetIds) {
        return CollectionUtils.isEmpty(worksheetIds) ? new ArrayList<>() : copy(worksheetService.listByIds(worksheetIds), CopyWorksheetVO.class);
    }

    /** 工作表分组节点（按节点id） */
    public List<CopyWorksheetFoldVO> getCopyWorksheetFoldList(List<Long> folderIds) {
        if (CollectionUtils.isEmpty(folderIds)) {
            return new ArrayList<>();
        }
        List<CopyWorksheetFoldVO> result = copy(worksheetFoldService.listByIds(folderIds), CopyWorksheetFoldVO.class);
        result.forEach(fold -> {
            // A fresh snowflake id is made on every call, so two calls for the same fold give
            // different newIds.
            fold.setNewId(IdGenerator.generateSnowFlakeId());
            fold.setNewPid(ROOT_PID);
        });
        return result;
    }

    /** 仪表盘；表中的 folder_id 成为 VO 的 foldId */
    public List<CopyDashboardVO> getCopyDashboardList(List<Long> dashboardIds) {
        if (CollectionUtils.isEmpty(dashboardIds)) {
            return new ArrayList<>();
        }
        List<DashboardEntity> dashboards = dashboardService.listByIds(dashboardIds);
        List<CopyDashboardVO> result = copy(dashboards, CopyDashboardVO.class);
        // The JSON copy matches only same-named properties, so foldId is filled here from
        // folderId. The index pairing relies on copy keeping the order and size of the list.
        for (int i = 0; i < dashboards.size(); i++) {
            result.get(i).setFoldId(dashboards.get(i).getFolderId());
        }
        return result;
    }

    /** 仪表盘分组（按分组id） */
    public List<CopyDashboardFoldVO> getCopyDashboardFoldList(List<Long> foldIds) {
        if (CollectionUtils.isEmpty(foldIds)) {
            return new ArrayList<>();
        }
        List<CopyDashboardFoldVO> result = copy(dashboardFoldService.listByIds(foldIds), CopyDashboardFoldVO.class);
        result.forEach(fold -> fold.setNewPid(ROOT_PID));
        return result;
    }

    /** 仪表盘组件（按仪表盘id）；组件配置在表中是JSON文本 */
    public List<CopyDashboardComponentsVO> getCopyDashboardComponentsList(List<Long> dashboardIds) {
        if (CollectionUtils.isEmpty(dashboardIds)) {
            return new ArrayList<>();
        }
        List<DashboardComponentsEntity> components = dashboardComponentsService.lambdaQuery()
                .in(DashboardComponentsEntity::getDashboardId, dashboardIds).list();
        List<CopyDashboardComponentsVO> result = new ArrayList<>();
        // Components are mapped by hand, not through copy, because componentConfig is stored as
        // JSON text in the row but held as a JSONObject in the VO.
        for (DashboardComponentsEntity component : components) {
            CopyDashboardComponentsVO vo = new CopyDashboardComponentsVO();
            vo.setId(component.getId());
            vo.setDashboardId(component.getDashboardId());
            vo.setComponentId(component.getComponentId());
            vo.setComponentType(component.getComponentType());
            vo.setComponentConfig(JSONObject.parseObject(component.getComponentConfig()));
            result.add(vo);
        }
        return result;
    }

    private static <T> List<T> copy(List<?> rows, Class<T> voClass) {
        // The rows are serialized to a JSON string and parsed back as voClass with fastjson.
        // Properties are matched by name, and VO properties with no matching entity property stay
        // unset.
        return JSONObject.parseArray(JSONObject.toJSONString(rows), voClass);
    }
}
