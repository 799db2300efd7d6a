package com.obviro.nvsi.inventory.task;

import java.util.List;

import com.obviro.nvsi.core.model.ImportExportResult;
import com.obviro.nvsi.inventory.task.model.TaskParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.common.action.dto.ActionDataDTO;

/**
 * Actions (task definitions) and the tasks made of them.
 */
public interface ITaskService
{
  /**
   * Tasks are addressed by task oid, actions by task definition oid; both are strings, so mixing
   * them up still compiles.
   */
  TaskParams getTask(String taskOid);

  /**
   * @return the input attributes of the action
   */
  TaskParams getSchemaAttributes(String taskDefOid);

  /**
   * @return the oids of the actions whose name contains the text and that apply to one of the
   *         target types
   */
  List<String> getActivitiesByName(String name, List<String> targetTypes);

  /**
   * @return the saved input data of the action
   */
  SimpleModelParams<ActionDataDTO> getActionData(String actionOid);

  ReturnParams deleteTasks(List<String> taskOids);

  /**
   * Deploys the actions as web services, or withdraws them.
   */
  TaskParams deployTasks(boolean deploy, List<String> taskDefOids);

  /**
   * Takes no argument, unlike the other calls here.
   */
  ImportExportResult exportWSDL();
}
