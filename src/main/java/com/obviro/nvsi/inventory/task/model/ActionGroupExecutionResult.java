package com.obviro.nvsi.inventory.task.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;

/**
 * How one action of an action group run went: its result on each target, by target oid.
 */
public class ActionGroupExecutionResult implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String actionId;
  private String actionName;
  /**
   * A LinkedHashMap keeps the targets in the order they were added. The setter copies into a new
   * one in the given map's iteration order, and a null map throws NullPointerException.
   */
  private LinkedHashMap<String, ActionExecResult> results = new LinkedHashMap<String, ActionExecResult>();

  public ActionGroupExecutionResult()
  {
  }

  public ActionGroupExecutionResult(String actionId, String actionName)
  {
    this.actionId = actionId;
    this.actionName = actionName;
  }

  public String getActionId()
  {
    return actionId;
  }

  public void setActionId(String actionId)
  {
    this.actionId = actionId;
  }

  public String getActionName()
  {
    return actionName;
  }

  public void setActionName(String actionName)
  {
    this.actionName = actionName;
  }

  public Map<String, ActionExecResult> getResults()
  {
    return results;
  }

  public void setResults(Map<String, ActionExecResult> results)
  {
    this.results = new LinkedHashMap<String, ActionExecResult>(results);
  }
}
