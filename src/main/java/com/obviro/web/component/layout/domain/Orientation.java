/*
 * Lists two vertical placements: top and bottom.
 */
package com.obviro.web.component.layout.domain;

public enum Orientation {
    TOP,
    BOTTOM
}
