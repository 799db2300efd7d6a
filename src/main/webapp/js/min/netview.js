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
        text.textContent = o.message || '';
        text.style.whiteSpace = 'pre-line';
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
            var last = cidr && n === 4, max = last ? 32 : 255;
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
                if (v.length && parseInt(v, 10) > max) {
                    v = String(max);
                }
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
   their box is clicked). */
if (!document.getElementById('doradoStyle')) {
    var doradoStyle = document.createElement('style');
    doradoStyle.id = 'doradoStyle';
    doradoStyle.textContent = '.ui-icon-triangle-1-n:before{content:"\\25B2";font-size:9px;}'
        + '.ui-icon-triangle-1-s:before{content:"\\25BC";font-size:9px;}'
        + '.ui-spinner-button{display:inline-block;vertical-align:middle;}'
        + '.colorswatch-root{display:none;}'
        + '.colorswatch-box{width:30px;height:18px;border:1px solid #888;cursor:pointer;}'
        + '.colorswatch-color,.iconchooser-box,.iconchooser-empty{display:inline-block;width:30px;height:30px;margin:2px;cursor:pointer;}';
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
    Dorado.restoreSelector();
    var row = e.target;
    while (row && !(row.tagName === 'TR' && String(row.getAttribute('onclick')).indexOf('Ice.tableRowClicked') > -1)) {
        row = row.parentNode;
    }
    if (row && !/Selected/.test(row.className)) {
        row.onclick(e);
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
