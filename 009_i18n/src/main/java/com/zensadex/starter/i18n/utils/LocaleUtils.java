/*
 * Turns a language tag, taken from the accept-language header or given as a plain string, into a
 * Locale by splitting on "-". A missing or blank tag yields the JVM default locale.
 */
package com.zensadex.starter.i18n.utils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class LocaleUtils {

  public static final String LOCALE_HEADER_PARAMETER = "accept-language";
  public static final String SEPARATOR = "-";

  public static Locale getLocale(HttpServletRequest request){
    String language = request.getHeader(LocaleUtils.LOCALE_HEADER_PARAMETER);
    if(language == null||"".equals(language)){
      return Locale.getDefault();
    }
    // Keeps the first header entry and drops its weight, so "fr-CA;q=0.9,en" becomes "fr-CA" and
    // then Locale("fr","CA").
    String[] params = StringUtils.substringBefore(StringUtils.substringBefore(language, ","), ";").trim().split("-");
    // a tag without a country part, e.g. "en"
    return params.length > 1 ? new Locale(params[0], params[1]) : new Locale(params[0]);
  }

  public static Locale getLocale(String language){
    if(StringUtils.isBlank(language)){
      return Locale.getDefault();
    }
    String[] params = language.split("-");
    return params.length > 1 ? new Locale(params[0], params[1]) : new Locale(params[0]);
  }
}
