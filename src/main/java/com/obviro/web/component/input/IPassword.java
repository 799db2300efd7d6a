/*
 * A secret input component that sets its own renderer type and family and keeps everything else
 * from the HtmlInputSecret it extends.
 */
package com.obviro.web.component.input;

import com.obviro.web.component.ifw.html.HtmlInputSecret;

public class IPassword extends HtmlInputSecret {

  public final static String COMPONENT_FAMILY = "com.obviro.faces.IPassword";
  public final static String RENDERER_TYPE = "com.obviro.faces.IPasswordRenderer";
  
  public IPassword() {
    super();
    setRendererType(RENDERER_TYPE);
  }

  @Override
  public String getFamily() {
    return COMPONENT_FAMILY;
  }

}
