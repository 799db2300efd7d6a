/*
 * Configures a ConfirmationPanel through chained calls. The panel is created along with the
 * builder and every setter writes into it at once, so build only applies value expressions and
 * returns that same instance. Its id is what ButtonBuilder.confirmPanel expects when linking a
 * button to the panel.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.BaseBuilder;
import com.obviro.web.component.toolkit.ConfirmationPanel;

import javax.faces.component.UIComponent;

public class ConfirmationPanelBuilder extends BaseBuilder<ConfirmationPanelBuilder> {
  ConfirmationPanel cp = new ConfirmationPanel();
  public ConfirmationPanelBuilder(String id) {
    cp.setId(id);
  }

  public ConfirmationPanelBuilder title(String title) {
    cp.setTitle(title);
    return this;
  }

  public ConfirmationPanelBuilder message(String message) {
    cp.setMessage(message);
    return this;
  }
  public ConfirmationPanelBuilder acceptLabel(String acceptLabel) {
    cp.setAcceptLabel(acceptLabel);
    return this;
  }

  public ConfirmationPanelBuilder cancelLabel(String cancelLabel) {
    cp.setCancelLabel(cancelLabel);
    return this;
  }

  public ConfirmationPanelBuilder autoCenterToParent(boolean autoCenterToParent) {
    cp.setCenterToParent(autoCenterToParent);
    return this;
  }

  public ConfirmationPanelBuilder autoCenterScreen(boolean autoCenter) {
    cp.setAutoCentre(autoCenter);
    return this;
  }

  public ConfirmationPanelBuilder draggable(boolean isDraggable) {
    cp.setDraggable(isDraggable);
    return this;
  }
  
  public ConfirmationPanelBuilder headerStyle(ConfirmationPanel.HeaderStyle style) {
    // A null style leaves the current style class unchanged; CRITICAL, WARNING and GREEN map to
    // pnlCnfRed, pnlCnfOrange and pnlCnfGreen, and any other value clears the class.
    if (style != null) {
      switch (style) {
        case CRITICAL:
          cp.setStyleClass("pnlCnfRed");
          break;
        case WARNING:
          cp.setStyleClass("pnlCnfOrange");
          break;
        case GREEN:
          cp.setStyleClass("pnlCnfGreen");
          break;
        default:
          cp.setStyleClass(null);
          break;
      }
    }
    return this;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public <T extends UIComponent> T build() {
    setValueExpressions(cp);
    return (T)cp;
  }
}
