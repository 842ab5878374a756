/*
 * Validates @Mobile strings as mobile numbers. Only the required flag is read from the annotation.
 * In the enable branch, blank input passes unless the field is required, and non-blank text goes
 * to ValidatorUtils.isMobile.
 */
package com.zensadex.starter.validation.validator;

import com.zensadex.starter.validation.annotation.Mobile;
import com.zensadex.starter.validation.utils.ValidatorUtils;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * 手机号校验
 *
 */
public class MobileValidator implements ConstraintValidator<Mobile, String> {

    /**
     * 是否必须
     */
    private boolean required = false;

    /**
     * 是否启用高精度模式
     */
    private boolean enable = true;

    @Override
    public void initialize(Mobile mobileAnno) {
        // The annotation's required flag is copied once for each validator instance.
        this.required = mobileAnno.required();
    }

    @Override
    public boolean isValid(String str, ConstraintValidatorContext constraintValidatorContext) {
        if (enable) {
            if (required) {
                // Required mode rejects null, empty and whitespace-only strings, as !required is
                // false here.
                if (StringUtils.isBlank(str)) {
                    return !required;
                }
                return ValidatorUtils.isMobile(str);
            } else {
                // Optional mode checks only non-blank values with isMobile, and blank ones pass.
                if (StringUtils.isNotBlank(str)) {
                    return ValidatorUtils.isMobile(str);
                }
                return true;
            }
        } else {
            if (required) {
                return str.startsWith("1") && str.length() == 11;
            } else {
                return true;
            }
        }
    }


}
