/*
 * Builds a single-choice drop-down menu, with populateComponent doing the work so that callers
 * holding an HtmlSelectOneMenu subtype can fill it the same way.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractSelectBuilder;
import com.obviro.web.component.ifw.html.HtmlSelectOneMenu;
import com.obviro.web.component.layout.forms.InputType;

import javax.faces.component.UIComponent;

public class ComboSelectBuilder extends AbstractSelectBuilder<ComboSelectBuilder> {
  String alternateId;

  public ComboSelectBuilder(String id) {
    this.id = id;
  }

  public ComboSelectBuilder alternateId(String alternateId) {
    this.alternateId = alternateId;
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends UIComponent> T build() {
    HtmlSelectOneMenu select = create(new HtmlSelectOneMenu());
    populateComponent(select);
    return (T) select;
  }

  protected <T extends HtmlSelectOneMenu> void populateComponent(T select) {
    select.setId(this.id);

    select.setStyle(getStyle());
    select.setStyleClass(styleClass);

    // The alternate id is stored as a plain attribute, and only when given.
    if (this.alternateId != null)
      select.getAttributes().put("alternateId", alternateId);
    passthru(select);
    setValueExpressions(select);
    // Replace any existing items with freshly built ones
    select.getChildren().clear();
    // buildItems yields one component that becomes the menu's only child after the clear, so
    // populating the same menu again never duplicates its options.
    select.getChildren().add(buildItems());
  }

  @Override
  public InputType getInputType() {
    return InputType.SELECT;
  }
}
