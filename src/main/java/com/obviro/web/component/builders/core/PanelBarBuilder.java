/*
 * Assembles a PanelBar from an ordered list of bar groups, each edited through its own nested
 * sub-builder. titleGroup() and itemGroup() add the new group to the list at once and return a
 * sub-builder whose end() leads back to the parent. Groups therefore appear in the order they were
 * opened. build() puts the collected groups into the bar, copies only the options that were set
 * and applies value expressions.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.bars.BarGroup;
import com.obviro.web.component.bars.ItemDivider;
import com.obviro.web.component.bars.PanelBar;
import com.obviro.web.component.bars.items.ItemsGroup;
import com.obviro.web.component.bars.items.TitleGroup;
import com.obviro.web.component.builders.base.BaseBuilder;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class PanelBarBuilder extends BaseBuilder<PanelBarBuilder> {

  PanelBar reference;
  List<BarGroup> children;

  /**
   * These are boxed so that null means "not set", and build() then leaves the bar's own default
   * alone.
   */
  Boolean panelHeader;
  Boolean expandable;
  Boolean isBlueStyle;
  String   styleCSS;
  String   styleClass;

  public PanelBarBuilder panelHeader(boolean panelHeader) {
    this.panelHeader = panelHeader;
    return this;
  }

  public PanelBarBuilder expandable(boolean expandable) {
    this.expandable = expandable;
    return this;
  }

  public PanelBarBuilder styleBlueBackground() {
    this.isBlueStyle = true;
    return this;
  }

  public PanelBarBuilder styleCSS(String styleCSS) {
    this.styleCSS = styleCSS;
    return this;
  }

  public PanelBarBuilder styleClass(String styleClass) {
    this.styleClass = styleClass;
    return this;
  }

  /**
   * The group is in the list before the caller fills it, so its position is fixed by when this is
   * called, not by when end() is called.
   */
  public TitleItemGroup<PanelBarBuilder> titleGroup() {
    if (children == null) {
      children = Lists.newArrayList();
    }
    TitleItemGroup<PanelBarBuilder> tg = new TitleItemGroup<PanelBarBuilder>(this);
    children.add(tg.bg);
    return tg;
  }

  public ItemGroup<PanelBarBuilder> itemGroup() {
    if (children == null) {
      children = Lists.newArrayList();
    }
    ItemGroup<PanelBarBuilder> ig = new ItemGroup<PanelBarBuilder>(this, this);
    children.add(ig.bg);
    return ig;
  }

  <P> ItemGroup<P> itemGroup(P parent) {
    // Package-level variant whose end() returns the given parent instead of this builder, so an
    // enclosing builder can resume its chain; the group still joins this bar's list.
    if (children == null) {
      children = Lists.newArrayList();
    }
    ItemGroup<P> ig = new ItemGroup<P>(parent, this);
    children.add(ig.bg);
    return ig;
  }

  /**
   * Sub-builder for a TitleGroup; each VE method ignores null and binds the named attribute to a
   * String expression, while the plain setters store fixed values.
   */
  public static class TitleItemGroup<P> extends AbstractItem<TitleGroup, P, TitleItemGroup<P>> {

    TitleItemGroup(P pb) {
      super(pb, new TitleGroup());
    }

    public TitleItemGroup<P> heading(String heading) {
      bg.setValue(heading);
      return this;
    }

    public TitleItemGroup<P> headingVE(String headingVE) {
      if (headingVE != null)
        bg.setValueExpression("value", ContextUtil.createValueExpression(headingVE, String.class));
      return this;
    }

    public TitleItemGroup<P> tooltipVE(String tooltipVE) {
      if (tooltipVE != null)
        bg.setValueExpression("title", ContextUtil.createValueExpression(tooltipVE, String.class));
      return this;
    }

    public TitleItemGroup<P> iconVE(String iconVE) {
      if (iconVE != null)
        bg.setValueExpression("image", ContextUtil.createValueExpression(iconVE, String.class));
      return this;
    }

    public TitleItemGroup<P> icon(String icon) {
      bg.setImage(icon);
      return this;
    }

    public TitleItemGroup<P> tooltip(String tooltip) {
      bg.setTitle(tooltip);
      return this;
    }

    @Override
    public <T extends UIComponent> T build() {
      return (T) bg;
    }
  }

  /**
   * Sub-builder for an ItemsGroup that holds dividers and components; null components are skipped
   * rather than added.
   */
  public static class ItemGroup<P> extends AbstractItem<ItemsGroup, P, ItemGroup<P>> {

    /**
     * Runs before the caller appends bg to children, so a size of 1 means exactly one group
     * already exists. For example, titleGroup() then itemGroup() gives RIGHT, while a third group
     * sees size 2 and keeps its default unless orientation() is called.
     */
    ItemGroup(P pb, PanelBarBuilder ref) {
      super(pb, new ItemsGroup());
      // the second group of a bar is aligned to the right
      if (ref.children != null && ref.children.size() == 1)
        bg.setOrientation(BarGroup.Orientation.RIGHT);
    }

    public ItemGroup<P> divider() {
      return divider(null);
    }

    /**
     * False adds nothing; true adds a divider with no rendered binding.
     */
    public ItemGroup<P> divider(boolean isRendered) {
      if (isRendered)
        return divider(null);
      return this;
    }

    /**
     * A non-null expression is bound to the divider's rendered attribute as a Boolean; null leaves
     * that attribute unbound.
     */
    public ItemGroup<P> divider(String renderedVE) {
      ItemDivider id = new ItemDivider();
      if (renderedVE != null)
        id.setValueExpression("rendered", ContextUtil.createValueExpression(renderedVE, Boolean.class));
      bg.getChildren().add(id);
      return this;
    }

    public ItemGroup<P> add(UIComponent c) {
      if (c != null)
        bg.getChildren().add(c);
      return this;
    }

    public ItemGroup<P> addAll(List<UIComponent> components) {
      if (CollectionUtils.isNotEmpty(components)) {
        bg.getChildren().addAll(components);
      }
      return this;
    }

    public ItemGroup<P> add(boolean expression, UIComponent c) {
      if (expression && c != null)
        bg.getChildren().add(c);
      return this;
    }

    /**
     * The builder is built at once, so later changes to it do not reach this group.
     */
    public ItemGroup<P> add(ButtonGroupBuilder b) {
      if (b != null)
        bg.getChildren().add(b.build());
      return this;
    }

    public ItemGroup<P> add(ButtonBuilder b) {
      if (b != null)
        bg.getChildren().add(b.build());
      return this;
    }

    public ItemGroup<P> add(DropDownButtonBuilder b) {
      if (b != null)
        bg.getChildren().add(b.build());
      return this;
    }

    @Override
    public <T extends UIComponent> T build() {
      return (T) bg;
    }
  }

  /**
   * Shared base for the group sub-builders: the self-type T lets orientation() return the concrete
   * sub-builder, pb is what end() returns, and bg is the group being filled.
   */
  static abstract class AbstractItem<B extends BarGroup, P, T extends AbstractItem<B, P, T>> extends
      BaseBuilder<T> {

    P pb;
    B bg;

    AbstractItem(P pb, B bg) {
      this.pb = pb;
      this.bg = bg;
    }

    public T orientation(BarGroup.Orientation o) {
      bg.setOrientation(o);
      return (T) this;
    }

    public P end() {
      return pb;
    }
  }

  /**
   * The first call creates the bar; later calls reuse it, clearing its children and re-adding the
   * current list so that groups are not duplicated.
   */
  @Override
  public <T extends UIComponent> T build() {
    if (reference == null) {
      reference = new PanelBar();
      if (children != null) {
        reference.getChildren().addAll(children);
      }
    } else {
      reference.getChildren().clear();
      if (children != null) {
        reference.getChildren().addAll(children);
      }
    }
    // Only options that were set are copied; styleClass is copied even when null, but styleCSS
    // only when non-null.
    if (expandable != null)
      reference.setExpandable(this.expandable);
    if (isBlueStyle != null)
      reference.setBlueStyle(isBlueStyle);
    if (panelHeader != null)
      reference.setPanelHeader(panelHeader);
    if (this.styleCSS != null)
      reference.setStyle(styleCSS);
    reference.setStyleClass(styleClass);
    setValueExpressions(reference);
    return (T) reference;
  }

}
