/*
 * Validates the annotated object, or each element of a collection, against its own constraints,
 * using a default Validator built in initialize. It stops at the first object that has violations,
 * suppresses the default @FastFailValid message and reports that object's first violation message
 * in its place. Null values pass.
 */
package com.zensadex.starter.validation.validator;

import com.zensadex.starter.validation.annotation.FastFailValid;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.util.Collection;
import java.util.Set;

/**
 * 自定义快速校验实现
 *
 */
public class FastFailValidator implements ConstraintValidator<FastFailValid, Object> {

    private Validator validator;

    @Override
    public void initialize(FastFailValid constraintAnnotation) {
        try (ValidatorFactory factory = Validation.buildDefaultValidatorFactory()) {
            this.validator = factory.getValidator();
        }
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value == null) {
            return true;
        }

        // Elements are checked in iteration order, and the loop returns at the first invalid one,
        // so later elements are never validated or reported.
        if (value instanceof Collection<?> collection) {
            for (Object item : collection) {
                if (failFast(item, context)) {
                    return false;
                }
            }
            return true;
        }
        return !failFast(value, context);
    }

    /**
     * Returns true when the object has violations, the opposite of isValid's meaning, and records
     * the replacement message as it does so.
     */
    private boolean failFast(Object value, ConstraintValidatorContext context) {
        Set<ConstraintViolation<Object>> violations =
                validator.validate(value);

        if (!violations.isEmpty()) {
            // 以首个校验错误的信息替换默认错误信息
            context
                    .disableDefaultConstraintViolation();
            context
                    .buildConstraintViolationWithTemplate(violations.iterator().next().getMessage())
                    .addConstraintViolation();
            return true;
        }
        return false;
    }
}
