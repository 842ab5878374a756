/*
 * Runs every custom constraint through a real Jakarta Validation validator. Form carries each rule
 * with required left false, RequiredForm sets required = true, and a parameterized test feeds one
 * valid and several invalid values per property through validateValue. Other tests cover empty
 * values, Date and epoch-millis input for BirthYear, and FastFailValid on a method parameter and
 * on a list.
 */
package com.zensadex.starter.validation.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zensadex.starter.validation.annotation.BirthYear;
import com.zensadex.starter.validation.annotation.CheckXss;
import com.zensadex.starter.validation.annotation.ChinaIDCardNo;
import com.zensadex.starter.validation.annotation.Chinese;
import com.zensadex.starter.validation.annotation.ChinesePostCode;
import com.zensadex.starter.validation.annotation.ConditionalLength;
import com.zensadex.starter.validation.annotation.ConditionalPattern;
import com.zensadex.starter.validation.annotation.CreditCode;
import com.zensadex.starter.validation.annotation.CronExpression;
import com.zensadex.starter.validation.annotation.CustomEmail;
import com.zensadex.starter.validation.annotation.FastFailValid;
import com.zensadex.starter.validation.annotation.LegalFileUrl;
import com.zensadex.starter.validation.annotation.LegalURL;
import com.zensadex.starter.validation.annotation.Mobile;
import com.zensadex.starter.validation.annotation.SmsCode;
import com.zensadex.starter.validation.annotation.ValidPort;
import com.zensadex.starter.validation.annotation.ValidTextCombine;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.constraints.NotBlank;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class ValidatorsTest {

    /**
     * One validator from the default factory is shared by all tests; it needs a Bean Validation
     * provider on the test classpath.
     */
    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    /**
     * Field names are the property strings used in rules(), so renaming a field breaks its
     * argument set.
     */
    static class Form {
        @Mobile String mobile;
        @CustomEmail String email;
        @Chinese String chinese;
        @ChinesePostCode String postCode;
        @CreditCode String creditCode;
        @CronExpression String cron;
        @LegalURL String url;
        @LegalFileUrl String fileUrl;
        @CheckXss String text;
        @SmsCode String smsCode;
        @ChinaIDCardNo String idCard;
        @ValidPort Integer port;
        @ConditionalPattern(regexp = "[a-z]+") Object code;
        /**
         * Declared as Object so rules() can pass an Integer and a char as well as strings.
         */
        @ConditionalLength(min = 2, max = 3) Object shortValue;
        @ValidTextCombine(allowed = {"a", "b"}) String combine;
        /**
         * max stays -1, so the upper bound moves with the clock: current year minus 18.
         */
        @BirthYear(min = 1950, currentOffset = 18) Object birth;
    }

    /**
     * Holds the twelve rules that have required; left all null, it must yield exactly twelve
     * violations.
     */
    static class RequiredForm {
        @Mobile(required = true) String mobile;
        @CustomEmail(required = true) String email;
        @Chinese(required = true) String chinese;
        @ChinesePostCode(required = true) String postCode;
        @CreditCode(required = true) String creditCode;
        @CronExpression(required = true) String cron;
        @LegalURL(required = true) String url;
        @LegalFileUrl(required = true) String fileUrl;
        @CheckXss(required = true) String text;
        @SmsCode(required = true) String smsCode;
        @ChinaIDCardNo(required = true) String idCard;
        @ValidPort(required = true) Integer port;
    }

    /**
     * Each argument set is a property name, one value that must pass, and values that must each
     * give exactly one violation.
     */
    static Stream<Arguments> rules() {
        // The creditCode and idCard pairs differ only in the last character; for birth the String
        // "1990" must fail although its year is in range.
        return Stream.of(
                Arguments.of("mobile", "13800138000", List.of("12345678901")),
                Arguments.of("email", "a@b.com", List.of("a@")),
                Arguments.of("chinese", "中文", List.of("中a")),
                Arguments.of("postCode", "100000", List.of("12345")),
                Arguments.of("creditCode", "91350100M000100Y43", List.of("91350100M000100Y44")),
                Arguments.of("cron", "0/5 * * * * ?", List.of("* * *")),
                Arguments.of("url", "https://example.com/a", List.of("not a url")),
                Arguments.of("fileUrl", "https://example.com/files/report.XLSX", List.of("https://example.com/run.exe", "no url.xlsx")),
                Arguments.of("text", "a <b>bold</b> name", List.of("<script>alert(1)</script>", "<a onclick=\"x()\">", "javascript:x()")),
                Arguments.of("smsCode", "123456", List.of("12a456", "12345")),
                Arguments.of("idCard", "11010519491231002X", List.of("110105194912310021", "110105491231002")),
                Arguments.of("port", 65535, List.of(0, 65536)),
                Arguments.of("code", "abc", List.of("ab1")),
                Arguments.of("shortValue", -12, List.of("abcd", 1, 'c')),
                Arguments.of("combine", "b,a", List.of("a,c", "a,a")),
                Arguments.of("birth", LocalDate.of(1990, 1, 1), List.of(LocalDate.of(1949, 12, 31), LocalDate.now(), "1990")));
    }

    @ParameterizedTest
    @MethodSource("rules")
    void eachRuleAcceptsValidAndRejectsInvalidValues(String property, Object valid, List<Object> invalids) {
        // validateValue checks a candidate against one property's constraints without building a
        // Form.
        assertTrue(VALIDATOR.validateValue(Form.class, property, valid).isEmpty(), property + ": " + valid);
        for (Object invalid : invalids) {
            // Exactly one, not at least one, so a rule reporting a second violation for the same
            // value fails here.
            assertEquals(1, VALIDATOR.validateValue(Form.class, property, invalid).size(), property + ": " + invalid);
        }
    }

    @Test
    void emptyValuesPassUnlessRequired() {
        // Every field of a fresh Form is null and none has required, so null must pass each rule.
        assertTrue(VALIDATOR.validate(new Form()).isEmpty());
        assertTrue(VALIDATOR.validateValue(Form.class, "mobile", " ").isEmpty());
        assertEquals(12, VALIDATOR.validate(new RequiredForm()).size());
        // With required set, the same single space becomes one violation.
        assertEquals(1, VALIDATOR.validateValue(RequiredForm.class, "mobile", " ").size());
    }

    @Test
    void birthYearReadsEpochMillisAndDates() {
        // Midnight of 1 June in the system zone; being mid-year, the instant stays in 1990 under
        // any zone offset.
        Date date = Date.from(LocalDate.of(1990, 6, 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertTrue(VALIDATOR.validateValue(Form.class, "birth", date).isEmpty());
        // The same instant as a Long of epoch milliseconds must pass too.
        assertTrue(VALIDATOR.validateValue(Form.class, "birth", date.getTime()).isEmpty());
        // Now as epoch millis lies after the current-year-minus-18 bound, so it fails.
        assertEquals(1, VALIDATOR.validateValue(Form.class, "birth", new Date().getTime()).size());
    }

    static class Item {
        /**
         * A distinct message lets the FastFailValid tests check that the nested text is what gets
         * reported.
         */
        @NotBlank(message = "name is blank")
        String name;

        Item(String name) {
            this.name = name;
        }
    }

    static class Batch {
        /**
         * There is no cascading Valid on the list, so only FastFailValid makes the Item
         * constraints run.
         */
        @FastFailValid List<Item> items;
    }

    static class Saver {
        void save(@FastFailValid Item item) {
        }
    }

    @Test
    void fastFailValidReportsTheFirstNestedMessage() throws NoSuchMethodException {
        // validateParameters checks the argument against save's parameter constraints without
        // calling save; an Item holding only a space fails NotBlank.
        Set<ConstraintViolation<Saver>> onParameter = VALIDATOR.forExecutables().validateParameters(
                new Saver(), Saver.class.getDeclaredMethod("save", Item.class), new Object[]{new Item(" ")});
        assertEquals(List.of("name is blank"), onParameter.stream().map(ConstraintViolation::getMessage).toList());
        assertTrue(VALIDATOR.forExecutables().validateParameters(
                new Saver(), Saver.class.getDeclaredMethod("save", Item.class), new Object[]{new Item("a")}).isEmpty());

        Batch batch = new Batch();
        // The second and third items are both blank, one empty and one null.
        batch.items = List.of(new Item("a"), new Item(""), new Item(null));
        // Two failing elements still give a single violation whose message is the nested text.
        assertEquals(List.of("name is blank"), VALIDATOR.validate(batch).stream().map(ConstraintViolation::getMessage).toList());
    }
}
