/*
 * Builds a message component whose type depends on whether a target id was set: an HtmlMessage
 * bound to that component, or an HtmlMessages list laid out as a table with details shown. Both
 * branches copy the tooltip flag, style and style class.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.ifw.html.HtmlMessage;
import com.obviro.web.component.ifw.html.HtmlMessages;

import javax.faces.component.UIComponent;

public class MessageBuilder extends AbstractBuilder<MessageBuilder, UIComponent> {

  String    forComponent;
  boolean   tooltip;

  public MessageBuilder(String id) {
    this.id = id;
  }

  public MessageBuilder forComponent(String id) {
    this.forComponent = id;
    return this;
  }

  public MessageBuilder showTooltip() {
    tooltip = true;
    return this;
  }
  @Override
  public <T extends UIComponent> T build() {
    // With a target, the target id is also used as the message's title.
    if (forComponent != null) {
      HtmlMessage msg = new HtmlMessage();
      msg.setId(id);
      msg.setFor(forComponent);
      msg.setTitle(forComponent);
      msg.setTooltip(tooltip);
      msg.setStyle(getStyle());
      msg.setStyleClass(styleClass);
      return (T) msg;
    } else {
      HtmlMessages msgs = new HtmlMessages();
      msgs.setLayout("table");
      msgs.setTitle(forComponent);
      msgs.setTooltip(tooltip);
      msgs.setStyle(getStyle());
      msgs.setStyleClass(styleClass);
      msgs.setShowDetail(true);
      return (T) msgs;
    }

  }

}
