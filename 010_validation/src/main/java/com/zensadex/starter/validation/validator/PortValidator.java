/*
 * Checks that a @ValidPort Integer is a port number from 1 to 65535 inclusive. Null is allowed
 * unless the field is required.
 */
package com.zensadex.starter.validation.validator;

import com.zensadex.starter.validation.annotation.ValidPort;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * 端口校验
 *
 */
public class PortValidator implements ConstraintValidator<ValidPort, Integer> {
    /**
     * 是否必须
     */
    private boolean required = false;

    @Override
    public void initialize(ValidPort minMaxAnno) {
        this.required = minMaxAnno.required();

    }

    @Override
    public boolean isValid(Integer port, ConstraintValidatorContext context) {
        if (required && port == null) {
            return false;
        } else if (port != null) {
            // Port 0 and anything above 65535 fail, and 65535 itself passes.
            return port >= 1 && port <= 65535;
        } else {
            return true;
        }
    }
}
