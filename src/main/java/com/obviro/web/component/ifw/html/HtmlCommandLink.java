/*
 * A command link that adds nothing to the ICEfaces command link it extends.
 */
package com.obviro.web.component.ifw.html;

public class HtmlCommandLink extends com.icesoft.faces.component.ext.HtmlCommandLink {
}
