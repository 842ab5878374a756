/*
 * Lists the dashboards that use a given worksheet, in three query steps. First it reads the
 * component rows to find the dashboard ids. Then it loads those dashboards, newest update first.
 * Finally it loads two levels of folds: each dashboard's own fold, then that fold's parent.
 * foldsById serves both fold lookups, and the two maps are joined in memory when each VO is built.
 */
package com.zensadex.server.va.service.dashboard;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.zensadex.server.va.entity.DashboardComponentsEntity;
import com.zensadex.server.va.entity.DashboardEntity;
import com.zensadex.server.va.entity.DashboardFoldEntity;
import com.zensadex.server.va.entity.FoldEntity;
import com.zensadex.server.va.mapper.DashboardComponentsMapper;
import com.zensadex.server.va.mapper.DashboardFoldMapper;
import com.zensadex.server.va.mapper.DashboardMapper;
import com.zensadex.server.va.vo.dashboard.DashboardVO;
import com.zensadex.starter.common.enums.BooleanEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 仪表盘业务服务
 */
@Service
public class DashboardOptService {

    private final DashboardMapper dashboardMapper;
    private final DashboardComponentsMapper dashboardComponentsMapper;
    private final DashboardFoldMapper dashboardFoldMapper;

    /**
     * 引用了工作表的仪表盘：含有该工作表组件（组件类型 0）的仪表盘，按更新时间倒序。
     * parentName 为仪表盘所在分组节点的上级分组名称，在根下时为空。
     *
     * @param worksheetId 工作表ID
     * @return 仪表盘列表，没有引用时为空列表
     */
    public List<DashboardVO> worksheetReference(Long worksheetId) {
        // Only the dashboardId column is selected. Null and repeated ids are dropped, so a
        // dashboard with several components for the same worksheet appears once.
        List<Long> dashboardIds = dashboardComponentsMapper.selectList(new LambdaQueryWrapper<DashboardComponentsEntity>()
                        .select(DashboardComponentsEntity::getDashboardId)
                        .eq(DashboardComponentsEntity::getComponentType, BooleanEnum.NO.getValue())
                        .eq(DashboardComponentsEntity::getComponentId, worksheetId))
                .stream()
                .map(DashboardComponentsEntity::getDashboardId)
                .filter(Objects::nonNull)
                .distinct()
                .toList();
        // Returning early avoids running the later IN queries with an empty id list.
        if (dashboardIds.isEmpty()) {
            return new ArrayList<>();
        }

        List<DashboardEntity> dashboards = dashboardMapper.selectList(new LambdaQueryWrapper<DashboardEntity>()
                .in(DashboardEntity::getId, dashboardIds)
                .orderByDesc(DashboardEntity::getUpdateTime));

        // Both lookups take ids from the previous step. Null ids are dropped inside foldsById.
        Map<Long, DashboardFoldEntity> folds = foldsById(dashboards.stream().map(DashboardEntity::getFolderId).toList());
        Map<Long, DashboardFoldEntity> parents = foldsById(folds.values().stream().map(FoldEntity::getPid).toList());

        return dashboards.stream()
                .map(dashboard -> {
                    DashboardFoldEntity fold = folds.get(dashboard.getFolderId());
                    // The parent name is null when the dashboard's fold or that fold's parent is
                    // not found. Example: fold 12 has pid 3; if fold 3 is found, its name is used,
                    // and if it is not (for example, a pid of 0 at the root), the name is null.
                    DashboardFoldEntity parent = fold == null ? null : parents.get(fold.getPid());
                    return new DashboardVO()
                            .setId(dashboard.getId())
                            .setFoldId(dashboard.getFolderId())
                            .setName(dashboard.getName())
                            .setParentName(parent == null ? null : parent.getName())
                            .setUpdateTime(dashboard.getUpdateTime());
                })
                .toList();
    }

    private Map<Long, DashboardFoldEntity> foldsById(Collection<Long> ids) {
        // Ids are made distinct before the batch select, so each fold id is requested only once.
        // With no ids left, no query runs at all.
        List<Long> foldIds = ids.stream().filter(Objects::nonNull).distinct().toList();
        if (foldIds.isEmpty()) {
            return Map.of();
        }
        // Collectors.toMap throws if two rows share an id.
        return dashboardFoldMapper.selectBatchIds(foldIds).stream()
                .collect(Collectors.toMap(FoldEntity::getId, Function.identity()));
    }

    @Autowired
    public DashboardOptService(final DashboardMapper dashboardMapper, final DashboardComponentsMapper dashboardComponentsMapper, final DashboardFoldMapper dashboardFoldMapper) {
        this.dashboardMapper = dashboardMapper;
        this.dashboardComponentsMapper = dashboardComponentsMapper;
        this.dashboardFoldMapper = dashboardFoldMapper;
    }
}
