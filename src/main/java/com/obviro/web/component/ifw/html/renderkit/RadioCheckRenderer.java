package com.obviro.web.component.ifw.html.renderkit;

/**
 * Holds no members.
 */
public class RadioCheckRenderer {
}
