/* The web tier's client helpers (namespace Dorado) that the components and views call from their
   event handlers. Each one works on the page's own elements and ICEfaces' submit functions. */
var Dorado = window.Dorado || {};

/* A button that submits its form: marks it busy until the update renders it again. */
Dorado.toggleButtonState = function (button, counter) {
    if (button) {
        button.setAttribute('data-state', counter);
        button.className += ' aui-state-active';
    }
    return true;
};

/* Column sizes follow the table's own layout. */
Dorado.InitializeColumnSizing = function () {
};

/* Enter submits the field's form (a text area keeps Enter for a new line unless asked). */
Dorado.SubmitOnEnter = function (event, partial, allowShiftNewLine) {
    var e = event || window.event;
    var key = e.keyCode || e.which;
    if (key !== 13 || (allowShiftNewLine && e.shiftKey)) {
        return true;
    }
    var el = e.target || e.srcElement;
    if (partial) {
        iceSubmitPartial(el.form, el, e);
    } else {
        iceSubmit(el.form, el, e);
    }
    return false;
};

/* A typed change is sent at once. */
Dorado.SubmitOnChange = function (event) {
    var e = event || window.event;
    var el = e.target || e.srcElement;
    iceSubmitPartial(el.form, el, e);
    return true;
};

Dorado.SubmitOnType = function (event) {
    var e = event || window.event;
    var el = e.target || e.srcElement;
    return function () {
        iceSubmitPartial(el.form, el, e);
    };
};

/* Runs the function once the typing has paused for the delay (ms). */
Dorado.Throttle = function (fn, delay) {
    clearTimeout(Dorado.Throttle.timer);
    Dorado.Throttle.timer = setTimeout(fn, delay);
    return true;
};

/* Tool tips: one shared box near the pointer. */
Dorado.TT = {
    box: function () {
        var tt = document.getElementById('doradoTT');
        if (!tt) {
            tt = document.createElement('div');
            tt.id = 'doradoTT';
            tt.style.cssText = 'position:absolute;z-index:30000;display:none;background:#ffffe1;border:1px solid #888;padding:2px 4px;font-size:11px;';
            document.body.appendChild(tt);
        }
        return tt;
    },
    showTooltip: function (event, text) {
        var tt = Dorado.TT.box();
        tt.innerHTML = text;
        tt.style.display = 'block';
        Dorado.TT.moveTooltip(event);
    },
    moveTooltip: function (event) {
        var e = event || window.event;
        var tt = Dorado.TT.box();
        tt.style.left = (e.pageX + 12) + 'px';
        tt.style.top = (e.pageY + 12) + 'px';
    },
    hideTooltip: function () {
        Dorado.TT.box().style.display = 'none';
    }
};

/* Key filters of number fields. */
Dorado.isNumberKey = function (event) {
    var e = event || window.event;
    var key = e.which || e.keyCode;
    return key < 32 || (key >= 48 && key <= 57);
};

/* Number fields: text that is not a number is kept as typed and marked, so that the form's own
   conversion answers it with its message when the form is sent. */
Dorado.numericOnly = function (field) {
    field.style.backgroundColor = /^[0-9]*$/.test(field.value) ? '' : '#fdd';
};

Dorado.decimalNumber = function (field) {
    field.style.backgroundColor = /^[0-9]*\.?[0-9]*$/.test(field.value) ? '' : '#fdd';
};

Dorado.ipOnly = function (field, event, v6Only, subnet) {
    var e = event || window.event;
    var key = e.which || e.keyCode;
    if (key < 32) {
        return true;
    }
    var ch = String.fromCharCode(key);
    var allowed = v6Only ? /[0-9a-fA-F:]/ : /[0-9a-fA-F:.]/;
    return allowed.test(ch) || (subnet && ch === '/');
};

/* A spinner's value is kept between its bounds. */
Dorado.checkFieldValue = function (id, min, max) {
    var field = document.getElementById(id);
    if (!field) {
        return;
    }
    var v = parseInt(field.value, 10);
    if (isNaN(v) || v < min) {
        field.value = min;
    } else if (v > max) {
        field.value = max;
    }
};

Dorado.ScrollPanelGroupToBottom = function (id) {
    var panel = document.getElementById(id);
    if (panel) {
        panel.scrollTop = panel.scrollHeight;
    }
};

Dorado.changePortletTitle = function (namespace, title) {
    document.title = title;
};

Dorado.removeTreeAnimation = function () {
};

/* A list box shows its selected option. */
Dorado.initSelect = function (id) {
    var list = document.getElementById(id);
    if (list && list.selectedIndex > 0 && list.size > 1) {
        var option = list.options[list.selectedIndex];
        list.scrollTop = option.offsetTop - list.offsetTop;
    }
};

/* A map (MapRenderer): the world drawn flat (longitude across, latitude up), its markers as dots
   coloured by severity with their titles, and its links as lines. A click on a marker or on the
   map is reported in the map's hidden field as JSON and submitted, as the renderer reads it. */
Dorado.map = Dorado.map || {};
Dorado.map.COLORS = ['#3a3', '#999', '#69c', '#fc3', '#f93', '#f60', '#c00'];
Dorado.map.Create = function (o) {
    var div = document.getElementById(o.id), hidden = document.getElementById(o.hiddenId);
    if (!div) {
        return;
    }
    var w = div.clientWidth || 500, h = Math.max(div.clientHeight || 0, Math.round(w / 2));
    var x = function (lng) { return (lng + 180) / 360 * w; }, y = function (lat) { return (90 - lat) / 180 * h; };
    var ns = 'http://www.w3.org/2000/svg', svg = document.createElementNS(ns, 'svg');
    var add = function (tag, attrs, parent) {
        var e = document.createElementNS(ns, tag);
        for (var k in attrs) { e.setAttribute(k, attrs[k]); }
        (parent || svg).appendChild(e);
        return e;
    };
    var report = function (event, value) {
        if (hidden) {
            hidden.value = JSON.stringify(value);
            var form = o.formId ? document.getElementById(o.formId) : null;
            iceSubmitPartial(form || Ice.util.findForm(hidden), hidden, event);
            hidden.value = '';
        }
    };
    svg.setAttribute('width', w);
    svg.setAttribute('height', h);
    add('rect', { x: 0, y: 0, width: w, height: h, fill: '#dbe9f4' });
    for (var g = -150; g <= 150; g += 30) { add('line', { x1: x(g), y1: 0, x2: x(g), y2: h, stroke: '#fff' }); }
    for (var l = -60; l <= 60; l += 30) { add('line', { x1: 0, y1: y(l), x2: w, y2: y(l), stroke: '#fff' }); }
    (o.links || []).forEach(function (k) {
        add('line', { x1: x(k.startLng), y1: y(k.startLat), x2: x(k.endLng), y2: y(k.endLat),
            stroke: k.color || '#333', 'stroke-width': k.width || 2 });
    });
    (o.markers || []).forEach(function (m) {
        var dot = add('circle', { cx: x(m.lng), cy: y(m.lat), r: 6, fill: Dorado.map.COLORS[m.severity] || '#36c', stroke: '#fff' });
        add('title', {}, dot).textContent = m.title;
        var label = add('text', { x: x(m.lng) + 8, y: y(m.lat) + 4, 'font-size': 11 });
        label.textContent = m.title;
        if (o.markerClick) {
            dot.style.cursor = 'pointer';
            dot.addEventListener('click', function (e) {
                e.stopPropagation();
                report(e, { type: 'marker', id: m.id, lat: m.lat, lng: m.lng });
            });
        }
    });
    if (o.mapClick) {
        svg.addEventListener('click', function (e) {
            var r = svg.getBoundingClientRect();
            var lng = (e.clientX - r.left) / w * 360 - 180, lat = 90 - (e.clientY - r.top) / h * 180;
            report(e, { type: 'click', lat: Math.round(lat * 1e5) / 1e5, lng: Math.round(lng * 1e5) / 1e5 });
        });
    }
    Array.prototype.slice.call(div.childNodes).forEach(function (c) {
        if (c !== hidden) { div.removeChild(c); }
    });
    div.appendChild(svg);
};

/* SVG drawing shared by the charts, gauges, whiteboard and topology view. */
Dorado.svg = {};
Dorado.svg.COLORS = ['#4572a7', '#aa4643', '#89a54e', '#80699b', '#3d96ae', '#db843d', '#92a8cd', '#a47d7c', '#b5ca92'];
Dorado.svg.color = function (c, i) {
    if (!c) {
        return Dorado.svg.COLORS[i % Dorado.svg.COLORS.length];
    }
    c = String(c).replace(/^0x/i, '#');
    return /^[0-9a-f]{6}$/i.test(c) ? '#' + c : c;
};
Dorado.svg.el = function (parent, tag, attrs, text) {
    var e = document.createElementNS('http://www.w3.org/2000/svg', tag);
    for (var k in attrs) { e.setAttribute(k, attrs[k]); }
    if (text !== undefined) { e.textContent = text; }
    parent.appendChild(e);
    return e;
};
/* A fresh SVG of the given size in place of the div's content. */
Dorado.svg.create = function (div, w, h) {
    while (div.firstChild) { div.removeChild(div.firstChild); }
    return Dorado.svg.el(div, 'svg', { width: w, height: h, 'font-family': 'Arial', 'font-size': 11 });
};
/* Loads a served library once and then runs fn. */
Dorado.loadLib = function (src, loaded, fn) {
    var libs = Dorado.loadLib.libs = Dorado.loadLib.libs || {};
    if (loaded()) { fn(); return; }
    if (!libs[src]) {
        libs[src] = [];
        var s = document.createElement('script');
        s.src = src;
        s.onload = function () { var q = libs[src]; libs[src] = null; q.forEach(function (f) { f(); }); };
        document.getElementsByTagName('head')[0].appendChild(s);
    }
    if (libs[src]) { libs[src].push(fn); } else { fn(); }
};
/* Posts one named value with the form of the element, as a partial submit. */
Dorado.submitValue = function (el, name, value, event) {
    var form = Ice.util.findForm(el), input = document.createElement('input');
    input.type = 'hidden';
    input.name = name;
    input.value = value;
    form.appendChild(input);
    iceSubmitPartial(form, input, event || {});
    setTimeout(function () { if (input.parentNode) { input.parentNode.removeChild(input); } }, 0);
};
/* Charts: the chart components' data drawn as SVG (pie, line, column and bar) in the div their
   renderers write; a click on an item and a printed image are posted back as the renderers' decode
   reads them. */
Dorado.chart = Dorado.chart || {};
Dorado.chart.charts = {};
Dorado.chart.format = function (f, label, value, pct) {
    return String(f && f !== 'empty' ? f : '#label: #yvalue').replace('#label', label).replace('#yvalue', value)
        .replace('#percentage', pct.toFixed(1) + '%');
};
/* A pie (or doughnut) of the values with a legend; click(event, index) reports a slice. */
Dorado.chart.pie = function (div, labels, values, o, click) {
    var w = div.clientWidth || o.width || 400, h = div.clientHeight || o.height || 300;
    var svg = Dorado.svg.create(div, w, h), el = Dorado.svg.el, sum = 0;
    values.forEach(function (v) { sum += v; });
    var legendW = o.legend ? Math.min(200, w / 3) : 0, left = /left/i.test(o.legend);
    var r = Math.max(10, Math.min(w - legendW, h) / 2 - 15), cx = (left ? legendW : 0) + (w - legendW) / 2, cy = h / 2;
    var a = -Math.PI / 2;
    values.forEach(function (v, i) {
        var f = sum ? v / sum : 0, a1 = a + f * 2 * Math.PI, m = (a + a1) / 2, out = String(o.sliceOut) === String(i) ? 10 : 0;
        var x = cx + out * Math.cos(m), y = cy + out * Math.sin(m), text = Dorado.chart.format(o.format, labels[i], v, f * 100);
        var d = f >= 1 ? 'M' + (x - r) + ',' + y + 'a' + r + ',' + r + ' 0 1,1 ' + 2 * r + ',0a' + r + ',' + r + ' 0 1,1 ' + -2 * r + ',0Z'
            : 'M' + x + ',' + y + 'L' + (x + r * Math.cos(a)) + ',' + (y + r * Math.sin(a)) + 'A' + r + ',' + r + ' 0 '
            + (f > 0.5 ? 1 : 0) + ',1 ' + (x + r * Math.cos(a1)) + ',' + (y + r * Math.sin(a1)) + 'Z';
        var slice = el(svg, 'path', { d: d, fill: o.colors[i], stroke: '#fff' });
        el(slice, 'title', {}, text);
        if (!o.hideDataLabel && f > 0.04) {
            el(svg, 'text', { x: x + r * 0.7 * Math.cos(m), y: y + r * 0.7 * Math.sin(m) + 4, 'text-anchor': 'middle', fill: '#fff' }, text);
        }
        if (click) {
            slice.style.cursor = 'pointer';
            slice.addEventListener('click', function (e) { click(e, i, out > 0); });
        }
        a = a1;
    });
    if (o.doughnut) {
        el(svg, 'circle', { cx: cx, cy: cy, r: r / 2, fill: '#fff' });
    }
    if (o.title) {
        el(svg, 'text', { x: w / 2, y: 12, 'text-anchor': 'middle', 'font-weight': 'bold' },
            String(o.title).replace('#no_total_label', Math.round(sum * 100) / 100));
    }
    labels.forEach(function (l, i) {
        if (!o.legend) { return; }
        var lx = left ? 5 : w - legendW + 5, ly = 20 + i * 16;
        el(svg, 'rect', { x: lx, y: ly - 9, width: 10, height: 10, fill: o.colors[i] });
        var t = el(svg, 'text', { x: lx + 14, y: ly }, l + (o.legendValue ? ': ' + values[i] : ''));
        if (o.tooltips && o.tooltips[i]) { el(t, 'title', {}, o.tooltips[i]); }
    });
    return svg;
};
/* Lines, columns (type 'column') or bars (type 'bar') of the series over the labels, with guides
   (bands of the value axis) and a legend in the legend div. */
Dorado.chart.xy = function (div, labels, series, o, legendDiv, click) {
    var w = div.clientWidth || o.width || 500, h = o.height || div.clientHeight || 300;
    var svg = Dorado.svg.create(div, w, h), el = Dorado.svg.el, bar = o.type === 'bar';
    var min = o.minY !== undefined ? o.minY : 0, max = o.maxY !== undefined ? o.maxY : -Infinity;
    labels.forEach(function (l, i) {
        var stack = 0;
        series.forEach(function (s) {
            var v = s.values[i];
            if (v === null || isNaN(v)) { return; }
            stack += v;
            max = Math.max(max, o.stack ? stack : v);
            min = Math.min(min, v);
        });
    });
    if (!(max > min)) { max = min + 1; }
    var L = 50, R = 10, T = o.title ? 20 : 10, B = 30, pw = w - L - R, ph = h - T - B;
    var n = labels.length || 1, vlen = bar ? pw : ph, clen = bar ? ph : pw;
    var vpos = function (v) { return (v - min) / (max - min) * vlen; };
    var at = function (c, v) { return bar ? [L + v, T + c] : [L + c, T + ph - v]; };
    (o.guides || []).forEach(function (g) {
        var a = vpos(Math.max(min, g.rangeMin)), b = vpos(Math.min(max, g.rangeMax));
        if (b <= a) { return; }
        var p = at(0, bar ? a : b);
        el(svg, 'rect', { x: p[0], y: p[1], width: bar ? b - a : pw, height: bar ? ph : b - a, fill: Dorado.svg.color(g.fillColor, 0),
            'fill-opacity': (g.fillAlpha || 50) / 100, stroke: g.lineDashed ? '#666' : 'none', 'stroke-dasharray': '4,3' });
        el(svg, 'text', { x: p[0] + 3, y: p[1] + 11, fill: '#333' }, g.textTitle || '');
    });
    for (var k = 0; k <= 5; k++) {
        var v = min + (max - min) * k / 5, p = at(0, vpos(v)), q = at(clen, vpos(v));
        el(svg, 'line', { x1: p[0], y1: p[1], x2: q[0], y2: q[1], stroke: '#ddd' });
        el(svg, 'text', bar ? { x: p[0], y: h - B + 14, 'text-anchor': 'middle' } : { x: L - 4, y: p[1] + 4, 'text-anchor': 'end' },
            Math.round(v * 100) / 100);
    }
    el(svg, 'line', { x1: L, y1: T, x2: L, y2: T + ph, stroke: '#666' });
    el(svg, 'line', { x1: L, y1: T + ph, x2: L + pw, y2: T + ph, stroke: '#666' });
    var step = clen / n, every = Math.ceil(n / Math.max(1, clen / (bar ? 14 : 70)));
    labels.forEach(function (l, i) {
        if (i % every) { return; }
        var c = step * (i + 0.5);
        el(svg, 'text', bar ? { x: L - 4, y: T + c + 4, 'text-anchor': 'end' } : { x: L + c, y: T + ph + 14, 'text-anchor': 'middle' }, l);
    });
    if (o.unitY) { el(svg, 'text', { x: 2, y: T - 2 }, o.unitY); }
    if (o.title) { el(svg, 'text', { x: w / 2, y: 12, 'text-anchor': 'middle', 'font-weight': 'bold' }, o.title); }
    var base = [], cols = o.stack ? 1 : series.length, lines = el(svg, 'g', {});
    series.forEach(function (s, si) {
        var color = Dorado.svg.color(s.color, si), pts = [];
        s.values.forEach(function (v, i) {
            if (v === null || isNaN(v)) { pts.push(null); return; }
            var c = step * (i + 0.5), b0 = o.stack ? (base[i] || 0) : 0, item;
            if (o.type === 'column' || bar) {
                var bw = step * 0.8 / cols, c0 = step * i + step * 0.1 + (o.stack ? 0 : si * bw), v0 = vpos(Math.max(min, b0)), v1 = vpos(b0 + v);
                var p0 = at(c0, bar ? v0 : v1);
                item = el(svg, 'rect', { x: p0[0], y: p0[1], width: bar ? v1 - v0 : bw, height: bar ? bw : v1 - v0, fill: color });
            } else {
                var p = at(c, vpos(v));
                pts.push(p.join(','));
                item = el(svg, 'circle', { cx: p[0], cy: p[1], r: 3, fill: color });
            }
            base[i] = b0 + v;
            el(item, 'title', {}, Dorado.chart.format(o.format, s.label || '', v, 0).replace(/\(?0\.0%\)?/, '') + ' (' + labels[i] + ')');
            if (click) {
                item.style.cursor = 'pointer';
                item.addEventListener('click', function (e) { click(e, i, si); });
            }
        });
        var run = [];
        pts.concat([null]).forEach(function (p) {
            if (p) { run.push(p); return; }
            if (run.length > 1) { el(lines, 'polyline', { points: run.join(' '), fill: 'none', stroke: color, 'stroke-width': o.strokeWidth || 2 }); }
            run = [];
        });
    });
    if (legendDiv) {
        legendDiv.innerHTML = '';
        series.forEach(function (s, si) {
            var item = document.createElement('span');
            item.style.cssText = 'margin-right:12px;white-space:nowrap;font-size:11px;';
            item.innerHTML = '<span style="display:inline-block;width:10px;height:10px;margin-right:4px;background:'
                + Dorado.svg.color(s.color, si) + '"></span>';
            item.appendChild(document.createTextNode(s.label || ''));
            if (s.tooltip) { item.title = s.tooltip; }
            legendDiv.appendChild(item);
        });
    }
    return svg;
};
/* The chart's SVG drawn on its canvas and posted as a PNG data URL (print_event). */
Dorado.chart.print = function (svg, canvas, w, h) {
    var img = new Image();
    canvas.width = w || svg.getAttribute('width');
    canvas.height = h || svg.getAttribute('height');
    img.onload = function () {
        var g = canvas.getContext('2d');
        g.fillStyle = '#fff';
        g.fillRect(0, 0, canvas.width, canvas.height);
        g.drawImage(img, 0, 0, canvas.width, canvas.height);
        Dorado.submitValue(canvas, 'print_event', canvas.toDataURL('image/png'));
    };
    img.src = 'data:image/svg+xml;charset=utf-8,' + encodeURIComponent(new XMLSerializer().serializeToString(svg));
};
/* A chart of the chart components (BaseChartRenderer): its data (a JSON list) is read from the
   data source address; an item click goes to Dorado.action.chart. */
Dorado.chart.createChart = function (o) {
    var div = document.getElementById(o.chrtdivId);
    if (!div) {
        return;
    }
    Dorado.chart.charts[o.chrtdivId] = o;
    var xhr = new XMLHttpRequest();
    xhr.open('GET', o.ds, true);
    xhr.onload = function () {
        var rows = JSON.parse(xhr.responseText || '[]') || [], series = o.series || [];
        var click = o.formId ? function (e, i, s) { Dorado.action.chart(i + ',' + (s || 0) + ',' + o.chrtdivId); } : null;
        if (o.chartType === 'pie') {
            var colors = (series[0] && series[0].style && series[0].style.colors) || [];
            Dorado.chart.pie(div, rows.map(function (r) { return r[o.categoryField]; }), rows.map(function (r) { return parseFloat(r[o.dataField]) || 0; }),
                { legend: 'right', colors: rows.map(function (r, i) { return Dorado.svg.color(colors[i], i); }) }, click);
            return;
        }
        Dorado.chart.xy(div, rows.map(function (r) { return r[o.xField]; }), series.map(function (s) {
            var f = s.yField || s.xField;
            return { label: s.displayName, color: s.style && (s.style.fillColor || s.style.color),
                values: rows.map(function (r) { return r[f] === undefined || r[f] === null ? null : parseFloat(r[f]); }) };
        }), { type: o.chartType === 'stackY' ? 'bar' : o.chartType ? 'column' : 'line', stack: /^stack/.test(o.chartType || ''),
            minY: o.minY, maxY: o.maxY, height: div.clientHeight || 300 }, null, click);
    };
    xhr.send();
};
/* An item of a chart was clicked: "item,series,chart id"; the chart's hidden field gets
   "item@series" and the form is submitted. */
Dorado.action = Dorado.action || {};
Dorado.action.chart = function (args) {
    var a = String(args).split(','), o = Dorado.chart.charts[a[2]];
    var hidden = o && document.getElementsByName(o.hiddenId)[0];
    if (hidden) {
        hidden.value = a[0] + '@' + a[1];
        iceSubmitPartial(document.getElementById(o.formId), hidden, {});
        hidden.value = '';
    }
};
/* SVG pie chart (SVGPieChartRenderer): a slice click is posted as pie_click_event. */
Dorado.pieChart = function (id, dataString) {
    var o = JSON.parse(dataString), div = document.getElementById(id + '_pie');
    if (!div) {
        return;
    }
    var rows = o.data || [], list = o.isColorList ? String(o.colors).split(',') : null;
    var labels = rows.map(function (r) { return String(r[o.categoryField]); });
    var svg = Dorado.chart.pie(div, labels, rows.map(function (r) { return parseFloat(r[o.dataField]) || 0; }), {
        colors: labels.map(function (l, i) { return Dorado.svg.color(list ? list[i] : o.colors && o.colors[l], i); }),
        doughnut: o.isDoughnut, legend: o.legendPosition, legendValue: o.legendValue, format: o.formatString, title: o.title,
        sliceOut: o.sliceOut, hideDataLabel: o.hideDataLabel, tooltips: o.legendTooltips, width: o.width, height: o.height
    }, o.partialSubmit ? function (e, i, out) {
        Dorado.submitValue(div, 'pie_click_event', JSON.stringify({ index: i, reset: out }), e);
    } : null);
    if (o.print) {
        Dorado.chart.print(svg, document.getElementById(id + '_copy'), o.printWidth, o.printHeight);
    }
};
/* SVG line, column or bar chart (LineGraphRenderer, SVGColumnChartRenderer): data is a JSON table
   (row 0 the x labels, then one row per series), "no_data" or "empty". */
Dorado.lineGraph = function (id, init, data, format) {
    var o = JSON.parse(init), div = document.getElementById(id + '_graph');
    if (!div) {
        return;
    }
    var table = /^\[/.test(data) ? JSON.parse(data) : [[]];
    var labels = table[0].map(function (l) {
        return o.xformat && /^\d+$/.test(l) ? new Date(Number(l)).toLocaleString() : l;
    });
    var series = (o.chartSeries || []).map(function (s, i) {
        return { label: s.label, color: s.colorHex, tooltip: s.tooltip, values: (table[i + 1] || []).map(function (v) { return v === null ? null : parseFloat(v); }) };
    });
    var svg = Dorado.chart.xy(div, labels, series, {
        type: o.chartType === 'bar' ? 'bar' : o.chartType === 'column' ? 'column' : 'line', stack: o.isStack, unitY: o.unitY, minY: o.minY, maxY: o.maxY,
        guides: typeof o.chartGuides === 'string' ? JSON.parse(o.chartGuides || '[]') : o.chartGuides, format: format,
        strokeWidth: o.strokeWidth, width: o.width, height: o.height
    }, document.getElementById(id + '_legend'));
    if (o.print) {
        Dorado.chart.print(svg, document.getElementById(id + '_copy'));
    }
};
/* Canvas line chart (LineGraphRenderer with canvas) drawn by the served dygraphs library; data
   holds CSV rows joined by "new_line_symbol": the x value (a date or a label) and one value per
   series. */
Dorado.dygraph = function (id, init, data) {
    var o = JSON.parse(init), div = document.getElementById(id + '_wrapper');
    if (!div) {
        return;
    }
    Dorado.loadLib('/support/js/dygraphs/dygraph-combined.js', function () { return window.Dygraph; }, function () {
        var rows = [], names = [];
        String(data === 'no_data' || data === 'empty' ? '' : data).split('new_line_symbol').forEach(function (line, i) {
            if (!line) { return; }
            var cells = line.split(','), x = cells[0].replace(/^"|"$/g, ''), t = Date.parse(x);
            names.push(x);
            rows.push([isNaN(t) ? i : new Date(t)].concat(cells.slice(1).map(function (v) { return v === 'NaN' || v === 'null' ? null : parseFloat(v); })));
        });
        var dates = rows.length && rows.every(function (r) { return r[0] instanceof Date; });
        var series = o.chartSeries || [], guides = typeof o.chartGuides === 'string' ? JSON.parse(o.chartGuides || '[]') : o.chartGuides || [];
        var label = function (x) { return dates ? new Date(x).toLocaleString([], { hour12: !o.twentyfourhourformat }) : names[Math.round(x)] || ''; };
        div.style.height = (o.height || 300) + 'px';
        new Dygraph(div, rows.length ? rows : [[0].concat(series.map(function () { return null; }))], {
            labels: ['x'].concat(series.map(function (s) { return s.label; })),
            colors: series.map(function (s, i) { return Dorado.svg.color(s.colorHex, i); }),
            labelsDiv: document.getElementById(id + '_legend'), legend: 'always', title: o.title, ylabel: o.unitY,
            valueRange: o.maxY > o.minY ? [o.minY, o.maxY] : null, connectSeparatedPoints: false,
            axes: { x: { valueFormatter: label, axisLabelFormatter: label, pixelsPerLabel: dates ? 100 : 60 } },
            underlayCallback: function (ctx, area, g) {
                guides.forEach(function (gd) {
                    var top = g.toDomYCoord(gd.rangeMax), bottom = g.toDomYCoord(gd.rangeMin);
                    ctx.globalAlpha = (gd.fillAlpha || 50) / 100;
                    ctx.fillStyle = Dorado.svg.color(gd.fillColor, 0);
                    ctx.fillRect(area.x, Math.max(area.y, top), area.w, Math.min(area.y + area.h, bottom) - Math.max(area.y, top));
                    ctx.globalAlpha = 1;
                    ctx.fillStyle = '#333';
                    ctx.fillText(gd.textTitle || '', area.x + 4, Math.max(area.y, top) + 12);
                });
            }
        });
        if (o.print) {
            var out = document.createElement('canvas'), layers = div.getElementsByTagName('canvas');
            out.width = div.clientWidth;
            out.height = div.clientHeight;
            for (var k = 0; k < layers.length; k++) {
                out.getContext('2d').drawImage(layers[k], 0, 0, out.width, out.height);
            }
            setTimeout(function () { Dorado.submitValue(div, 'print_event', out.toDataURL('image/png')); }, 0);
        }
    });
};

/* Gauges (GaugeRenderer, GaugeClusterRenderer): values ("v" or "v1,v2,..."), the root div id and
   the options ({gauges: [...], sizes}) of one gauge or of a cluster of gauges side by side. */
Dorado.Gauge = function (values, id, options, cluster) {
    var o = JSON.parse(options), div = document.getElementById(id), v = String(values).split(',');
    if (!div) {
        return;
    }
    div.innerHTML = '';
    this.gauges = o.gauges.map(function (g, i) {
        var box = div;
        if (cluster) {
            box = document.createElement('div');
            box.id = g.id;
            box.style.cssText = 'display:inline-block;vertical-align:' + (o.alignment || 'middle') + ';';
            div.appendChild(box);
        }
        var st = g.style || {}, bands = (st.alertRatios || []).map(function (r, k) {
            return { to: g.minValue + (g.maxValue - g.minValue) * r / 100, color: Dorado.svg.color(st.alertColors[k], k) };
        });
        var size = cluster && o.sizes ? o.sizes[i] : Math.min(div.clientWidth || 150, div.clientHeight || 150);
        return Dorado.Gauge.dial(box, parseFloat(v[i]), { min: g.minValue, max: g.maxValue, label: g.label, unit: g.embeddedLabel,
            alert: g.blinkMin, bands: bands, face: Dorado.svg.color(st.faceColor), color: Dorado.svg.color(st.fontColor) }, size);
    });
};
/* A dial: scale from min to max with its coloured bands, the needle at the value, the label above
   the hub and the value with its unit below it. */
Dorado.Gauge.dial = function (div, value, g, size) {
    var s = size || 150, c = s / 2, r = c - 4, el = Dorado.svg.el, face = g.face && g.face !== '#000000' ? g.face : '#fff';
    var svg = Dorado.svg.create(div, s, s + (g.bottom ? 16 : 0));
    var pt = function (v, rr) {
        var f = (Math.min(Math.max(v, g.min), g.max) - g.min) / (g.max - g.min || 1), a = (135 + 270 * f) * Math.PI / 180;
        return [c + rr * Math.cos(a), c + rr * Math.sin(a)];
    };
    el(svg, 'circle', { cx: c, cy: c, r: r, fill: face, stroke: '#888', 'stroke-width': 3 });
    var from = g.min;
    (g.bands || []).forEach(function (b) {
        var p0 = pt(from, r * 0.8), p1 = pt(b.to, r * 0.8), big = (b.to - from) / (g.max - g.min) > 2 / 3 ? 1 : 0;
        el(svg, 'path', { d: 'M' + p0 + 'A' + r * 0.8 + ',' + r * 0.8 + ' 0 ' + big + ',1 ' + p1, fill: 'none', stroke: b.color, 'stroke-width': r * 0.08 });
        from = b.to;
    });
    for (var k = 0; k <= 10; k++) {
        var t = g.min + (g.max - g.min) * k / 10, p = pt(t, r * 0.86), q = pt(t, r * 0.74), n = pt(t, r * 0.62);
        el(svg, 'line', { x1: p[0], y1: p[1], x2: q[0], y2: q[1], stroke: g.color || '#444' });
        el(svg, 'text', { x: n[0], y: n[1] + 3, 'text-anchor': 'middle', 'font-size': Math.max(8, s / 18), fill: g.color || '#444' }, Math.round(t));
    }
    var tip = pt(isNaN(value) ? g.min : value, r * 0.7), alert = g.alert !== undefined && value >= g.alert;
    el(svg, 'line', { x1: c, y1: c, x2: tip[0], y2: tip[1], stroke: '#c00', 'stroke-width': 3, 'stroke-linecap': 'round' });
    el(svg, 'circle', { cx: c, cy: c, r: s / 25, fill: '#333' });
    el(svg, 'text', { x: c, y: c - r * 0.3, 'text-anchor': 'middle', 'font-size': Math.max(9, s / 14), fill: g.color || '#333' }, g.label || '');
    el(svg, 'text', { x: c, y: c + r * 0.45, 'text-anchor': 'middle', 'font-size': Math.max(10, s / 10), 'font-weight': 'bold',
        fill: alert ? '#c00' : g.color || '#333' }, (isNaN(value) ? '' : Math.round(value * 100) / 100) + (g.unit ? ' ' + g.unit : ''));
    if (g.bottom) {
        el(svg, 'text', { x: c, y: s + 12, 'text-anchor': 'middle' }, g.bottom);
    }
    return svg;
};
/* An LED bar: segments from 0 to max coloured by the ranges ({to, color}), lit up to the value. */
Dorado.Gauge.led = function (div, value, o) {
    var w = o.width || div.clientWidth || 300, h = o.height || div.clientHeight || 100, el = Dorado.svg.el;
    var svg = Dorado.svg.create(div, w, h), top = o.title ? 22 : 6, len = (o.vertical ? h - top - 24 : w - 50), n = Math.max(10, Math.floor(len / 8));
    if (o.title) {
        el(svg, 'text', { x: 5, y: 14, 'font-weight': 'bold' }, o.title);
    }
    for (var i = 0; i < n; i++) {
        var v = o.max * (i + 0.5) / n, color = '#ccc';
        for (var k = (o.ranges || []).length - 1; k >= 0; k--) {
            if (v <= o.ranges[k].to) { color = o.ranges[k].color; }
        }
        var seg = o.vertical ? { x: w / 2 - 15, y: top + len - (i + 1) * len / n, width: 30, height: len / n - 2 }
            : { x: 5 + i * len / n, y: top, width: len / n - 2, height: Math.max(10, h - top - 22) };
        seg.fill = color;
        seg['fill-opacity'] = v <= value ? 1 : 0.15;
        el(svg, 'rect', seg);
    }
    el(svg, 'text', o.vertical ? { x: w / 2, y: h - 6, 'text-anchor': 'middle', 'font-weight': 'bold' } : { x: w - 40, y: top + 14, 'font-weight': 'bold' },
        (Math.round(value * 100) / 100) + (o.unit || ''));
    return svg;
};
/* The SVG dial of the gauge builders (SVGDialGaugeRenderer): initData is the gauge style. */
var SVGDialGauge = {
    func: function (id, loaded, value, initData, diameter) {
        var o = JSON.parse(initData), d = o.svgGaugeData || {}, div = document.getElementById(id), from = o.minValue || 0;
        if (!div) {
            return;
        }
        Dorado.Gauge.dial(div, parseFloat(value), { min: from, max: d.max || o.maxValue || 100, label: d.label, unit: d.unit, bottom: d.bot_label,
            alert: d.alert, bands: (o.thresholdValues || []).map(function (t, k) { return { to: t, color: Dorado.svg.color(o.thresholdColors[k], k) }; }),
            face: /BLACK|CONSOLE/.test(d.skin) ? '#222' : '#fff', color: /BLACK|CONSOLE/.test(d.skin) ? '#eee' : null }, diameter);
    }
};
/* The SVG LED gauge (SVGLedGaugeRenderer): data holds max, unit, title, direction and thresholds. */
var SVGLEDGauge = {
    func: function (id, loaded, value, data) {
        var o = JSON.parse(data), div = document.getElementById(id);
        if (!div) {
            return;
        }
        Dorado.Gauge.led(div, parseFloat(value), { max: o.max || 100, unit: o.unit, title: o.title, vertical: o.direction === 0,
            width: o.width, height: o.height, ranges: (o.thresholdValue || []).map(function (t, k) { return { to: t, color: Dorado.svg.color(o.thresholdColor[k], k) }; }) });
    }
};
/* LED gauges (LedGaugeRenderer) through the chart script /flex/charts/FusionCharts.js. */
Dorado.Flex = Dorado.Flex || {};
Dorado.Flex.Fusion = {
    Create: function (o) {
        var chart = new FusionCharts(o.chartType, o.name, o.width, o.height);
        chart.setDataURL(o.data);
        chart.render(o.flexId);
    }
};
/* Vector map (VectorMapRenderer): the map data (XML at the data address) gives the map's corner
   coordinates and its markers (movie: lat, long, colour, title); they are drawn on a plain frame
   of those bounds, each marker with its title. */
Dorado.maps = Dorado.maps || {};
Dorado.maps.Create = function (o) {
    var div = document.getElementById(o.mapId), xhr = new XMLHttpRequest();
    if (!div) {
        return;
    }
    xhr.open('GET', o.data, true);
    xhr.onload = function () {
        var doc = new DOMParser().parseFromString(xhr.responseText, 'text/xml'), map = doc.documentElement, el = Dorado.svg.el;
        var w = div.clientWidth || 600, h = div.clientHeight || 400, svg = Dorado.svg.create(div, w, h);
        var l = parseFloat(map.getAttribute('tl_long')), t = parseFloat(map.getAttribute('tl_lat'));
        var r = parseFloat(map.getAttribute('br_long')), b = parseFloat(map.getAttribute('br_lat'));
        el(svg, 'rect', { x: 0, y: 0, width: w, height: h, fill: '#dbe9f4', stroke: '#9ab' });
        var movies = doc.getElementsByTagName('movie');
        for (var i = 0; i < movies.length; i++) {
            var m = movies[i], x = (parseFloat(m.getAttribute('long')) - l) / (r - l) * w, y = (t - parseFloat(m.getAttribute('lat'))) / (t - b) * h;
            var dot = el(svg, 'rect', { x: x - 4, y: y - 4, width: 8, height: 8, fill: m.getAttribute('color') || '#36c', stroke: '#333' });
            el(dot, 'title', {}, m.getAttribute('title'));
            el(svg, 'text', { x: x + 7, y: y + 4 }, m.getAttribute('title'));
        }
    };
    xhr.send();
};
/* Whiteboard (CanvasRenderer): the items drawn (paths, lines, rectangles, circles and texts) are
   kept as a JSON list; each change posts the whole list as canvas_data, and the room's list comes
   back through updateSVGCanvasPath / updateSVGCanvasText. */
Dorado.svgCanvas = function (id, data, session) {
    if (!document.getElementById(id + '_svgdiv') && document.getElementById(data + '_svgdiv')) {
        var v = id; id = data; data = v;
    }
    var div = document.getElementById(id + '_svgdiv'), byId = function (s) { return document.getElementById(id + s); };
    if (!div) {
        return;
    }
    var c = Dorado.svgCanvas[id] = { tool: 'pencil', color: 'black', width: 2, items: [] };
    var svg = c.svg = Dorado.svg.create(div, div.clientWidth || 553, div.clientHeight || 410);
    var point = function (e) { var r = svg.getBoundingClientRect(); return [Math.round(e.clientX - r.left), Math.round(e.clientY - r.top)]; };
    var save = function (e) {
        var toJSON = Array.prototype.toJSON; /* the page's Prototype library would write arrays as strings */
        delete Array.prototype.toJSON;
        Dorado.submitValue(div, 'canvas_data', JSON.stringify(c.items), e);
        if (toJSON) { Array.prototype.toJSON = toJSON; }
    };
    var tool = function (name, t) { var b = byId(name); if (b) { b.onclick = function () { c.tool = t; }; } };
    tool('_pencil', 'pencil'); tool('_eraser', 'eraser'); tool('_del', 'eraser'); tool('_text', 'text'); tool('_move', 'move');
    tool('_rect', 'rect'); tool('_cir', 'circle'); tool('_arrow', 'line');
    ['black', 'red', 'green', 'yellow', 'blue', 'purple', 'grey', 'orange', 'chocolate'].forEach(function (col) {
        var b = byId('_color_' + col);
        if (b) { b.onclick = function () { c.color = col; byId('_colorpicker_panel').style.display = 'none'; }; }
    });
    [1, 2, 3, 4, 5].forEach(function (k) {
        var b = byId('_line_' + k);
        if (b) { b.onclick = function (e) { c.width = k * 2 - 1; byId('_linesize_panel').style.display = 'none'; e.stopPropagation(); }; }
    });
    var toggle = function (name, panel) { var b = byId(name); if (b) { b.onclick = function () { var p = byId(panel); p.style.display = p.style.display === 'none' ? 'block' : 'none'; }; } };
    toggle('_colorpicker', '_colorpicker_panel'); toggle('_linesize', '_linesize_panel'); toggle('_shapes', '_shapepanel'); toggle('_help', '_hbox');
    if (byId('_clear')) {
        byId('_clear').onclick = function (e) { c.items = []; Dorado.svgCanvas.draw(c, c.items); save(e); };
    }
    svg.addEventListener('mousedown', function (e) {
        var p = point(e), hit = e.target !== svg ? Number(e.target.getAttribute('data-i')) : -1;
        if (c.tool === 'eraser') {
            if (hit > -1) { c.items.splice(hit, 1); Dorado.svgCanvas.draw(c, c.items); save(e); }
            return;
        }
        if (c.tool === 'text') {
            var box = byId('_textbox_div'), input = byId('_textbox');
            box.style.position = 'fixed';
            box.style.left = e.clientX + 'px';
            box.style.top = (e.clientY - 10) + 'px';
            box.style.display = 'block';
            input.value = '';
            input.focus();
            input.onkeydown = function (k) {
                if (k.keyCode === 13 && input.value) {
                    c.items.push({ t: 'text', x: p[0], y: p[1], text: input.value, color: c.color });
                    box.style.display = 'none';
                    Dorado.svgCanvas.draw(c, c.items);
                    save(k);
                    return false;
                }
            };
            return;
        }
        c.drag = { start: p, item: c.tool === 'move' ? c.items[hit] : { t: c.tool, color: c.color, width: c.width, p: [p] } };
        if (!c.drag.item) { c.drag = null; }
        e.preventDefault();
    });
    svg.addEventListener('mousemove', function (e) {
        var d = c.drag, p = point(e);
        if (!d) { return; }
        if (c.tool === 'move') {
            d.item.p = d.item.p ? d.item.p.map(function (q) { return [q[0] + p[0] - d.start[0], q[1] + p[1] - d.start[1]]; }) : d.item.p;
            if (d.item.t === 'text') { d.item.x += p[0] - d.start[0]; d.item.y += p[1] - d.start[1]; }
            d.start = p;
        } else if (d.item.t === 'pencil') {
            d.item.p.push(p);
        } else {
            d.item.p = [d.start, p];
        }
        Dorado.svgCanvas.draw(c, c.tool === 'move' ? c.items : c.items.concat([d.item]));
    });
    svg.addEventListener('mouseup', function (e) {
        if (c.drag) {
            if (c.tool !== 'move') { c.items.push(c.drag.item); }
            c.drag = null;
            save(e);
        }
    });
    Dorado.updateSVGCanvasPath(id, data);
};
/* Draws the list of items on the whiteboard (data "null" or not a list leaves it as it is). */
Dorado.updateSVGCanvasPath = function (id, data, session) {
    var c = Dorado.svgCanvas[id], items;
    try { items = JSON.parse(data); } catch (e) { return; }
    if (c && items instanceof Array) {
        c.items = items;
        Dorado.svgCanvas.draw(c, items);
    }
};
Dorado.svgCanvas.draw = function (c, items) {
    var el = Dorado.svg.el;
    while (c.svg.firstChild) { c.svg.removeChild(c.svg.firstChild); }
    items.forEach(function (it, i) {
        var a = it.p ? it.p[0] : null, b = it.p ? it.p[it.p.length - 1] : null, attrs = { stroke: it.color, 'stroke-width': it.width, fill: 'none', 'data-i': i };
        if (it.t === 'text') {
            el(c.svg, 'text', { x: it.x, y: it.y, fill: it.color, 'font-size': 16, 'font-family': 'Comic Sans MS', 'data-i': i }, it.text);
            return;
        }
        if (it.t === 'rect') {
            attrs.x = Math.min(a[0], b[0]); attrs.y = Math.min(a[1], b[1]); attrs.width = Math.abs(b[0] - a[0]); attrs.height = Math.abs(b[1] - a[1]);
        } else if (it.t === 'circle') {
            attrs.cx = a[0]; attrs.cy = a[1]; attrs.r = Math.round(Math.sqrt(Math.pow(b[0] - a[0], 2) + Math.pow(b[1] - a[1], 2)));
        } else {
            attrs.points = it.p.join(' ');
            attrs['stroke-linecap'] = attrs['stroke-linejoin'] = 'round';
        }
        el(c.svg, { rect: 'rect', circle: 'circle' }[it.t] || 'polyline', attrs);
    });
};
/* The whiteboard's value (the room's list as last posted) drawn the same way. */
Dorado.updateSVGCanvasText = function (id, text, session) {
    Dorado.updateSVGCanvasPath(id, text, session);
};
/* Topology quick view (HtmlTopologyViewRenderer): nodes ({data: {id, name, parent}}) and links
   ({data: {source, target}}); a node that is the parent of others is drawn as a box around them.
   A click on a node of a known entity type (the context's or the node's group) posts
   "node id,entity type" in the hidden field. */
Dorado.topology = Dorado.topology || {};
Dorado.topology.contexts = {};
Dorado.topology.CreateHtml = function (o) {
    var div = document.getElementById(o.htmlTopologyId) || document.getElementById('cy'), el = Dorado.svg.el;
    if (!div) {
        return;
    }
    if (window.jQuery) {
        jQuery.noConflict(); /* the page's Prototype library keeps $ */
    }
    var w = div.clientWidth || (div.parentNode && div.parentNode.clientWidth) || 500, h = div.clientHeight || (div.parentNode && div.parentNode.clientHeight) || 300;
    var nodes = o.nodes || [], edges = o.edges || [], pos = {}, groups = [], loose = [];
    var isParent = function (n) { return nodes.some(function (m) { return m.data.parent === n.data.id; }); };
    nodes.forEach(function (n) { (isParent(n) ? groups : n.data.parent ? [] : loose).push(n); });
    var cells = groups.concat(loose.length ? [{ data: {}, loose: true }] : []), cw = w / (cells.length || 1);
    var svg = Dorado.svg.create(div, w, h), linkLayer = el(svg, 'g', {});
    cells.forEach(function (g, gi) {
        var members = g.loose ? loose : nodes.filter(function (m) { return m.data.parent === g.data.id; });
        var cx = cw * (gi + 0.5), cy = h / 2, r = Math.min(cw, h) / 2 - 30;
        if (!g.loose) {
            pos[g.data.id] = [cx, cy];
            el(svg, 'rect', { x: cw * gi + 5, y: 5, width: cw - 10, height: h - 10, rx: 8, fill: '#f3f6fa', stroke: '#9ab' });
            el(svg, 'text', { x: cw * gi + 12, y: 19, 'font-weight': 'bold' }, g.data.name || g.data.id);
        }
        members.forEach(function (m, i) {
            var a = 2 * Math.PI * i / members.length;
            pos[m.data.id] = members.length > 1 ? [cx + r * Math.cos(a), cy + 8 + r * Math.sin(a)] : [cx, cy + 8];
        });
    });
    edges.forEach(function (e) {
        var a = pos[e.data.source], b = pos[e.data.target];
        if (a && b) { el(linkLayer, 'line', { x1: a[0], y1: a[1], x2: b[0], y2: b[1], stroke: '#888', 'stroke-width': 1.5 }); }
    });
    svg.appendChild(linkLayer);
    nodes.forEach(function (n) {
        if (isParent(n) || !pos[n.data.id]) { return; }
        var p = pos[n.data.id], dot = el(svg, 'circle', { cx: p[0], cy: p[1], r: 7, fill: '#69c', stroke: '#fff', 'data-id': n.data.id });
        el(svg, 'text', { x: p[0], y: p[1] + 18, 'text-anchor': 'middle' }, n.data.name || n.data.id);
        dot.style.cursor = 'pointer';
        dot.addEventListener('click', function (e) {
            var hidden = document.getElementsByName(o.hiddenId)[0], type = (Dorado.topology.contexts[o.htmlTopologyId] || {}).entityType || n.data.group;
            if (hidden && type) {
                hidden.value = n.data.id + ',' + type;
                iceSubmitPartial(document.getElementById(o.formId), hidden, e);
                hidden.value = '';
            }
        });
    });
    if (Dorado.topology.contexts[o.htmlTopologyId]) {
        Dorado.topology.context(Dorado.topology.contexts[o.htmlTopologyId]);
    }
};
/* The entity the topology is opened for: its nodes are marked. */
Dorado.topology.context = function (o) {
    Dorado.topology.contexts[o.htmlTopologyId] = o;
    var ids = String(o.entities || '').split(','), div = document.getElementById(o.htmlTopologyId) || document.getElementById('cy');
    Array.prototype.forEach.call(div ? div.querySelectorAll('circle[data-id]') : [], function (dot) {
        dot.setAttribute('fill', ids.indexOf(dot.getAttribute('data-id')) > -1 ? '#f93' : '#69c');
    });
};

/* Terminal (TerminalRenderer) in the served jQuery Terminal: response is the session's screen
   (quotes and line ends written as _QT_, _LF_, _CR_, _BS_), command a command of the history to
   edit. A typed line is posted as end_cmd; the arrows, Tab and Ctrl keys as the renderer reads them. */
Dorado.terminal = function (greeting, response, command) {
    var holder = document.getElementById('term_holder'), t = Dorado.terminal.term;
    if (!holder) {
        return;
    }
    if (!t || t[0] !== holder) {
        jQuery.noConflict(); /* the page's Prototype library keeps $ */
        if (!jQuery('link[href$="jquery.terminal.min.css"]').length) {
            jQuery('head').append('<link rel="stylesheet" type="text/css" href="/support/css/jquery.terminal.min.css"/>');
        }
        jQuery(holder).empty();
        t = Dorado.terminal.term = jQuery(holder).terminal(function (cmd) {
            Dorado.submitValue(holder, 'end_cmd', cmd);
        }, { greetings: greeting || null, prompt: '', history: false, exit: false, clear: false, keydown: function (e) {
            var post = function (name, value) { Dorado.submitValue(holder, name, value, e); return false; };
            if (e.which === 38 || e.which === 40) {
                return post('Special.Key', e.which);
            }
            if (e.which === 9) {
                return post('Tab.Pressed', 'true');
            }
            if (e.ctrlKey && e.which >= 65 && e.which <= 90) {
                return post('ctrlKey', e.which);
            }
        } });
    }
    if (response) {
        t.clear();
        t.echo(response.replace(/_QT_/g, '"').replace(/_CR_/g, '').replace(/_BS_/g, '').replace(/_LF_/g, '\n'));
    }
    if (command) {
        t.set_command(command);
    }
};
/* Code and text editor (InputEditorRenderer) in the served CodeMirror, with the mode of the MIME
   type: its text is kept in a field named with the component's client id, which the form posts. */
Dorado.Editor = {
    MODES: { 'text/x-diff': ['diff'], 'text/x-java': ['clike'], 'text/x-csrc': ['clike'], 'text/x-c++src': ['clike'],
        'application/xml': ['xml'], 'text/html': ['xml', 'javascript', 'css', 'htmlmixed'], 'text/x-perl': ['perl'] },
    editors: {},
    create: function (id, o) {
        var modes = (Dorado.Editor.MODES[o.mode] || []).slice();
        /* InputEditor's style sheets, which its page lacks when the editor was built in a push render */
        ['assets/codemirror.css', 'assets/codemirror-ui.css', 'mode/modes.css'].forEach(function (css) {
            if (!document.querySelector('link[href$="/js/component/' + css + '"]')) {
                var l = document.createElement('link');
                l.rel = 'stylesheet';
                l.href = '/js/component/' + css;
                document.getElementsByTagName('head')[0].appendChild(l);
            }
        });
        var next = function () {
            var m = modes.shift();
            if (m) {
                Dorado.loadLib('/js/component/mode/' + m + '/' + m + '.js', function () { return CodeMirror.modes[m]; }, next);
                return;
            }
            var div = document.getElementById(id + 'editor'), field = document.getElementsByName(id)[0];
            if (!div) {
                return;
            }
            if (!field) {
                field = document.createElement('textarea');
                field.name = id;
                field.style.display = 'none';
                div.parentNode.appendChild(field);
            }
            div.innerHTML = '';
            var cm = Dorado.Editor.editors[id] = CodeMirror(div, { value: o.value || '', mode: o.mode, readOnly: o.readonly,
                lineNumbers: o.gutter });
            if (o.insertAt) {
                cm.replaceSelection(o.insertAt);
            }
            field.value = cm.getValue();
            cm.on('change', function () { field.value = cm.getValue(); });
            var h = div.parentNode.style.height;
            if (h) {
                cm.setSize(null, h);
            }
        };
        Dorado.loadLib('/js/component/assets/codemirror.js', function () { return window.CodeMirror; }, next);
    }
};

/* File comparison (FileDiffRenderer): the two files ({lines}) and their comparison ({rows} of
   {type: same, changed, removed or added, line1, line2}, line numbers from 1, a side without the
   line has none) from the server's config_JSON and diffconfig_JSON answers, shown side by side in
   place of the waiter text with the changed, removed and added lines marked. */
Dorado.fd = {
    COLORS: { changed: '#ffffcc', removed: '#ffdddd', added: '#ddffdd' },
    buildView: function (o) {
        var urls = [o.file1url, o.file2url, o.diffURL], got = [], left = urls.length;
        urls.forEach(function (url, k) {
            var xhr = new XMLHttpRequest();
            xhr.open('GET', url, true);
            xhr.onload = xhr.onerror = function () {
                try { got[k] = xhr.status === 200 ? JSON.parse(xhr.responseText) : null; } catch (e) { got[k] = null; }
                if (--left === 0) {
                    Dorado.fd.show(o, got[0], got[1], got[2]);
                }
            };
            xhr.send();
        });
    },
    show: function (o, f1, f2, diff) {
        var root = document.getElementById(o.rootId), waiter = document.getElementById(o.rootId + '-waiter');
        if (!root) {
            return;
        }
        if (!f1 || !f2 || !diff) {
            var missing = [f1 ? '' : o.file1name, f2 ? '' : o.file2name].filter(function (n) { return n; });
            if (waiter) {
                waiter.textContent = 'The files could not be compared' + (missing.length ? ': ' + missing.join(' and ') + ' could not be read' : '') + '.';
            }
            return;
        }
        var box = document.createElement('div'), table = document.createElement('table'), head = table.insertRow(-1);
        box.style.cssText = 'overflow:auto;max-height:' + (root.parentNode.clientHeight || 550) + 'px;';
        table.style.cssText = 'border-collapse:collapse;width:100%;font:11px monospace;';
        [o.file1name, o.file2name].forEach(function (name) {
            var th = document.createElement('th');
            th.colSpan = 2;
            th.textContent = name;
            th.style.cssText = 'text-align:left;padding:2px 4px;background:#eee;border-bottom:1px solid #ccc;';
            head.appendChild(th);
        });
        diff.rows.forEach(function (r) {
            var tr = table.insertRow(-1);
            [[r.line1, f1], [r.line2, f2]].forEach(function (side) {
                var n = tr.insertCell(-1), t = tr.insertCell(-1);
                n.textContent = side[0] || '';
                t.textContent = side[0] ? side[1].lines[side[0] - 1] : '';
                n.style.cssText = 'color:#888;text-align:right;padding:0 4px;';
                t.style.cssText = 'width:50%;white-space:pre;padding:0 4px;background:' + (side[0] ? Dorado.fd.COLORS[r.type] || 'transparent' : '#f4f4f4') + ';';
            });
        });
        root.innerHTML = '';
        box.appendChild(table);
        root.appendChild(box);
    }
};
/* AUI is the portal host's script loader; a page outside the portal has none, and this stands in
   for it: use(module, callback) calls back at once with this script's modules (fd is "filediff"). */
window.AUI = window.AUI || function () {
    return { use: function () { arguments[arguments.length - 1]({ fd: Dorado.fd }); } };
};

/* Stands in for the commercial Flash chart product that drew the 3D charts (Chart3DRenderer):
   not the real thing. It draws no Flash movie; it reads the chart's settings (xml) and its data
   (data: "label;value;pulled out;colour" rows for a pie, "x;value;value..." rows otherwise) and
   draws them with Dorado.chart: a pie or doughnut (piedonut movie), lines (line movie), columns or
   bars (column movie, settings type). A click on an item of a linked chart posts
   "item@series" (columns: "series@x label") in the chart's hidden field. */
Dorado.chart3d = Dorado.chart3d || {};
Dorado.chart3d.Create = function (o) {
    var div = document.getElementById(o.chrtdivId);
    if (!div || (!o.update && !o.updateAll && div.getElementsByTagName('svg').length)) {
        return;
    }
    var got = {}, left = 2;
    ['xml', 'data'].forEach(function (k) {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', o[k], true);
        xhr.onload = function () {
            got[k] = xhr.responseText;
            if (--left === 0) {
                Dorado.chart3d.draw(o, div, new DOMParser().parseFromString(got.xml, 'text/xml'), got.data || '');
            }
        };
        xhr.send();
    });
};
Dorado.chart3d.draw = function (o, div, doc, data) {
    var get = function (path, root) {
        var e = (root || doc).querySelector(path);
        return e ? e.textContent : null;
    };
    var rows = data.split('\n').filter(function (r) { return r; }).map(function (r) { return r.split(';'); });
    var digits = parseInt(get('settings > digits_after_decimal'), 10) || 0, num = function (v) {
        var n = parseFloat(v);
        return isNaN(n) ? null : Math.round(n * Math.pow(10, digits)) / Math.pow(10, digits);
    };
    var report = o.linked ? function (e, value) {
        var hidden = document.getElementsByName(o.hiddenId)[0];
        if (hidden) {
            hidden.value = value;
            iceSubmitPartial(document.getElementById(o.formId), hidden, e);
            hidden.value = '';
        }
    } : null;
    if (/^\d+$/.test(o.width)) { div.style.width = o.width + 'px'; }
    if (/^\d+$/.test(o.height)) { div.style.height = o.height + 'px'; }
    if (!rows.length) {
        div.innerHTML = '';
        div.appendChild(document.createTextNode(get('strings > no_data') || ''));
        return;
    }
    var legendOn = !/^(0|false)$/.test(get('legend > enabled') || '1'), svg;
    if (/piedonut/.test(o.chartSWF)) {
        var show = get('data_labels > show'), list = (get('pie > colors') || '').split(',');
        svg = Dorado.chart.pie(div, rows.map(function (r) { return r[0]; }), rows.map(function (r) { return num(r[1]) || 0; }), {
            colors: rows.map(function (r, i) { return Dorado.svg.color(r[3] || list[i], i); }),
            doughnut: !!get('pie > inner_radius'), legend: legendOn ? get('legend > align') || 'right' : null,
            legendValue: get('legend > values > enabled') === '1', sliceOut: rows.map(function (r) { return r[2]; }).indexOf('true'),
            hideDataLabel: !show, format: show && show.replace(/<[^>]*>/g, '').replace('{title}', '#label')
                .replace('{percents}%', '#percentage').replace('{value}', '#yvalue')
        }, report && function (e, i) { report(e, i + '@0'); });
    } else {
        var graphs = doc.querySelectorAll('graphs > graph'), legend = legendOn ? document.createElement('div') : null;
        var type = /column/.test(o.chartSWF) ? (get('settings > type') === 'bar' ? 'bar' : 'column') : 'line', stacking = get('column > type') || '';
        var series = Array.prototype.slice.call(graphs).map(function (g, s) {
            return { label: get('title', g), color: get('color', g), values: rows.map(function (r) {
                var v = num(r[s + 1]), sum = 0;
                r.slice(1).forEach(function (c) { sum += num(c) || 0; });
                return v !== null && /100%/.test(stacking) ? v / (sum || 1) * 100 : v; /* "100% stacked": shares of the column */
            }) };
        });
        var guides = Array.prototype.slice.call(doc.querySelectorAll('guides > guide')).map(function (g) {
            return { rangeMin: num(get('start_value', g)), rangeMax: num(get('end_value', g)), fillColor: get('fill_color', g),
                fillAlpha: parseInt(get('fill_alpha', g), 10), textTitle: get('title', g), lineDashed: get('dashed', g) === '1' };
        });
        svg = Dorado.chart.xy(div, rows.map(function (r) { return r[0]; }), series, {
            type: type, stack: /stacked/.test(stacking), guides: guides, height: div.clientHeight || 300,
            unitY: (get('values > y_left > unit') || get('values > value > unit') || '')
        }, legend, report && function (e, i, s) { report(e, type === 'line' ? i + '@' + s : s + '@' + rows[i][0]); });
        if (legend) { div.appendChild(legend); }
    }
    Array.prototype.forEach.call(doc.querySelectorAll('labels > label'), function (l) {
        Dorado.svg.el(svg, 'text', { x: parseInt(get('x', l), 10) || 0, y: (parseInt(get('y', l), 10) || 0) + 12,
            fill: Dorado.svg.color(get('text_color', l) || '#000') }, (get('text', l) || '').replace(/<[^>]*>/g, ''));
    });
};
/* Colour pickers (ColorPickerRenderer: inputs of class "color {options}", then jscolor.init()) in the
   served jscolor library, loaded at the first call; each call installs it on the inputs rendered
   since (the library's own init runs once). The library takes the name jscolor only while it is
   free, so this loader steps aside while the library runs and keeps the name. */
window.jscolor = window.jscolor || {
    init: function () {
        var loader = this;
        if (window.JSColor) {
            JSColor.lookupClass = 'color';
            JSColor.install();
        } else if (!loader.loading) {
            loader.loading = new XMLHttpRequest();
            loader.loading.open('GET', '/support/js/jscolor/jscolor.js', true);
            loader.loading.onload = function () {
                var s = document.createElement('script');
                s.text = loader.loading.responseText;
                delete window.jscolor;
                document.getElementsByTagName('head')[0].appendChild(s);
                window.jscolor = loader;
                loader.init();
            };
            loader.loading.send();
        }
    }
};

window.Dorado = Dorado;

/* Opens a portlet of the portal for an entity in a window of its own: the portlet's address
   (/portlet/<portlet id>) with its mode parameters and the entity's parameters ("&name=value"). */
function showPortlet(event, params, windowName, title, binding, newWindow, portletURL, referer) {
    var url = '/portlet/' + binding + '?' + (portletURL || '') + (params || '');
    var name = String(windowName || 'portlet').replace(/[^A-Za-z0-9_]/g, '_');
    var w = window.open(url, name);
    if (w && title) {
        try { w.document.title = title; } catch (e) { }
    }
    return false;
}

/* The program's messages (Notify): boxes at the top right of the page with the message's icon,
   title and text; each closes when clicked or after its timeout (ms; -1 keeps it until clicked). */
var Growl = {
    box: function () {
        var g = document.getElementById('doradoGrowl');
        if (!g) {
            g = document.createElement('div');
            g.id = 'doradoGrowl';
            g.style.cssText = 'position:fixed;top:10px;right:10px;z-index:30001;width:300px;';
            document.body.appendChild(g);
        }
        return g;
    },
    show: function (o) {
        var msg = document.createElement('div'), title = document.createElement('b'), text = document.createElement('div');
        msg.style.cssText = 'margin-bottom:6px;padding:8px;background:#333;color:#fff;opacity:0.9;border-radius:6px;cursor:pointer;font-size:12px;';
        if (o.image_path) {
            var img = document.createElement('img');
            img.src = o.image_path;
            img.style.cssText = 'float:left;margin-right:6px;';
            msg.appendChild(img);
        }
        title.textContent = o.title || '';
        text.innerHTML = o.message || '';
        msg.appendChild(title);
        msg.appendChild(text);
        msg.onclick = function () { Growl.close(msg); };
        Growl.box().appendChild(msg);
        if (o.timeout > -1) {
            setTimeout(function () { Growl.close(msg); }, o.timeout);
        }
    },
    close: function (msg) {
        if (msg.parentNode) {
            msg.parentNode.removeChild(msg);
        }
    },
    clearAll: function () {
        Growl.box().innerHTML = '';
    }
};
window.Growl = Growl;

/* Sends a client event to the components of the element's form as ICEfaces' partial submit with
   the given request parameters; the events go one after another, each once the page has the
   answer to the one before (and outside the browser event that raised it, which ICEfaces would
   otherwise take for the submit's event). */
Dorado.send = function (el, params) {
    Dorado.send.queue.push(function () {
        var q = new Ice.Parameter.Query();
        el = document.getElementById(el.id) || el;
        for (var k in params) {
            if (params[k] !== undefined && params[k] !== null) { q.add(k, params[k]); }
        }
        iceSubmitPartial(el.form || Ice.util.findForm(el), el, null, q);
    });
    if (!Dorado.send.hooked && el.form) {
        Dorado.send.hooked = true;
        Ice.onSendReceive(el.form.id, function () { }, Dorado.send.next);
    }
    if (!Dorado.send.busy) {
        Dorado.send.next();
    }
};
Dorado.send.queue = [];
Dorado.send.next = function () {
    clearTimeout(Dorado.send.timer);
    var f = Dorado.send.queue.shift();
    Dorado.send.busy = !!f;
    if (f) {
        Dorado.send.timer = setTimeout(Dorado.send.next, 3000);
        setTimeout(f, 0);
    }
};

/* File uploads of a file input (FileMultiInputRenderer): its button opens the browser's file
   chooser; each chosen file is reported to the input (Upload.Type: queued, uploading, complete,
   error, cancelled; Upload.FileId, Upload.Filename, Upload.Percent, Upload.Error) and posted as
   multipart ("Filedata") to /fileupload/ with the input's parameters (its session), where the
   input's renderer then finds it. */
Dorado.IO = Dorado.IO || {};
Dorado.IO.Upload = {
    QUEUE_ADD: -100, QUEUE_CANCEL: -110, QUEUE_COMPLETE: -125, FILE_ERROR: -130, COMPLETE: -140, UPLOADING: -150, FILE_CANCEL: -160,
    inputs: {},
    files: {},
    count: 0,
    create: function (clientId, o) {
        var up = Dorado.IO.Upload, input = up.inputs[clientId] || (up.inputs[clientId] = { queue: [] });
        var button = document.getElementById(o.selectId);
        input.o = o;
        if (!button) {
            return;
        }
        var chooser = document.getElementById(clientId + ':chooser');
        if (!chooser) {
            chooser = document.createElement('input');
            chooser.type = 'file';
            chooser.id = clientId + ':chooser';
            chooser.style.display = 'none';
            chooser.onchange = function () {
                up.add(clientId, chooser.files);
                chooser.value = '';
            };
            document.body.appendChild(chooser);
        }
        chooser.multiple = !o.single;
        chooser.accept = (o.fileTypes || '').split(';').filter(function (t) {
            return t.indexOf('*.') === 0 && t !== '*.*';
        }).map(function (t) { return t.substring(1); }).join(',');
        button.onclick = function () { chooser.click(); };
    },
    /* The chosen files join the input's queue (larger ones than its maximum size are refused). */
    add: function (clientId, files) {
        var up = Dorado.IO.Upload, input = up.inputs[clientId], o = input.o;
        var size = /([\d.]+)\s*(B|KB|MB|GB)?/i.exec(o.maxsize || '');
        var max = size ? parseFloat(size[1]) * Math.pow(1024, ['B', 'KB', 'MB', 'GB'].indexOf((size[2] || 'B').toUpperCase())) : 0;
        for (var i = 0; i < files.length; i++) {
            if (max && files[i].size > max) {
                Growl.show({ title: files[i].name, message: 'is larger than ' + o.maxsize + '.', timeout: 5000 });
                continue;
            }
            var f = { id: 'upfile' + (++up.count), file: files[i], clientId: clientId };
            up.files[f.id] = f;
            input.queue.push(f);
            up.report(clientId, up.QUEUE_ADD, f);
        }
        if (o.autoStart) {
            up.startUpload(clientId);
        }
    },
    report: function (clientId, type, f, extra) {
        var input = Dorado.IO.Upload.inputs[clientId], el = document.getElementById(input.o.selectId);
        var params = { 'Upload.Type': type };
        if (f) {
            params['Upload.FileId'] = f.id;
            params['Upload.Filename'] = f.file.name;
        }
        for (var k in extra || {}) { params[k] = extra[k]; }
        if (el) {
            Dorado.send(el, params);
        }
    },
    /* Posts the queued files one after another; the input hears when the queue is done. */
    startUpload: function (clientId) {
        var up = Dorado.IO.Upload, input = up.inputs[clientId];
        if (input.current) {
            return;
        }
        var f = input.queue.shift();
        if (!f) {
            up.report(clientId, up.QUEUE_COMPLETE);
            return;
        }
        var data = new FormData(), params = input.o.params || {}, url = [];
        for (var k in params) { url.push(encodeURIComponent(k) + '=' + encodeURIComponent(params[k])); }
        data.append('Filename', f.file.name);
        data.append('Filedata', f.file, f.file.name);
        f.xhr = new XMLHttpRequest();
        input.current = f;
        up.report(clientId, up.UPLOADING, f, { 'Upload.Percent': 0 });
        f.xhr.onload = function () {
            input.current = null;
            if (f.xhr.status === 200 && f.xhr.responseText.indexOf('success') > -1) {
                up.report(clientId, up.COMPLETE, f);
            } else {
                up.report(clientId, up.FILE_ERROR, f, { 'Upload.Error': 'Upload failed (' + f.xhr.status + ')' });
            }
            delete up.files[f.id];
            up.startUpload(clientId);
        };
        f.xhr.onerror = function () {
            input.current = null;
            up.report(clientId, up.FILE_ERROR, f, { 'Upload.Error': 'Upload failed' });
            delete up.files[f.id];
            up.startUpload(clientId);
        };
        f.xhr.open('POST', '/fileupload/?' + url.join('&'));
        f.xhr.send(data);
    },
    /* Drops a file from its queue (or stops its upload); the input hears of it unless told not to. */
    cancelFile: function (fileId, report) {
        var up = Dorado.IO.Upload, f = up.files[fileId];
        if (!f) {
            return false;
        }
        var input = up.inputs[f.clientId];
        delete up.files[fileId];
        input.queue = input.queue.filter(function (q) { return q !== f; });
        if (input.current === f) {
            input.current = null;
            f.xhr.onload = f.xhr.onerror = null;
            f.xhr.abort();
        }
        if (report !== false) {
            up.report(f.clientId, up.FILE_CANCEL, f);
        }
        return false;
    },
    /* Stops the current upload and empties the queue. */
    cancelQueue: function (clientId) {
        var up = Dorado.IO.Upload, input = up.inputs[clientId];
        input.queue.concat(input.current ? [input.current] : []).forEach(function (f) {
            up.cancelFile(f.id, false);
        });
        up.report(clientId, up.QUEUE_CANCEL);
    }
};

/* A spinner's arrows (SpinnerRenderer): pressing one steps the field's value by the step (up to the
   maximum or down to the minimum) and keeps stepping while held; the field's own change handler
   then keeps the value between its bounds. */
Dorado.holdSpin = function (buttonId, inputId, step, limit) {
    var button = document.getElementById(buttonId), field = document.getElementById(inputId);
    if (!button || !field) {
        return;
    }
    var spin = function () {
        var v = (parseInt(field.value, 10) || 0) + step;
        field.value = step > 0 ? Math.min(v, limit) : Math.max(v, limit);
        if (field.onchange) {
            field.onchange();
        }
    };
    var stop = function () {
        clearTimeout(button.spinTimer);
        clearInterval(button.spinTimer);
    };
    var e = window.event;
    if (button.spinStep !== step) {
        button.spinStep = step;
        button.onmousedown = function () {
            spin();
            button.spinTimer = setTimeout(function () { button.spinTimer = setInterval(spin, 100); }, 500);
            return false;
        };
        button.onmouseup = button.onmouseout = stop;
        if (e && e.type === 'click') {
            spin();
        }
    }
};

Dorado.holdInc = function (buttonId, inputId, step, max) {
    Dorado.holdSpin(buttonId, inputId, Math.abs(step), max);
};

Dorado.holdDec = function (buttonId, inputId, step, min) {
    Dorado.holdSpin(buttonId, inputId, -Math.abs(step), min);
};

/* A range field takes numbers, commas and dashes ("1-5,7"). */
Dorado.rangeInputKeyPress = function (event) {
    var e = event || window.event;
    var key = e.which || e.keyCode;
    return key < 32 || (key >= 48 && key <= 57) || key === 44 || key === 45;
};

/* The four (with a prefix length, five) cells of an IP address field (InputIPV4Renderer): digits
   only, each octet up to 255 (the first not 0 unless allowed), the prefix up to 32; a dot, a full
   cell or a pasted address moves on to the next cell, Backspace in an empty cell back; with
   partial submit the address is sent when the field is left. */
Dorado.IPMask = {
    createListener: function (clientId, subnet, allowFirstZero, partialSubmit, cidr) {
        var cells = [];
        for (var i = 1; i <= (cidr ? 5 : 4); i++) {
            var cell = document.getElementById(clientId + 'IP' + i);
            if (!cell) {
                return;
            }
            cells.push(cell);
        }
        cells.forEach(function (cell, n) {
            var last = cidr && n === 4;
            cell.onkeypress = function (event) {
                var e = event || window.event, key = e.which || e.keyCode;
                if (key < 32) {
                    return true;
                }
                if ((key === 46 || (cidr && key === 47)) && cell.value.length > 0 && n < cells.length - 1) {
                    cells[n + 1].focus();
                    cells[n + 1].select();
                }
                return key >= 48 && key <= 57;
            };
            cell.onkeydown = function (event) {
                var e = event || window.event;
                if ((e.which || e.keyCode) === 8 && cell.value.length === 0 && n > 0) {
                    cells[n - 1].focus();
                }
            };
            cell.oninput = function () {
                var parts = cell.value.split(/[.\/]/);
                if (parts.length > 1) {
                    parts.forEach(function (p, k) {
                        if (cells[n + k]) { cells[n + k].value = p.replace(/\D/g, ''); }
                    });
                    cells.forEach(function (c, k) { if (k >= n) { c.oninput(); } });
                    return;
                }
                var v = cell.value.replace(/\D/g, '');
                if (n === 0 && !allowFirstZero && v === '0') {
                    v = '';
                }
                if (v !== cell.value) {
                    cell.value = v;
                }
                if (v.length === (last ? 2 : 3) && n < cells.length - 1 && document.activeElement === cell) {
                    cells[n + 1].focus();
                    cells[n + 1].select();
                }
            };
            if (partialSubmit) {
                cell.onblur = function (event) {
                    setTimeout(function () {
                        if (cells.indexOf(document.activeElement) < 0) {
                            iceSubmitPartial(cell.form, cell, event);
                        }
                    }, 0);
                };
            }
        });
    }
};

/* An editable drop-down list (EditableDropdownListRenderer): its list shows the current value;
   remove sends the list's delete request ("emenu_del") for the selected item. */
Dorado.EditableMenu = function (itemsId, value) {
    var select = document.getElementById(itemsId.substring(0, itemsId.lastIndexOf(':')) + '_select');
    if (select) {
        for (var i = 0; i < select.options.length; i++) {
            if (select.options[i].text === value || select.options[i].value === value) {
                select.selectedIndex = i;
            }
        }
    }
};

Dorado.EditableMenu.remove = function (selectId) {
    var select = document.getElementById(selectId);
    if (select) {
        var q = new Ice.Parameter.Query();
        q.add('emenu_del', 'true');
        iceSubmit(select.form, select, null, q);
    }
    return false;
};

/* A drop button's open menu closes on the next click other than on the button: the button's toggle
   is sent as its own click sends it (with the chosen item's own submit, for a click on an item). */
Dorado.DropButton = {
    addCloseListener: function (clientId, formId, linkId, hiddenName) {
        var old = Dorado.DropButton[clientId];
        if (old) {
            document.removeEventListener('click', old, true);
        }
        var close = function (e) {
            var root = document.getElementById(clientId), form = document.forms[formId];
            var button = document.getElementById(clientId + '_db');
            if (button && button.contains(e.target)) {
                return;
            }
            document.removeEventListener('click', close, true);
            delete Dorado.DropButton[clientId];
            if (root && form && root.getElementsByClassName('ui-dropdisplay').length) {
                form[linkId].value = clientId + '_db';
                form[hiddenName].value = 'toggle';
                if (!root.contains(e.target)) {
                    iceSubmitPartial(form, root, e);
                }
            }
        };
        Dorado.DropButton[clientId] = close;
        setTimeout(function () { document.addEventListener('click', close, true); }, 0);
    }
};

/* The accordion (AccordionRenderer): its headers open their panes (jQuery UI); a click on an item
   sends the item's id in the accordion's field. */
Dorado.accordion = function () {
    Dorado.jQueryNoConflict();
    var acc = jQuery('#accordion');
    if (!acc.hasClass('ui-accordion')) {
        acc.accordion({ header: 'h1', autoHeight: false });
    }
};

Dorado.accordion.clickIcon = function (clientId, itemId) {
    var field = document.getElementById(clientId);
    if (field) {
        field.value = itemId;
        field.onchange();
    }
};

/* A password field (IPasswordRenderer) shows one dot per character; what is typed is kept in the
   field's hidden password input, which is what the form sends (taken in again when the field is left). */
Dorado.iPassword = function (wrapperId, maxlength) {
    var shown = document.getElementById(wrapperId + '.textfield'), hidden = document.getElementById(wrapperId + '.passfield');
    if (!shown || !hidden) {
        return;
    }
    var dots = function (n) { return new Array(n + 1).join('\u25CF'); };
    shown.value = dots(hidden.value.length);
    shown.oninput = function () {
        var v = shown.value, real = hidden.value, end = shown.selectionStart;
        var start = v.search(/[^\u25CF]/);
        start = start < 0 || start > end ? end : start;
        real = real.substring(0, start) + v.substring(start, end) + real.substring(real.length - (v.length - end));
        hidden.value = real.substring(0, maxlength);
        shown.value = dots(hidden.value.length);
        shown.setSelectionRange(end, end);
    };
};

Dorado.submitPassword = function (hiddenId, passwordId) {
    var hidden = document.getElementById(hiddenId), shown = document.getElementById(passwordId);
    if (hidden && shown) {
        if (shown.oninput) {
            shown.oninput();
        } else {
            hidden.value = shown.value;
        }
    }
};

/* A poller (UpdateIntervalRenderer): while active, sends its form every interval (ms) so its update
   listener runs; created again when its interval changes. */
Dorado.updater = {
    Create: function (o) {
        clearInterval(Dorado.updater[o.id]);
        if (!o.active) {
            return;
        }
        Dorado.updater[o.id] = setInterval(function () {
            var form = document.getElementById(o.formId);
            if (!form) {
                clearInterval(Dorado.updater[o.id]);
                return;
            }
            var q = new Ice.Parameter.Query();
            q.add(o.id, 'poll');
            iceSubmitPartial(form, form, null, q);
        }, o.interval);
    }
};

/* The alarm list's forced refresh: when its hidden last-update time (ms, the server's clock) is
   older than the wait, reckoned from the time the page was made, its form is sent again. */
Dorado.checkForRecentUpdates = function (className, waitMS, renderedMS) {
    var label = document.getElementsByClassName(className)[0];
    var seen = Dorado.checkForRecentUpdates.seen || (Dorado.checkForRecentUpdates.seen = {});
    var since = seen[renderedMS] || (seen[renderedMS] = Date.now() - waitMS);
    if (!label) {
        return;
    }
    var last = parseInt(label.textContent, 10), now = renderedMS + (Date.now() - since);
    var form = Ice.util.findForm(label);
    if (!isNaN(last) && now - last > waitMS && form) {
        iceSubmitPartial(form, label, null);
    }
};

/* Plays a sound clip (chat alerts, audible alarms) once. */
Dorado.playSound = function (id, name, url) {
    try {
        var p = new Audio(url).play();
        if (p && p.catch) {
            p.catch(function () { });
        }
    } catch (e) { }
};

/* A colour swatch or icon chooser (ColorBoxRenderer, IconChooserRenderer): its box opens and closes
   the choices; a choice becomes the field's value, is shown in the box, and is sent. */
Dorado.showColorBox = function (clientId) {
    var box = document.getElementById(clientId);
    if (box) {
        box.style.display = box.style.display === 'block' ? 'none' : 'block';
    }
};

Dorado.getColorValue = function (value, fieldId, clientId, targetId) {
    var field = document.getElementById(fieldId), target = document.getElementById(targetId);
    if (target) {
        var img = target.getElementsByTagName('img')[0], choice = window.event && window.event.target;
        if (img && choice && choice.style.backgroundImage) {
            img.src = choice.style.backgroundImage.replace(/^url\(["']?|["']?\)$/g, '');
        } else if (!img) {
            target.style.backgroundColor = value;
        }
    }
    document.getElementById(clientId).style.display = 'none';
    if (field) {
        field.value = value;
        field.onchange();
    }
};

/* The plainest look the script-driven widgets need to be used at all (the portal theme that styled
   them is not part of the web tier): the spinner's arrows, the colour and icon choices (hidden until
   their box is clicked), popup menus (row menus) above the positioned parts that follow them in
   the page, such as a table's paginator, entity pickers' popups as wide as their tables' columns need
   (a table of fixed-width columns left its other columns, Name and Type, no width), and the table
   settings' column rows, whose parts all float, each in a box of its own (they ran into each other),
   and buttons placed as the theme places them, so that a table's paginator running into the buttons
   below it (action group editor) does not lie over them, a form's columns side by side, floated in
   their form as the theme floats them (stacked, they ran past the panel's fixed height into the
   parts below it; set inline, columns of 100% together broke at the space between them), and a
   dashboard's two, three or four columns of charts an equal share of its width each (a chart takes
   its column's width when drawn: the later ones got a strip), with room kept for the dashboard's
   scroll bar from the start (charts drawn before it came ran under it). A table takes all of its
   panel's height, which this page (no doctype: quirks mode) takes from the nearest panel of fixed
   height: in Assign Labels that is the whole popup's, so the table ran over its Save and Cancel;
   there it takes its rows' height, as in the portal's page, as do the targets table of a monitor's
   Options tab (it took all of the tab's 510 px, pushing the type's own panel out of the popup) and
   the entities table of a dashboard view's editor (its attribute lists and Save and Cancel fell
   under the popup) and the versions table of a service's Data Versions (the data of the versions
   picked, and Set Active and Close, fell under the popup); what a monitor type's panel adds past the tab's height (the Adaptive CLI picker)
   scrolls in the tab. Create Label's labels start a row each (the second took the first row's end,
   pushing its field and the buttons out of line). */
if (!document.getElementById('doradoStyle')) {
    var doradoStyle = document.createElement('style');
    doradoStyle.id = 'doradoStyle';
    doradoStyle.textContent = '.ui-icon-triangle-1-n:before{content:"\\25B2";font-size:9px;}'
        + '.ui-icon-triangle-1-s:before{content:"\\25BC";font-size:9px;}'
        + '.ui-spinner-button{display:inline-block;vertical-align:middle;}'
        + '.colorswatch-root{display:none;}'
        + '.colorswatch-box{width:30px;height:18px;border:1px solid #888;cursor:pointer;}'
        + '.colorswatch-color,.iconchooser-box,.iconchooser-empty{display:inline-block;width:30px;height:30px;margin:2px;cursor:pointer;}'
        + '.iceMnuPopVrtTopSubMenu,.iceMnuPopVrtSubMenu{z-index:20000;}'
        + '.filterPopup{min-width:850px;}'
        + '.columnCtrlInnerPnl{overflow:hidden;}'
        + '.aui-buttonitem{position:relative;}'
        + '.aui-column{display:inline-block;vertical-align:top;margin:0;padding:0;}'
        + '.clearfix>.aui-column{float:left;}'
        + '.clearfix:after{content:"";display:table;clear:both;}'
        + '.apmDash2Col1,.apmDash2Col2{width:50%;}'
        + '.apmDash3Col1,.apmDash3Col2,.apmDash3Col3{width:33.33%;}'
        + '.apmDash4Col1,.apmDash4Col2,.apmDash4Col3,.apmDash4Col4{width:25%;}'
        + '[id$=":dashDisplay"]{scrollbar-gutter:stable;}'
        + '[id*=":AcurrentLabelsTable"][id$="STpnl"],[id*=":AentityTable"][id$="STpnl"],[id*=":AattrDataTable"][id$="STpnl"],[id*=":Advvtbl"][id$="STpnl"]{height:auto !important;}'
        + '[id$=":locRoot"] .icePnlTbSetCnt>div>div[style^="height: 510px"]{overflow-y:auto;overflow-x:hidden;}'
        + '[id$=":labelCreatedPnl"] label{clear:left;}';
    (document.head || document.documentElement).appendChild(doradoStyle);
}

/* YUI 2's selector module (JavaScriptUtil names it) takes the page's global name Selector, where
   ICEfaces' Prototype keeps the lookups its row selection (Ice.tableRowClicked) and menus call; the
   name is given a selector that has both YUI's members and Prototype's, matched by the browser. */
Dorado.restoreSelector = function () {
    if (!window.Prototype || !window.Selector || Selector.findElement) {
        return;
    }
    var yui = Selector;
    window.Selector = function (expression) {
        this.expression = expression;
    };
    for (var k in yui) {
        Selector[k] = yui[k];
    }
    Selector.prototype.match = function (element) {
        return element.matches(this.expression);
    };
    Selector.prototype.findElements = function (root) {
        return Selector.findChildElements(root, [this.expression]);
    };
    Selector.matchElements = function (elements, expression) {
        return Array.prototype.filter.call(elements, function (e) { return e.matches && e.matches(expression); });
    };
    Selector.findElement = function (elements, expression, index) {
        if (typeof expression === 'number') {
            index = expression;
            expression = false;
        }
        return Selector.matchElements(elements, expression || '*')[index || 0];
    };
    Selector.findChildElements = function (element, expressions) {
        var found = [];
        expressions.forEach(function (expression) {
            Array.prototype.forEach.call((element || document).querySelectorAll(expression), function (e) {
                if (found.indexOf(e) < 0) { found.push(e); }
            });
        });
        return found;
    };
};

/* A right-click on a table row that is not selected selects it (as its click does) before its menu
   opens, so that the menu acts on that row. */
Dorado.selectOnContextMenu = function (e) {
    if (!e.isTrusted) {
        return; /* the menu opened again below */
    }
    Dorado.restoreSelector();
    var row = e.target;
    while (row && !(row.tagName === 'TR' && String(row.getAttribute('onclick')).indexOf('Ice.tableRowClicked') > -1)) {
        row = row.parentNode;
    }
    if (row && !/Selected/.test(row.className)) {
        row.onclick(e);
        /* the selection's update may draw the row menu anew, closed: it opens again once the update is in */
        var host = e.target;
        while (host && !(host.getAttribute && host.getAttribute('oncontextmenu'))) {
            host = host.parentNode;
        }
        if (host && window.Ice && Ice.onSendReceive) {
            var id = host.id, x = e.clientX, y = e.clientY;
            Dorado.selectOnContextMenu.reopen = function () {
                var el = document.getElementById(id);
                if (el) {
                    el.dispatchEvent(new MouseEvent('contextmenu', { bubbles: true, cancelable: true, clientX: x, clientY: y }));
                }
            };
            Ice.onSendReceive(id, function () { }, function () {
                var reopen = Dorado.selectOnContextMenu.reopen;
                Dorado.selectOnContextMenu.reopen = null;
                if (reopen) {
                    setTimeout(reopen, 0);
                }
            });
        }
    }
};

/* jQuery (which the components that name it load into the page, and into later pages of the
   session) gives the page's $ back to ICEfaces' Prototype as soon as it is loaded. */
Dorado.jQueryNoConflict = function () {
    if (window.Prototype && window.jQuery && window.$ === window.jQuery) {
        jQuery.noConflict();
    }
};

if (!window.jQuery && !Object.getOwnPropertyDescriptor(window, 'jQuery')) {
    Object.defineProperty(window, 'jQuery', {
        configurable: true,
        set: function (jq) {
            delete window.jQuery;
            window.jQuery = jq;
            Dorado.jQueryNoConflict();
        }
    });
}
Dorado.jQueryNoConflict();

if (!Dorado.selectOnContextMenu.added) {
    Dorado.selectOnContextMenu.added = true;
    document.addEventListener('contextmenu', Dorado.selectOnContextMenu, true);
    if (window.Ice && Ice.tableRowClicked) {
        Dorado.tableRowClicked = Ice.tableRowClicked;
        Ice.tableRowClicked = function () {
            Dorado.restoreSelector();
            return Dorado.tableRowClicked.apply(this, arguments);
        };
    }
    Dorado.restoreSelector();
}
