/*
 * Exposes a POST endpoint that copies market template resources to the current user. The request
 * body lists the template's datasource, dataset, worksheet and dashboard ids. That body, the
 * caller's user id from BaseController and the raw servlet request go to
 * BaseImportMarketTemplateService, and the dashboard view it returns is wrapped in Result.success.
 * BusinessException and the HTTP client's ClientException pass straight out of the handler.
 */
package com.zensadex.server.va.controller.market;

import com.zensadex.server.va.dto.market.MarketTemplateRefAddDTO;
import com.zensadex.server.va.service.market.BaseImportMarketTemplateService;
import com.zensadex.server.va.vo.market.dashboard.RefTemplateDashboardVO;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.common.web.Result;
import com.zensadex.starter.web.controller.BaseController;
import com.zensadex.tools.okhttp.exception.ClientException;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 模板市场接口
 */
@Tag(name = "模板市场接口", description = "模板市场接口")
@Validated
@RestController
@RequestMapping("/market")
public class MarketTemplateController extends BaseController {

    private final BaseImportMarketTemplateService baseImportMarketTemplateService;

    @Operation(summary = "引用模板", description = "把模板的数据源、数据集、工作表、仪表盘复制到当前用户下，返回生成的仪表盘")
    @PostMapping("/importTemplateResource")
    public Result<RefTemplateDashboardVO> importTemplateResource(@RequestBody MarketTemplateRefAddDTO data, HttpServletRequest request)
            throws BusinessException, ClientException {
        // The servlet request is passed on to the service unchanged, along with the body and user
        // id.
        return Result.success(baseImportMarketTemplateService.importTemplateResource(data, this.getUserId(), request));
    }

    /**
     * Constructor injection keeps the service reference final and set before any request is
     * handled.
     */
    @Autowired
    public MarketTemplateController(final BaseImportMarketTemplateService baseImportMarketTemplateService) {
        this.baseImportMarketTemplateService = baseImportMarketTemplateService;
    }
}
