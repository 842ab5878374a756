/*
 * Validates @ChinaIDCardNo strings as 18-character resident ID numbers through Hutool's
 * IdcardUtil. Blank values pass unless the field is required.
 */
package com.zensadex.starter.validation.validator;

import cn.hutool.core.util.IdcardUtil;

import com.zensadex.starter.validation.annotation.ChinaIDCardNo;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * 中国身份证校验规则
 *
 */
public class ChinaIDCardNoValidator implements ConstraintValidator<ChinaIDCardNo, String> {
    /**
     * 是否必填
     */
    private boolean required = false;

    @Override
    public void initialize(ChinaIDCardNo validNumChar) {
        this.required = validNumChar.required();
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext constraintValidatorContext) {
        if (required) {
            // Required mode rejects null, empty and whitespace-only input, since !required
            // evaluates to false here.
            if (StringUtils.isBlank(value)) {
                return !required;
            }
            return IdcardUtil.isValidCard18(value, false);
        } else {
            // With a single argument, isNoneBlank behaves like isNotBlank, so an optional blank
            // value skips the ID check and passes.
            if (StringUtils.isNoneBlank(value)) {
                return IdcardUtil.isValidCard18(value, false);
            }
            return true;
        }
    }

}
