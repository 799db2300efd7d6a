/* The gauges' script file that GaugeBuilder.loadResources names: the gauges are drawn by
   Dorado.Gauge, SVGDialGauge and SVGLEDGauge in /js/min/netview.js, which every page holds. */
