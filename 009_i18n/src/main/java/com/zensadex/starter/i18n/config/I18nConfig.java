package com.zensadex.starter.i18n.config;

import java.nio.charset.StandardCharsets;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * The message bundle that I18nSource reads: i18n/messages*.properties, UTF-8. English is the base
 * bundle; a locale without its own bundle gets it rather than the JVM's locale.
 */
@Configuration
public class I18nConfig {

  @Bean
  public ResourceBundleMessageSource messageSource(){
    ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
    messageSource.setBasename("i18n/messages");
    messageSource.setDefaultEncoding(StandardCharsets.UTF_8.name());
    messageSource.setFallbackToSystemLocale(false);
    return messageSource;
  }
}
