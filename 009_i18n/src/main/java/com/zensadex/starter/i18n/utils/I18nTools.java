package com.zensadex.starter.i18n.utils;

import java.util.Map;

public class I18nTools {

  private I18nTools(){
  }

  /**
   * Fills named placeholders: "{name}" is replaced by params.get("name"). Placeholders without a
   * parameter stay as they are; a null message or null params give the message back unchanged.
   */
  public static String namedFormatted(String message, Map<String, String> params){
    if(message == null || params == null){
      return message;
    }
    String result = message;
    for (Map.Entry<String, String> param : params.entrySet()) {
      result = result.replace("{" + param.getKey() + "}", String.valueOf(param.getValue()));
    }
    return result;
  }
}
