/*
 * Bundles every resource of one template into lists by kind, from datasource folders through to
 * dashboard components, for the import to copy item by item. Items refer to each other by template
 * ids, such as a dataset table's datasetId or a component's dashboardId, while most kinds also
 * hold a newId for the id of the copy. Copying therefore depends on pairing each template id with
 * its new id across lists.
 */
package com.zensadex.server.va.vo.market;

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

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 一个模板的全部资源，由市场服务返回或从本地表读出，交给导入逐项复制
 */
@Data
@Schema(description = "模板资源")
public class MarkTemplateResourceVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No list has an initialiser, so a kind that the source does not supply stays null rather than
     * empty.
     */
    @Schema(description = "数据源目录")
    private List<CopyDatasourceFoldVO> copyDatasourceFoldList;

    @Schema(description = "数据源")
    private List<CopyDatasourceVO> copyDatasourceList;

    @Schema(description = "数据集")
    private List<CopyDatasetVO> copyDatasetList;

    @Schema(description = "数据集目录")
    private List<CopyDatasetFoldVO> copyDatasetFoldList;

    /**
     * Dataset tables point to their dataset and datasource by template id, not by the ids of the
     * copies.
     */
    @Schema(description = "数据集关联的数据表")
    private List<CopyDatasetTableVO> copyDatasetTableList;

    @Schema(description = "数据集字段")
    private List<CopyDatasetTableFieldVO> copyDatasetTableFieldList;

    @Schema(description = "工作表")
    private List<CopyWorksheetVO> copyWorksheetList;

    @Schema(description = "工作表目录")
    private List<CopyWorksheetFoldVO> copyWorksheetFoldList;

    @Schema(description = "仪表盘")
    private List<CopyDashboardVO> copyDashboardList;

    @Schema(description = "仪表盘目录")
    private List<CopyDashboardFoldVO> copyDashboardFoldList;

    /**
     * Each component's componentId refers to a worksheet or to another component, depending on its
     * componentType.
     */
    @Schema(description = "仪表盘组件")
    private List<CopyDashboardComponentsVO> copyDashboardComponentList;
}
