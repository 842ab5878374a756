/*
 * Tests I18nSource with the I18nConfig message bundle in a web test context: the language comes
 * from the request's accept-language header unless one is passed, named placeholders are filled
 * from a map, and unknown codes come back unchanged.
 */
package com.zensadex.starter.i18n.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zensadex.starter.i18n.config.I18nConfig;

import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;

@SpringJUnitWebConfig(classes = {I18nConfig.class, I18nSource.class})
class I18nSourceTest {

  @Autowired
  private I18nSource i18nSource;

  @Autowired
  private ResourceBundleMessageSource messageSource;

  // The mock request of the test context; headers added to it are what getMessage reads when no
  // language is given.
  @Autowired
  private MockHttpServletRequest request;

  @Test
  void messagesFollowTheRequestLanguage(){
    request.addHeader("accept-language", "zh-CN");
    assertEquals("数据集不存在", i18nSource.getMessage("dataset_not_found"));
    // An explicit language wins over the zh-CN header.
    assertEquals("The dataset does not exist", i18nSource.getMessage("dataset_not_found", "en-US"));
    // a language without its own bundle gets the English base bundle
    assertEquals("The dataset does not exist", i18nSource.getMessage("dataset_not_found", "fr"));
  }

  @Test
  void aBrowserListOfLanguagesGivesTheFirstOne(){
    // With q-weighted languages, zh, which is listed first, decides the message.
    request.addHeader("accept-language", "zh,en-US;q=0.9,en;q=0.8");
    assertEquals("数据集不存在", i18nSource.getMessage("dataset_not_found"));
  }

  @Test
  void namedParametersAreFilledAndUnknownCodesComeBackAsThemselves(){
    Properties extra = new Properties();
    extra.setProperty("rows_loaded", "Loaded {count} rows from {table}, {missing} left");
    // Common messages answer for every locale, and this changes the shared bean, so rows_loaded
    // stays defined for the rest of the context.
    messageSource.setCommonMessages(extra);

    // {missing} has no parameter and is left in place.
    assertEquals("Loaded 3 rows from orders, {missing} left",
        i18nSource.getMessage("rows_loaded", Map.of("count", "3", "table", "orders")));
    assertEquals("Loaded 3 rows from orders, {missing} left",
        i18nSource.getMessage("rows_loaded", Map.of("count", "3", "table", "orders"), "zh"));
    // A code with no message is returned as is, with or without parameters.
    assertEquals("no_such_code", i18nSource.getMessage("no_such_code"));
    assertEquals("no_such_code", i18nSource.getMessage("no_such_code", Map.of("a", "b"), "en"));
  }
}
