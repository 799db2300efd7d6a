package com.obviro.nvsi.inventory.task;

import java.util.List;
import java.util.Map;

import com.obviro.nvsi.inventory.task.model.ActionGroupExecutionResult;
import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;

/**
 * Loads actions with their input, runs them on targets (as jobs) and reports how they went. The
 * target type and target oids are null for an action run without targets.
 */
public interface ITaskExecutionService
{
  /**
   * Only loadTask takes canSchedule. The other load, execute and preview calls take the same
   * target type, action oid and target oids, and the target type and oids are null when the action
   * runs without targets.
   */
  LoadedTaskParams loadTask(String targetType, String taskDefOid, List<String> targetOids, boolean canSchedule);

  LoadedTaskParams loadExecuteTask(String targetType, String taskDefOid, List<String> targetOids);

  /**
   * @return the action of a saved task, with the input stored on the task
   */
  LoadedTaskParams getTaskInputParams(String taskOid);

  LoadedTaskParams getSchemaAttributes(String taskDefOid);

  LoadedTaskParams executeTasks(String targetType, String taskDefOid, List<String> targetOids);

  LoadedTaskParams executeTasksWithInput(String targetType, LoadedTaskParams task, String taskDefOid,
      List<String> targetOids);

  /**
   * Differs from executeTasksWithInput only by the wait flag.
   */
  LoadedTaskParams executeBatchTasksWithInput(String targetType, LoadedTaskParams task, String taskDefOid,
      List<String> targetOids, boolean wait);

  /**
   * @return the text the action would run, in its results
   */
  LoadedTaskParams preview(String targetType, LoadedTaskParams task, String taskDefOid, List<String> targetOids);

  /**
   * Takes the same arguments as preview plus the id of a job.
   */
  LoadedTaskParams advancedPreview(String targetType, LoadedTaskParams task, String taskDefOid,
      List<String> targetOids, String jobId);

  /**
   * Saves the action with its input as a task, scheduled when a schedule is given.
   */
  LoadedTaskParams saveTaskCollection(LoadedTaskParams task, ScheduleData schedule);

  /**
   * Saves the action with its input and targets as a task, scheduled when a schedule is given.
   */
  LoadedTaskParams saveTasksWithInput(String targetType, LoadedTaskParams task, String taskDefOid,
      List<String> targetOids, ScheduleData schedule);

  void removeSchedule(String taskOid);

  /**
   * @return a description of a run of the named action on the targets
   */
  String getDescription(String actionName, List<String> targetOids);

  /**
   * @return the result on each target, by target oid
   */
  Map<String, ActionExecResult> getExecutionResults(String jobId);

  /**
   * One entry for each action the action group run took, each with its own results by target oid.
   */
  List<ActionGroupExecutionResult> getActionGroupExecutionResults(String jobId);
}
