/*
 * Keeps one guidance-completion marker per user in the user guidance record table, using the
 * injected mapper and the save method inherited from ServiceImpl. add writes the marker once, and
 * isGuidanceCompleted reports whether any row exists for a user id.
 */
package com.zensadex.server.va.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.IService;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zensadex.server.va.dto.user.UserGuidanceRecordAddDTO;
import com.zensadex.server.va.entity.UserGuidanceRecordEntity;
import com.zensadex.server.va.mapper.UserGuidanceRecordMapper;
import com.zensadex.starter.common.exception.BusinessException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户引导记录服务类
 */
@Service
public class UserGuidanceRecordService extends ServiceImpl<UserGuidanceRecordMapper, UserGuidanceRecordEntity>  implements IService<UserGuidanceRecordEntity> {

    private final UserGuidanceRecordMapper userGuidanceRecordMapper;

    /**
     * Idempotent on user id: when a row already exists it returns true without inserting;
     * otherwise it saves a new row whose userId and createBy are both the given user.
     */
    public boolean add(UserGuidanceRecordAddDTO data) throws BusinessException {
        boolean exists = userGuidanceRecordMapper.exists(new LambdaQueryWrapper<UserGuidanceRecordEntity>()
                .eq(UserGuidanceRecordEntity::getUserId, data.getUserId())
        );
        if (exists) {
            return true;
        }
        UserGuidanceRecordEntity param = new UserGuidanceRecordEntity();
        param.setUserId(data.getUserId());
        param.setCreateBy(data.getUserId());
        // Returns the inherited save result, which is true when the insert succeeded.
        return save(param);
    }

    /**
     * Completion means at least one row exists for the user id; no other column is read.
     */
    public boolean isGuidanceCompleted(Long userId) {
        return userGuidanceRecordMapper.exists(new LambdaQueryWrapper<UserGuidanceRecordEntity>()
                .eq(UserGuidanceRecordEntity::getUserId, userId)
        );
    }

    @Autowired
    public UserGuidanceRecordService(UserGuidanceRecordMapper userGuidanceRecordMapper) {
        this.userGuidanceRecordMapper = userGuidanceRecordMapper;
    }
}
