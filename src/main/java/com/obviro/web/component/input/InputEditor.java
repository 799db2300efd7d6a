/*
 * A text input component for an editor renderer, configured with a syntax mode, gutter and toolbar
 * switches, a read-only flag, a style and a style class, plus a one-shot text insertion at the
 * cursor. The constructor registers three stylesheets through StyleUtil. During decode it reads
 * the submitted text from the request parameter named clientId plus "_value" and records whether
 * that text differs from the current value. hasChanged and getInsertText clear their flag or text
 * when read, so each change or insertion is reported once. The configuration fields survive
 * requests in a seven-slot state array, but hasChanged and insertText are not saved there.
 */
package com.obviro.web.component.input;

import com.obviro.web.component.input.model.SyntaxMode;
import com.obviro.web.component.util.StyleUtil;

import java.io.IOException;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.FacesEvent;
import javax.faces.event.PhaseId;

public class InputEditor extends UIInput {

  public final static String RENDERER_TYPE = "com.obviro.faces.input.InputEditor";
  public final static String COMPONENT_FAMILY = "javax.faces.input.InputEditor";

  /**
   * Gutter and toolbar are enabled by default, and the setters can switch them off.
   */
  private boolean isGutterEnabled = true;
  private boolean isToolbarEnabled = true;
  private String style;
  private String styleClass;
  /**
   * Boxed so that null means "not set directly", which lets isReadonly fall back to the "readonly"
   * expression.
   */
  private Boolean readonly;

  private SyntaxMode mode = SyntaxMode.TEXT;
  /**
   * Starts true, so the first hasChanged call on a new component reports a change.
   */
  private boolean hasChanged = true;
  private String insertText;

  public InputEditor() {
    super();
    setRendererType(RENDERER_TYPE);
    StyleUtil.addCSSLib("/js/component/assets/codemirror.css");
    StyleUtil.addCSSLib("/js/component/assets/codemirror-ui.css");
    StyleUtil.addCSSLib("/js/component/mode/modes.css");
  }

  @Override
  public String getFamily() {
    return COMPONENT_FAMILY;
  }

  public boolean hasChanged() {
    // Read-and-clear: the flag is returned and reset, so a second call before the next decode
    // returns false. The caller must therefore read it once per request and keep the result.
    boolean c = hasChanged;
    hasChanged = false;
    return c;
  }

  public void setGutterEnabled(boolean isGutterEnabled) {
    this.isGutterEnabled = isGutterEnabled;
  }

  public boolean isGutterEnabled() {
    return this.isGutterEnabled;
  }

  public void setToolbarEnabled(boolean isToolbarEnabled) {
    this.isToolbarEnabled = isToolbarEnabled;
  }

  public boolean isToolbarEnabled() {
    return this.isToolbarEnabled;
  }

  public void setSyntaxMode(SyntaxMode mode) {
    this.mode = mode;
  }

  public SyntaxMode getSyntaxMode() {
    return this.mode;
  }

  public void insertAtCursor(String insertText) {
    // The text is held until getInsertText consumes it, and a second call before that overwrites
    // the earlier text.
    this.insertText = insertText;
  }

  public boolean hasInsertAt() {
    return insertText != null;
  }

  public String getInsertText() {
    // Returns the pending text and clears it, so afterwards hasInsertAt is false and a repeated
    // call returns null. Check hasInsertAt first and read the text once.
    String ret = insertText;
    insertText = null;
    return ret;
  }

  public void setReadonly(Boolean readonly) {
    this.readonly = readonly;
  }

  public boolean isReadonly() {
    if (readonly != null) {
      return readonly;
    }
    ValueExpression ve = getValueExpression("readonly");
    // With no field and no expression the editor counts as editable (false).
    return ve != null ? (Boolean)ve.getValue(getFacesContext().getELContext()) : false;
  }

  public void setStyle(String style) {
    this.style = style;
  }

  public String getStyle() {
    if (style != null) {
      return style;
    }
    ValueExpression ve = getValueExpression("style");
    return ve != null ? (String)ve.getValue(getFacesContext().getELContext()) : null;
  }

  public void setStyleClass(String styleClass) {
    this.styleClass = styleClass;
  }

  public String getStyleClass() {
    if (styleClass != null) {
      return styleClass;
    }
    ValueExpression ve = getValueExpression("styleClass");
    return ve != null ? (String)ve.getValue(getFacesContext().getELContext()) : null;
  }

  @Override
  public void queueEvent(FacesEvent event) {
    // Action events run in Apply Request Values when the component is immediate and in Invoke
    // Application otherwise. Other event types keep whatever phase they already carry.
    if (event instanceof ActionEvent) {
      if (isImmediate()) {
        event.setPhaseId(PhaseId.APPLY_REQUEST_VALUES);
      } else {
        event.setPhaseId(PhaseId.INVOKE_APPLICATION);
      }
    }
    super.queueEvent(event);
  }

  @Override
  public void decode(FacesContext facesContext) {
    Map<String, String> map = facesContext.getExternalContext().getRequestParameterMap();
    // The submitted text arrives under clientId plus "_value", for example "form:editor_value" for
    // a client id of "form:editor".
    String clientId = this.getClientId(facesContext) + "_value";
    // For a read-only editor, or a request without the parameter, hasChanged and the submitted
    // value are both left untouched.
    if (!isReadonly() && map.containsKey(clientId)) {
      String newValue = map.get(clientId).toString();
      // Only text that differs from getValue() becomes the submitted value. For example,
      // resubmitting the stored text unchanged sets hasChanged to false and submits nothing new.
      if (newValue != null && !newValue.equals(getValue())) {
        setSubmittedValue(newValue);
        hasChanged = true;
      }
      else {
        hasChanged = false;
      }
    }
    // super.decode runs in every branch, including the read-only branch and the branch where the
    // parameter is missing.
    super.decode(facesContext);
  }

  @Override
  public void encodeBegin(FacesContext context) throws IOException {
    super.encodeBegin(context);
  }
  
  @Override
  public Object saveState(FacesContext context) {
    // Slots 1 to 6 hold gutter, toolbar, style, styleClass, readonly and mode, and restoreState
    // reads them back by the same indexes.
    Object[] values = new Object[7];
    values[0] = super.saveState(context);
    values[1] = isGutterEnabled;
    values[2] = isToolbarEnabled;
    values[3] = style;
    values[4] = styleClass;
    values[5] = readonly;
    values[6] = mode;
    return values;
  }

  @Override
  public void restoreState(FacesContext context, Object state) {
    Object[] values = (Object[]) state;
    super.restoreState(context, values[0]);
    // The two gutter and toolbar flags unbox here. readonly stays a Boolean, so an unset value
    // comes back as null and isReadonly keeps deferring to its expression.
    isGutterEnabled = (Boolean) values[1];
    isToolbarEnabled = (Boolean) values[2];
    style = (String) values[3];
    styleClass = (String) values[4];
    readonly = (Boolean) values[5];
    mode = (SyntaxMode)values[6];
  }

}
