/*
 * Builds an HtmlOutputLabel from flags collected by the fluent setters and turns them into the
 * label's text and an inline style in build(). The text and the bold/underline part are only
 * produced when a value was given. The remaining style flags only apply when the base builder
 * supplies no style of its own. The color is appended after either style branch, and value
 * expressions are applied last.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.ifw.html.HtmlOutputLabel;
import com.obviro.web.component.style.domain.IWebColor;

import java.util.Formatter;

import javax.faces.component.UIComponent;

public class LabelBuilder extends AbstractBuilder<LabelBuilder, HtmlOutputLabel> {

  IWebColor color;
  String    forComponent;
  String value;
  boolean colon;
  boolean bold;
  boolean error;
  boolean largefont;
  boolean nowrap;
  boolean underline;
  boolean noLineHeight;
  String title;

  public LabelBuilder forComponent(String componentName) {
    forComponent = componentName;
    return this;
  }

  public LabelBuilder value(String value) {
    this.value = value;
    return this;
  }

  public LabelBuilder color(IWebColor color) {
    this.color = color;
    return this;
  }

  public LabelBuilder bold() {
    bold = true;
    return this;
  }

  public LabelBuilder noLineHeight() {
    noLineHeight = true;
    return this;
  }

  public LabelBuilder underline() {
    underline = true;
    return this;
  }

  public LabelBuilder nowrap() {
    nowrap = true;
    return this;
  }
  
  public LabelBuilder addColon() {
    colon = true;
    return this;
  }

  public LabelBuilder addColon(boolean visible) {
    colon = visible;
    return this;
  }

  public LabelBuilder largefont() {
    largefont = true;
    return this;
  }
  
  public LabelBuilder error() {
    error = true;
    return this;
  }
  
  public LabelBuilder error(boolean condition) {
    error = condition;
    return this;
  }
  
  public LabelBuilder title(String title) {
    this.title = title;
    return this;
  }

  /**
   * Example with no base style, value "Name", addColon(), bold() and largefont(): the text becomes
   * "Name:" and the style becomes "font-weight:bold;line-height: 200%; font-size:1.2em;", followed
   * by the color fragment if one was set.
   */
  @Override
  public <T extends UIComponent> T build() {
    HtmlOutputLabel l = create(new HtmlOutputLabel());
    l.setFor(forComponent);
    l.setTitle(title);
    String nStyle = getStyle();
    String fontStyle = null;
    if (value != null) {
        Formatter f = new Formatter();
        if (colon) {
            f.format("%s:", value);
        } else {
            f.format("%s", value);
        }
        // fontStyle stays null unless bold or underline is on; with both on it becomes
        // "font-weight:bold;text-decoration:underline;".
        if (bold || underline) {
          fontStyle = "";
          if (bold)
              fontStyle =  "font-weight:bold;";
          if (underline) {
              fontStyle = fontStyle + "text-decoration:underline;";
          }
        }
        // The finally closes the Formatter even if setValue throws.
        try {
            l.setValue(f.toString());
        } finally {
            f.close();
        }
    }
    // When getStyle() returns a style, only the font style is appended to it, and noLineHeight,
    // largefont, nowrap and error have no effect.
    if (nStyle != null) {
      if (fontStyle != null) {
        nStyle += fontStyle;
      }
      l.setStyle(nStyle);
    } else {
      StringBuilder builder = new StringBuilder();
      if (fontStyle != null) {
          builder.append(fontStyle);
      }
      // The 200% line height is on by default and is only dropped after noLineHeight().
      if (!noLineHeight) {
        builder.append("line-height: 200%;");
      }
      
      if (largefont) {
        builder.append(" font-size:1.2em;");
      }
      
      if (nowrap) {
        builder.append(" white-space:nowrap;");
      }
      
      if (error) {
        builder.append(" color: red;");
      }
      l.setStyle(builder.toString());
    }
    if (styleClass != null) {
      l.setStyleClass(styleClass);
    }
    setColor(l);
    setValueExpressions(l);
    return (T) l;
  }

  /**
   * Merges the color's style fragment into the style build() already set, so it must run after the
   * setStyle calls.
   */
  private void setColor(HtmlOutputLabel l) {
    if (color != null) {
      l.setStyle(BuilderUtil.appendStyle(l.getStyle(), color.toStyleColor()));
    }
  }

}
