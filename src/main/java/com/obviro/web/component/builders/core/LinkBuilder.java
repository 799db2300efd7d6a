/*
 * Collects settings for an HtmlCommandLink and its nested UIParameter children, then assembles the
 * link in build(). Parameters are kept in a list created on first use. They are added after the
 * children built by the base builder, so they follow any nested content. An action listener given
 * as an expression string is turned into a listener through ContextUtil.
 */
package com.obviro.web.component.builders.core;

import com.obviro.common.collections.Tuples;
import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.ifw.html.HtmlCommandLink;
import com.obviro.web.component.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.event.ActionEvent;

public class LinkBuilder extends AbstractBuilder<LinkBuilder, HtmlCommandLink> {

  List<UIParameter> params;
  String actionListener;
  boolean immediate;
  String title;
  String onclick;

  public LinkBuilder action(String actionListener) {
    this.actionListener = actionListener;
    return this;
  }

  public LinkBuilder onClick(String onclick) {
    this.onclick = onclick;
    return this;
  }

  public LinkBuilder title(String title) {
    this.title = title;
    return this;
  }

  public LinkBuilder immediate(boolean immediate) {
    this.immediate = immediate;
    return this;
  }

  /**
   * Binds the parameter's value to an expression evaluated as a String, rather than storing a
   * fixed value.
   */
  public LinkBuilder param(String name, String expression) {
    if (params == null) {
      params = new ArrayList<UIParameter>();
    }
    params.add(createParam(name, expression));
    return this;
  }

  /**
   * A null array leaves the builder unchanged; each pair adds a parameter named by e0 and bound to
   * the expression in e1, in array order.
   */
  public LinkBuilder param(Tuples.T2<String, String>... pairs) {
    if (pairs == null) {
      return this;
    }
    if (params == null) {
      params = new ArrayList<UIParameter>();
    }
    for (Tuples.T2<String, String> pair : pairs) {
      params.add(createParam(pair.e0, pair.e1));
    }
    return this;
  }

  /**
   * Stores the object itself as the parameter's fixed value, unlike param(), which binds an
   * expression.
   */
  public LinkBuilder paramValue(String name, Object value) {
    if (params == null) {
      params = new ArrayList<UIParameter>();
    }
    UIParameter param = new UIParameter();
    param.setName(name);
    param.setValue(value);
    params.add(param);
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
    HtmlCommandLink link = create(new HtmlCommandLink());
    link.setId(id);
    link.setPartialSubmit(partialSubmit);
    link.setStyle(getStyle());
    link.setStyleClass(styleClass);
    // onclick and title are only set when given; id, style, style class and immediate are set even
    // when null or false.
    if (onclick != null) {
      link.setOnclick(onclick);
    }
    if (title != null) {
      link.setTitle(title);
    }
    if (actionListener != null) {
      link.addActionListener(ContextUtil.createActionListener(actionListener, ActionEvent.class));
    }
    link.setImmediate(immediate);
    buildChildren(link);
    // Parameters are appended after buildChildren, so they end up after any child components.
    if (params != null) {
      link.getChildren().addAll(params);
    }
    setValueExpressions(link);
    return (T) link;
  }

}
