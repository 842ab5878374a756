/*
 * Resolves message codes to localized text through a Spring ResourceBundleMessageSource. The
 * locale comes either from the current request's accept-language header or from a caller-supplied
 * language tag, and LocaleUtils parses both. The overloads that take a params map pass the
 * looked-up message to I18nTools.namedFormatted for named substitution. Every overload returns the
 * code itself when lookup or formatting throws.
 */
package com.zensadex.starter.i18n.service;

import com.zensadex.starter.i18n.utils.I18nTools;
import com.zensadex.starter.i18n.utils.LocaleUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.stereotype.Component;

@Component
public class I18nSource {

  @Autowired
  private ResourceBundleMessageSource messageSource;

  @Autowired
  private HttpServletRequest request;

  /**
   * Reads the header through the injected request, so it needs a current request; the
   * language-string overloads never touch it.
   */
  public Locale getLocale(){
    return LocaleUtils.getLocale(this.request);
  }

  public String getMessage(String code){
    Locale locale = LocaleUtils.getLocale(this.request);
    try {
      return this.messageSource.getMessage(code, null, locale);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached only after an exception, such as a missing code, so "user.name" comes back unchanged
    // as "user.name".
    return code;
  }

  public String getMessage(String code, Map<String, String> params){
    Locale locale = LocaleUtils.getLocale(this.request);
    try {
      String message = this.messageSource.getMessage(code, null, locale);
      return I18nTools.namedFormatted(message, params);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return code;
  }

  public String getMessage(String code, String language){
    Locale locale = LocaleUtils.getLocale(language);
    try {
      return this.messageSource.getMessage(code, null, locale);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return code;
  }

  public String getMessage(String code, Map<String, String> params, String language){
    Locale locale = LocaleUtils.getLocale(language);
    try {
      String message = this.messageSource.getMessage(code, null, locale);
      return I18nTools.namedFormatted(message, params);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return code;
  }
}
