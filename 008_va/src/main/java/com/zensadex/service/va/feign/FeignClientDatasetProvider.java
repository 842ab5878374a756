/*
 * Declares a Spring Cloud OpenFeign client, so each method call becomes an HTTP request to an
 * instance of the named service, and the reply is decoded into a Result wrapper. The calls cover
 * listing datasets, reading the canvas fields of a source table, batch-saving datasets, setting up
 * the fields of a quick Excel/CSV table, and creating, checking, updating, fetching and deleting
 * calculated fields. Each method's mapping annotation sets the HTTP verb and path. @PathVariable
 * arguments fill the templated segment, @RequestParam arguments become query parameters, and the
 * @RequestBody argument is encoded as the request body.
 */
package com.zensadex.service.va.feign;

import com.zensadex.service.va.dto.dataset.FeignCalculatedFieldAddDTO;
import com.zensadex.service.va.dto.dataset.FeignCalculatedFieldUpdateDTO;
import com.zensadex.service.va.dto.dataset.FeignCalculationCheckDTO;
import com.zensadex.service.va.dto.dataset.FeignDatasetAddDTO;
import com.zensadex.service.va.dto.dataset.FeignQuickTableFieldInfoDTO;
import com.zensadex.service.va.vo.FeignDatasetListVO;
import com.zensadex.service.va.vo.dataset.FeignCalculatedFieldVO;
import com.zensadex.service.va.vo.dataset.FeignDatasetBaseInfoSaveVO;
import com.zensadex.service.va.vo.dataset.FeignDatasetCanvasFieldsVO;
import com.zensadex.starter.common.web.Result;

import jakarta.validation.Valid;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Resolves "zensadex-server-va" as a service name, so calls go to a registered instance of that
 * service. Every method here maps onto a /provider path there.
 */
@FeignClient("zensadex-server-va")
public interface FeignClientDatasetProvider {
    /**
     * All three filters are optional, so callers may pass null for any of them, and Feign then
     * sends that parameter without a value.
     */
    @GetMapping("/provider/dataset/list")
    Result<List<FeignDatasetListVO>> getDatasetList(@RequestParam(value = "keyword", required = false) String keyword,
                                                    @RequestParam(value = "status", required = false) Integer status,
                                                    @RequestParam(value = "datasetIds", required = false) List<Long> datasetIds);

    /**
     * datasourceId fills the path segment, while schema and tableName are required query
     * parameters. Because the method declares a checked Exception, every caller must catch it or
     * declare it.
     */
    @GetMapping("/provider/datasetTableField/getCanvasFields/{datasourceId}")
    Result<List<FeignDatasetCanvasFieldsVO>> getDatasetTableFields(
            @PathVariable("datasourceId") Long datasourceId,
            @RequestParam("schema") String schema,
            @RequestParam("tableName") String tableName)
            throws Exception;
    /**
     * The whole list goes out in one POST body, and the reply holds a list of save results rather
     * than a single flag.
     */
    @PostMapping("/provider/dataset/batchSaveDataset")
    Result<List<FeignDatasetBaseInfoSaveVO>> batchSaveDataset(@Valid @RequestBody List<FeignDatasetAddDTO> datasets);

    @PostMapping("/provider/datasetTableField/quickExcelCsvTableFieldConfig")
    Result<Boolean> quickExcelCsvTableFieldConfig(@Valid @RequestBody FeignQuickTableFieldInfoDTO quickTableFieldInfo);

    @PostMapping("/provider/datasetTableField/createCalculatedField")
    Result<Boolean> createCalculatedField(@Valid @RequestBody FeignCalculatedFieldAddDTO calculatedFieldAdd
    );

    /**
     * The payload is typed only as Object, so callers must inspect or cast whatever the check
     * returns before using it.
     */
    @PostMapping("/provider/datasetTableField/checkCalculationFormula")
    Result<Object> checkCalCurationFormula(@Valid @RequestBody FeignCalculationCheckDTO calculationCheck
    );

    /**
     * This is the only call that uses PUT. The update DTO travels as the body, and the field's
     * identity must be inside it because nothing goes in the path.
     */
    @PutMapping("/provider/datasetTableField/updateCalculatedField")
    Result<Boolean> updateCalculatedField(@Valid @RequestBody
                                                 FeignCalculatedFieldUpdateDTO calculatedFieldUpdate
    );

    @GetMapping("/provider/datasetTableField/calculatedField/{datasetTableFieldId}")
    Result<FeignCalculatedFieldVO> getCalculatedField(
            @PathVariable("datasetTableFieldId") Long datasetTableFieldId);

    /**
     * The delete needs both the field id in the path and a required worksheetId query parameter.
     * Leaving out either one fails the request.
     */
    @DeleteMapping("/provider/datasetTableField/deleteCalculatedField/{datasetTableFieldId}")
    Result<Boolean> deleteCalculatedField(
            @PathVariable("datasetTableFieldId") Long datasetTableFieldId,
            @RequestParam("worksheetId") Long worksheetId
    );
}
