/*
 * Renders each constant as a white-space declaration from its lowercased name, with underscores as
 * hyphens, e.g. PRE_WRAP gives white-space:pre-wrap;.
 */
package com.obviro.web.component.style.domain;

public enum WhiteSpace implements IWebStyle {
    NORMAL, NOWRAP, PRE, PRE_LINE, PRE_WRAP, INHERIT;
    @Override
    public String asStyle() {
        String ws = this.toString().toLowerCase();
        if (ws.indexOf("_") > -1) {
            ws = ws.replace("_", "-");
        }
        return String.format("white-space:%s;", ws);
    }
}
