package com.obviro.web.component.input.events;

import com.obviro.web.component.input.model.InputFileData;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * <b>FileActionEvent</b> is fired when a file upload queue completes or is
 * cancelled.
 *
 */
public class FileActionEvent extends FacesEvent {

	/**
	 * QUEUE_COMPLETE and QUEUE_CANCELLED are the only two outcomes a listener can receive.
	 */
	public enum Type { QUEUE_COMPLETE, QUEUE_CANCELLED };

	private static final long serialVersionUID = -1215382673981860667L;

	private List<InputFileData> currentQueue;

    private Type type;

    /**
     * Constructs a new file action event object with the given parameters
     *
     * @param component component to receive this file action event
     * @param currentQueue files in the upload queue
     * @param type kind of queue action
     * @throws IllegalArgumentException
     */
    public FileActionEvent(UIComponent component, List<InputFileData> currentQueue,Type type) {
        super(component);
        this.type = type;
        // The list is kept as given, not copied, so changes the caller makes to it later show
        // through getCurrentQueue.
        this.currentQueue = currentQueue;
    }

    public List<InputFileData> getCurrentQueue() {
		return currentQueue;
	}

	public Type getType() {
		return type;
	}

	/**
     * {@inheritDoc}
     *
     */
    public boolean isAppropriateListener(FacesListener listener) {
        // Only FileActionListener instances are accepted, which makes the cast in processListener
        // sound.
        return (listener instanceof FileActionListener);
    }

    /**
     * {@inheritDoc}
     *
     */
    public void processListener(FacesListener faceslistener) {
        ((FileActionListener) faceslistener).processUpdateRequest(this);
    }

}
