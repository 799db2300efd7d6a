package com.obviro.web.component.input.events;

import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesListener;

/**
 * Listener for FileActionEvent; AbortProcessingException thrown from processUpdateRequest tells
 * JSF to stop handling the event.
 */
public interface FileActionListener extends FacesListener {

    /**
     * @param event
     * @throws AbortProcessingException Signal the JavaServer Faces implementation that no further processing on the current event
     *                                  should be performed
     */
    public void processUpdateRequest(FileActionEvent event)
            throws AbortProcessingException;

}
