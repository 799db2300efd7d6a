/*
 * An output-text component with its own renderer type, whose value serves as its label and which
 * may carry an image type. The image falls back to an "image" value expression when the field is
 * null. The field is saved with the superclass state in a two-slot array.
 */
package com.obviro.web.component.input;

import com.obviro.web.component.util.VE;

import javax.el.ValueExpression;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.context.FacesContext;

public class DropButtonItem extends HtmlOutputText implements VE {

  public final static String COMPONENT_TYPE = "com.obviro.faces.forms.DropButtonItem";
  public final static String COMPONENT_FAMILY = "javax.faces.forms.DropButtonItem";

  ButtonImageType image;

  public DropButtonItem() {
    setRendererType("com.obviro.faces.forms.DropButtonItem");
  }
  
  public DropButtonItem(String label) {
    // Calling this() first sets the renderer type before the label is stored as the value, and the
    // three-argument constructor does the same.
    this();
    setValue(label);
  }

  public DropButtonItem(String label, ButtonImageType image) {
    this();
    setValue(label);
    this.image = image;
  }
  
  @Override
  public String getFamily() {
    return COMPONENT_FAMILY;
  }

  public void setImage(ButtonImageType image) {
    this.image = image;
  }

  public ButtonImageType getImage() {
    if (image != null) {
      return image;
    }
    ValueExpression ve = getValueExpression("image");
    // This is only reached when no image was set directly, and it yields null if there is no
    // "image" expression either.
    return ve != null ? (ButtonImageType)ve.getValue(getFacesContext().getELContext()) : null;
  }

  @Override
  public Object saveState(FacesContext context) {
    // Slot 0 holds the superclass state and slot 1 the image, and restoreState reads them back by
    // the same indexes.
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
