/*
 * Spring FactoryBean that supplies the SiteSearchFactory implementation for the running
 * Confluence. It compares the server's build number with a threshold, loads the matching
 * implementation class by name, and has the bean factory create and autowire it.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.util.GeneralUtil;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Component;

@Component
public class SiteSearchFactoryFactoryBean implements FactoryBean<SiteSearchFactory> {

  /**
   * Build numbers at or above this threshold select the Confluence 8 implementation, and lower
   * ones select the Confluence 7 implementation.
   */
  private static final int CONF_8_0_BUILD_NUMBER = 9002;

  private final AutowireCapableBeanFactory beanFactory;

  public SiteSearchFactoryFactoryBean(AutowireCapableBeanFactory beanFactory) {
    this.beanFactory = beanFactory;
  }

  @Override
  public SiteSearchFactory getObject() throws Exception {
    // Throws NumberFormatException if the build number is not numeric.
    if (Long.parseLong(GeneralUtil.getBuildNumber()) >= CONF_8_0_BUILD_NUMBER) {
      // Both implementation classes are loaded reflectively by name rather than referenced
      // directly.
      Class<SiteSearchFactory> clazz = loadClass("com.k15t.scroll.repository.confluence.search.Confluence8SiteSearchFactory");
      return beanFactory.createBean(clazz);
    } else {
      Class<SiteSearchFactory> clazz = loadClass("com.k15t.scroll.repository.confluence.search.Confluence7SiteSearchFactory");
      return beanFactory.createBean(clazz);
    }
  }

  /**
   * The cast is unchecked, so a class that does not implement SiteSearchFactory is not detected
   * here.
   */
  @SuppressWarnings("unchecked")
  private Class<SiteSearchFactory> loadClass(String className) throws ClassNotFoundException {
    return (Class<SiteSearchFactory>) Class.forName(className);
  }

  @Override
  public Class<?> getObjectType() {
    return SiteSearchFactory.class;
  }
}
