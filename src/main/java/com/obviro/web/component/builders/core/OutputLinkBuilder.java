/*
 * Builds an HtmlOutputLink with a value, an optional target and nested UIParameter children.
 * Parameters are kept in a list created on first use. They are added after the children from the
 * base builder, so they come after any nested content, and value expressions are applied last.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.ifw.html.HtmlOutputLink;
import com.obviro.web.component.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;

public class OutputLinkBuilder extends AbstractBuilder<OutputLinkBuilder, HtmlOutputLink> {

  List<UIParameter> params;
  String target;
  String value;

  /**
   * The value is bound as a String expression that is evaluated later, not stored now.
   */
  public OutputLinkBuilder param(String name, String expression) {
    if (params == null) {
      params = new ArrayList<UIParameter>();
    }
    params.add(createParam(name, expression));
    return this;
  }

  /**
   * Stores the object itself as the parameter's fixed value.
   */
  public OutputLinkBuilder paramValue(String name, Object value) {
    if (params == null) {
      params = new ArrayList<UIParameter>();
    }
    UIParameter param = new UIParameter();
    param.setName(name);
    param.setValue(value);
    params.add(param);
    return this;
  }

  public OutputLinkBuilder value(String value) {
    this.value = value;
    return this;
  }

  public OutputLinkBuilder target(String target) {
    this.target = target;
    return this;
  }

  private UIParameter createParam(String name, String expression) {
    UIParameter param = new UIParameter();
    param.setName(name);
    param.setValueExpression("value", ContextUtil.createValueExpression(expression, String.class));
    return param;
  }

  @Override
  public <T extends UIComponent> T  build() {
    HtmlOutputLink link = create(new HtmlOutputLink());
    link.setStyle(getStyle());
    link.setStyleClass(styleClass);
    link.setValue(value);
    // Only the target is skipped when null; style, style class and value are set even when null.
    if (target != null) {
      link.setTarget(target);
    }
    buildChildren(link);
    if (params != null) {
      link.getChildren().addAll(params);
    }
    setValueExpressions(link);
    return (T) link;
  }

}
