/*
 * Carries one window-function definition between the service and its callers. All nine instance
 * fields are nullable wrappers, a string or a JSONArray, each read through a getter and written
 * through a setter that returns this for chaining. equals and hashCode compare and hash all nine
 * fields null-safely, and canEqual lets a subclass refuse equality with this type. toString prints
 * every field, and the class is Serializable with a fixed version id.
 */
package com.zensadex.service.va.vo;

import com.alibaba.fastjson.JSONArray;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "窗口函数存储返回信息")
public class FeignWindowFunctionDefinitionsVO implements Serializable {

    /**
     * Pinning the version id keeps Java serialization from computing its own, so recompiling a
     * class with the same fields still reads earlier serialized objects.
     */
    private static final long serialVersionUID = 1L;

    @Schema(description = "id主键", example = "1000000000")
    private Long id;

    @Schema(description = "函数/表达式名称", example = "名称")
    private String functionName;

    /**
     * The schema documents codes 0 to 4 for the function category, but nothing in this class
     * checks the range, so any Integer or null is stored as given.
     */
    @Schema(description = "函数类型：0-数学函数 1-字符串函数 2-聚合函数 3-条件函数 4-日期函数", example = "0")
    private Integer functionType;

    @Schema(description = "计算格式示例", example = "字符串数据")
    private String exampleFormat;

    /**
     * Held as an Integer flag, where the schema gives 0 for no and 1 for yes, rather than a
     * boolean, so null is a possible third state that callers must handle.
     */
    @Schema(description = "是否为窗口函数：0-否，1-是", example = "0")
    private Integer isWindowFunction;

    @Schema(description = "返回值类型: NUMBER、INTEGER、STRING ...", example = "字符串数据")
    private String returnType;

    /**
     * This is a mutable fastjson array that the getter returns as the same reference. Editing it
     * from outside changes this object's state, its equality and its hash.
     */
    @Schema(description = "说明文案", example = "字符串数据")
    private JSONArray functionSpec;

    @Schema(description = "公式模板内容，用于字段直接替换", example = "字符串数据")
    private String formulaTemplate;

    /**
     * Like isWindowFunction, this is an Integer flag documented as 0 or 1, and it may also be
     * null.
     */
    @Schema(description = "是否禁用 0-否 1-是", example = "0")
    private Integer disabled;
    public Long getId() {
        return this.id;
    }

    public String getFunctionName() {
        return this.functionName;
    }

    public Integer getFunctionType() {
        return this.functionType;
    }

    public String getExampleFormat() {
        return this.exampleFormat;
    }

    public Integer getIsWindowFunction() {
        return this.isWindowFunction;
    }

    public String getReturnType() {
        return this.returnType;
    }

    public JSONArray getFunctionSpec() {
        return this.functionSpec;
    }

    public String getFormulaTemplate() {
        return this.formulaTemplate;
    }

    public Integer getDisabled() {
        return this.disabled;
    }

    /**
     * Each setter returns this, so a value can be built in one expression, for example new
     * FeignWindowFunctionDefinitionsVO().setId(1L).setDisabled(0).
     */
    public FeignWindowFunctionDefinitionsVO setId(final Long id) {
        this.id = id;
        return this;
    }

    public FeignWindowFunctionDefinitionsVO setFunctionName(final String functionName) {
        this.functionName = functionName;
        return this;
    }

    public FeignWindowFunctionDefinitionsVO setFunctionType(final Integer functionType) {
        this.functionType = functionType;
        return this;
    }

    public FeignWindowFunctionDefinitionsVO setExampleFormat(final String exampleFormat) {
        this.exampleFormat = exampleFormat;
        return this;
    }

    public FeignWindowFunctionDefinitionsVO setIsWindowFunction(final Integer isWindowFunction) {
        this.isWindowFunction = isWindowFunction;
        return this;
    }

    public FeignWindowFunctionDefinitionsVO setReturnType(final String returnType) {
        this.returnType = returnType;
        return this;
    }

    public FeignWindowFunctionDefinitionsVO setFunctionSpec(final JSONArray functionSpec) {
        this.functionSpec = functionSpec;
        return this;
    }

    public FeignWindowFunctionDefinitionsVO setFormulaTemplate(final String formulaTemplate) {
        this.formulaTemplate = formulaTemplate;
        return this;
    }

    public FeignWindowFunctionDefinitionsVO setDisabled(final Integer disabled) {
        this.disabled = disabled;
        return this;
    }

    /**
     * Equality checks identity first, then type, then asks the other object's canEqual. It then
     * compares the four Integer/Long fields, the three strings, the JSONArray and the last string.
     * Two nulls count as equal, and the first mismatch returns false.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof FeignWindowFunctionDefinitionsVO)) return false;
        final FeignWindowFunctionDefinitionsVO other = (FeignWindowFunctionDefinitionsVO) o;
        // Asking the other side keeps equals symmetric when a subclass overrides canEqual to
        // refuse plain instances of this type.
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$functionType = this.getFunctionType();
        final Object other$functionType = other.getFunctionType();
        if (this$functionType == null ? other$functionType != null : !this$functionType.equals(other$functionType))
            return false;
        final Object this$isWindowFunction = this.getIsWindowFunction();
        final Object other$isWindowFunction = other.getIsWindowFunction();
        if (this$isWindowFunction == null ? other$isWindowFunction != null : !this$isWindowFunction.equals(other$isWindowFunction))
            return false;
        final Object this$disabled = this.getDisabled();
        final Object other$disabled = other.getDisabled();
        if (this$disabled == null ? other$disabled != null : !this$disabled.equals(other$disabled)) return false;
        final Object this$functionName = this.getFunctionName();
        final Object other$functionName = other.getFunctionName();
        if (this$functionName == null ? other$functionName != null : !this$functionName.equals(other$functionName))
            return false;
        final Object this$exampleFormat = this.getExampleFormat();
        final Object other$exampleFormat = other.getExampleFormat();
        if (this$exampleFormat == null ? other$exampleFormat != null : !this$exampleFormat.equals(other$exampleFormat))
            return false;
        final Object this$returnType = this.getReturnType();
        final Object other$returnType = other.getReturnType();
        if (this$returnType == null ? other$returnType != null : !this$returnType.equals(other$returnType))
            return false;
        final Object this$functionSpec = this.getFunctionSpec();
        final Object other$functionSpec = other.getFunctionSpec();
        // The spec array is compared through JSONArray's own equals, so the result depends on its
        // element contents, not on identity.
        if (this$functionSpec == null ? other$functionSpec != null : !this$functionSpec.equals(other$functionSpec))
            return false;
        final Object this$formulaTemplate = this.getFormulaTemplate();
        final Object other$formulaTemplate = other.getFormulaTemplate();
        if (this$formulaTemplate == null ? other$formulaTemplate != null : !this$formulaTemplate.equals(other$formulaTemplate))
            return false;
        return true;
    }

    /**
     * Subclasses that add state can override this method to return false for other types, which
     * keeps them out of equality with this class.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof FeignWindowFunctionDefinitionsVO;
    }

    @Override
    public int hashCode() {
        // Builds the hash from the same nine fields, in the same order as equals, so equal objects
        // hash alike. Each step computes result*59 plus the field's hash, or 43 for null. For
        // example, with id=1L and a null functionType, the steps give 1*59+1=60 and then
        // 60*59+43=3583. Overflow simply wraps in int arithmetic.
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $functionType = this.getFunctionType();
        result = result * PRIME + ($functionType == null ? 43 : $functionType.hashCode());
        final Object $isWindowFunction = this.getIsWindowFunction();
        result = result * PRIME + ($isWindowFunction == null ? 43 : $isWindowFunction.hashCode());
        final Object $disabled = this.getDisabled();
        result = result * PRIME + ($disabled == null ? 43 : $disabled.hashCode());
        final Object $functionName = this.getFunctionName();
        result = result * PRIME + ($functionName == null ? 43 : $functionName.hashCode());
        final Object $exampleFormat = this.getExampleFormat();
        result = result * PRIME + ($exampleFormat == null ? 43 : $exampleFormat.hashCode());
        final Object $returnType = this.getReturnType();
        result = result * PRIME + ($returnType == null ? 43 : $returnType.hashCode());
        final Object $functionSpec = this.getFunctionSpec();
        // Because fields are mutable, changing any of them after the object is placed in a
        // hash-based collection changes this value, and lookups for that object then miss.
        result = result * PRIME + ($functionSpec == null ? 43 : $functionSpec.hashCode());
        final Object $formulaTemplate = this.getFormulaTemplate();
        result = result * PRIME + ($formulaTemplate == null ? 43 : $formulaTemplate.hashCode());
        return result;
    }

    /**
     * Null fields print as "null", and functionSpec prints through the array's own toString, so a
     * large spec makes the output long.
     */
    public String toString() {
        return "FeignWindowFunctionDefinitionsVO(id=" + this.getId() + ", functionName=" + this.getFunctionName() + ", functionType=" + this.getFunctionType() + ", exampleFormat=" + this.getExampleFormat() + ", isWindowFunction=" + this.getIsWindowFunction() + ", returnType=" + this.getReturnType() + ", functionSpec=" + this.getFunctionSpec() + ", formulaTemplate=" + this.getFormulaTemplate() + ", disabled=" + this.getDisabled() + ")";
    }
}
