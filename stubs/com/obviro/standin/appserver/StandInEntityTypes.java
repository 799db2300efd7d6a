// Stand-in for the application server's entity-type definitions: which attributes a type has, their data types and labels.
package com.obviro.standin.appserver;

import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeConstraints;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The entity types the stand-in knows. A small table declares, for the inventory types whose
 * portlets list and edit through the DSI services, the attributes their list columns use (as the
 * web tier's registry loaders name them; the first one names an entity) and the other attributes
 * their edit views set. Attributes the web tier asks about for any type (the columns and
 * dependencies its registry declares) are added as text attributes, so a type is described by
 * what the web tier uses of it.
 */
public class StandInEntityTypes
{
    /** The category every type is listed under: the stand-in knows no others. */
    static final String CATEGORY = "Inventory";

    private static final String[][] TABLE = {
        // type, label, prefix of the names, list columns, other attributes ("*": a full name; ":TYPE": a data type,
        // ":OWOID:Type" a reference to an entity of the type; "!": kept by the server, not edited; "+": every entity
        // of the type has one)
        { "Contact", "Contact", "RedCell.Config.Contact_", "ContactID Company FirstName LastName WorkPhone",
            "WorkEmail WorkCell WorkPager WorkFax" },
        { "Location", "Location", "RedCell.Config.Location_", "LocationID LocationDetails LocationType",
            "Parent ParentOID Icon:GRAPHIC PostalAddress1 PostalAddress2 PostalAddress3 PostalAddress4" },
        { "Vendor", "Vendor", "RedCell.Config.Vendor_", "VendorID EnterpriseNumber:INT", "" },
        { "EquipmentManager", "Managed Equipment", "RedCell.Config.EquipmentManager_",
            "Name !HealthStatus !CommonType IPAddress:IP !Vendor !Model AdministrativeState FirmwareVersion SoftwareVersion"
                + " !LastBackup:DATETIME Location:OWOID:Location HardwareVersion !*RedCell.Config.Vendor_VendorID !*TA_Exporter_Registered:BOOL",
            "Hostname DeviceDescription SerialNumber SysObjectID Contact:OWOID:Contact Owner !OperationalState !DiscoveredDate:DATETIME"
                + " !LastModified:DATETIME !Created:DATETIME !Creator InstallDate:DATETIME Notes Relocatable:BOOL"
                + " !*ClassIdentifier !Icon !CapabilityMask:LONG !RTMVendor !*EM_EquipmentAlarm_AlarmIsSuppressing:BOOL"
                + " AdditionalIPAddresses MACAddress ServiceTagNumber AssetTagNumber !LastConfigChange:DATETIME"
                + " !*EM_EquipmentAlarm_AlarmSeverity !*EM_EquipmentAlarm_AlarmSuppressingMode !*EM_EquipmentAlarm_AlarmSuppressingDescription" },
        { "RC_ServiceLog", "Maintenance Log", "com.obviro.redcell.inventory.equipment.ServiceLog_",
            "ServiceDate:DATETIME ServiceType Technician Comments",
            "EquipmentOID:OWOID:EquipmentManager ServiceCategory ServiceCategoryCode ServiceTypeCode" },
        { "Equipment", "Equipment", "RedCell.Config.Equipment_", "EntityName Icon CommonType DeviceDescription", "" },
        { "Port", "Port", "RedCell.Config.Port_",
            "Name CommonType DeviceDescription Encapsulation EntityName IPAddress:IP SubMask Created:DATETIME",
            "LearnedMACAddress" },
        { "Interface", "Interface", "RedCell.Config.Interface_", "Name OperationalState CommonType DeviceDescription", "" },
        { "Link", "Link", "RedCell.Config.Link_",
            "Name LinkType AEndPointEquipment:OWOID:EquipmentManager ZEndPointEquipment:OWOID:EquipmentManager"
                + " !AParentOWOID:OWOID:EquipmentManager !ZParentOWOID:OWOID:EquipmentManager", "" },
        { "HUAWEI_CIRCUIT", "Circuit", "com.obviro.devicedriver.huawei.circuits.Circuit_",
            "CircuitID ServiceType Bandwidth AEndPointEquipment:OWOID:EquipmentManager ZEndPointEquipment:OWOID:EquipmentManager",
            "AEndPort:OWOID:Port ZEndPort:OWOID:Port" },
        { "RC_EquipmentGroup", "Equipment Group", "RC_EquipmentGroup_", "Name !Type !CategoryOid:OWOID:RC_Category", "" },
        { "RC_Category", "Category", "", "Name", "" },
        { "Vlan", "VLAN", "com.obviro.network.domain.model.vlan.Vlan_",
            "name vlanId:INT description type vlanDomainOid:OWOID:VlanDomain memberCount:INT",
            "!domainId:LONG !created:DATETIME !updated:DATETIME" },
        { "VlanMembership", "VLAN Membership", "com.obviro.network.domain.model.vlan.VlanMembership_",
            "vlanOid:OWOID:Vlan deviceOid:OWOID:EquipmentManager endPointOid:OWOID:Port vlanMembershipDescription switchportMode tagged:BOOL",
            "vlanDomainName !domainId:LONG !created:DATETIME !updated:DATETIME" },
        { "VlanDomain", "VLAN Domain", "com.obviro.network.domain.model.vlan.VlanDomain_", "name description",
            "vlanDomainOid equipmentOid !domainId:LONG !created:DATETIME !updated:DATETIME" },
        { "VlanDomainMembership", "VLAN Domain Membership", "com.obviro.network.domain.model.vlan.VlanDomainMembership_",
            "vlanDomainOid:OWOID:VlanDomain equipmentOid:OWOID:EquipmentManager", "!domainId:LONG !created:DATETIME !updated:DATETIME" },
        { "Allocation", "Allocation", "Allocation_", "Value AllocationType PoolType PoolOID:OWOID:Pool EquipmentOID:OWOID:EquipmentManager",
            "Description CustomKey" },
        { "RC-EQPManagementInterface", "Management Interface", "RC-EQPManagementInterface_",
            "ProtocolType IPAddress:IP Port:INT Timeout:INT Retries:INT TargetID Disabled:BOOL", "!EquipmentOID" },
        { "InvEntityType", "Entity Type", "com.obviro.redcell.rci.inventory.base.InvEntityTypeNPC_",
            "!Name !InvEntityType !Category", "" },
        { "DiscoveryProfile", "Discovery Profile", "com.obviro.redcell.discovery.equipment.RCDiscoveryProfile_",
            "Name Description Default:BOOL IsScheduled:BOOL NextExecutionDate:DATETIME", "" },
        { "FX_FileServer", "File Server", "com.obviro.redcell.filexferapi.FileServer_",
            "Name Enabled:BOOL Description IPAddress:IP TFTPEnabled:BOOL",
            "IsInternalFileServer:BOOL ExternalIPAddress Netmask Login SFTPEnabled:BOOL TFTPOnly:BOOL" },
        { "NR_Archive", "Image", "com.obviro.redcell.netrestore.Archive_",
            "ArchiveName Icon Description FileName Version InstalledDate:DATETIME DeployType DriverName ImageTypeName Status",
            "" },
        { "NR_Label", "Label", "com.obviro.redcell.netrestore.label.Label_", "Name Type Date:DATETIME",
            "Description" },
        { "NR_LabelItem", "Label Item", "com.obviro.redcell.netrestore.label.Label_", "LabelOID:OWOID:NR_Label Date:DATETIME",
            "FileVersionOID:OWOID:NR_Config" },
        { "NR_Config", "Configuration File", "NR_Config_",
            "FileName ProjectName Type DateStored:DATETIME Version:INT Comment FileSize:LONG InUse:BOOL", "" },
        { "Container", "Container", "com.obviro.redcell.container.Container_", "name description !ownerOID", "!parentOID" },
        { "ScheduleMgr", "Schedule", "com.obviro.oware.core.scheduler.OWScheduleItemBean_",
            "Description Enabled:BOOL SchedType SubmissionDate:DATETIME StartDate:DATETIME SchedNextExecution:DATETIME"
                + " Recurrence SchedEndDate:DATETIME FinishedFlag:BOOL ExecutionCount:INT",
            "" },
        { "PoolDefinition", "Pool Definition", "PoolDefinition_", "Name Scope:INT Style:INT Description", "" },
        { "Pool", "Pool", "Pool_", "Description Type !PercentUsed:INT EquipmentOID:OWOID:EquipmentManager",
            "Name Size:LONG !Used:LONG !PercentFree:INT MaxAlloc:LONG Unlimited:BOOL PoolScope +PoolDefOID:OWOID:PoolDefinition CustomerID" },
        { "PoolRange", "Pool Range", "PoolRange_", "Ordinal:INT Description",
            "Start:LONG End:LONG StartIP:IP EndIP:IP Network:IP NetworkMask Subnet CustomKey IsExclude:BOOL PoolOID:OWOID:Pool" },
        { "SC-WorkOrder", "Work Order", "SC-WorkOrder_", "Name OrderID TicketNumber CustomerOID Status",
            "WorkDefinitionOID OrderType AutoSubmit:BOOL" },
        { "SC-WorkOrderDefinition", "Work Order Definition", "SC-WorkOrderDefinition_", "Name UserEnabled:BOOL",
            "ServiceDefinition" },
        { "SC-ServiceDefinition", "Service Definition", "SC-ServiceDefinition_", "DisplayName StatusCode",
            "IsAbstract:BOOL IsLegacy:BOOL IsPolicyDefinition:BOOL IsSubServiceOnly:BOOL Capabilities:LONG Memberships" },
        { "SCTemplate", "Service Template", "com.obviro.redcell.service.inventory.dataview.ServiceTemplateEntity_",
            "name serviceId description customerId !technologyType:OWOID:SC-ServiceDefinition statusCode",
            "capabilities !DefinitionOID !*SC-AdaptiveService_UserDraft:BOOL +*com.obviro.redcell.service.Service_TemplateBinding" },
        { "SCPolicyTemplate", "Policy Template", "com.obviro.redcell.service.inventory.dataview.PolicyTemplateEntity_",
            "name serviceId description customerId technologyType statusCode",
            "capabilities !DefinitionOID !*SC-AdaptiveService_UserDraft:BOOL !*SC-AdaptiveService_IsTemplate:BOOL" },
        { "SCPolicy", "Policy", "com.obviro.redcell.service.inventory.dataview.ServicePolicyEntity_",
            "name serviceId description customerId technologyType state",
            "capabilities !DefinitionOID !*SC-AdaptiveService_UserDraft:BOOL" },
        { "Subnet", "Subnet", "com.obviro.redcell.pool.SubnetPool_", "Name SubnetID:IP SubnetStatus MaskSize:INT CustomerID OwnerOID",
            "" },
        { "SC-Customer", "Customer", "SC-Customer_", "Name CustomerID Level", "ContactOID ForeignID RootOID" },
        { "MedServer", "Mediation Server", "MedServer_", "Name IPAddress:IP PartitionOID Description", "" },
        { "Partition", "Partition", "Partition_", "Name Description Domain RoutingEntries", "" },
        { "RC-TaskDef", "Action", "RC-TaskDef_",
            "Name Family TargetType Description WebServiceID AccessLevel DeploymentState GroupSupport", "" },
        { "ActionGroup", "Action Group", "com.obviro.redcell.common.action.ActionGroup_",
            "name description executionMode created:DATETIME", "" },
        { "AC_Config", "Adaptive CLI", "AC_Config_",
            "Name Type Description LastRunDate:DATETIME TargetType ExportFile IsBatchEnabled:BOOL", "!TaskDefOID !SchemaOID" },
        { "AC_RunHistory", "Adaptive CLI Run", "AC_RunHistory_", "DeviceOID:OWOID:EquipmentManager RunDate:DATETIME Type Status ResultVersion UserOID",
            "!ActiveConfigOID:OWOID:AC_Config !JobID" },
        { "AuditTrail", "Audit Trail", "com.obviro.redcell.audit.AuditTrail_",
            "Action CreationDate:DATETIME SubjectOID UserID StateIcon", "JobID State" },
        { "CMCompliancePolicy", "Compliance Policy", "CMCompliancePolicy_", "Name Type",
            "Description Enabled:BOOL TargetCount:INT IsMonitored:BOOL IsScheduled:BOOL NextExecutionDate:DATETIME"
                + " ProscanType ComplianceIcon" },
        { "NotificationMapping", "Rule", "com.obviro.redcell.notifications.NotificationMapping_",
            "Name MappingCategory MappingType NotificationName Enabled:BOOL System:BOOL Description", "" },
        { "PMMonitor", "Monitor", "com.obviro.broadscope.monitor.Monitor_",
            "Name Description MonitorType PollingIntervalSummary TargetCount:INT RetentionPolicyOID Enabled:BOOL",
            "PollingInterval:INT PollingIntervalUnits EmitAvailabilityEvents:BOOL RetainAvailability:BOOL"
                + " RetainPolledData:BOOL RetainCalculatedData:BOOL UpdateNetworkStatus:BOOL FailCountReqForUpdate:INT"
                + " SubscriptionOID" },
        { "PMMonitorEqState", "Monitor Target State", "PMMonitorEqState_",
            "TargetName AvailableIcon MonitorOID LastPolledDate:DATETIME Deployable:BOOL", "AvailableMsgID TargetOID" },
        { "PM-RetentionPolicy", "Retention Policy", "com.obviro.broadscope.retention.RetentionPolicy_",
            "Name Description RawDays:LONG HourlyDays:LONG DailyDays:LONG", "" },
        { "PMMonitorThreshold", "Monitor Threshold", "PMMonitorAttrThreshold_", "AttributeID CombineType:INT CombineCount:INT", "" },
        { "PMDashboardView", "Dashboard View", "com.obviro.broadscope.dashboard.DashboardView_", "Name DashboardType", "" },
        { "TAContextView", "Traffic View", "TAContextView_", "Name SummaryType ChartType", "" },
        { "RC_LicenseLog", "License Log", "com.obviro.redcell.licenselog.LicenseLog_",
            "licenseName type licenseStatus description licenseRegistrationDate:DATETIME licenseExpirationDate:DATETIME"
                + " subscriptionUrl",
            "" },
        { "RPReport", "Report", "com.obviro.reports.impl.model.ReportEntity_",
            "name templateId:LONG title type:INT lastExecution:DATETIME", "" },
        { "RPReportTemplate", "Report Template", "com.obviro.reports.impl.model.TemplateEntity_", "name description type", "" },
        { "RPReportRun", "Report Run", "com.obviro.reports.impl.model.HistoryEntity_",
            "name rowCount:INT userName version rundate:DATETIME", "" },
        { "SC_Service", "Service", "com.obviro.redcell.service.Service_",
            "Name ServiceID !TechnologyType:OWOID:SC-ServiceDefinition StatusCode",
            "Description !DefinitionOID !Capabilities:LONG !*SC-AdaptiveService_UserDraft:BOOL !WorkOrderOID:OWOID:SC-WorkOrder" },
        { "SC-TemplateSubscriber", "Template Subscriber", "SC-TemplateSubscriber_",
            "ServiceOID:OWOID:SC_Service AutoUpdate:BOOL !IsCurrent:BOOL",
            "!TemplateOID:OWOID:SCTemplate !*com.obviro.redcell.service.Service_TechnologyType:OWOID:SC-ServiceDefinition" },
        { "SC-MemberService", "Service Consumer", "SC-MemberService_", "+ServiceOID:OWOID:SC_Service +AssocName",
            "!ProviderOID:OWOID:SC_Service" },
        { "SCPolicyService", "Policy Service", "com.obviro.redcell.service.inventory.dataview.PolicyServiceEntity_",
            "name serviceId technologyType targetOID state customerId", "" },
        { "SC-ServiceDiscoveryGroup", "Service Discovery Group", "SC-ServiceDiscoveryGroup_",
            "Description ServiceDefOID NextExecutionDate:DATETIME", "" },
        { "RC-ActionItem", "Action Item", "RC-ActionItem_",
            "Title ID Status Submitter Owner UserGroup SubjectOID SecondaryType Date:DATETIME CompleteByDate:DATETIME"
                + " HasSolution:BOOL",
            "Priority MessageType" },
        { "RC-ActionItemDefinition", "Action Item Definition", "RC-ActionItemDefinition_",
            "Name DefaultPriority DefaultMessageType", "DefaultNote SolutionList" },
        { "CfgMgmtSchedule", "Configuration Management Schedule",
            "com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_",
            "description enabled:BOOL type submissionDateStr startDateStr nextExecutionDate:DATETIME recurrence endDateStr"
                + " finished:BOOL executionCount:INT",
            "" },
        { "NotificationBindingObjectDefinition", "Variable Binding Definition", "NotificationBindingObjectDefinition_",
            "Name MibName ObjectOID ObjectType CorrelationType ForcedConversion MineVarBindObjects", "" },
        { "RC_NotificationHistory", "Event History", "RC_NotificationHistory_",
            "Name Severity:INT RecvTime:DATETIME EntityName DeviceIP:IP Description EntityType ProtocolType",
            "TypeOID EntityOID EquipMgrOID EquipMgrName SourceIP:IP InstanceID Location Region ProtocolSubType" },
        { "RC-Role", "Group", "RC-Role_", "Name Description RoleId", "" },
        { "Filter", "Filter", "Filter_", "Name Description EntityType Owner Shared:BOOL", "Type" },
        { "RC-Authentication", "Authentication", "RC-Authentication_", "ID Type Description DesignatorForEMS:BOOL", "" },
        { "NFV-NetworkServiceDescriptor", "Network Service Descriptor", "NFV-NetworkServiceDescriptor_",
            "name vendor version description", "" },
        { "NFV-SDN-Controller", "SDN Controller", "NFV-SDN-Controller_", "name IPAddress:IP vendor description", "" },
        { "NFV-SoftwareImage", "Software Image", "NFV-SoftwareImage_", "name version vendor diskFormat description", "" },
        { "NFV-VIM-Image", "VIM Image", "NFV-VIM-Image_", "name imageID status description", "" },
        { "EM_Alarm", "Alarm", "com.obviro.assure.alarm.Alarm_",
            "Name Severity AssignedUser Acknowledged:BOOL OpenedDateTime:DATETIME Count:INT EntityName DeviceIP:IP"
                + " EntityType Description",
            "State:INT ClosedDateTime:DATETIME UpdateDateTime:DATETIME NotificationTypeOID EquipMgrOID EntityOID"
                + " AssignedDateTime:DATETIME AssignedBy AckDateTime:DATETIME ClosedBy OriginalSeverity"
                + " HighestSeverity ParentAlarmOID CorrelationState CorrelatedBy CorrelatedDateTime:DATETIME" },
        { "EM_ConfigurationManagementAlarm", "Configuration Alarm", "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_",
            "EventName severity assignedUser acknowledged:BOOL openedDateTime:DATETIME count:INT equipMgrOID deviceIP:IP"
                + " description",
            "state:INT closedDateTime:DATETIME updateDateTime:DATETIME notificationTypeOID assignedDateTime:DATETIME"
                + " assignedBy ackDateTime:DATETIME closedBy entityOID entityType" },
        { "EM_CausedAlarm", "Caused Alarm", "com.obviro.assure.alarm.dataview.CausedAlarmEntity_",
            "EventName severity:INT openedDateTime:DATETIME description", "parentAlarmOID" },
        { "EM_BlockedAlarm", "Blocked Alarm", "com.obviro.assure.alarm.dataview.BlockedAlarmEntity_",
            "EventName severity:INT openedDateTime:DATETIME description", "parentAlarmOID" },
        { "EventDefinition", "Event Definition", "EventDefinition_",
            "Name NotificationOID MibName Severity:INT Behavior ExtensionKey Extendable:BOOL System:BOOL Description",
            "" },
        { "RTCPDomain", "RTCP Domain", "com.obviro.rtcp.domain.RTCPDomain_", "Name Enabled:BOOL MulticastAddress:IP Port:INT",
            "JitterWarning:INT JitterError:INT LatencyWarning:INT LatencyError:INT LossWarning:INT LossError:INT" },
        { "RTCPSession", "RTCP Session", "com.obviro.rtcp.session.RTCPSession_",
            "DomainName AvgJitter:DOUBLE MinJitter:DOUBLE MaxJitter:DOUBLE AvgLatency:DOUBLE MinLatency:DOUBLE"
                + " MaxLatency:DOUBLE AvgPacketLoss:DOUBLE MinPacketLoss:DOUBLE MaxPacketLoss:DOUBLE",
            "" },
        { "NFV-NetworkServiceRecord", "Network Service Record", "com.obviro.nfv.record.inventory.NsRecordBean_",
            "name uuid description vendor customerOid status", "!statusValue:INT" },
        { "NFV-VnfRecord", "Virtual Network Function Record", "com.obviro.nfv.record.inventory.VnfRecordBean_",
            "name uuid description vendor customerOid status", "!statusValue:INT" },
        { "NFV-PnfRecord", "Physical Network Function Record", "com.obviro.nfv.record.inventory.PnfRecordBean_",
            "name uuid description vendor status", "" },
        { "NFV-VnfDescriptor", "Virtual Network Function Descriptor", "com.obviro.nfv.descriptor.inventory.VnfDescriptorBean_",
            "name version vendor description uuid", "" },
        { "NFV-PnfDescriptor", "Physical Network Function Descriptor", "com.obviro.nfv.descriptor.inventory.PnfDescriptorBean_",
            "name version vendor description uuid", "" },
        { "NFV-MonitoringAttributeDescriptor", "Monitoring Attribute Descriptor",
            "com.obviro.nfv.descriptor.inventory.MonitoringAttributeDescriptorBean_", "name description unit", "" },
        { "NFV-VIM", "Virtualized Infrastructure Manager", "com.obviro.nfv.nfvi.inventory.VimBean_", "name type url description",
            "" },
        { "NFV-VDUReservation", "Vdu Reservation", "com.obviro.nfv.nfvi.inventory.VduReservationBean_",
            "namespace vnfId vduRecordId cpu:INT memory:INT disk:INT reservationDate:DATETIME", "vimOid" },
        { "NFV-Hypervisor", "Hypervisor", "com.obviro.nfv.nfvi.inventory.HypervisorBean_",
            "uuid name cpuFree:INT memoryFree:INT diskFree:INT", "vimOid" },
        { "NFV-OSS", "OSS Instance", "com.obviro.nfv.oss.inventory.OssInstanceBean_", "name url description", "" },
        { "NFV-LicenseDescriptor", "License Descriptor", "com.obviro.nfv.license.inventory.LicenseDescriptorBean_",
            "name version vendor description", "" },
        { "NFV-LicenseRecord", "License Record", "com.obviro.nfv.license.inventory.LicenseRecordBean_",
            "name descriptorOid accountOid status", "" },
        { "NFV-LicenseAccount", "License Account", "com.obviro.nfv.license.inventory.LicenseAccountBean_",
            "name vendor description", "" },
        { "ConnectedDevice", "Connected Device", "ConnectedDevice_", "Name MACAddress IPAddress:IP", "" },
        { "RC-Task", "Task", "RC-Task_", "Name TaskDefOID TargetOID ScheduleOID", "" },
        { "RCDSI-EntityTypeDefinition", "Entity Type Definition", "RCDSI-EntityTypeDefinition_",
            "DisplayName Description Category Version:INT", "!Name" },
        { "Card", "Card", "RedCell.Config.Card_", "Name EntityName CommonType", "ReferenceEntityType" },
        { "STORAGE-StorageArray", "Storage Array", "STORAGE-StorageArray_",
            "*STORAGE-StorageArray$$RedCell.Config.EquipmentManager_Name !*STORAGE-StorageArray$$RedCell.Config.EquipmentManager_HealthStatus"
                + " *STORAGE-StorageArray$$RedCell.Config.EquipmentManager_IPAddress:IP *STORAGE-StorageArray$$RedCell.Config.EquipmentManager_Vendor"
                + " *STORAGE-StorageArray$$RedCell.Config.EquipmentManager_Model *STORAGE-StorageArray$$RedCell.Config.EquipmentManager_CommonType"
                + " *STORAGE-StorageArray$$RedCell.Config.EquipmentManager_FirmwareVersion"
                + " *STORAGE-StorageArray$$RedCell.Config.EquipmentManager_SoftwareVersion TotalCapacity:FLOAT AssignedCapacity:FLOAT"
                + " AllocatedCapacity:FLOAT",
            "Status Protocol NumOfPhysicalDisksInstalled:INT NumOfLunsAllocated:INT NumOfHostsConfigured:INT NumOfPortsInstalled:INT" },
        { "STORAGE-StorageRaidGroup", "Raid Group", "STORAGE-StorageRaidGroup_",
            "Name RAIDType Capacity:FLOAT StorageArrayOID:OWOID:STORAGE-StorageArray", "" },
        { "STORAGE-StorageVirtualDisk", "Virtual Disk", "STORAGE-StorageVirtualDisk_",
            "Name Capacity:FLOAT Mapped:BOOL Masked:BOOL RaidGroupOID:OWOID:STORAGE-StorageRaidGroup", "" },
    };

    /**
     * The enumerated attributes: type, attribute, then pairs of a value as entities carry it and
     * what the web tier reads for it (a label, or the code behind a state).
     */
    private static final String[][] VALID_VALUES = {
        { "NR_Archive", "com.obviro.redcell.netrestore.Archive_DeployType", "Firmware", "Firmware", "Configuration",
            "Configuration" },
        // ActionItemStatus codes
        { "RC-ActionItem", "RC-ActionItem_Status", "1", "Open", "2", "Completed", "3", "Lapsed", "4", "Rejected" },
        // ActionItemPriority and ActionItemMessageType codes
        { "RC-ActionItem", "RC-ActionItem_Priority", "1", "Low", "2", "Normal", "3", "High", "4", "Urgent" },
        { "RC-ActionItem", "RC-ActionItem_MessageType", "0", "None", "1", "Email", "2", "Notification" },
        // MonitorStatus codes
        { "SC_Service", "com.obviro.redcell.service.Service_MonitoringStatus", "Inactive", "0", "Active", "1" },
        // a template that binds its services: the services that subscribe to it follow it
        { "SCTemplate", "com.obviro.redcell.service.Service_TemplateBinding", "0 - Not bound", "0 - Not bound", "1 - Bound",
            "1 - Bound" },
        // 1: a service that can be suspended, 3: one that can be resumed
        { "SC_Service", "com.obviro.redcell.service.Service_OperationalState", "Active", "1", "Suspended", "3" },
        // the subnet actions each status allows: 1 allocate, reserve, split; 2 recover; 3 free; 4 unreserve
        { "Subnet", "com.obviro.redcell.pool.SubnetPool_SubnetStatus", "Available", "1", "Free", "2", "Allocated", "3",
            "Reserved", "4" },
        { "PMDashboardView", "com.obviro.broadscope.dashboard.DashboardView_DashboardType", "Standard", "1", "Custom", "2",
            "Top Talkers", "3" },
    };

    /**
     * The severity codes (0 cleared .. 6 critical), each its own valid value, as the events of the
     * history carry them: their column and view read the code for the severity's icon and text.
     */
    private static final String SEVERITIES = "0 1 2 3 4 5 6";

    /**
     * The severities as alarms carry them, by label (as lists and the alarm's form show them), each
     * with its code as its valid value: the severity columns and views read the code for the
     * severity's icon, colour and text.
     */
    private static final String ALARM_SEVERITIES =
        "Cleared=0 Informational=1 Indeterminate=2 Warning=3 Minor=4 Major=5 Critical=6";

    /**
     * The severity codes with their labels, for a severity of the coded value type, which entities
     * carry by its label (an event definition's, as lists and pickers show it) and filters name by
     * its code.
     */
    private static final String SEVERITY_LABELS =
        "0=Cleared 1=Informational 2=Indeterminate 3=Warning 4=Minor 5=Major 6=Critical";

    /**
     * Attributes whose values are codes: the codes, each its own valid value or as "value=valid
     * value" (the value entities carry, then what the web tier reads for it); a third entry gives
     * the attribute the data type of a coded value, whose pairs are "code=label" and whose entities
     * carry the label.
     */
    private static final String[][] CODES = {
        { "com.obviro.assure.alarm.Alarm_Severity", ALARM_SEVERITIES },
        { "EM_EquipmentAlarm_AlarmSeverity", ALARM_SEVERITIES },
        { "com.obviro.assure.alarm.Alarm_OriginalSeverity", ALARM_SEVERITIES },
        { "com.obviro.assure.alarm.Alarm_HighestSeverity", ALARM_SEVERITIES },
        { "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_severity", ALARM_SEVERITIES },
        { "com.obviro.assure.alarm.dataview.CausedAlarmEntity_severity", SEVERITY_LABELS, "CODED_VALUE" },
        { "com.obviro.assure.alarm.dataview.BlockedAlarmEntity_severity", SEVERITY_LABELS, "CODED_VALUE" },
        { "EventDefinition_Severity", SEVERITY_LABELS, "CODED_VALUE" },
        { "RC_NotificationHistory_Severity", SEVERITIES },
        { "com.obviro.redcell.common.action.ActionGroup_executionMode", "0 1 2" },
        // the pool definition styles, whose codes name the columns of a pool's ranges
        { "PoolDefinition_Style", "0 1 2 3 4 5 6" },
        { "RedCell.Config.EquipmentManager_AdministrativeState", "Managed Unmanaged Planned Suspended Decommissioned" },
        { "PMMonitorAttrThreshold_CombineType", "0=Average 1=Consecutive" },
        // a compliance policy (what a group takes) or a group of them
        { "CMCompliancePolicy_ProscanType", "0=Policy 1=Group", "CODED_VALUE" },
    };

    /**
     * For a coded attribute, what an entity carries for a valid value or label (toCarried: a
     * filter's severity code gives the label an alarm carries) or the valid value or code of what it
     * carries (an order by severity is by its code); any other value as it is.
     */
    static Object coded(String attrName, Object value, boolean toCarried)
    {
        for (String[] codes : CODES)
        {
            int carried = codes.length > 2 && DataType.valueOf(codes[2]) == DataType.CODED_VALUE ? 1 : 0;
            for (String code : codes[0].equals(attrName) ? codes[1].split(" ") : new String[0])
            {
                String[] pair = code.split("=");
                if (pair.length > 1 && pair[toCarried ? 1 - carried : carried].equals(String.valueOf(value)))
                    return pair[toCarried ? carried : 1 - carried];
            }
        }
        return value;
    }

    /** What is known of one type. */
    private static final class Type
    {
        final String name;
        String label;
        final Map<String, AttributeInfo> attributes = new LinkedHashMap<String, AttributeInfo>();
        final List<String> listColumns = new ArrayList<String>();
        /** The attributes the table declares that the server keeps itself. */
        final Set<String> kept = new HashSet<String>();
        /** The attributes the table declares. */
        final Set<String> declared = new HashSet<String>();
        /** The attributes the table declares that every entity of the type has. */
        final Set<String> required = new HashSet<String>();
        /** The entity type each reference attribute refers to. */
        final Map<String, String> references = new HashMap<String, String>();

        Type(String name)
        {
            this.name = name;
            this.label = name;
        }
    }

    private final Map<String, Type> types = new LinkedHashMap<String, Type>();

    public StandInEntityTypes()
    {
        for (String[] row : TABLE)
        {
            Type t = type(row[0]);
            t.label = row[1];
            for (String column : row[3].split(" "))
                t.listColumns.add(declare(t, row[2], column));
            for (String other : row[4].trim().split(" "))
            {
                if (other.length() > 0)
                    declare(t, row[2], other);
            }
        }
        for (String[] row : VALID_VALUES)
        {
            Type t = type(row[0]);
            AttributeInfo ai = t.attributes.get(row[1]);
            if (ai == null)
            {
                ai = info(row[1], DataType.STRING);
                t.attributes.put(row[1], ai);
            }
            Map<String, String> values = new LinkedHashMap<String, String>();
            for (int i = 2; i + 1 < row.length; i += 2)
                values.put(row[i], row[i + 1]);
            ai.setValidValues(values);
        }
    }

    private static String declare(Type t, String prefix, String spec)
    {
        boolean keptByServer = spec.startsWith("!");
        boolean required = spec.startsWith("+");
        String name = keptByServer || required ? spec.substring(1) : spec;
        spec = name;
        DataType dataType = DataType.STRING;
        String[] parts = spec.split(":");
        name = parts[0];
        if (parts.length > 1)
            dataType = DataType.valueOf(parts[1]);
        name = name.startsWith("*") ? name.substring(1) : prefix + name;
        AttributeInfo ai = info(name, dataType);
        if (parts.length > 2)
        {
            t.references.put(name, parts[2]);
            ai.setConstraints(new AttributeConstraints(parts[2], filterOperators(dataType)));
        }
        for (String[] codes : CODES)
        {
            if (codes[0].equals(name))
            {
                Map<String, String> valid = new LinkedHashMap<String, String>();
                for (String code : codes[1].split(" "))
                {
                    int eq = code.indexOf('=');
                    valid.put(eq > 0 ? code.substring(0, eq) : code, eq > 0 ? code.substring(eq + 1) : code);
                }
                ai.setValidValues(valid);
                if (codes.length > 2)
                    ai.setType(DataType.valueOf(codes[2]));
            }
        }
        t.attributes.put(name, ai);
        t.declared.add(name);
        if (keptByServer)
            t.kept.add(name);
        if (required)
            t.required.add(name);
        return name;
    }

    private static AttributeInfo info(String attrName, DataType type)
    {
        AttributeInfo ai = new AttributeInfo(attrName);
        ai.setName(label(attrName));
        ai.setType(type);
        ai.setConstraints(new AttributeConstraints(null, filterOperators(type)));
        return ai;
    }

    /**
     * The operators a filter can apply to an attribute of the data type (those StandInFilters
     * applies), the first one offered first.
     */
    static FilterOperator[] filterOperators(DataType type)
    {
        switch (type)
        {
        case BOOL:
            return new FilterOperator[] { FilterOperator.EQUAL, FilterOperator.NOT_EQUAL };
        case OWOID:
            return new FilterOperator[] { FilterOperator.EQUAL, FilterOperator.NOT_EQUAL, FilterOperator.IN,
                FilterOperator.NOT_IN, FilterOperator.SPECIFIED, FilterOperator.NOT_SPECIFIED };
        case INT:
        case LONG:
        case FLOAT:
        case DOUBLE:
        case DECIMAL:
        case DATE:
        case DATETIME:
            return new FilterOperator[] { FilterOperator.EQUAL, FilterOperator.NOT_EQUAL, FilterOperator.LT,
                FilterOperator.LTE, FilterOperator.GT, FilterOperator.GTE, FilterOperator.SPECIFIED,
                FilterOperator.NOT_SPECIFIED };
        default:
            return new FilterOperator[] { FilterOperator.CONTAINS, FilterOperator.EQUAL, FilterOperator.NOT_EQUAL,
                FilterOperator.DOES_NOT_CONTAIN, FilterOperator.BEGINS_WITH, FilterOperator.ENDS_WITH,
                FilterOperator.REGEX, FilterOperator.SPECIFIED, FilterOperator.NOT_SPECIFIED };
        }
    }

    /**
     * The label of an attribute: its last name part with the words of its camel case apart, e.g.
     * "First Name" for RedCell.Config.Contact_FirstName.
     */
    static String label(String attrName)
    {
        String part = attrName.substring(Math.max(attrName.lastIndexOf('_'), attrName.lastIndexOf('.')) + 1);
        if (part.length() == 0)
            part = attrName;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < part.length(); i++)
        {
            char c = part.charAt(i);
            boolean wordStart = i > 0 && Character.isUpperCase(c)
                && (Character.isLowerCase(part.charAt(i - 1))
                    || (i + 1 < part.length() && Character.isLowerCase(part.charAt(i + 1))
                        && Character.isUpperCase(part.charAt(i - 1))));
            if (wordStart)
                sb.append(' ');
            sb.append(i == 0 ? Character.toUpperCase(c) : c);
        }
        return sb.toString();
    }

    private Type type(String entityType)
    {
        Type t = types.get(entityType);
        if (t == null)
        {
            t = new Type(entityType);
            types.put(entityType, t);
        }
        return t;
    }

    /**
     * The description of the type as the web tier reads it: its attributes, the list columns as
     * the default view (sorted by the first), and one default filter that finds every entity of
     * the type.
     */
    public synchronized BeanInfo describe(String entityType)
    {
        Type t = type(entityType);
        BeanInfo bi = new BeanInfo();
        bi.setEntityType(entityType);
        bi.setName(t.label);
        bi.setDescription(t.label);
        Map<String, AttributeInfo> attributes = new LinkedHashMap<String, AttributeInfo>();
        for (AttributeInfo ai : t.attributes.values())
            attributes.put(ai.getAttrName(), copy(ai));
        bi.setAttributes(attributes);
        if (!t.listColumns.isEmpty())
        {
            bi.setDefaultView(t.listColumns.toArray(new String[t.listColumns.size()]));
            bi.setDefaultSortCol(t.listColumns.get(0));
        }
        Filter all = new Filter(entityType);
        all.setName("All");
        all.setDescription("Every " + t.label);
        all.setDefaultFilter(true);
        all.setSharedFilter(true);
        // every filter has an owner; the type's own filter is the server's
        all.setOwner("system");
        Map<String, Filter> filters = new LinkedHashMap<String, Filter>();
        filters.put(all.getName(), all);
        bi.setFilters(filters);
        return bi;
    }

    /**
     * Declares (again) a type that comes into being at run time: its label and its attributes, all
     * list columns, as the type table gives them ({@code Name Count:INT ...}), with its prefix.
     */
    public synchronized void declareType(String entityType, String label, String prefix, String columns)
    {
        Type t = type(entityType);
        t.label = label;
        t.attributes.clear();
        t.listColumns.clear();
        for (String column : columns.trim().split(" "))
        {
            if (column.length() > 0)
                t.listColumns.add(declare(t, prefix, column));
        }
    }

    /**
     * The descriptions of the named attributes of the type; a name the type has not had yet is
     * taken in as a text attribute.
     */
    public synchronized Map<String, AttributeInfo> define(String entityType, List<String> attributeNames)
    {
        Type t = type(entityType);
        Map<String, AttributeInfo> defined = new HashMap<String, AttributeInfo>();
        if (attributeNames == null)
            return defined;
        for (String name : attributeNames)
        {
            if (name == null)
                continue;
            AttributeInfo ai = t.attributes.get(name);
            if (ai == null)
            {
                ai = info(name, DataType.STRING);
                t.attributes.put(name, ai);
            }
            defined.put(name, copy(ai));
        }
        return defined;
    }

    /**
     * Gives an attribute of the type its label and, when any are given, its valid values (each as
     * entities carry it, then what the web tier reads for it).
     */
    public synchronized void describeAttribute(String entityType, String attrName, String label, Map<String, String> validValues)
    {
        AttributeInfo ai = type(entityType).attributes.get(attrName);
        if (ai == null)
            return;
        ai.setName(label);
        if (validValues != null && !validValues.isEmpty())
            ai.setValidValues(new LinkedHashMap<String, String>(validValues));
    }

    public synchronized String typeLabel(String entityType)
    {
        return type(entityType).label;
    }

    public synchronized List<String> attributeNames(String entityType)
    {
        return new ArrayList<String>(type(entityType).attributes.keySet());
    }

    /**
     * The attributes of the type, as copies.
     */
    public synchronized List<AttributeInfo> attributes(String entityType)
    {
        List<AttributeInfo> list = new ArrayList<AttributeInfo>();
        for (AttributeInfo ai : type(entityType).attributes.values())
            list.add(copy(ai));
        return list;
    }

    /**
     * The data type of the attribute of the type; null when the type has no such attribute.
     */
    public synchronized DataType dataType(String entityType, String attrName)
    {
        AttributeInfo ai = type(entityType).attributes.get(attrName);
        return ai != null ? ai.getDataType() : null;
    }

    /**
     * The attribute that names an entity of the type: its first list column, else the first
     * attribute whose name ends in "Name"; null when the type has neither.
     */
    public synchronized String nameAttribute(String entityType)
    {
        Type t = type(entityType);
        if (!t.listColumns.isEmpty())
            return t.listColumns.get(0);
        for (String name : t.attributes.keySet())
        {
            if (name.toLowerCase().endsWith("name"))
                return name;
        }
        return null;
    }

    /**
     * True when an edit sets the attribute: the table declares it for the type and the server does
     * not keep it itself.
     */
    public synchronized boolean editable(String entityType, String attrName)
    {
        Type t = type(entityType);
        return t.declared.contains(attrName) && !t.kept.contains(attrName);
    }

    /**
     * True when every entity of the type has the attribute: the table declares it so.
     */
    public synchronized boolean required(String entityType, String attrName)
    {
        return type(entityType).required.contains(attrName);
    }

    /**
     * The entity type a reference attribute of the type refers to, or null.
     */
    public synchronized String referenceType(String entityType, String attrName)
    {
        return type(entityType).references.get(attrName);
    }

    /**
     * The first type that has an attribute of the name, or null.
     */
    public synchronized String typeOf(String attrName)
    {
        for (Type t : types.values())
        {
            if (t.attributes.containsKey(attrName))
                return t.name;
        }
        return null;
    }

    /**
     * The types that have attributes.
     */
    public synchronized List<String> typeNames()
    {
        List<String> names = new ArrayList<String>();
        for (Type t : types.values())
        {
            if (!t.attributes.isEmpty())
                names.add(t.name);
        }
        return names;
    }

    private static AttributeInfo copy(AttributeInfo ai)
    {
        AttributeInfo c = new AttributeInfo(ai.getAttrName());
        c.setName(ai.getName());
        c.setDescription(ai.getDescription());
        c.setType(ai.getType());
        c.setProperties(ai.getProperties());
        c.setConstraints(ai.getConstraints());
        if (ai.getValidValues() != null)
            c.setValidValues(new LinkedHashMap<String, String>(ai.getValidValues()));
        return c;
    }
}
