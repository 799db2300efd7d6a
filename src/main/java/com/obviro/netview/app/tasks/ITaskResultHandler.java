/*
 * Declares how a named action's results are handled: they arrive keyed by string, status and
 * readiness are reported, content is rendered, and validation and execution run over entities.
 */
package com.obviro.netview.app.tasks;

import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;
import com.obviro.transport.beans.BeanEntity;

import java.util.List;
import java.util.Map;

public interface ITaskResultHandler {
	String getActionName();

	String getStatus();

	boolean isValid();

	boolean isResultsReady();

	void setResults(Map<String, ActionExecResult> results);

	String getResultsContent();

	boolean validateResults(List<BeanEntity> entities);

	void executeResults(List<BeanEntity> entities);
}
