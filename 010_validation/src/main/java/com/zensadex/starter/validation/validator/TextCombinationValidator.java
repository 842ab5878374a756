/*
 * Checks that a separated list in a string uses only values from @ValidTextCombine's allowed set
 * and repeats none of them. Blank strings pass.
 */
package com.zensadex.starter.validation.validator;

import com.zensadex.starter.validation.annotation.ValidTextCombine;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 组合文本校验
 *
 */
public class TextCombinationValidator implements ConstraintValidator<ValidTextCombine, String> {

    private Set<String> allowed;

    private String separator;

    @Override
    public void initialize(ValidTextCombine constraintAnnotation) {
        String[] allowedStr = constraintAnnotation.allowed();
        allowed = new HashSet<>(Arrays.asList(allowedStr));

        separator = constraintAnnotation.separator();
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        if (StringUtils.isBlank(value)) {
            return true;
        }
        // split treats separator as a regular expression and drops trailing empty parts. With
        // separator "," and allowed {a,b}, "a,b" passes, "a,a" fails because its 1 unique part
        // differs from its 2 parts, and "a,,b" fails because "" is not allowed.
        String[] parts = value.split(separator);
        Set<String> uniqueParts = new HashSet<>(Arrays.asList(parts));

        return allowed.containsAll(uniqueParts) && uniqueParts.size() == parts.length;
    }
}
