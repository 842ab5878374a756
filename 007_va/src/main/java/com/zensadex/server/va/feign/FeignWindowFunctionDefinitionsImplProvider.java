/*
 * Exposes window function definitions to Feign clients: list returns every definition the service
 * supplies and getOne a single definition by id. Both copy each WindowFunctionDefinitionsVO
 * property by property into a FeignWindowFunctionDefinitionsVO and wrap the result in a success
 * Result. Neither endpoint catches exceptions, so a failure in the service propagates to Spring's
 * error handling instead of becoming a failure Result. The service is the only collaborator and is
 * injected through the constructor.
 */
package com.zensadex.server.va.feign;

import com.zensadex.server.va.service.WindowFunctionDefinitionsService;
import com.zensadex.server.va.vo.WindowFunctionDefinitionsVO;
import com.zensadex.service.va.feign.FeignWindowFunctionDefinitionsProvider;
import com.zensadex.service.va.vo.FeignWindowFunctionDefinitionsVO;
import com.zensadex.starter.common.web.Result;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FeignWindowFunctionDefinitionsImplProvider implements FeignWindowFunctionDefinitionsProvider {
    private static final Logger log = LoggerFactory.getLogger(FeignWindowFunctionDefinitionsImplProvider.class);


    private final WindowFunctionDefinitionsService windowFunctionDefinitionsService;

    @GetMapping("/provider/windowFunctionDefinitions/list")
    public Result<List<FeignWindowFunctionDefinitionsVO>> list() {
        // Filled in the order the service returns items, one output per input; an empty service
        // list gives an empty success result.
        List<FeignWindowFunctionDefinitionsVO> results = new ArrayList<>();
        List<WindowFunctionDefinitionsVO> list = windowFunctionDefinitionsService.getList();
        for (WindowFunctionDefinitionsVO item : list) {
            // Nine properties are copied per item; a property added to the Feign view has to be
            // mapped in both this loop and getOne to reach every caller.
            FeignWindowFunctionDefinitionsVO result = new FeignWindowFunctionDefinitionsVO();
            result.setId(item.getId());
            result.setFunctionName(item.getFunctionName());
            result.setFunctionType(item.getFunctionType());
            result.setExampleFormat(item.getExampleFormat());
            result.setIsWindowFunction(item.getIsWindowFunction());
            result.setReturnType(item.getReturnType());
            result.setFunctionSpec(item.getFunctionSpec());
            // Disabled and formulaTemplate are copied here, as in getOne.
            result.setDisabled(item.getDisabled());
            result.setFormulaTemplate(item.getFormulaTemplate());
            results.add(result);
        }
        return Result.success(results);
    }

    @GetMapping("/provider/windowFunctionDefinitions/one/{id}")
    public Result<FeignWindowFunctionDefinitionsVO> getOne(@PathVariable("id") Long id) {
        // The id comes from the path segment; for example a request to
        // /provider/windowFunctionDefinitions/one/12 asks the service for definition 12 and copies
        // the returned item with no extra check in this method.
        FeignWindowFunctionDefinitionsVO result = new FeignWindowFunctionDefinitionsVO();
        WindowFunctionDefinitionsVO item = windowFunctionDefinitionsService.getOne(id);
        result.setId(item.getId());
        result.setFunctionName(item.getFunctionName());
        result.setFunctionType(item.getFunctionType());
        result.setExampleFormat(item.getExampleFormat());
        result.setIsWindowFunction(item.getIsWindowFunction());
        result.setReturnType(item.getReturnType());
        result.setFunctionSpec(item.getFunctionSpec());
        result.setDisabled(item.getDisabled());
        result.setFormulaTemplate(item.getFormulaTemplate());
        return Result.success(result);
    }
    /**
     * Constructor injection; the service reference is final and assigned only here.
     */
    @Autowired
    public  FeignWindowFunctionDefinitionsImplProvider(final WindowFunctionDefinitionsService windowFunctionDefinitionsService){
        this.windowFunctionDefinitionsService=windowFunctionDefinitionsService;
    }
}
