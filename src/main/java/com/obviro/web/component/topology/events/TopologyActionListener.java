/*
 * Receives item-click TopologyActionEvents, whose processListener casts each accepted listener and
 * calls processItemSelect with that event.
 */
package com.obviro.web.component.topology.events;

import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesListener;

/**
 * Standard listener interface for item click.
 */
public interface TopologyActionListener extends FacesListener { 
    public void processItemSelect(TopologyActionEvent actionevent) throws AbortProcessingException;
}
