/*
 * Declares a builder typed for HtmlPanelGroup, together with a nested OverlayBuilder interface
 * that has no methods.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;

import javax.faces.component.UIComponent;

public class OverlayPanelBuilder extends AbstractBuilder<OverlayPanelBuilder, HtmlPanelGroup>  {
  
  public interface OverlayBuilder {
    
  }
  

  @Override
  public <T extends UIComponent> T build() {
    return null;
  }

}
