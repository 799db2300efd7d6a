package com.obviro.nvsi.inventory.task.model;

import java.util.ArrayList;
import java.util.List;

import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.model.BeanObject;

/**
 * An action loaded for a run: the action and its targets, its input attributes as a bean object
 * (the model), and, once it has run, the job and the results.
 */
public class LoadedTaskParams extends BaseOutParams
{
  private static final long serialVersionUID = 1L;

  private String targetEntityType;
  private String targetTaskDefId;
  /**
   * Starts empty. setTargetIds keeps the list it is given, so later changes by the caller show
   * here, and a null is stored as null.
   */
  private List<String> targetIds = new ArrayList<String>();
  /**
   * Null when the action takes no input; hasAttributes tests only this field.
   */
  private BeanObject model;
  private boolean collection;
  private boolean providesResults;
  private boolean executed;
  /**
   * Starts true, so an instance counts as unsaved until setNew(false) is called.
   */
  private boolean isNew = true;
  /**
   * jobID and results stay null until a run or a preview sets them.
   */
  private String jobID;
  private String results;

  public String getTargetEntityType()
  {
    return targetEntityType;
  }

  public void setTargetEntityType(String targetEntityType)
  {
    this.targetEntityType = targetEntityType;
  }

  public String getTargetTaskDefId()
  {
    return targetTaskDefId;
  }

  public void setTargetTaskDefId(String targetTaskDefId)
  {
    this.targetTaskDefId = targetTaskDefId;
  }

  public List<String> getTargetIds()
  {
    return targetIds;
  }

  public void setTargetIds(List<String> targetIds)
  {
    this.targetIds = targetIds;
  }

  public BeanObject getModel()
  {
    return model;
  }

  public void setModel(BeanObject model)
  {
    this.model = model;
  }

  /**
   * @return true when the action takes input
   */
  public boolean hasAttributes()
  {
    return model != null;
  }

  /**
   * @return true when the action runs a collection of other actions
   */
  public boolean isCollection()
  {
    return collection;
  }

  public void setCollection(boolean collection)
  {
    this.collection = collection;
  }

  public boolean isProvidesResults()
  {
    return providesResults;
  }

  public void setProvidesResults(boolean providesResults)
  {
    this.providesResults = providesResults;
  }

  public boolean isExecuted()
  {
    return executed;
  }

  public void setExecuted(boolean executed)
  {
    this.executed = executed;
  }

  /**
   * @return true while the action is not saved as a task
   */
  public boolean isNew()
  {
    return isNew;
  }

  public void setNew(boolean isNew)
  {
    this.isNew = isNew;
  }

  public String getJobID()
  {
    return jobID;
  }

  public void setJobID(String jobID)
  {
    this.jobID = jobID;
  }

  /**
   * @return the text that a preview produced
   */
  public String getResults()
  {
    return results;
  }

  public void setResults(String results)
  {
    this.results = results;
  }
}
