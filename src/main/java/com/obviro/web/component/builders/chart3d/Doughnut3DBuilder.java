/*
 * Builds doughnut charts by reusing the pie builder with the chart type fixed to DOUGHNUT and
 * adding a title setting.
 */
package com.obviro.web.component.builders.chart3d;

import com.obviro.web.component.chart3d.ChartOptions;

public class Doughnut3DBuilder extends Pie3DBuilder {
	String title;

	public Doughnut3DBuilder( String id ) {
		super( id, ChartOptions.ChartType.DOUGHNUT );
	}

	public Doughnut3DBuilder title( String title ) {
		this.title = title;

		return this;
	}

	public Doughnut3DBuilder reset() {
		return this;
	}
}
