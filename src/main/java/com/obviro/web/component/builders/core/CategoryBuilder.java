/*
 * Builds a Category select component from an id, an optional preset list of categories, a selected
 * entity and a default sort attribute.
 */
package com.obviro.web.component.builders.core;

import com.obviro.netview.ui.component.core.Category;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.layout.forms.InputType;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;

public class CategoryBuilder extends AbstractInputBuilder<CategoryBuilder> {
  BeanEntity category;
  private List<BeanEntity> categories;
  private String defaultSortAttribute;

  public CategoryBuilder(String id) {
    this.id = id;
  }

  public CategoryBuilder value(BeanEntity category) {
    this.category = category;
    return this;
  }

  public CategoryBuilder sortOn(String attributeName) {
    this.defaultSortAttribute = attributeName;
    return this;
  }

  public CategoryBuilder categories(List<BeanEntity> categories) {
    this.categories = categories;
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends UIComponent> T build() {
    // A null list picks the id-only Category constructor, while an empty list still goes through
    // the two-argument one.
    Category ref = create(
        categories == null ? new Category(id) : new Category(id, categories));
    if (this.category != null)
      ref.setCategory(this.category);
    // StringUtils.isNotEmpty skips both null and an empty name, so sortOn("") leaves the
    // component's default sort untouched.
    if (StringUtils.isNotEmpty(defaultSortAttribute))
      ref.setDefaultSortAttribute(defaultSortAttribute);
    return (T) ref;
  }

  @Override
  public InputType getInputType() {
    return InputType.SELECT;
  }
}
