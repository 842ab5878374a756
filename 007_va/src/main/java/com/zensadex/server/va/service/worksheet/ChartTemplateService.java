/*
 * Reads chart templates through the MyBatis-Plus base service and copies one row's id, name, type,
 * version and active version id into a view object.
 */
package com.zensadex.server.va.service.worksheet;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zensadex.server.va.entity.ChartTemplateEntity;
import com.zensadex.server.va.mapper.ChartTemplateMapper;
import com.zensadex.server.va.vo.worksheet.v1.ChartTemplateVO;

import org.springframework.stereotype.Service;

/**
 * 图表模板服务
 */
@Service
public class ChartTemplateService extends ServiceImpl<ChartTemplateMapper, ChartTemplateEntity> {

    /**
     * 图表模板详情
     *
     * @param templateId 模板id
     * @return 模板详情，id 为空或模板不存在时为 null
     */
    public ChartTemplateVO getChartTemplateInfo(Long templateId) {
        // A null id returns null without a database lookup, which is the same result as an unknown
        // id.
        ChartTemplateEntity template = templateId == null ? null : getById(templateId);
        if (template == null) {
            return null;
        }
        return new ChartTemplateVO()
                .setId(template.getId())
                .setName(template.getName())
                .setType(template.getType())
                .setVersion(template.getVersion())
                .setCurrentActiveVersionId(template.getCurrentActiveVersionId());
    }
}
