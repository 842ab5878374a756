/*
 * Read-only REST endpoints under /windowFunctionDefinitions: one returns all window function
 * definitions and the other returns one by its path id. Each handler calls the service once and
 * wraps the value in a success Result. No exception is caught here, so service failures propagate
 * out of the controller.
 */
package com.zensadex.server.va.controller;

import com.zensadex.server.va.service.WindowFunctionDefinitionsService;
import com.zensadex.server.va.vo.WindowFunctionDefinitionsVO;
import com.zensadex.starter.common.web.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 窗口函数存储 控制器
 * </p>
 */
@Tag(name = "窗口函数存储接口", description = "窗口函数存储接口")
@Validated
@RestController
@RequestMapping("/windowFunctionDefinitions")
@RequiredArgsConstructor
public class WindowFunctionDefinitionsController {

    /** 服务 */
    private final WindowFunctionDefinitionsService windowFunctionDefinitionsService;

    @Operation(summary = "获取列表", description = "获取列表")
    @GetMapping("/list")
    public Result<List<WindowFunctionDefinitionsVO>> list() {
        // Whatever the service returns, including an empty list, is wrapped as a success.
        return Result.success(windowFunctionDefinitionsService.getList());
    }

    @Operation(summary = "查询一条数据", description = "查询一条数据")
    @Parameters({
            @Parameter(name = "id", description = "id主键", example = "123456", required = true, in = ParameterIn.PATH)
    })
    @GetMapping("/getOne/{id}")
    public Result<WindowFunctionDefinitionsVO> getOne(@PathVariable("id") Long id) {
        // The id is not checked here; if the service returns null, the response is still a success
        // that wraps null.
        WindowFunctionDefinitionsVO result = windowFunctionDefinitionsService.getOne(id);
        return Result.success(result);
    }

}
