/*
 * Builds a generic component chosen by a BasicComponentTypes value and then runs the shared base
 * steps on it.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.builders.base.BasicComponentTypes;
import com.obviro.web.component.ifw.html.HtmlForm;

import javax.faces.component.UIComponent;

public class BasicBuilder extends AbstractBuilder<BasicBuilder, UIComponent> {
  BasicComponentTypes componentType;

  public BasicBuilder(BasicComponentTypes componentType) {
    this.componentType = componentType;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends UIComponent> T build() {
    // The switch holds only a default branch, so every type yields an HtmlForm; a null type throws
    // NullPointerException here.
    switch (componentType) {
      default:
        return buildCommon(new HtmlForm());
    }
  }

  public <T extends UIComponent> T buildCommon(UIComponent component) {
    // buildCommon runs passthru, then value expressions, then children, and can also finish a
    // component supplied by the caller.
    passthru(component);
    setValueExpressions(component);
    buildChildren(component);
    return (T) component;
  }
}
