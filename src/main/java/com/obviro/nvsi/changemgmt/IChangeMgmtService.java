package com.obviro.nvsi.changemgmt;

import com.obviro.changemgmt.domain.vo.StatusCount;
import com.obviro.changemgmt.interfaces.dto.CompliancePolicyDTO;
import com.obviro.changemgmt.interfaces.dto.CompliancePolicyGroupDTO;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;

import java.util.List;

/**
 * Compliance policies and policy groups: editing them, running them and their history.
 */
public interface IChangeMgmtService
{
    /**
     * A new, unsaved policy.
     */
    SimpleModelParams<CompliancePolicyDTO> createCompliancePolicy();

    /**
     * This loads a saved policy by its oid; createCompliancePolicy gives an unsaved one.
     */
    SimpleModelParams<CompliancePolicyDTO> getCompliancePolicy(String oid);

    /**
     * This saves a new policy from createCompliancePolicy or an edited one.
     */
    ReturnParams saveCompliancePolicy(CompliancePolicyDTO policy);

    /**
     * A new, unsaved policy group.
     */
    SimpleModelParams<CompliancePolicyGroupDTO> createCompliancePolicyGroup();

    /**
     * This loads a saved policy group by its oid.
     */
    SimpleModelParams<CompliancePolicyGroupDTO> getCompliancePolicyGroup(String oid);

    /**
     * This saves a new group from createCompliancePolicyGroup or an edited one.
     */
    ReturnParams saveCompliancePolicyGroup(CompliancePolicyGroupDTO group);

    /**
     * The targets of a policy or policy group.
     */
    SimpleModelParams<BeanEntity> getCompliancePolicyTargets(String oid);

    /**
     * This deletes policies or policy groups; it returns nothing, so there is no result to check.
     */
    void deleteCompliances(List<String> oids);

    /**
     * This refreshes the targets of the listed policies or groups.
     */
    void refreshTargets(List<String> oids);

    /**
     * Runs a policy; gives the id of the job.
     */
    String executeCompliance(String policyOid);

    /**
     * Runs the policies of a group; gives the id of the job.
     */
    String executeComplianceGroup(String groupOid);

    /**
     * How many history entries of the given policies ended in each status.
     */
    List<StatusCount> groupHistoryStatusByPolicies(List<String> policyOids);

    /**
     * This gives the profile's schedule; saveScheduleForProfile sets it.
     */
    ScheduleData getScheduleForProfile(String profileOid);

    /**
     * The schedule is saved for the profile oid it is given.
     */
    ModificationParams saveScheduleForProfile(String profileOid, ScheduleData schedule);
}
