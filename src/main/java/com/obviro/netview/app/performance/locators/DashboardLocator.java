/*
 * Declares a locator contract over String values and the preference key "view.locator".
 */
package com.obviro.netview.app.performance.locators;

import com.obviro.nvcore.registry.locator.Locator;

public interface DashboardLocator extends Locator<String> {

  public static final String PREFERENCE_KEY = "view.locator";
  
}
