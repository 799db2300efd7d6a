/*
 * Builds the action menu for VNF record views. The constructor registers VnfRecordActionImpl under
 * the key "vnfMenuAction", and every MenuItem.create call in locate() names that key. locate()
 * returns a new list on each call. The list holds top-level items for new, edit, deploy, undeploy,
 * discover, shutdown, delete and audit, plus four containers for scaling, start/stop,
 * resume/suspend and maintenance, each filled with child items before the list is returned. A
 * shared instance is built when the class loads and is handed out by getInstance.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuCommonType;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class VnfRecordMenuLocator extends AbstractMenuLocator {
	/**
	 * Message category handed to the base class together with the view id and the localization
	 * bundle name; VnfdMenuLocator passes the same category string.
	 */
	private static final String MSG_CAT = "menu.nfv.action";
	/**
	 * Every action id is wrapped in uniqueId(...) in locate(), except the audit id, which
	 * createDefault receives as it stands.
	 */
	private static final String DEL_ACTION_ID = "vnfDelete";
	private static final String NEW_ACTION_ID = "vnfNew";
	private static final String EDIT_ID = "vnfEdit";
	private static final String DISCOVER_ID = "vnfDiscover";
	private static final String UNDEPLOY_ID = "vnfUndeploy";
	private static final String DEPLOY_ID = "vnfDeploy";
	private static final String SCALE_IN_ID = "vnfScaleIn";
	private static final String SCALE_OUT_ID = "vnfScaleOut";
	private static final String DIAGNOSTICS_ID = "vnfDiagnostics";
	private static final String UPGRADE_ID = "vnfUpgrade";
	private static final String HEAL_ID = "vnfHeal";
	private static final String DISASTER_RECOVERY_ID = "vnfRecovery";
	private static final String SHUTDOWN_ID = "vnfShutdown";
	private static final String TERMINATE_ID = "vnfTerminate";
	private static final String DETAILS_ACTION_ID = "vnfDetails";
	private static final String AUDIT_ID = "vnfAudit";

	/**
	 * Container ids go to createContainer as they stand, without uniqueId.
	 */
	private static final String GROUP_SCALING = "groupScaling";
	private static final String GROUP_START_STOP = "groupStartStop";
	private static final String GROUP_RESUME_SUSP = "groupResumeSusp";
	private static final String GROUP_MAINTENANCE = "groupMaintenance";

	private static final String START_ID = "vnfStart";
	private static final String STOP_ID = "vnfStop";
	private static final String RESUME_ID = "vnfResume";
	private static final String SUSPEND_ID = "vnfSuspend";
	private static final String MIGRATE_ID = "vnfMigrate";
	private static final String REBOOT_ID = "vnfReboot";

	/**
	 * Built eagerly at class initialization, so the constructor's addModule call has run once for
	 * this shared copy. The constructor is public, and each extra instance registers its own
	 * module.
	 */
	static final VnfRecordMenuLocator instance = new VnfRecordMenuLocator();

	public VnfRecordMenuLocator() {
		super(MSG_CAT, "NFV-VnfRecord", "localization.nfv_messages");

		// The key here must match the second argument of each MenuItem.create in locate();
		// renaming one side without the other leaves items pointing at an unregistered module.
		addModule("vnfMenuAction", VnfRecordActionImpl.class);
	}

	public static VnfRecordMenuLocator getInstance() {
		return instance;
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		// A fresh list on every call, so callers may add to or reorder it without affecting later
		// calls.
		List<BaseMenuDescriptor<?>> items = new ArrayList<>();

		// Label and icon come from paired numbered messages, with the icon number being the label
		// number plus 100 (4 and 104 here). Every numbered item and container in this method keeps
		// this pairing, while delete takes both from MenuCommonType.DELETE.
		items.add(MenuItem.create(uniqueId(NEW_ACTION_ID), "vnfMenuAction", msg(4))
				.icon(msg(104)).renderMethodResultsTrue("createEnabled").actionNew("onNew")
				.priority(-10)
				.grant(Perm.ADD("NFV:VnfRecord")));

		items.add(MenuItem.create(uniqueId(EDIT_ID), "vnfMenuAction", msg(5)).priority(-5)
				.icon(msg(105)).renderMethodResultsTrue("editEnabled").actionEdit("onEdit")
				.grant(Perm.READ("NFV:VnfRecord")));

		items.add(MenuItem.create(uniqueId(DEPLOY_ID), "vnfMenuAction", msg(6)).middle()
				.priority(10)
				.icon(msg(106)).renderMethodResultsTrue("deployEnabled").actionEdit("onDeploy")
				.grant(Perm.EXECUTE("NFV:VnfDeploy")));

		// Undeploy runs only after confirmation. actionConfirm receives the handler name,
		// AlertType.RESTRICTED, the prompt message, the confirm button label and a cancel label
		// from MessageFactory. Stop, suspend, shutdown and delete use the same argument shape.
		items.add(MenuItem.create(uniqueId(UNDEPLOY_ID), "vnfMenuAction", msg(7)).middle()
				.priority(20)
				.icon(msg(107)).renderMethodResultsTrue("undeployEnabled")
				.actionConfirm("onUndeploy", AlertType.RESTRICTED, msg("undeploy.confirm"), msg("undeploy"),
						MessageFactory.get("button.cancel", 1))
				.grant(Perm.EXECUTE("NFV:VnfUndeploy")));

		items.add(MenuItem.create(uniqueId(DISCOVER_ID), "vnfMenuAction", msg(24)).middle()
				.priority(25).icon(msg(124)).renderMethodResultsTrue("discoverEnabled").actionEdit("onDiscover")
				.grant(Perm.EXECUTE("NFV:VnfDiscovery")));

		/* Group - Scaling */
		MenuContainerDescriptor scaling = MenuItem
				.createContainer(GROUP_SCALING, "ServiceMenuActions", msg(50)).middle()
				.icon(msg(150)).priority(30).renderMethodResultsTrue("singleSelected");
		// The container goes into items, but its children are added to the container itself, not
		// to items, so they appear only under it. The container's own render check is
		// singleSelected, and each child adds its own check on top.
		items.add(scaling);

		// Scale in and scale out each need their own EXECUTE permission, so a user may see one
		// without the other.
		scaling.add(MenuItem.create(uniqueId(SCALE_IN_ID), "vnfMenuAction", msg(12)).priority(40)
				.icon(msg(112)).renderMethodResultsTrue("scaleInEnabled").actionEdit("onScaleIn")
				.grant(Perm.EXECUTE("NFV:VnfScaleIn")));

		scaling.add(MenuItem.create(uniqueId(SCALE_OUT_ID), "vnfMenuAction", msg(13)).priority(50)
				.icon(msg(113)).renderMethodResultsTrue("scaleOutEnabled").actionEdit("onScaleOut")
				.grant(Perm.EXECUTE("NFV:VnfScaleOut")));

		/* STop/Start group */
		MenuContainerDescriptor startStop = MenuItem
				.createContainer(GROUP_START_STOP, "ServiceMenuActions", msg(51)).middle()
				.icon(msg(151)).priority(35).renderMethodResultsTrue("singleSelected");
		items.add(startStop);

		startStop.add(MenuItem.create(uniqueId(START_ID), "vnfMenuAction", msg(25)).priority(60)
				.icon(msg(125)).renderMethodResultsTrue("startEnabled").actionEdit("onStart")
				.grant(Perm.EXECUTE("NFV:VnfStart")));

		// Unlike start, stop is placed with lower() and routed through a RESTRICTED confirmation
		// that uses the VNF-specific prompt key stop.confirm.vnf.
		startStop.add(MenuItem.create(uniqueId(STOP_ID), "vnfMenuAction", msg(26)).priority(70)
				.icon(msg(126)).lower().renderMethodResultsTrue("stopEnabled")
				.actionConfirm("onStop", AlertType.RESTRICTED, msg("stop.confirm.vnf"), msg("stop"),
						MessageFactory.get("button.cancel", 1))
				.grant(Perm.EXECUTE("NFV:VnfStop")));

		/* Suspend/Resume group */
		MenuContainerDescriptor resumeSuspend = MenuItem
				.createContainer(GROUP_RESUME_SUSP, "ServiceMenuActions", msg(52)).middle()
				.icon(msg(152)).priority(80).renderMethodResultsTrue("singleSelected");
		items.add(resumeSuspend);

		// Priorities in this container start again at 10 and 20, well below the container's own
		// 80, because child values are set independently of the top-level ones.
		resumeSuspend.add(MenuItem.create(uniqueId(RESUME_ID), "vnfMenuAction", msg(27)).priority(10)
				.icon(msg(127)).renderMethodResultsTrue("resumeEnabled").actionEdit("onResume")
				.grant(Perm.EXECUTE("NFV:VnfResume")));

		resumeSuspend.add(MenuItem.create(uniqueId(SUSPEND_ID), "vnfMenuAction", msg(28)).priority(20)
				.icon(msg(128)).lower().renderMethodResultsTrue("suspendEnabled")
				.actionConfirm("onSuspend", AlertType.RESTRICTED, msg("suspend.confirm.vnf"), msg("suspend"),
						MessageFactory.get("button.cancel", 1))
				.grant(Perm.EXECUTE("NFV:VnfSuspend")));

		/* Maintenance group */
		MenuContainerDescriptor maintenance = MenuItem
				.createContainer(GROUP_MAINTENANCE, "ServiceMenuActions", msg(54)).middle()
				.icon(msg(154)).priority(90).renderMethodResultsTrue("singleSelected");
		items.add(maintenance);

		// The maintenance children are diagnostics, heal, migrate, upgrade and recovery, each
		// guarded by an EXECUTE grant on its own NFV resource name.
		maintenance.add(MenuItem.create(uniqueId(DIAGNOSTICS_ID), "vnfMenuAction", msg(14))
				.priority(50)
				.icon(msg(114)).renderMethodResultsTrue("diagnosticsEnabled").actionEdit("onDiagnostics")
				.grant(Perm.EXECUTE("NFV:VnfDiagnostics")));

		maintenance.add(MenuItem.create(uniqueId(HEAL_ID), "vnfMenuAction", msg(15)).priority(60)
				.icon(msg(115)).renderMethodResultsTrue("healEnabled").actionEdit("onHeal")
				.grant(Perm.EXECUTE("NFV:VnfHeal")));

		maintenance.add(MenuItem.create(uniqueId(MIGRATE_ID), "vnfMenuAction", msg(29))
				.priority(60)
				.icon(msg(129)).renderMethodResultsTrue("migrateEnabled").actionEdit("onMigrate")
				.grant(Perm.EXECUTE("NFV:VnfMigrate")));

		maintenance.add(MenuItem.create(uniqueId(UPGRADE_ID), "vnfMenuAction", msg(17))
				.priority(70)
				.icon(msg(117)).renderMethodResultsTrue("upgradeEnabled").actionEdit("onUpgrade")
				.grant(Perm.EXECUTE("NFV:VnfUpgrade")));

		maintenance.add(MenuItem.create(uniqueId(DISASTER_RECOVERY_ID), "vnfMenuAction", msg(18))
				.priority(80)
				.icon(msg(118)).renderMethodResultsTrue("recoveryEnabled").actionEdit("onRecovery")
				.grant(Perm.EXECUTE("NFV:VnfRecovery")));

		// Shutdown sits at the top level, outside the maintenance container, with priority 90, the
		// same number that container carries.
		items.add(MenuItem.create(uniqueId(SHUTDOWN_ID), "vnfMenuAction", msg(19))
				.priority(90).icon(msg(119)).lower().renderMethodResultsTrue("shutdownEnabled")
				.actionConfirm("onShutdown", AlertType.RESTRICTED, msg("shutdown.confirm.vnf"), msg("shutdown"),
						MessageFactory.get("button.cancel", 1))
				.grant(Perm.EXECUTE("NFV:VnfShutdown")));

		// Delete reuses the common label and icon and uses the generic button.delete text as its
		// confirm label. It requires the DELETE permission on NFV:VnfRecord, unlike the EXECUTE
		// grants used by the lifecycle actions.
		items.add(MenuItem.create(uniqueId(DEL_ACTION_ID), "vnfMenuAction", MenuCommonType.DELETE.label()).lower()
				.priority(1)
				.icon(MenuCommonType.DELETE.icon()).renderMethodResultsTrue("deleteEnabled")
				.actionConfirm("onDelete", AlertType.RESTRICTED, msg("delete.confirm"),
						MessageFactory.get("button.delete", 1),
						MessageFactory.get("button.cancel", 1))
				.grant(Perm.DELETE("NFV:VnfRecord")));

		// Audit is built with createDefault, and no render check or grant is set on it here; its
		// priority of 200 is the largest value used in this method.
		items.add(MenuItem.createDefault(AUDIT_ID).lower().actionAudit().priority(200));

		// The returned list holds the containers with their children already attached.
		return items;
	}
}
