/*
 * Exposes one POST endpoint that reads one page of a single Excel/CSV table. The page number and
 * page size come from query parameters, and the table, filters and sort rules come from the JSON
 * body. The call goes to ExcelCsvFileService together with the caller's user id from
 * BaseController, and the service's Result is returned unchanged. @Validated on the class makes
 * Spring check the @Min and @Range constraints on the parameters before the method runs.
 */
package com.zensadex.server.va.controller;

import com.zensadex.server.va.dto.sql.QuerySqlExecuteDTO;
import com.zensadex.server.va.service.ExcelCsvFileService;
import com.zensadex.server.va.vo.sql.SqlExecuteResultVO;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.common.web.Result;
import com.zensadex.starter.web.controller.BaseController;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;

import org.hibernate.validator.constraints.Range;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Excel/CSV文件接口
 */
@Tag(name = "Excel/CSV文件接口", description = "Excel/CSV文件接口")
@Validated
@RestController
@RequestMapping("/excelCsvFile")
public class ExcelCsvFileController extends BaseController {

    /**
     * Set once by the constructor; the controller holds no other state.
     */
    private final ExcelCsvFileService excelCsvFileService;

    @Operation(summary = "Excel/CSV单表分页查询", description = "按过滤条件和排序读取Excel/CSV数据源中一个sheet的一页数据")
    @PostMapping("/singleExcelOrCsvTableExecute")
    public Result<SqlExecuteResultVO> singleExcelOrCsvTableExecute(@Min(1) @RequestParam("current") int current,
                                                                   @Range(min = 1, max = 10000) @RequestParam("size") int size,
                                                                   @Valid @RequestBody QuerySqlExecuteDTO data) throws BusinessException {
        // The service already builds the Result, so no Result.success wrapping is applied here.
        return excelCsvFileService.singleExcelOrCsvTableExecute(current, size, data, this.getUserId());
    }

    @Autowired
    public ExcelCsvFileController(final ExcelCsvFileService excelCsvFileService) {
        this.excelCsvFileService = excelCsvFileService;
    }
}
