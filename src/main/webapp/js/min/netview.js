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

Dorado.numericOnly = function (field) {
    var v = field.value.replace(/[^0-9]/g, '');
    if (v !== field.value) {
        field.value = v;
    }
};

Dorado.decimalNumber = function (field) {
    var v = field.value.replace(/[^0-9.]/g, '');
    var dot = v.indexOf('.');
    if (dot > -1) {
        v = v.substring(0, dot + 1) + v.substring(dot + 1).replace(/\./g, '');
    }
    if (v !== field.value) {
        field.value = v;
    }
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
