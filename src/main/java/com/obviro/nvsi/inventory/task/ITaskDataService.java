package com.obviro.nvsi.inventory.task;

import com.obviro.nvsi.inventory.task.model.TaskDataParams;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.common.action.dto.ActionDataDTO;
import com.obviro.redcell.interfaces.common.action.dto.ActionGroupDTO;

/**
 * Saved action input (action data) and action groups.
 */
public interface ITaskDataService
{
  /**
   * @return new, unsaved input data for the action
   */
  SimpleModelParams<TaskDataParams> createActionData(String actionDefOid);

  /**
   * Action data is addressed by a numeric id, while actions and action groups use string ids.
   */
  SimpleModelParams<TaskDataParams> getActionData(Long actionDataId);

  ReturnParams saveActionData(TaskDataParams data);

  ReturnParams deleteActionData(Long actionDataId);

  /**
   * Runs the action with the saved data; the token of the result names the job.
   */
  ReturnParams executeActionData(Long actionDataId);

  ReturnParams executeActionGroup(String actionGroupId);

  ReturnParams saveActionGroupData(ActionGroupDTO actionGroup, ScheduleData schedule);

  /**
   * This call and convertActionData translate in opposite directions between the saved input model
   * and the server's action data DTO.
   */
  ActionDataDTO convertTaskData(TaskDataParams data);

  TaskDataParams convertActionData(ActionDataDTO data);
}
