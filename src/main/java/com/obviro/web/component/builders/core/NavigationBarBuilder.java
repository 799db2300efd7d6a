/*
 * Wraps a single NavigationBar created together with the builder and writes every setting straight
 * into it, so each call takes effect at once rather than in build(). build() only applies the base
 * builder's value expressions and returns that same instance, so repeated builds hand back one
 * shared bar.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.bars.NavigationBar;
import com.obviro.web.component.bars.items.NavItem;
import com.obviro.web.component.builders.base.BaseBuilder;

import java.util.List;

import javax.faces.component.UIComponent;

public class NavigationBarBuilder extends BaseBuilder<NavigationBarBuilder> {

  NavigationBar reference = new NavigationBar();

  public NavigationBarBuilder add(NavItem item) {
    reference.addItem(item);
    return this;
  }

  public NavigationBarBuilder id(String id) {
    reference.setId(id);
    return this;
  }

  /**
   * Wraps the id and title in a new NavItem before adding it.
   */
  public NavigationBarBuilder add(Comparable<?> id, String title) {
    reference.addItem(new NavItem(id, title));
    return this;
  }

  public NavigationBarBuilder add(List<NavItem> items) {
    reference.addItems(items);
    return this;
  }

  public NavigationBarBuilder clear() {
    reference.clear();
    return this;
  }

  /**
   * The home label is stored as the bar's value; the two-argument form also sets the bar's context
   * value.
   */
  public NavigationBarBuilder homeLabel(String label) {
    reference.setValue(label);
    return this;
  }

  public NavigationBarBuilder homeLabel(String label, Comparable<?> contextValue) {
    reference.setValue(label);
    reference.setContextValue(contextValue);
    return this;
  }

  public NavigationBarBuilder listener(String listener) {
    reference.setItemListener(listener);
    return this;
  }

  public NavigationBarBuilder rendered(boolean rendered) {
    reference.setRendered(rendered);
    return this;
  }

  /**
   * Reads back from the bar, so it reflects the last rendered() call or the bar's default.
   */
  public boolean isRendered() {
    return reference.isRendered();
  }

  public NavigationBarBuilder disabled(boolean disabled) {
    reference.setDisabled(disabled);
    return this;
  }

  @Override
  public <T extends UIComponent> T build() {
    setValueExpressions(reference);
    return (T) reference;
  }

}
