package com.obviro.web.component.builders.gauges;

import com.obviro.web.component.gauges.Gauge;

/**
 * Builds a gauge cluster of a fixed width and height from explicitly added gauges or gauge builders.
 */
public class ExplicitClusterBuilder extends AbstractGaugeBuilder<ExplicitClusterBuilder> {
	

	/**
	 * Width and height fix the cluster size, since this builder never fills diameters.
	 */
	public ExplicitClusterBuilder(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public ExplicitClusterBuilder add(Gauge gauge) {
		initGauges();
		gauges.add(gauge);
		return this;
	}

	/**
	 * The builder is stored unbuilt and is built only when the cluster is built.
	 */
	public ExplicitClusterBuilder add(GaugeBuilder gaugeBuilder) {
		initGauges();
		
		gauges.add(gaugeBuilder);
		return this;
	}

	
}
