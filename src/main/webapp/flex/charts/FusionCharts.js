/* Stand-in of the FusionCharts script (the commercial Flash chart product, which no registry serves):
   not the real thing. It draws no Flash movie; it reads the chart XML of the data address and draws
   the LED gauge it describes (value, upper limit, suffix, colour ranges and title) with
   Dorado.Gauge.led of /js/min/netview.js; the movie name only tells a vertical gauge (VLED) from a
   horizontal one. */
function FusionCharts(swf, id, width, height) {
    this.swf = swf;
    this.id = id;
    this.width = parseInt(width, 10) || 0;
    this.height = parseInt(height, 10) || 0;
}
FusionCharts.prototype.setDataURL = function (url) {
    this.dataURL = url;
};
FusionCharts.prototype.render = function (divId) {
    var self = this, xhr = new XMLHttpRequest();
    xhr.open('GET', this.dataURL, true);
    xhr.onload = function () {
        var doc = new DOMParser().parseFromString(xhr.responseText, 'text/xml'), chart = doc.documentElement;
        var value = doc.getElementsByTagName('value')[0], title = doc.querySelector('annotation[type="text"]');
        var colors = doc.getElementsByTagName('color'), ranges = [];
        for (var i = 0; i < colors.length; i++) {
            ranges.push({ to: parseFloat(colors[i].getAttribute('maxValue')), color: Dorado.svg.color(colors[i].getAttribute('code')) });
        }
        Dorado.Gauge.led(document.getElementById(divId), value ? parseFloat(value.textContent) : 0, {
            max: parseFloat(chart.getAttribute('upperLimit')) || 100, unit: chart.getAttribute('numberSuffix') || '',
            title: title ? title.getAttribute('label') : null, vertical: /VLED/.test(self.swf), ranges: ranges,
            width: self.width, height: self.height });
    };
    xhr.send();
};
