/*
 * Holds the entity OID and schedule model given at construction and returns them unchanged.
 * Subclasses supply validation and execution for each ActionType; execution returns a success flag
 * paired with a string.
 */
package com.obviro.netview.app.schedule;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.ui.component.rc.schedule.IScheduleDataHandler;
import com.obviro.nvsi.schedule.model.ScheduleData;

public abstract class BaseScheduleDataHandler<T extends ScheduleData> implements IScheduleDataHandler<T> {
  private T model;
  private String entityOid;

  public BaseScheduleDataHandler(String entityOid, T model) {
    this.entityOid = entityOid;
    this.model = model;
  }

  @Override
  public T getModel() {
    return model;
  }

  @Override
  public String getEntityOid() {
    return entityOid;
  }

  @Override
  public abstract boolean validate(ActionType actionType);

  @Override
  public abstract Tuples.T2<Boolean, String> invokeAction(ActionType actionType);
}
