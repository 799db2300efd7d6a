package com.obviro.netview.registry.et.service;

import com.obviro.netview.app.service.details.SCAlarmSummary;
import com.obviro.netview.app.service.details.SCAllocationsSummary;
import com.obviro.netview.app.service.details.SCAuditViewer;
import com.obviro.netview.app.service.details.ServiceFromOrderSummary;
import com.obviro.netview.app.service.details.ServiceTableSummary;
import com.obviro.netview.app.service.details.WorkOrderSummary;
import com.obviro.netview.app.service.snapin.ActionItemsSnap;
import com.obviro.netview.app.service.snapin.ServiceDiscoverySnap;
import com.obviro.netview.app.service.snapin.ServiceViewSnap;
import com.obviro.netview.ui.component.rc.snapin.generic.RefTreeSnapIn;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

public class DetailPanels
{

	private static final String WORK_ORDER = "SCDetailsWO";

	private static final String ALARMS = "SCDetailsAlarms";

	private static final String SERVICES = "SCDetailsSvc";

	private static final String WO_SERVICES = "WOSCDetailsSvc";

	private static final String AUDIT = "SCAuditTrail";

	private static final String ALLOCATIONS = "SCAllocations";

	/**
	 * Registers every summary snap-in for service entity types; the snap-ins each type gets are
	 * listed below.
	 */
	public static void register()
	{
		customerDetails();
		serviceDetails();
		workorderDetails();
		subnetDetails();
		poolDetails();
		serviceDiscoveryDetails();
	}

	private static void customerDetails()
	{
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "SC-Customer",
				SnapinDescriptor.create("custRefTreeSI",
						RefTreeSnapIn.class));
		// Customers and work orders share the "custRefTreeSI" id, each registered separately under
		// its own type key.
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "SC-Customer",
				SnapinDescriptor.create(WORK_ORDER,
						WorkOrderSummary.class));
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "SC-Customer",
				SnapinDescriptor.create(ALARMS,
						SCAlarmSummary.class));
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "SC-Customer",
				SnapinDescriptor.create(SERVICES,
						ServiceTableSummary.class));
	}

	private static void subnetDetails()
	{
		// Subnet and Pool register the same snap-in id and class; a change to the allocation
		// summary has to be made for both.
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "Subnet",
				SnapinDescriptor.create(ALLOCATIONS,
						SCAllocationsSummary.class));
	}

	private static void poolDetails()
	{
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "Pool",
				SnapinDescriptor.create(ALLOCATIONS,
						SCAllocationsSummary.class));
	}

	private static void workorderDetails()
	{
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "SC-WorkOrder",
				SnapinDescriptor.create("custRefTreeSI",
						RefTreeSnapIn.class));
		// AUDIT is registered under three types: SC-WorkOrder, SC_Service and
		// SC-ServiceDiscoveryGroup.
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "SC-WorkOrder",
				SnapinDescriptor.create(AUDIT, SCAuditViewer.class));
		// Work orders take WO_SERVICES with ServiceFromOrderSummary, not the customer's SERVICES
		// snap-in.
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "SC-WorkOrder",
				SnapinDescriptor.create(WO_SERVICES,
						ServiceFromOrderSummary.class));
	}

	private static void serviceDetails()
	{
		// The type key here uses an underscore ("SC_Service"), unlike the hyphenated keys; it must
		// match exactly as written.
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "SC_Service",
				SnapinDescriptor.create(AUDIT, SCAuditViewer.class));
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "SC_Service",
				SnapinDescriptor.create("svsnapid", ServiceViewSnap.class));
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "SC_Service",
				SnapinDescriptor.create("svcDiscGroupsId",
						ServiceDiscoverySnap.class));
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "SC_Service",
				SnapinDescriptor.create("actionItemsSnapID",
						ActionItemsSnap.class));
	}

	private static void serviceDiscoveryDetails()
	{
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "SC-ServiceDiscoveryGroup",
				SnapinDescriptor.create(AUDIT, SCAuditViewer.class));
	}
}
