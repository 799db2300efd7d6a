package test.netview.groovy;

import groovy.lang.GroovyClassLoader;

public class GroovyFactory {

  /**
   * Given a class type and a groovy class returns an instance of that class.
   */
  public static <T> T get(Class<T> type, String groovy) throws Exception {
    // A new loader per call, so repeated calls never reuse an earlier compiled class.
    GroovyClassLoader gcl = new GroovyClassLoader();
    Class<?> clazz = gcl.parseClass(groovy);
    gcl.close();
    return (T) clazz.newInstance();
  }

}
