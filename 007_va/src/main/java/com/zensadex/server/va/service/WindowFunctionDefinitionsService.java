/*
 * Serves window function definitions to callers as view objects. getList copies each entity from
 * the mapper's list query, parses its description text into a JSON array and derives a disabled
 * flag. getOne returns the mapper's view object by id with the same flag. Both paths take the flag
 * from hasFormulaTemplate.
 */
package com.zensadex.server.va.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.IService;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zensadex.server.va.entity.WindowFunctionDefinitionsEntity;
import com.zensadex.server.va.mapper.WindowFunctionDefinitionsMapper;
import com.zensadex.server.va.vo.WindowFunctionDefinitionsVO;
import com.zensadex.starter.common.enums.BooleanEnum;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WindowFunctionDefinitionsService extends ServiceImpl<WindowFunctionDefinitionsMapper, WindowFunctionDefinitionsEntity> implements IService<WindowFunctionDefinitionsEntity> {
    private final WindowFunctionDefinitionsMapper windowFunctionDefinitionsMapper;


    public List<WindowFunctionDefinitionsVO> getList() {
        List<WindowFunctionDefinitionsEntity> windowsFunctions = windowFunctionDefinitionsMapper.findList();
        List<WindowFunctionDefinitionsVO> result = new ArrayList<>();
        // Output order follows the mapper's list, with one view object per entity.
        for (WindowFunctionDefinitionsEntity function : windowsFunctions) {
            WindowFunctionDefinitionsVO windowsFunction = new WindowFunctionDefinitionsVO();
            windowsFunction.setId(function.getId());
            windowsFunction.setFunctionName(function.getFunctionName());
            windowsFunction.setFunctionType(function.getFunctionType());
            windowsFunction.setExampleFormat(function.getExampleFormat());
            windowsFunction.setIsWindowFunction(function.getIsWindowFunction());
            windowsFunction.setReturnType(function.getReturnType());
            // A description that fastjson cannot parse is logged with the function name and
            // replaced by an empty array, so one bad row does not fail the whole list.
            try {
                JSONArray description = JSONObject.parseArray(function.getDescription());
                windowsFunction.setFunctionSpec(description);
            }catch (Exception e){
                log.error("解析函数描述失败，functionName: "+function.getFunctionName(), e);
                windowsFunction.setFunctionSpec(new JSONArray());
            }

            windowsFunction.setFormulaTemplate(function.getFormulaTemplate());
            // disabled is YES exactly when hasFormulaTemplate returns true, which is when the
            // template is null or blank. For example, a template of "  " trims to empty and gives
            // YES, while "SUM(x)" gives NO.
            windowsFunction.setDisabled(hasFormulaTemplate(function.getFormulaTemplate())? BooleanEnum.YES.getValue() : BooleanEnum.NO.getValue());

            result.add(windowsFunction);
        }
        return result;
    }

    /**
     * Returns true for a missing template, meaning null, empty, or whitespace only after trim; any
     * other text returns false.
     */
    private boolean hasFormulaTemplate(String formulaTemplate){
        return formulaTemplate == null || formulaTemplate.trim().isEmpty();
    }

    /**
     * Overloads the inherited getOne(Wrapper) by id. It returns the mapper's view object with the
     * disabled flag that getList derives, but without getList's description parsing.
     */
    public WindowFunctionDefinitionsVO getOne(Long id){
        WindowFunctionDefinitionsVO windowsFunction = windowFunctionDefinitionsMapper.findByPrimaryKey(id);
        // When no row is found, null goes back to the caller without the flag being set.
        if (windowsFunction != null) {
            windowsFunction.setDisabled(hasFormulaTemplate(windowsFunction.getFormulaTemplate())? BooleanEnum.YES.getValue() : BooleanEnum.NO.getValue());
        }
        return windowsFunction;
    }

    @Autowired
    public WindowFunctionDefinitionsService(WindowFunctionDefinitionsMapper windowFunctionDefinitionsMapper) {
        this.windowFunctionDefinitionsMapper = windowFunctionDefinitionsMapper;
    }
}
