/*
 * Builds a cluster in which each gauge or gauge builder is added together with its own diameter.
 * The diameters then size the cluster in the shared build step.
 */
package com.obviro.web.component.builders.gauges;

import com.obviro.web.component.gauges.Gauge;

public class GaugeClusterBuilder extends AbstractGaugeBuilder<GaugeClusterBuilder> {

	
	public GaugeClusterBuilder add(int diameter, GaugeBuilder gb) {
		initGauges();
		initDiameters();
		// Both lists grow together, which keeps each gauge at the same index as its diameter.
		gauges.add(gb);
		diameters.add(diameter);
		return this;
	}

	public GaugeClusterBuilder add(int diameter, Gauge gauge) {
		initGauges();
		initDiameters();
		gauges.add(gauge);
		diameters.add(diameter);
		return this;
	}

}
