/*
 * Checks that a birth date falls within the inclusive year range set by @BirthYear. initialize
 * fixes both bounds once for each validator instance. isValid turns the value into a LocalDate and
 * compares only its year. Null values pass.
 */
package com.zensadex.starter.validation.validator;

import com.zensadex.starter.validation.annotation.BirthYear;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Year;
import java.time.ZoneId;
import java.util.Date;

/**
 * 出生年限校验规则
 *
 */
public class BirthYearValidator implements ConstraintValidator<BirthYear, Object> {
    private int minYear;
    private int maxYear;

    @Override
    public void initialize(BirthYear birthYearAnno) {
        int currentYear = Year.now(ZoneId.of("UTC")).getValue();
        minYear = birthYearAnno.min();
        // A max of -1 means no fixed upper bound. The limit becomes the current UTC year minus
        // currentOffset, so an offset of 18 rejects any year later than 18 years before the
        // current one.
        maxYear = birthYearAnno.max() != -1
                ? birthYearAnno.max()
                : currentYear - birthYearAnno.currentOffset();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value == null) {
            return true;
        }
        LocalDate date;
        // A Long is read as epoch milliseconds and a Date through its Instant, both in the system
        // default zone. Any other type, such as a String or an Integer, fails.
        switch (value) {
            case Long l -> date = Instant.ofEpochMilli(l)
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate();
            case Date date1 -> date = date1.toInstant()
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate();
            case LocalDate localDate -> date = localDate;
            default -> {
                return false;
            }
        }
        int year = date.getYear();
        return year >= minYear && year <= maxYear;
    }
}
