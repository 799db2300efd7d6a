/*
 * Subclasses the ICEfaces command sort header and adds no behavior of its own.
 */
package com.obviro.web.component.ifw.ui;

public class CommandSortHeader extends com.icesoft.faces.component.commandsortheader.CommandSortHeader {

}
