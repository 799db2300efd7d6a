package com.obviro.nvsi.adaptivecli;

import com.obviro.activeconfig.interfaces.dto.ACLIHistoryDTO;
import com.obviro.activeconfig.interfaces.dto.ACLIResultDTO;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ScriptDTO;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;

import java.util.List;
import java.util.Map;

/**
 * Adaptive CLI actions: their definitions (with scripts and attribute schema), runs and results.
 */
public interface IAdaptiveCLIService
{
    /**
     * A new, unsaved action definition held in the user's session.
     */
    SimpleModelParams<ACLIDTO> createAdaptiveCLI(String sessionId);

    /**
     * The action with this oid, for the given user session.
     */
    SimpleModelParams<ACLIDTO> getAdaptiveCLI(String sessionId, String oid);

    /**
     * A new, unsaved copy of an action, with or without its attribute schema.
     */
    SimpleModelParams<ACLIDTO> copyAdaptiveCLI(String sessionId, String oid, boolean copySchema);

    /**
     * Saves the action with its scripts. An action without a task definition oid counts as new
     * (see ACLIDTO.isNew).
     */
    ModificationParams saveAdaptiveCLI(String sessionId, ACLIDTO acli);

    ModificationParams validateScript(ACLIDTO acli, ScriptDTO script);

    /**
     * The attribute labels of the action's target type, by attribute name.
     */
    Map<String, String> fetchTargetLabels(ACLIDTO acli);

    /**
     * An action definition with one script, for editing a script attribute of an entity of the
     * given type.
     */
    ACLIDTO getGenericScript(String targetEntityType, String scriptEntityType);

    /**
     * The scripts of the action with this oid.
     */
    SimpleModelParams<ScriptDTO> getScripts(String oid);

    /**
     * The results of the action's last run.
     */
    SimpleModelParams<ACLIResultDTO> getLastResults(String oid);

    /**
     * One recorded run, by its history oid.
     */
    SimpleModelParams<ACLIHistoryDTO> getHistory(String historyOid);

    /**
     * Runs again the run recorded under this history oid.
     */
    ReturnParams executeHistoricalRun(String historyOid);

    /**
     * Deletes several recorded runs in one call.
     */
    ReturnParams deleteHistoricalRuns(List<String> historyOids);

    boolean checkForPerlInstallation();
}
