/*
 * Reads one worksheet share row through the MyBatis-Plus service base and copies a few of its
 * columns into a view object, including the stored share password, for the service's own checks on
 * share access.
 */
package com.zensadex.server.va.service.worksheet;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zensadex.server.va.entity.WorksheetShareEntity;
import com.zensadex.server.va.mapper.WorksheetShareMapper;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetShareVO;

import org.springframework.stereotype.Service;

/**
 * 工作表分享服务
 */
@Service
public class WorksheetShareService extends ServiceImpl<WorksheetShareMapper, WorksheetShareEntity> {

    /**
     * 分享记录，含加密后的分享密码，仅供服务内部校验访问
     *
     * @param id 分享id
     * @return 分享记录，不存在时为 null
     */
    public WorksheetShareVO getPrivateInfo(Long id) {
        // getById comes from ServiceImpl and looks the row up by primary key through
        // WorksheetShareMapper.
        WorksheetShareEntity share = getById(id);
        if (share == null) {
            return null;
        }
        // Only id, worksheet id, share type and password are copied, so any other field of the
        // result stays null.
        return new WorksheetShareVO()
                .setId(share.getId())
                .setWorksheetId(share.getWorksheetId())
                .setShareType(share.getShareType())
                .setSharePassword(share.getSharePassword());
    }
}
