package com.obviro.nvsi.sc;

import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.nvsi.sc.model.MemberDTO;
import com.obviro.nvsi.sc.model.ServiceData;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.redcell.service.adaptive.api.model.ServiceDataVersion;
import com.obviro.redcell.service.adaptive.api.model.ServiceDetail;
import com.obviro.redcell.service.adaptive.api.model.ServiceMembershipNode;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.IEditKey;
import com.obviro.transport.filter.Filter;

import java.util.List;
import java.util.Map;

/**
 * The service catalog: services and their trees of members, templates and policies, their data
 * versions, and the jobs that deploy, change and remove services and work orders. Methods that
 * start a job give the job's id.
 */
public interface ISCService
{
    // -- trees and members -------------------------------------------------------------------

    /**
     * The service with its members, as a tree.
     */
    ServiceTreeNode getServiceTree(String serviceOid);

    /**
     * The service tree with the changes a pending edit will make, marked for preview; the
     * previews themselves follow on the preview topic.
     */
    ServiceTreeNode getPreview(String serviceOid);

    /**
     * The memberships a service of the definition can have.
     */
    List<ServiceMembershipNode> getMemberNodes(String definitionOid);

    /**
     * The memberships the service can have, including its dynamic ones.
     */
    List<ServiceMembershipNode> getMemberNodes(String serviceOid, String definitionOid);

    /**
     * A new service of the definition, or a template of it when isTemplate is set, as its tree
     * node and the entity opened for editing.
     */
    MemberDTO createFromDefinition(String definitionOid, boolean isTemplate);

    /**
     * A new service with the given name, made from the template.
     */
    MemberDTO createFromTemplate(String templateOid, String name);

    /**
     * A new template with the given name, made from the service.
     */
    MemberDTO copyToTemplate(String serviceOid, String name);

    /**
     * A new policy of the definition, or a policy template when isTemplate is set.
     */
    MemberDTO createPolicyFromDefinition(String definitionOid, boolean isTemplate);

    MemberDTO createPolicyFromTemplate(String templateOid, String name);

    MemberDTO inheritPolicyTemplate(String templateOid, String name);

    /**
     * A new member of the service, for the given membership.
     */
    MemberDTO createMember(String serviceOid, String definitionOid, String name);

    /**
     * Like createMember, but the new member starts from a template.
     */
    MemberDTO createMemberFromTemplate(String serviceOid, String definitionOid, String name);

    void removeMember(String serviceOid, String memberOid);

    /**
     * The members of a membership of a service, with the attributes to show.
     */
    ServiceData fetchMemberData(String serviceOid, String membershipName);

    /**
     * Sets the order of the service's members: each key is matched to its new ordinal.
     */
    void updateMemberOrdinal(String serviceOid, Map<String, Integer> ordinals);

    /**
     * The filter of the existing services that may be added to a membership of the service.
     */
    Filter fetchFilterForAdd(String serviceOid, String membershipName);

    /**
     * Adds existing services to the membership; fetchFilterForAdd gives the services that may be
     * added.
     */
    ReturnParams addServicesToMember(String serviceOid, String membershipName, List<String> serviceOids);

    // -- details and versions ----------------------------------------------------------------

    ServiceDetail getServiceDetails(String serviceOid);

    /**
     * The preview text of one service or member, by oid.
     */
    String getPreviewText(String oid);

    /**
     * The names of the service data attributes of the edited service that can be locked.
     */
    List<String> getServiceDataAttributes(IEditKey key);

    /**
     * The stored data versions of the edited service; getVersionDetail and removeVersionDetail
     * take their oids.
     */
    List<ServiceDataVersion> getDataVersions(IEditKey key);

    /**
     * One data version, or the differences between two.
     */
    ServiceDetail getVersionDetail(IEditKey key, String versionOid, String otherVersionOid);

    /**
     * Deletes one data version of the edited service.
     */
    void removeVersionDetail(IEditKey key, String versionOid);

    /**
     * Makes a data version the current data of the edited service.
     */
    BeanObject setActiveVersion(BeanObject service, String versionOid);

    // -- jobs ------------------------------------------------------------------------------------

    String deploy(List<String> serviceOids);

    String unDeploy(List<String> serviceOids);

    String reDeploy(List<String> serviceOids);

    String spoofDeploy(List<String> serviceOids);

    String cleanService(List<String> serviceOids);

    String suspend(List<String> serviceOids);

    String resume(List<String> serviceOids);

    String startMonitoring(List<String> serviceOids);

    String stopMonitoring(List<String> serviceOids);

    String deleteService(List<String> serviceOids);

    String renameService(String serviceOid, String name);

    /**
     * Assigns the customer to the services; the token is the action's id.
     */
    ReturnParams assignCustomerToServices(String customerOid, List<String> serviceOids);

    /**
     * Takes no oids, so the check is not limited to chosen services.
     */
    LoadedTaskParams checkServiceIntegrity();

    /**
     * The diagnostic task of the service's definition.
     */
    BeanEntity getDiagnosticTask(String serviceOid);

    /**
     * Records an audit entry with the given code against the service.
     */
    void submitAuditRecord(int code, String serviceOid);

    /**
     * The work order jobs take work order oids and, like the service jobs, give the job's id.
     */
    String submitWorkOrders(List<String> workOrderOids);

    String deployWorkOrders(List<String> workOrderOids);

    String undeployWorkOrders(List<String> workOrderOids);

    String deleteWorkOrders(List<String> workOrderOids);
}
