/*
 * Stacking direction for column charts; null means no stacking.
 */
package com.obviro.web.component.chart.column;

public enum Stacked {
  X_AXIS, Y_AXIS;
}
