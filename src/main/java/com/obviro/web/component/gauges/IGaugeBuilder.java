/*
 * A marker interface with no members; the Gauge and GaugeCluster constructors take it as a
 * parameter.
 */
package com.obviro.web.component.gauges;

public interface IGaugeBuilder {
}
