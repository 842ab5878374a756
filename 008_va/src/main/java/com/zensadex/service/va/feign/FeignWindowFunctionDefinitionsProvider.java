/*
 * Declares a second Feign client on the same service name as the dataset client, with its own
 * contextId so both can be registered side by side. It only reads window-function definitions:
 * either the whole list or a single entry by id, each wrapped in a Result.
 */
package com.zensadex.service.va.feign;

import com.zensadex.service.va.vo.FeignWindowFunctionDefinitionsVO;
import com.zensadex.starter.common.web.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.enums.ParameterIn;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

/**
 * Shares the service name "zensadex-server-va" with the dataset client. Only read endpoints are
 * exposed here.
 */
@FeignClient(value = "zensadex-server-va", contextId = "feignWindowFunctionDefinitionsProvider")
public interface FeignWindowFunctionDefinitionsProvider {

    /**
     * Takes no arguments, so the list holds whatever definitions the service returns, with no
     * paging or filter here.
     */
    @Operation(summary = "获取列表", description = "获取列表")
    @GetMapping("/provider/windowFunctionDefinitions/list")
    Result<List<FeignWindowFunctionDefinitionsVO>> list();

    /**
     * The Swagger annotations only describe the id parameter for API docs; the value itself
     * travels in the path.
     */
    @Operation(summary = "查询一条数据", description = "查询一条数据")
    @Parameters({
            @Parameter(name = "id", description = "id主键", example = "123456", required = true, in = ParameterIn.PATH)
    })
    @GetMapping("/provider/windowFunctionDefinitions/one/{id}")
    Result<FeignWindowFunctionDefinitionsVO> getOne(@PathVariable("id") Long id);
}
