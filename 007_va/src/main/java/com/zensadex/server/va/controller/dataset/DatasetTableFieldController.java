/*
 * REST endpoints under /datasetTableField that read canvas-table and DSL-derived fields, page
 * through dataset fields and quickly configure Excel/CSV field info. Others create, check, update,
 * fetch and delete calculated fields. Each handler makes one call to DatasetTableFieldService and
 * turns its return value into a Result. Most handlers convert exceptions into failure Results
 * instead of rethrowing them: the field readers pass messages through only for known exception
 * types and log the rest behind a fixed text, while the calculated-field handlers pass any message
 * through. The formula check maps semantic errors to a grammar-error code that carries the error
 * position.
 */
package com.zensadex.server.va.controller.dataset;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zensadex.server.va.dto.dataset.CalculatedFieldAddDTO;
import com.zensadex.server.va.dto.dataset.CalculatedFieldUpdateDTO;
import com.zensadex.server.va.dto.dataset.CalculationCheckDTO;
import com.zensadex.server.va.dto.dataset.DslFieldsDTO;
import com.zensadex.server.va.dto.dataset.QuickTableFieldInfoDTO;
import com.zensadex.server.va.service.dataset.DatasetTableFieldService;
import com.zensadex.server.va.vo.dataset.field.CalculatedFieldVO;
import com.zensadex.server.va.vo.dataset.field.DatasetCanvasFieldsVO;
import com.zensadex.server.va.vo.dataset.field.GetDataSetTableFieldVO;
import com.zensadex.service.va.vo.dataset.FeignDatasetCanvasFieldsVO;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.common.web.Result;
import com.zensadex.starter.common.web.ResultCode;
import com.zensadex.starter.validation.annotation.FastFailValid;
import com.zensadex.tools.calcite.engine.exception.SemanticException;
import com.zensadex.tools.sqlparser.exception.SqlParseException;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;

import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.hibernate.validator.constraints.Range;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 数据集表字段 控制器
 * </p>
 */
@Slf4j
@Tag(name = "数据集表字段接口", description = "数据集表字段接口")
@Validated
@RestController
@RequestMapping("/datasetTableField")
@RequiredArgsConstructor
public class DatasetTableFieldController {

    /** 服务 */
    private final DatasetTableFieldService datasetTableFieldService;

    @Parameters({
            @Parameter(name = "datasourceId", description = "数据源id", example = "字符串", required = true),
            @Parameter(name = "schema", description = "数据库/模式", example = "字符串", required = true),
            @Parameter(name = "tableName", description = "表名称", example = "字符串", required = true)
    })
    @Operation(summary = "获取画布表字段", description = "获取画布表字段")
    @GetMapping("/getCanvasFields/{datasourceId}")
    public Result<List<DatasetCanvasFieldsVO>> getCanvasFields(@PathVariable("datasourceId") Long datasourceId,
                                                               @RequestParam("schema") String schema, @RequestParam("tableName") String tableName) {
        // A service exception becomes a failure Result, so the caller gets a normal response body
        // rather than an error status from this method.
        try {
            List<DatasetCanvasFieldsVO> tableColumnList = datasetTableFieldService.getCanvasFields(datasourceId, schema, tableName);
            return Result.success(tableColumnList);
        } catch (Exception e) {
            // Only BusinessException messages reach the client; any other exception is logged and
            // replaced by a fixed text.
            if (e instanceof BusinessException) {
                return Result.failure(e.getMessage());
            }
            // Only the exception message is logged, not the exception object itself.
            log.error("获取字段信息异常:{}", e.getMessage());
            return Result.failure("获取字段信息异常");
        }
    }

    @Operation(summary = "解析DSL并获取表字段", description = "解析DSL并获取表字段")
    @PostMapping("/dslFields")
    public Result<List<DatasetCanvasFieldsVO>> getDslFields(@FastFailValid @RequestBody DslFieldsDTO dslFields) {
        // The DTO has already passed @FastFailValid checks; its DSL, datasource id and schema are
        // handed to the service as separate arguments.
        try {
            List<DatasetCanvasFieldsVO> tableColumnList = datasetTableFieldService
                    .getDslFields(dslFields.getDsl(), dslFields.getDatasourceId(), dslFields.getSchema());
            return Result.success(tableColumnList);
        } catch (Exception e) {
            // Unlike getCanvasFields, SqlParseException messages are also passed through, so a DSL
            // that fails to parse reports the parser's own message.
            if (e instanceof BusinessException || e instanceof SqlParseException) {
                return Result.failure(e.getMessage());
            }
            log.error("获取字段信息异常:{}", e.getMessage());
            return Result.failure("获取字段信息异常");
        }
    }


    @Operation(summary = "分页获取数据集字段", description = "分页获取数据集字段")
    @Parameters({
            // Through the class-level @Validated, current must be at least 1 and size between 1
            // and 50000; values outside these ranges fail before the service is called.
            @Parameter(name = "current", description = "当前页", example = "1", required = true, in = ParameterIn.QUERY),
            @Parameter(name = "size", description = "每页大小", example = "10", required = true, in = ParameterIn.QUERY),
    })
    @GetMapping("/getDatasetFieldsByPage")
    public Result<List<GetDataSetTableFieldVO>> getDatasetFieldsByPage(@Min(1) @RequestParam("current") int current,
                                                                       @Range(min = 1, max = 50000L) @RequestParam("size") int size,
                                                                       @RequestParam("datasetId") Long datasetId) {
        // MyBatis-Plus pages are 1-based: current=2, size=10 asks for records 11 to 20 of the
        // dataset's fields.
        IPage<GetDataSetTableFieldVO> pageInfo = datasetTableFieldService.getDatasetFieldsByPage(new Page<>(current, size),
                datasetId);
        // A null page from the service becomes an empty list with total 0 rather than an error.
        if (pageInfo == null) {
            return Result.pageResult(Collections.emptyList(), 0L);
        }
        // Only the current page's records and the overall total are returned; page number and size
        // are not echoed back.
        return Result.pageResult(pageInfo.getRecords(), pageInfo.getTotal());
    }

    @Operation(summary = "快速配置Excel/csv表字段信息", description = "快速配置Excel/csv表字段信息")
    @PutMapping("/quickExcelCsvTableFieldConfig")
    public Result<Boolean> quickExcelCsvTableFieldConfig(@Valid @RequestBody QuickTableFieldInfoDTO data) {
        try {
            // A missing or empty column list is rejected with a fixed message before the service
            // is called.
            if (data.getColumns() == null || data.getColumns().isEmpty()) {
                return Result.failure("字段信息不能为空");
            }
            Boolean result = datasetTableFieldService.quickExcelCsvTableFieldConfig(data);
            return Result.success(result);
        } catch (Exception e) {
            // Any exception, whatever its type, has its message returned as the failure text, and
            // nothing is logged.
            return Result.failure(e.getMessage());
        }
    }



    @Parameters({
            @Parameter(name = "datasourceId", description = "数据源id", example = "字符串", required = true),
            @Parameter(name = "schema", description = "数据库/模式", example = "字符串", required = true),
            @Parameter(name = "tableName", description = "表名称", example = "字符串", required = true)
    })
    @Operation(summary = "根据数据集ID获取表字段信息", description = "根据数据集ID获取表字段信息")
    @GetMapping("/getDatasetTableFieldsById/{datasourceId}")
    public Result<List<FeignDatasetCanvasFieldsVO>> getDatasetTableFieldsById(@PathVariable("datasourceId") Long datasourceId,
                                                                              @RequestParam("schema") String schema, @RequestParam("tableName") String tableName) {
        // Uses the same error mapping as getCanvasFields, but calls getDatasetTableFields and
        // returns FeignDatasetCanvasFieldsVO items.
        try {
            List<FeignDatasetCanvasFieldsVO> tableColumnList = datasetTableFieldService.getDatasetTableFields(datasourceId, schema, tableName);
            return Result.success(tableColumnList);
        } catch (Exception e) {
            if (e instanceof BusinessException) {
                return Result.failure(e.getMessage());
            }
            log.error("获取字段信息异常:{}", e.getMessage());
            return Result.failure("获取字段信息异常");
        }
    }


    @Operation(summary = "添加计算字段", description = "添加计算字段")
    @PostMapping("/createCalculatedField")
    public Result<Boolean> createCalculatedField(@Valid @RequestBody CalculatedFieldAddDTO data) {
        try {
            // The service's Boolean is returned as the data, so a false result is still a success
            // Result.
            Boolean result = datasetTableFieldService.createCalculatedField(data);
            return Result.success(result);
        } catch (Exception e) {
            return Result.failure(e.getMessage());
        }
    }

    @Operation(summary = "验证计算字段表达式是否符合语法规范", description = "若识别成功，则返回字段类型，即data值是字符串，取值范围：" +
            "string、date、number，否则返回错误消息和错误的位置信息。")
    @PostMapping("/checkcalCulationFormula")
    public Result<Object> checkCalculationFormula(@Valid @RequestBody CalculationCheckDTO data) {
        try {
            // On success the data is the inferred field type as a string; the operation
            // description lists string, date and number.
            String result = datasetTableFieldService.checkCalculationFormula(data);
            return Result.success(result);
        } catch (SemanticException e) {
            return Result.error(ResultCode.GRAMMAR_ERROR.getCode(), e.getPosition(), e.getMessage());
        } catch (Exception e) {
            // Any other failure gives a plain failure Result with no position.
            return Result.failure(e.getMessage());
        }
    }

    @Parameter(name = "datasetTableFieldId", description = "计算字段id", example = "字符串", required = true)
    @Operation(summary = "删除计算字段", description = "删除计算字段")
    @DeleteMapping("/deleteCalculatedField/{datasetTableFieldId}")
    public Result<Boolean> deleteCalculatedField(@PathVariable("datasetTableFieldId") Long datasetTableFieldId,
                                                 @RequestParam("worksheetId") Long worksheetId) {
        try {
            // A false return from the service is still wrapped as a success.
            Boolean result = datasetTableFieldService.deleteCalculatedField(datasetTableFieldId, worksheetId);
            return Result.success(result);
        } catch (Exception e) {
            return Result.failure(e.getMessage());
        }
    }

    @Operation(summary = "修改计算字段", description = "修改计算字段")
    @PutMapping("/updateCalculatedField")
    public Result<Boolean> updateCalculatedField(@Valid @RequestBody CalculatedFieldUpdateDTO fieldUpdate) {
        try {
            // As with create, only exceptions thrown by the service are mapped to failure Results.
            Boolean result = datasetTableFieldService.updateCalculatedField(fieldUpdate);
            return Result.success(result);
        } catch (Exception e) {
            return Result.failure(e.getMessage());
        }
    }

    @Parameter(name = "datasetTableField", description = "计算字段id", example = "1111", required = true)
    @Operation(summary = "获取计算字段详情", description = "获取计算字段详情")
    @GetMapping("/calculatedField/{datasetTableFieldId}")
    public Result<CalculatedFieldVO> getCalculatedField(@PathVariable("datasetTableFieldId") Long datasetTableFieldId) {
        try {
            // A null detail from the service is still wrapped as a success.
            CalculatedFieldVO result = datasetTableFieldService.getCalculatedField(datasetTableFieldId);
            return Result.success(result);
        } catch (Exception e) {
            return Result.failure(e.getMessage());
        }
    }

}
