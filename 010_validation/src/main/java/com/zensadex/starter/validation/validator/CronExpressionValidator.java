/*
 * Checks @CronExpression strings with ValidatorUtils.isCron. The required flag changes the outcome
 * only for blank input, and non-blank text must always form a valid cron expression.
 */
package com.zensadex.starter.validation.validator;

import com.zensadex.starter.validation.annotation.CronExpression;
import com.zensadex.starter.validation.utils.ValidatorUtils;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * cron表达式校验
 *
 */
public class CronExpressionValidator implements ConstraintValidator<CronExpression, String> {
    /**
     * 是否必须
     */
    private boolean required = false;

    @Override
    public void initialize(CronExpression constraintAnnotation) {
        this.required = constraintAnnotation.required();

    }

    @Override
    public boolean isValid(String str, ConstraintValidatorContext constraintValidatorContext) {
        if (required) {
            // A required, blank value fails, as !required evaluates to false in this branch.
            if (StringUtils.isBlank(str)) {
                return !required;
            }
            return ValidatorUtils.isCron(str);
        } else {
            // An optional, blank value passes without being parsed, and any other text goes to
            // isCron.
            if (StringUtils.isNotBlank(str)) {
                return ValidatorUtils.isCron(str);
            }
            return true;
        }
    }
}
