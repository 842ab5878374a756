/*
 * Serves worksheet operations under /worksheet by passing each request to one of four services.
 * WorksheetService handles basic save, fetch, modify and the per-section configuration saves.
 * WorksheetOptService handles listing, shared access, columns, dashboard relations, data-source
 * quick create, publishing and status changes. ChartService produces chart data, and
 * QuickCreateFromExcelOrCsvService builds worksheets from uploaded files. Each endpoint wraps the
 * service result in Result, and boolean-returning saves turn false into a failure with a fixed
 * message. Most methods let BusinessException propagate, but quickCreateFromExcelOrCsv, chartData
 * and sharedChartData catch every Exception and return its message inside a Result.
 */
package com.zensadex.server.va.controller.worksheet;

import com.zensadex.server.va.dto.visactor.ChartRequestDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetAddDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetChartAnnotationConfigSaveDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetColumnsSaveDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetDataLimitSaveDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetFilterSettingsSaveDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetMarkAddDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetQuickCreateDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetSaveDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetStatusUpdateDTO;
import com.zensadex.server.va.dto.worksheet.v1.WorksheetUpdateDTO;
import com.zensadex.server.va.enums.WorksheetListTypeEnum;
import com.zensadex.server.va.service.worksheet.ChartService;
import com.zensadex.server.va.service.worksheet.QuickCreateFromExcelOrCsvService;
import com.zensadex.server.va.service.worksheet.WorksheetOptService;
import com.zensadex.server.va.service.worksheet.WorksheetService;
import com.zensadex.server.va.vo.vchart.ChartResVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetColumnVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetFoldListVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetRelateDashboardVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetShareInfoVO;
import com.zensadex.server.va.vo.worksheet.v1.WorksheetVO;
import com.zensadex.service.va.dto.worksheet.FeignQuickCreateFileWorksheetDTO;
import com.zensadex.service.va.vo.worksheet.WorksheetBaseInfoSaveVO;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.common.web.Result;
import com.zensadex.starter.validation.annotation.FastFailValid;
import com.zensadex.starter.web.controller.BaseController;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import org.hibernate.validator.constraints.Range;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 工作表接口
 */
@Tag(name = "工作表接口", description = "工作表接口")
@Validated
@RestController
@RequestMapping("/worksheet")
public class WorksheetController extends BaseController {

    /**
     * Used only by chartData, to log chart query exceptions with their stack trace.
     */
    private static final Logger log = LoggerFactory.getLogger(WorksheetController.class);
    /**
     * All four services are set once by the constructor and never reassigned, so the controller
     * holds no per-request state.
     */
    private final WorksheetService worksheetService;
    private final WorksheetOptService worksheetOptService;
    private final ChartService chartService;
    private final QuickCreateFromExcelOrCsvService quickCreateFromExcelOrCsvService;


    @Operation(summary = "工作表列表", description = "工作表列表(包含分组、工作表的列表)")
    @Parameters({
            @Parameter(name = "type", description = "列表类型 1-分组/工作表列表", example = "1", required = true),
            @Parameter(name = "keyword", description = "搜索关键字 type为1时的搜索关键字,非必填", example = "测试分组")})
    @GetMapping("/list")
    public Result<List<WorksheetFoldListVO>> list(@RequestParam(value = "type") @Range(min = 1L, max = 1L) Integer type, @RequestParam(value = "keyword", required = false) String keyword) {
        // Because @Range(min = 1, max = 1) is enforced through the class-level @Validated, type
        // reaching this line is always 1, so only that enum constant is ever looked up.
        WorksheetListTypeEnum listTypeEnum = WorksheetListTypeEnum.getByType(type);
        // keyword is null when the query parameter is absent. The third optList argument is always
        // null from this endpoint.
        List<WorksheetFoldListVO> results = this.worksheetOptService.optList(listTypeEnum, keyword,null);
        return Result.success(results);
    }

    @Operation(summary = "查询一条数据", description = "查询一条数据")
    @Parameter(name = "id", description = "id主键", example = "123456", required = true, in = ParameterIn.PATH)
    @GetMapping("/getOne/{id}")
    public Result<WorksheetVO> getOne(@PathVariable("id") Long id) throws BusinessException {
        // The service result is wrapped as success without any null check, so any error must
        // surface as a BusinessException from the service.
        WorksheetVO result = this.worksheetService.getOne(id);
        return Result.success(result);
    }

    @Operation(summary = "获取分享的工作表数据", description = "获取分享的工作表数据")
    @Parameters({
            @Parameter(name = "id", description = "ID type为0时为worksheetId, type为1时为shareId", example = "1000000", required = true, in = ParameterIn.PATH),
            @Parameter(name = "type", description = "类型 0-使用工作表ID访问 1-使用分享ID访问，默认为0", example = "0", in = ParameterIn.QUERY),
            @Parameter(name = "password", description = "访问密码", example = "asf2sdfsdf", in = ParameterIn.QUERY)
    })
    @GetMapping("/getSharedInfo/{id}")
    public Result<WorksheetShareInfoVO> getSharedInfo(@PathVariable("id") @NotNull(message = "ID不能为空") Long id,
                                                      @RequestParam(value = "type", required = false, defaultValue = "0") @Range(min = 0L, max = 1L) Integer type,
                                                      @RequestParam(value = "password", required = false) String password) throws BusinessException {
        // id, type and password are forwarded unchanged. type is already limited to 0 or 1 and is
        // 0 when omitted, while password may be null, so reading id as a worksheet or share id is
        // left to getSharedInfo.
        WorksheetShareInfoVO result = this.worksheetOptService.getSharedInfo(id, type, password);
        return Result.success(result);
    }

    @Operation(summary = "查询工作表字段信息", description = "查询工作表字段信息")
    @Parameters({
            @Parameter(name = "worksheetId", description = "工作表ID", example = "100000", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "datasetId", description = "数据集ID", example = "100000", required = true, in = ParameterIn.QUERY)})
    @GetMapping("/getColumns")
    public Result<List<WorksheetColumnVO>> getColumns(@RequestParam("worksheetId") Long worksheetId, @RequestParam("datasetId") Long datasetId) throws BusinessException {
        // Both ids are required query parameters, so a request missing either one is rejected by
        // Spring before this line runs.
        List<WorksheetColumnVO> result = this.worksheetOptService.getColumns(worksheetId, datasetId);
        return Result.success(result);
    }

    @Operation(summary = "引用工作表的仪表盘列表信息", description = "引用工作表的仪表盘列表信息")
    @Parameters({
            @Parameter(name = "worksheetId", description = "工作表ID", example = "100000", required = true, in = ParameterIn.QUERY)})
    @GetMapping("/relateDashboard")
    public Result<List<WorksheetRelateDashboardVO>> relateDashboard(@RequestParam("worksheetId") Long worksheetId) throws BusinessException {
        List<WorksheetRelateDashboardVO> result = this.worksheetOptService.relateDashboard(worksheetId);
        return Result.success(result);
    }

    @Operation(summary = "新增数据新增数据(仅保存基础信息，如工作表名称、工作表描述、所属分组等)", description = "新增数据新增数据(仅保存基础信息，如工作表名称、工作表描述、所属分组等)")
    @PostMapping("/save")
    public Result<WorksheetBaseInfoSaveVO> addWorksheet(@Valid @RequestBody WorksheetAddDTO data) throws BusinessException {
        // @Valid runs bean validation on the body before this call, and this path stores only base
        // information such as name, description and group.
        WorksheetBaseInfoSaveVO result = this.worksheetService.save(data);
        return Result.success(result);
    }

    @Operation(summary = "新增工作表(从数据源快速创建)", description = "新增工作表(从数据源快速创建)")
    @PostMapping("/quickCreate")
    public Result<WorksheetBaseInfoSaveVO> quickCreate(@FastFailValid @RequestBody WorksheetQuickCreateDTO data) throws BusinessException {
        // The body is checked with the project's FastFailValid annotation instead of @Valid, and
        // creation from a data source goes to WorksheetOptService rather than WorksheetService.
        WorksheetBaseInfoSaveVO result = this.worksheetOptService.quickCreate(data);
        return Result.success(result);
    }

    @Operation(summary = "新增工作表(从Excel/CSV快速创建)", description = "新增工作表(从Excel/CSV快速创建)")
    @PostMapping("/quickCreateFromExcelOrCsv")
    public Result<WorksheetBaseInfoSaveVO> quickCreateFromExcelOrCsv(@Valid @RequestBody FeignQuickCreateFileWorksheetDTO data) {
        // Unlike the other create endpoints, this one passes the caller's user id explicitly and
        // catches every exception, including BusinessException, returning its message as a failure
        // without logging. An exception with no message yields Result.failure(null).
        try {
            WorksheetBaseInfoSaveVO result = this.quickCreateFromExcelOrCsvService.quickCreateFromExcelOrCsv(data, this.getUserId());
            return Result.success(result);
        } catch (Exception e) {
            return Result.failure(e.getMessage());
        }
    }

    @Operation(summary = "保存/保存并发布", description = "保存/保存并发布")
    @PutMapping("/saveAndPublish")
    public Result<Boolean> saveAndPublish(@FastFailValid @RequestBody WorksheetSaveDTO data) throws BusinessException {
        // Both plain save and save-and-publish go through this single call, and the DTO carries
        // the choice between them.
        boolean result = this.worksheetOptService.saveAndPublish(data);
        // A false result becomes a failure with a fixed message, so the caller cannot tell why the
        // save did not happen.
        return result ? Result.success(true) : Result.failure("保存工作表失败");
    }

    @Operation(summary = "保存工作表字段信息", description = "保存工作表字段信息")
    @PutMapping("/saveColumns")
    public Result<Boolean> saveColumns(@Valid @RequestBody WorksheetColumnsSaveDTO data) throws BusinessException {
        // This and the next four save endpoints follow the same pattern: validate the body, call
        // the matching WorksheetService method, and map false to a failure with a section-specific
        // message.
        boolean result = this.worksheetService.saveColumns(data);
        return result ? Result.success(true) : Result.failure("保存工作表字段信息失败");
    }

    @Operation(summary = "保存工作表过滤器配置", description = "保存工作表过滤器配置")
    @PutMapping("/saveFilterSetting")
    public Result<Boolean> saveFilterSetting(@Valid @RequestBody WorksheetFilterSettingsSaveDTO data) throws BusinessException {
        boolean result = this.worksheetService.saveFilterSetting(data);
        return result ? Result.success(true) : Result.failure("保存工作表过滤器配置失败");
    }

    @Operation(summary = "保存工作表图表标注配置", description = "保存工作表图表标注配置")
    @PutMapping("/saveChartAnnotationConfig")
    public Result<Boolean> saveChartAnnotationConfig(@Valid @RequestBody WorksheetChartAnnotationConfigSaveDTO data) throws BusinessException {
        boolean result = this.worksheetService.saveChartAnnotationConfig(data);
        return result ? Result.success(true) : Result.failure("保存工作表图表标注配置失败");
    }

    @Operation(summary = "保存标记配置", description = "保存标记配置")
    @PutMapping("/saveMarkConfig")
    public Result<Boolean> saveMarkConfig(@Valid @RequestBody WorksheetMarkAddDTO data) throws BusinessException {
        boolean result = this.worksheetService.saveMarkConfig(data);
        // This failure message refers to the chart mark configuration.
        return result ? Result.success(true) : Result.failure("保存图表标记配置失败");
    }

    @Operation(summary = "保存工作表数据过滤限制设置项", description = "保存工作表数据过滤限制设置项")
    @PutMapping("/saveDataLimit")
    public Result<Boolean> saveDataLimit(@Valid @RequestBody WorksheetDataLimitSaveDTO data) throws BusinessException {
        boolean result = this.worksheetService.saveDataLimit(data);
        return result ? Result.success(true) : Result.failure("保存工作表数据过滤限制设置项失败");
    }

    @Operation(summary = "更新数据", description = "更新数据")
    @Parameter(name = "id", description = "id主键", example = "123456", required = true, in = ParameterIn.PATH)
    @PutMapping("/modify/{id}")
    public Result<Boolean> modify(@PathVariable("id") Long id, @Valid @RequestBody WorksheetUpdateDTO data) throws BusinessException {
        // The path id overwrites any id sent in the body, so the URL decides which worksheet is
        // modified. For example, PUT /modify/5 with a body id of 7 updates worksheet 5.
        data.setId(id);
        boolean result = this.worksheetService.modify(data);
        // Insufficient permission and a failed update both arrive as false, so they share one
        // message that asks the user to refresh and retry.
        return result ? Result.success(true) : Result.failure("修改权限不足或修改失败，请刷新后再试");
    }

    @Operation(summary = "更新工作表发布状态", description = "更新工作表发布状态")
    @PutMapping("/modifyStatus")
    public Result<Boolean> modifyStatus(@Valid @RequestBody WorksheetStatusUpdateDTO data) throws BusinessException {
        // Status changes go to WorksheetOptService, not WorksheetService, and false maps to the
        // same message that modify uses.
        boolean result = this.worksheetOptService.modifyStatus(data);
        return result ? Result.success(true) : Result.failure("修改权限不足或修改失败，请刷新后再试");
    }

    @Operation(summary = "通用图表查询接口", description = "通用图表查询接口")
    @PostMapping("/chartData")
    public Result<ChartResVO<?>> chartData(@Valid @RequestBody ChartRequestDTO data) {
        try {
            // 是否包含计算字段
            boolean hasCalculatedField = this.chartService.hasCalculatedField(data);
            ChartResVO<?> result;
            if (hasCalculatedField) {
                result = this.chartService.calculatedChartData(data);
            } else {
                result = this.chartService.chartData(data);
            }
            return Result.success(result);
        } catch (Exception e) {
            // Any exception, whichever service branch threw it, is logged with its stack trace
            // before being returned.
            log.error("通用图表查询接口异常：{}", e.getMessage(), e);
            // Chart errors use Result.error, whereas the save endpoints use Result.failure.
            return Result.error(e.getMessage());
        }
    }

    @Operation(summary = "通用图表查询接口（分享时使用）", description = "通用图表查询接口（分享时使用）")
    @PostMapping("/sharedChartData")
    public Result<ChartResVO<?>> sharedChartData(@Valid @RequestBody ChartRequestDTO data) {
        try {
            // 是否包含计算字段
            boolean hasCalculatedField = this.chartService.hasCalculatedField(data);
            ChartResVO<?> result;
            if (hasCalculatedField) {
                result = this.chartService.calculatedChartData(data);
            } else {
                result = this.chartService.chartData(data);
            }
            return Result.success(result);
        } catch (Exception e) {
            // Unlike chartData, the exception is returned without being logged.
            return Result.error(e.getMessage());
        }
    }

    @Autowired
    public WorksheetController(final WorksheetService worksheetService, final WorksheetOptService worksheetOptService, final ChartService chartService, final QuickCreateFromExcelOrCsvService quickCreateFromExcelOrCsvService) {
        // Constructor injection means all four dependencies must be available when Spring creates
        // this controller, or startup fails.
        this.worksheetService = worksheetService;
        this.worksheetOptService = worksheetOptService;
        this.chartService = chartService;
        this.quickCreateFromExcelOrCsvService = quickCreateFromExcelOrCsvService;
    }
}
