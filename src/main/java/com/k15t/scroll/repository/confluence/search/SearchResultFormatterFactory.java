/*
 * Chooses a SearchResultFormatter implementation once, during class initialization, by comparing
 * the running Confluence build number with CONF_8_0_BUILD_NUMBER. The chosen class is loaded by
 * name and its single-String constructor is cached, and create builds a new formatter from that
 * constructor for each query string. Any failure in this setup aborts class initialization, so
 * create can then never be called successfully.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.util.GeneralUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SearchResultFormatterFactory {

   private static final int CONF_8_0_BUILD_NUMBER = 9002;
   private static final Constructor<? extends SearchResultFormatter> constructor;

   static {
      // A non-numeric build string throws NumberFormatException here. For example, "8804" is below
      // 9002 and so selects the Confluence 7 formatter.
      Long buildNumber= Long.parseLong(GeneralUtil.getBuildNumber());
      final Class <? extends SearchResultFormatter> formatterClass;
      if(buildNumber >= CONF_8_0_BUILD_NUMBER) {
         formatterClass = loadClassForName("com.k15t.scroll.repository.confluence.search.Confluence8SearchResultFormatter", buildNumber);
      } else {
         formatterClass= loadClassForName("com.k15t.scroll.repository.confluence.search.Confluence7SearchResultFormatter", buildNumber);
      }
      constructor = getConstructor(formatterClass);
   }

   private static Class<? extends SearchResultFormatter> loadClassForName(String className, Long buildNumber) {
      try {
         return (Class<? extends SearchResultFormatter>)Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new IllegalStateException(String.format(
                  "Loading the class %s as implementation of SearchResultFormatter in Confluence build %s failed", className, buildNumber),e);
      }
   }

   private static Constructor<? extends SearchResultFormatter> getConstructor(Class<? extends SearchResultFormatter> formatterClass){
      try {
         // Requires a declared constructor with exactly one String parameter.
         return formatterClass.getDeclaredConstructor(String.class);
      } catch (NoSuchMethodException e) {
         throw new IllegalStateException(String.format("Could not get constructor taking a String parameter in class %s",formatterClass.getCanonicalName()),e);
      }
   }

   public static SearchResultFormatter create(String query) {
      try {
         // Builds a new instance per call. Constructor failures are rethrown as
         // IllegalStateException naming the class.
         return constructor.newInstance(query);
      } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
         throw new IllegalStateException(
                  String.format("Creating a %s failed!", constructor.getDeclaringClass().getCanonicalName()), e);
      }
   }

}
