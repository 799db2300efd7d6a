/*
 * Collects a colour and a pointer position, then on build creates a BubblePanel, copies them over,
 * and applies the id, value expressions and child components before returning it.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.common.BubblePanel;

import javax.faces.component.UIComponent;

public class BubblePanelBuilder extends AbstractBuilder<BubblePanelBuilder, BubblePanel> {

  BubblePanel.Colors color;
  BubblePanel.PointerPos pointer;

  public BubblePanelBuilder color(BubblePanel.Colors color) {
    this.color = color;
    return this;
  }

  public BubblePanelBuilder pointer(BubblePanel.PointerPos pointer) {
    this.pointer = pointer;
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends UIComponent> T build() {
    BubblePanel bp = create(new BubblePanel());
    // Colour and pointer are copied even when never set, so an unset one passes null to the panel.
    bp.setColor(color);
    bp.setPointer(pointer);
    // The id is assigned only when one was given, leaving the component's own default otherwise.
    if (id != null) {
      bp.setId(id);
    }
    setValueExpressions(bp);
    buildChildren(bp);
    return (T) bp;
  }
}
