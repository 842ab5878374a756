/*
 * Builds and walks the current user's tree of folder and worksheet nodes. Every query starts from
 * userFolds, which limits rows to those created by the current user, ordered by sort value and
 * then creation time. getFoldList attaches each node's worksheet fields and keeps the matching
 * nodes plus their ancestors. It then links the kept nodes into parent/child lists by pid.
 * getChildFolds groups nodes by pid and walks breadth-first below a given node.
 */
package com.zensadex.server.va.service.worksheet;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.zensadex.server.va.entity.FoldEntity;
import com.zensadex.server.va.entity.WorksheetEntity;
import com.zensadex.server.va.entity.WorksheetFoldEntity;
import com.zensadex.server.va.mapper.WorksheetFoldMapper;
import com.zensadex.server.va.mapper.WorksheetMapper;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetFoldListVO;
import com.zensadex.starter.mybatisplus.service.BaseService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 工作表分组服务；每个工作表也是一个分组节点（类型为工作表），其名称即工作表名称
 */
@Service
public class WorksheetFoldService extends BaseService<WorksheetFoldMapper, WorksheetFoldEntity> {

    private final WorksheetMapper worksheetMapper;

    /**
     * 当前用户的分组与工作表树。
     * 节点名称含 keyword（为空时不限），且 worksheetIds 不为空时须为其中的工作表，这样的节点及其所有上级留在树中；
     * 两个条件都没有时返回全部节点。同级按排序值、创建时间排列。
     *
     * @param keyword      名称关键字
     * @param worksheetIds 只保留这些工作表，为 null 时不限
     * @return 根节点列表
     */
    public List<WorksheetFoldListVO> getFoldList(String keyword, List<Long> worksheetIds) {
        // Returning early here also keeps the IN query below from receiving an empty id list.
        List<WorksheetFoldEntity> folds = this.userFolds();
        if (folds.isEmpty()) {
            return new ArrayList<>();
        }

        // Only worksheets on this user's nodes are loaded, keyed by node id; if two worksheets
        // share a node, the first one returned is kept.
        Map<Long, WorksheetEntity> worksheets = worksheetMapper.selectList(new LambdaQueryWrapper<WorksheetEntity>()
                        .select(WorksheetEntity::getId, WorksheetEntity::getFolderId, WorksheetEntity::getDatasetId, WorksheetEntity::getPublishStatus)
                        .in(WorksheetEntity::getFolderId, folds.stream().map(FoldEntity::getId).toList()))
                .stream()
                .collect(Collectors.toMap(WorksheetEntity::getFolderId, Function.identity(), (first, second) -> first));

        // LinkedHashMap keeps the sort and creation-time order from userFolds, so every children
        // list and the root list come out in that order.
        Map<Long, WorksheetFoldListVO> nodes = new LinkedHashMap<>();
        for (WorksheetFoldEntity fold : folds) {
            WorksheetEntity worksheet = worksheets.get(fold.getId());
            nodes.put(fold.getId(), new WorksheetFoldListVO()
                    .setId(fold.getId())
                    .setPid(fold.getPid())
                    .setName(fold.getName())
                    .setDescription(fold.getDescription())
                    .setType(fold.getType())
                    .setSort(fold.getSort())
                    .setWorksheetId(worksheet == null ? null : worksheet.getId())
                    .setDatasetId(worksheet == null ? null : worksheet.getDatasetId())
                    .setStatus(worksheet == null ? null : worksheet.getPublishStatus())
                    .setChildren(new ArrayList<>()));
        }

        // 符合条件的节点及其上级
        Set<Long> kept = new HashSet<>();
        for (WorksheetFoldListVO node : nodes.values()) {
            boolean nameMatches = StringUtils.isBlank(keyword) || StringUtils.contains(node.getName(), keyword);
            // A null list means no restriction. An empty list matches no node, so the result is
            // empty. Nodes without a worksheet fail this test whenever a list is given.
            boolean worksheetMatches = worksheetIds == null
                    || (node.getWorksheetId() != null && worksheetIds.contains(node.getWorksheetId()));
            if (!nameMatches || !worksheetMatches) {
                continue;
            }
            WorksheetFoldListVO n = node;
            // Walks upward from a match, adding each ancestor. It stops at a node already kept,
            // whose ancestors were added when it was, or at a pid not among the user's nodes. For
            // example, a match 3 under 2 under 1 with pid 0 gives kept {3, 2, 1}, and pid 0 ends
            // the walk.
            while (n != null && kept.add(n.getId())) {
                n = nodes.get(n.getPid());
            }
        }

        List<WorksheetFoldListVO> roots = new ArrayList<>();
        for (WorksheetFoldListVO node : nodes.values()) {
            if (!kept.contains(node.getId())) {
                continue;
            }
            // A kept node's parent, when it is present, is kept as well because the walk added it.
            // A node whose pid is not among the user's nodes becomes a root.
            WorksheetFoldListVO parent = nodes.get(node.getPid());
            if (parent == null) {
                roots.add(node);
            } else {
                parent.getChildren().add(node);
            }
        }
        return roots;
    }

    /**
     * 当前用户某分组下的所有下级节点（各层），不含该分组自身
     *
     * @param id   分组id
     * @param type 只返回该类型的节点（见 FoldTypeEnum），为 null 时不限
     * @return 下级节点列表
     */
    public List<WorksheetFoldEntity> getChildFolds(Long id, Integer type) {
        // Nodes with a null pid can be no node's child, and groupingBy rejects null keys, so those
        // nodes are dropped first.
        Map<Long, List<WorksheetFoldEntity>> byPid = this.userFolds().stream()
                .filter(fold -> fold.getPid() != null)
                .collect(Collectors.groupingBy(FoldEntity::getPid));

        List<WorksheetFoldEntity> result = new ArrayList<>();
        // Breadth-first walk starting at id. Every child is queued whatever its type, so a type
        // filter still descends through nodes of other types. For example, id 1 with folder 2
        // beneath it and worksheet 3 under 2, filtered to the worksheet type, yields [3].
        Deque<Long> pending = new ArrayDeque<>(List.of(id));
        while (!pending.isEmpty()) {
            for (WorksheetFoldEntity child : byPid.getOrDefault(pending.poll(), List.of())) {
                pending.add(child.getId());
                if (type == null || Objects.equals(type, child.getType())) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    /**
     * 当前用户的全部节点
     */
    private List<WorksheetFoldEntity> userFolds() {
        // Filtering on createBy is what limits every result in this service to the current user.
        return list(new LambdaQueryWrapper<WorksheetFoldEntity>()
                .eq(FoldEntity::getCreateBy, getUserId())
                .orderByAsc(FoldEntity::getSort)
                .orderByAsc(FoldEntity::getCreateTime));
    }

    @Autowired
    public WorksheetFoldService(final WorksheetMapper worksheetMapper) {
        this.worksheetMapper = worksheetMapper;
    }
}
