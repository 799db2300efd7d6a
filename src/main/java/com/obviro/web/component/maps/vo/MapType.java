/*
 * Map display types; getJavascriptType returns the constant's own name, e.g. ROADMAP.
 */
package com.obviro.web.component.maps.vo;

public enum MapType {
    ROADMAP,
    SATELLITE,
    TERRAIN,
    HYBRID;
    
    public String getJavascriptType() {
        return name();
    }    
}
