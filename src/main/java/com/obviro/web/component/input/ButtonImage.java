/*
 * A command button with its own renderer type. Its image type comes from a field that is set
 * directly or, when that field is null, from an "image" value expression. The field is kept across
 * requests by saveState and restoreState, which store it in slot 1 of a two-slot array after the
 * superclass state.
 */
package com.obviro.web.component.input;

import com.obviro.web.component.ifw.html.HtmlCommandButton;
import com.obviro.web.component.util.VE;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

public class ButtonImage extends HtmlCommandButton implements VE {

  public final static String COMPONENT_TYPE = "com.obviro.faces.forms.ButtonImage";
  public final static String COMPONENT_FAMILY = "javax.faces.forms.ButtonImage";

  private ButtonImageType image;

  public ButtonImage() {
    setRendererType("com.obviro.faces.forms.ButtonImage");
  }

  @Override
  public String getFamily() {
    return COMPONENT_FAMILY;
  }

  public void setImageType(ButtonImageType image) {
    // Passing VE_DYNAMIC returns early and leaves the field as it was, so a field that was never
    // set keeps deferring to the "image" expression.
    if (image != null && image == ButtonImageType.VE_DYNAMIC)
      return;
    this.image = image;
  }

  public ButtonImageType getImageType() {
    if (image != null) {
      return image;
    }
    ValueExpression ve = getValueExpression("image");
    // The expression is evaluated again on every call while the field is null, and with no
    // expression the result is null.
    return ve != null ? (ButtonImageType)ve.getValue(getFacesContext().getELContext()) : null;
  }

  @Override
  public Object saveState(FacesContext context) {
    Object[] values = new Object[2];
    values[0] = super.saveState(context);
    values[1] = image;
    return values;
  }

  @Override
  public void restoreState(FacesContext context, Object state) {
    Object[] values = (Object[]) state;
    super.restoreState(context, values[0]);
    image = (ButtonImageType) values[1];
  }
}
