package com.obviro.netview.common.function;

import com.obviro.nvcore.function.AbstractFunction;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Generic useful functions.
 */
public class UtilFunctions {

  /**
   * Returns an array of strings composed of the beginning string concatenated
   * with a sequence of indices.
   * 
   * Useful when binding table columns to an array of view generated backing attributes
   * and usually follows the call to prepareViews which is called within attach.
   */
  public static StringArrayWithIndex indexStringArray(int endIndex) {
    // indexStringArray(3).apply("c") gives {"c0","c1","c2"}.
    return new StringArrayWithIndex(endIndex);
  }

  public static class StringArrayWithIndex extends AbstractFunction<String, String[]> {

    int endIndex;
    int startIndex;

    public StringArrayWithIndex(int endIndex) {
      this.endIndex = endIndex;
    }

    public StringArrayWithIndex startIndex(int startIndex) {
      this.startIndex = startIndex;
      return this;
    }

    @Override
    public String[] apply(String from) {
      List<String> results = Lists.newArrayList();
      for (int i = startIndex; i < endIndex; i++) {
        results.add(String.format("%s%d", from, i));
      }

      return results.toArray(new String[0]);
    }
  }

}
