/*
 * A command button that submits partially and does not toggle state on submit. It carries a title,
 * image, value, width and flags for display, border hiding and left-floating items. Title, image
 * and value fall back to value expressions of the same name when their field is null, while the
 * flags are plain fields. The full component state is saved as an eight-slot array. The displayed
 * flag is also saved and restored on its own through the SeriesStateHolder methods.
 */
package com.obviro.web.component.input;

import com.obviro.web.component.ifw.html.HtmlCommandButton;
import com.obviro.web.component.util.VE;
import com.icesoft.faces.utils.SeriesStateHolder;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

public class DropButton extends HtmlCommandButton implements VE, SeriesStateHolder {

  public final static String COMPONENT_TYPE = "com.obviro.faces.forms.DropButton";
  public final static String COMPONENT_FAMILY = "javax.faces.forms.DropButton";

  String title;
  String image;
  boolean isDisplayed;
  boolean hideBorder;
  boolean floatItemsLeft;
  Object value;
  /**
   * The width is boxed so that "never set" can be told apart from any real number.
   */
  Integer width;

  public DropButton() {
    setRendererType("com.obviro.faces.forms.DropButton");
    setPartialSubmit(true);
    setToggleStateOnSubmit(false);
  }

  @Override
  public String getFamily() {
    return COMPONENT_FAMILY;
  }

  public int getWidth() {
    if (width == null) {
      // A width that was never set is reported as -1, so callers must treat negative values as "no
      // width".
      return -1;
    }
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public boolean isDisplayed() {
    return this.isDisplayed;
  }

  public void setDisplayed(boolean isDisplayed) {
    this.isDisplayed = isDisplayed;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    if (title != null) {
      return title;
    }
    ValueExpression ve = getValueExpression("title");
    return ve != null ? (String)ve.getValue(getFacesContext().getELContext()) : null;
  }

  /**
   * The value expression result is returned as is, so an expression may yield any type.
   */
  public Object getValue() {
    if (value != null) {
      return value;
    }
    ValueExpression ve = getValueExpression("value");
    return ve != null ? ve.getValue(getFacesContext().getELContext()) : null;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  @Override
  public void setImage(String image) {
    this.image = image;
  }

  public boolean isFloatItemsLeft() {
    return this.floatItemsLeft;
  }

  public void setFloatItemsLeft(boolean floatItemsLeft) {
    this.floatItemsLeft = floatItemsLeft;
  }

  public String getImage() {
    if (image != null) {
      return image;
    }
    ValueExpression ve = getValueExpression("image");
    return ve != null ? (String)ve.getValue(getFacesContext().getELContext()) : null;
  }

  public void setHideBorder(boolean hideBorder) {
    this.hideBorder = hideBorder;
  }

  public boolean isBorderHidden() {
    return this.hideBorder;
  }

  /**
   * floatItemsLeft has its own slot here, so it keeps its value once state is restored.
   */
  @Override
  public Object saveState(FacesContext context) {
    // Eight slots, read back by index in restoreState; the order of the two methods must stay in
    // step.
    Object[] values = new Object[8];
    values[0] = super.saveState(context);
    values[1] = title;
    values[2] = image;
    // Primitive flags are autoboxed into the array, and restoreState unboxes them with Boolean
    // casts.
    values[3] = isDisplayed;
    values[4] = hideBorder;
    values[5] = value;
    values[6] = width;
    values[7] = floatItemsLeft;
    return values;
  }

  @Override
  public void restoreState(FacesContext context, Object state) {
    Object[] values = (Object[]) state;
    super.restoreState(context, values[0]);
    title = (String) values[1];
    image = (String) values[2];
    // The Boolean casts unbox the saved flags, while width stays an Integer so that an unset
    // (null) width survives the round trip and getWidth still returns -1.
    isDisplayed = (Boolean) values[3];
    hideBorder = (Boolean) values[4];
    value = values[5];
    width = (Integer) values[6];
    floatItemsLeft = (Boolean) values[7];
  }

  public void restoreSeriesState(FacesContext context, Object state) {
    Object[] values = (Object[])state;
    // Series state holds a single slot, so only the displayed flag is restored here and every
    // other field is left as restoreState set it.
    isDisplayed = (Boolean) values[0];
  }

  public Object saveSeriesState(FacesContext context) {
    Object[] values = new Object[1];
    values[0] = isDisplayed;
    return values;
  }

}
