/*
 * An input component that configures a file upload: accepted file types, single or multiple
 * selection, auto-start, maximum size, button label and the current upload event state. The state
 * holder passed to the constructor supplies the file model. When a FileActionEvent is broadcast,
 * the component first runs the standard broadcast. It then invokes the update listener method
 * expression, if one is set, with that event as its only argument.
 */
package com.obviro.web.component.input;

import com.obviro.web.component.input.events.FileActionEvent;
import com.obviro.web.component.util.ContextUtil;

import java.io.Serializable;

import javax.el.MethodExpression;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

public class FileMultipleInput extends UIInput implements Serializable {

  private static final long serialVersionUID = 7919183664412373359L;
  public final static String COMPONENT_TYPE = "com.obviro.faces.MultiFile";
  public final static String COMPONENT_FAMILY = "javax.faces.MultiFile";

  /**
   * Event kinds, each paired with an integer code; INIT has 0 and every other kind has a negative
   * code.
   */
  public enum EventType {
    INIT(
        0), COMPLETE(-140), FILE_CANCEL(-160), FILE_ERROR(-130), QUEUE_ADD(-100), QUEUE_CANCEL(-110), QUEUE_START(-120), QUEUE_COMPLETE(-125), UPLOADING(-150);
    final int type;

    EventType(int type) {
      this.type = type;
    }

    public int getType() {
      return this.type;
    }

    /**
     * Maps a code back to its constant, for example typeFor(-125) gives QUEUE_COMPLETE. The
     * default branch catches every unmatched code, including 0, so typeFor(0) gives COMPLETE
     * rather than INIT.
     */
    public static EventType typeFor(int type) {
      switch (type) {
      case -160:
        return FILE_CANCEL;
      case -150:
        return UPLOADING;
      case -140:
        return COMPLETE;
      case -130:
        return FILE_ERROR;
      case -125:
        return QUEUE_COMPLETE;
      case -120:
        return QUEUE_START;
      case -110:
        return QUEUE_CANCEL;
      case -100:
        return QUEUE_ADD;
      default:
        return COMPLETE;
      }
    }
  }

  /**
   * The default is "*.*", and setFileTypes ignores null, so this default stays in place until a
   * non-null value is given.
   */
  String fileTypes = "*.*";
  boolean isMultiple;
  boolean isAutoStart;
  /**
   * Set only through setUpdateListener from expression text; while it is null, broadcast invokes
   * nothing beyond the standard listeners.
   */
  MethodExpression updateListener;

  String maxFileSize;
  String buttonLabel;
  EventType state;
  IFileInputStateHolder holder = null;

  public FileMultipleInput(IFileInputStateHolder holder, String id, boolean isMultiple) {
    setRendererType("com.obviro.faces.MultiFile");
    this.holder = holder;
    this.isMultiple = isMultiple;
    if (id != null)
      setId(id);
    
    // A new component starts in INIT until setState changes it.
    this.state = FileMultipleInput.EventType.INIT;
  }
  
  public FileMultipleInput(IFileInputStateHolder holder) {
    // This constructor assigns no explicit id and enables multiple selection.
    this(holder, null, true);
  }

  public void setFileTypes(String fileTypes) {
    if (fileTypes != null) {
      this.fileTypes = fileTypes;
    }
  }

  public void setIsMultiple(boolean isMultiple) {
    this.isMultiple = isMultiple;
  }

  public String getFileTypes() {
    return this.fileTypes;
  }

  public boolean isAutoStart() {
    return this.isAutoStart;
  }

  public void setButtonLabel(String buttonLabel) {
    this.buttonLabel = buttonLabel;
  }

  public String getButtonLabel() {
    return buttonLabel;
  }

  public void setAutoStart(boolean isAutoStart) {
    this.isAutoStart = isAutoStart;
  }

  public boolean isMultiple() {
    return isMultiple;
  }
  
  public void setState(EventType state) {
    this.state = state;
  }
  
  public EventType getState() {
    return this.state;
  }

  public IFileInputStateHolder getStateHolder() {
    return holder;
  }

  public String getMaxFileSize() {
    return maxFileSize;
  }

  public void setMaxFileSize(String size) {
    maxFileSize = size;
  }

  public String getFamily() {
    return COMPONENT_FAMILY;
  }

  public MethodExpression getUpdateListener() {
    return updateListener;
  }

  public void setUpdateListener(String updateListenerExpression) {
    if (updateListenerExpression == null)
      return;
    // Builds the listener from the expression text through ContextUtil, passing
    // FileActionEvent.class. Null text returns early and keeps any listener set before.
    updateListener = ContextUtil.voidMethodExpression(updateListenerExpression, FileActionEvent.class);
  }

  @Override
  public void broadcast(FacesEvent event) throws AbortProcessingException {
    // super.broadcast runs the component's registered listeners first, so the update listener runs
    // after them, and it runs only for FileActionEvent instances.
    super.broadcast(event);
    FacesContext facesContext = FacesContext.getCurrentInstance();
    if (event instanceof FileActionEvent) {
      MethodExpression me = getUpdateListener();
      if (me != null)
        me.invoke(facesContext.getELContext(), new Object[] { event });
    }
  }

}
