/*
 * Subclasses the ICEfaces connection status output and adds no behavior of its own.
 */
package com.obviro.web.component.ifw.ui;

public class OutputConnectionStatus extends com.icesoft.faces.component.outputconnectionstatus.OutputConnectionStatus {

}
