package com.obviro.nvsi.inventory.link;

import java.io.Serializable;

/**
 * A kind of link as offered for a link discovery: whether it is selected, and whether the data it
 * needs are collected (which can be chosen only while it is enabled).
 */
public class LinkTypeModel implements Serializable
{
  private static final long serialVersionUID = 1L;

  private LinkType type;
  private boolean selected;
  /**
   * Both are false until setValues or their setters change them.
   */
  private boolean enabled;
  private boolean collect;

  public LinkTypeModel(LinkType type, boolean selected)
  {
    this.type = type;
    this.selected = selected;
  }

  public LinkType getType()
  {
    return type;
  }

  public boolean isSelected()
  {
    return selected;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public boolean isCollect()
  {
    return collect;
  }

  /**
   * Sets collect on its own. Nothing here ties it to enabled, so callers keep that rule.
   */
  public void setCollect(boolean collect)
  {
    this.collect = collect;
  }

  /**
   * Sets both flags at once, for example setValues(false, false) when a kind is turned off.
   */
  public void setValues(boolean enabled, boolean collect)
  {
    this.enabled = enabled;
    this.collect = collect;
  }
}
