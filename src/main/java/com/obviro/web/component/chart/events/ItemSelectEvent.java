package com.obviro.web.component.chart.events;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * Queued by a chart renderer when an item of the chart is clicked: the item's position in the data and
 * the series it belongs to.
 */
public class ItemSelectEvent extends FacesEvent {

  private static final long serialVersionUID = 4136870937745823147L;

  private final int itemIndex;
  private final int seriesIndex;

  public ItemSelectEvent(UIComponent component, int itemIndex, int seriesIndex) {
    // The chart component is the source of the event.
    super(component);
    this.itemIndex = itemIndex;
    this.seriesIndex = seriesIndex;
  }

  public int getItemIndex() {
    return itemIndex;
  }

  public int getSeriesIndex() {
    return seriesIndex;
  }

  @Override
  public boolean isAppropriateListener(FacesListener listener) {
    // Only ItemSelectListener instances are passed to processListener, so its cast holds.
    return listener instanceof ItemSelectListener;
  }

  @Override
  public void processListener(FacesListener listener) {
    ((ItemSelectListener) listener).processItemSelect(this);
  }
}
