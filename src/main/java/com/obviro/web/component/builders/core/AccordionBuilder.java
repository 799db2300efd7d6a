/*
 * Configures an Accordion through chained calls and hands it out from build. The component is
 * created along with the builder and every setter writes straight into it, so build only applies
 * the base class's value expressions and returns that same instance; calling build twice yields
 * one object, not two.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.accordion.Accordion;
import com.obviro.web.component.accordion.AccordionClickEvent;
import com.obviro.web.component.accordion.AccordionItem;
import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.ContextUtil;

import java.util.List;

import javax.faces.component.UIComponent;

public class AccordionBuilder extends AbstractBuilder<AccordionBuilder, Accordion> {
  Accordion accordion = new Accordion();

  public AccordionBuilder(String id) {
    accordion.setId(id);
  }
  
  public AccordionBuilder setItems(List<AccordionItem> items) {
    accordion.setItems(items);
    return this;
  }
  
  public AccordionBuilder mode(Accordion.Mode mode) {
    accordion.setMode(mode);
    return this;
  }
  
  public AccordionBuilder setWidth(String width) {
    accordion.setAccordionWidth(width);
    return this;
  }
  
  public AccordionBuilder listener(String expression) {
    // The expression is compiled into a void method expression whose single parameter is an
    // AccordionClickEvent, so the named method must accept that event type.
    accordion.setActionListener(ContextUtil.voidMethodExpression(expression, AccordionClickEvent.class));
    return this;
  }
  
  public AccordionBuilder setTitleBgColor(WebColor color) {
    accordion.setTitleColor(color.toHTML());
    return this;
  }
  
  public AccordionBuilder setTitleBgColor(String colorHex) {
    accordion.setTitleColor(colorHex);
    return this;
  }  

  @SuppressWarnings("unchecked")
  @Override
  public <T extends UIComponent> T build() {
    setValueExpressions(accordion);
    return (T) accordion;
  }
}
