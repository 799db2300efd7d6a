/*
 * Subclass of the ICEfaces event phase component that adds no behavior of its own.
 */
package com.obviro.web.component.ifw.seteventphase;

public class SetEventPhase extends com.icesoft.faces.component.seteventphase.SetEventPhase {

}
