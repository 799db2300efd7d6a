/*
 * Builds the general deploy form from three sub-panels (image, targets and, except for configlets,
 * driver options) and holds the state they share: the selected OS image, the list of deploy
 * targets and the driver options. The sub-panels call back through IDeployImageDataHandler when
 * the image or targets change. Each change refreshes the driver filter on the targets panel, the
 * option form and the target status, in that order. Target status is fetched through
 * NVThreadService, with onAsyncExecute writing statuses into the shared target list and renderView
 * clearing the view's loading flag. getComponent reads the image, targets and options that the
 * constructor or loadData set, and saveData turns the current state into DeployData holding only
 * the targets that pass the validity rule.
 */
package com.obviro.netview.app.netrestore.deploy;

import com.obviro.common.collections.Tuples;
import com.obviro.ddi.deploy.model.DeployData;
import com.obviro.ddi.deploy.model.DeployTarget;
import com.obviro.ddi.deploy.model.TargetStatus;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.schedule.AbstractSchedulerParamsView;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.netrestore.IDeployType;
import com.obviro.nvsi.netrestore.IOSImage;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class DeployGeneral extends
		AbstractSchedulerParamsView<DeployData> implements
		IDeployImageDataHandler, IAsyncView<String> {

	private static Log LOG = Logger.getLogger(DeployGeneral.class);

	/**
	 * EL base path; each sub-panel's accessor is chained onto it as "imageView", "targetView" or
	 * "optionsView".
	 */
	private String accessor;
	private IEditorStateController editorController;
	private DeployGeneralImage imagePanel;
	private DeployGeneralOptions optionsPanel;
	private DeployGeneralTargets targetsPanel;
	private BeanEntity osImageEntity;
	/**
	 * Decides whether the image panel opens with a fixed image; loadData sets it to
	 * PRE_SELECTED_IMAGE when a saved model exists and NONE otherwise.
	 */
	private DeployContext popupContext;
	/**
	 * Options restored from a saved DeployData, handed to the options panel when getComponent
	 * builds it.
	 */
	private FormPresentation driverOptions;
	private IOSImage service;
	/**
	 * Shared with the targets panel and the status check; statuses are written into these objects
	 * in place, and initInternal keeps the field from staying null.
	 */
	private List<DeployTarget> targetEntities;
	/**
	 * Available OS images keyed by entity ID, used to fill the image combo.
	 */
	private Map<String, BeanEntity> osImageEntityMap;
	/**
	 * May be null, in which case the loading indicator is simply not touched.
	 */
	private IDeployView deployView;
	private IDeployType deployType;
	/**
	 * Protocol restored by loadData; after getComponent the image panel holds the edited value,
	 * which getDeploySettings reads back.
	 */
	private String protocol;

	public DeployGeneral() {
		// The no-argument form deploys an OS image.
		this(IDeployType.IMAGE);
	}

	public DeployGeneral(IDeployType deployType) {
		initInternal();
		setDeployType(deployType);
	}

	public DeployGeneral(IDeployType deployType, String accessor,
			DeployContext context, BeanEntity osImageEntity,
			Map<String, BeanEntity> osImageEntityMap,
			List<DeployTarget> deployMembers,
			IEditorStateController editorController, IDeployView deployView) {
		this(deployType);

		this.accessor = accessor;
		this.popupContext = context;
		this.osImageEntity = osImageEntity;
		this.osImageEntityMap = osImageEntityMap;
		this.targetEntities = deployMembers;
		this.editorController = editorController;
		this.deployView = deployView;

		// Runs again because deployMembers may be null and has just replaced the list made by the
		// first call; this call puts an empty list back in that case.
		initInternal();
	}

	@Override
	public UIComponent getComponent() {
		try {
			// Sub-panels are rebuilt on each call and receive this object as their event handler.
			imagePanel = new DeployGeneralImage(deployType,
					EL.chain(accessor, "imageView"), popupContext,
					osImageEntity, osImageEntityMap, protocol, this);
			targetsPanel = new DeployGeneralTargets(EL.chain(accessor,
					"targetView"), deployType, targetEntities, this,
					editorController);
			// Configlet deploys get no options panel, so optionsPanel stays null and every later
			// use of it is guarded by isConfiglet.
			if (!isConfiglet()) {
				optionsPanel = new DeployGeneralOptions(EL.chain(accessor,
						"optionsView"), driverOptions);
			}

			// Non-forced option update keeps driverOptions from a loaded model if present and
			// fetches options only when none exist.
			updateTargets();
			updateOptions(false);
			updateTargetStatus();

			// Create Panel Builder of FormBuilders
			UIComponent optionsComp = null;
			if (!isConfiglet()) {
				optionsComp = optionsPanel.getComponent();
			}

			return Component.panel()
					.style().widthPercent(100).end()
					.add(Component.panel().add(imagePanel.getComponent()))
					.add(Component.panel().add(targetsPanel.getComponent()))
					.add(!isConfiglet(), optionsComp)
					.build();
		} catch (Exception e) {
			// Any failure while building yields a null component.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Valid only after getComponent has created the image panel.
	 */
	public boolean isPreview() {
		return imagePanel.isPreviewOnly();
	}

	public String getLabel() {
		return imagePanel.getLabel();
	}

	public DeployGeneralImage getImageView() {
		return imagePanel;
	}

	public DeployGeneralOptions getOptionsView() {
		return optionsPanel;
	}

	/**
	 * Service is looked up once and cached.
	 */
	private IOSImage getService() {
		if (service == null) {
			service = ServiceFactory.get(IOSImage.class);
		}
		return service;
	}

	public DeployGeneralTargets getTargetView() {
		return targetsPanel;
	}

	/***********************************************************************************
	 * | DeployGeneralImage Event Handling
	 ***********************************************************************************/
	@Override
	public void imageSelected(BeanEntity osImage) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("imageSelected: " + osImage);
		}

		// Exit early if the same image is already selected
		if ((osImageEntity != null)
				&& (osImageEntity.getEntityID().equals(osImage.getEntityID()))) {
			return;
		}

		// A different image replaces the current one; a same-ID selection returned above without
		// any refresh.
		osImageEntity = osImage;

		updateTargets();
		// Forced so options are fetched for the new image instead of keeping the old image's
		// options.
		updateOptions(true);
		updateTargetStatus();
	}

	/***********************************************************************************
	 * | Internal Utility Methods
	 ***********************************************************************************/
	private void updateTargetStatus() {
		try {
			// Nothing to check without targets, and configlet deploys carry no target status.
			if (CollectionUtils.isEmpty(targetEntities)
					|| (deployType == IDeployType.CONFIGLET)) {
				return;
			}

			if (deployView != null) {
				deployView.setLoading(true);
			}

			// Every target is reset to pending so stale results are not shown while the new check
			// runs.
			for (DeployTarget target : targetEntities) {
				target.setStatus(TargetStatus.pending());
			}

			// Hands this IAsyncView to NVThreadService with an empty user object; onAsyncExecute
			// below fetches the statuses and renderView clears the loading flag set above.
			NVThreadService.asyncSubmit(this, "");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits targets by kind into (equipment IDs, group IDs); for targets E1 (equipment), G1
	 * (group), E2 (equipment) the result is ([E1, E2], [G1]).
	 */
	private Tuples.T2<List<String>, List<String>> getTargetsAsOids() {
		List<String> eq = Lists.newArrayList();
		List<String> grp = Lists.newArrayList();

		if (CollectionUtils.isNotEmpty(targetEntities)) {
			for (DeployTarget target : targetEntities) {
				if (target.isGroup()) {
					grp.add(target.getEntityID());
				} else {
					eq.add(target.getEntityID());
				}
			}
		}

		return new Tuples.T2<List<String>, List<String>>(eq, grp);
	}

	private void updateTargets() {
		try {
			// The targets panel filters by the image's driver ID; with no image selected the
			// filter is left as it was.
			if (osImageEntity != null) {
				String driverAppCode = osImageEntity
						.getValue("com.obviro.redcell.netrestore.Archive_DriverID");
				targetsPanel.setDriverIDForTargetFilter(driverAppCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***********************************************************************************
	 * | Constructor utility methods.
	 ***********************************************************************************/
	private void initInternal() {
		if (targetEntities == null) {
			targetEntities = Lists.newArrayList();
		}
	}

	/***********************************************************************************
	 * | IDeployImageDataHandler Implementation
	 ***********************************************************************************/
	@Override
	public void targetsAllRemoved() {
		updateOptions(false);
	}

	@Override
	public void targetsRemoved(List<String> removedTargetOIDs) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("targetsRemoved(" + removedTargetOIDs.size() + ")");
		}

		// Remove from cached list
		if (CollectionUtils.isNotEmpty(this.targetEntities)) {
			Iterator<DeployTarget> iter = this.targetEntities.iterator();
			while (iter.hasNext()) {
				DeployTarget target = iter.next();
				if (removedTargetOIDs.contains(target.getEntityID())) {
					iter.remove();
				}
			}
		}

		updateOptions(false);
	}

	@Override
	public void targetsAdded(boolean isEquipment,
			Collection<String> addedTargetOIDs) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("targetsSelected(" + addedTargetOIDs.size() + ")");
		}

		// Resolve deploy targets for the added OIDs
		String driverAppCode = osImageEntity
				.getValue("com.obviro.redcell.netrestore.Archive_DriverID");
		String imageType = osImageEntity
				.getValue("com.obviro.redcell.netrestore.Archive_ImageType");

		List<DeployTarget> deployTargets = null;
		if (isEquipment) {
			deployTargets = getService().getDeployTargetsForEquipment(
					driverAppCode, imageType, addedTargetOIDs);
		} else {
			deployTargets = getService().getDeployTargetsForGroups(
					addedTargetOIDs);
		}

		// A null or empty result adds nothing, but options and status are still refreshed.
		if (CollectionUtils.isNotEmpty(deployTargets)) {
			this.targetEntities.addAll(deployTargets);
		}

		// Update options
		updateOptions(false);

		// Update Status
		updateTargetStatus();
	}

	/**
	 * Without force, options already on the panel are kept and only a missing set is fetched; with
	 * force, the current options and the full target list are passed to the service and its result
	 * replaces them.
	 */
	private void updateOptions(boolean forceOptionsUpdate) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("updateOptions() Start");
		}
		try {
			// Only update when an image is present and this is not a configlet
			if ((osImageEntity != null) && (!isConfiglet())) {
				// Get options to display
				FormPresentation currentOptions = optionsPanel
						.getPresentationSettings();

				// Get dynamic options
				if ((currentOptions == null) || (forceOptionsUpdate)) {
					currentOptions = getService()
							.getFirmwareDriverOptions(
									osImageEntity
											.getValue("com.obviro.redcell.netrestore.Archive_DriverID"),
									osImageEntity
											.getValue("com.obviro.redcell.netrestore.Archive_ImageType"),
									targetEntities, currentOptions);
				}
				optionsPanel.setPresentationSettings(currentOptions);
			}

		} catch (Exception e) {
			LOG.error("Unable to fetch options", e);
		} catch (Throwable t) {
			LOG.error("Unable to fetch options", t);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("updateOptions() END");
		}
	}

	/**
	 * Checks in order for a selected image, at least one target and at least one valid target; the
	 * first failure shows a notification and returns false.
	 */
	public boolean validateOnExecute() {
		if (osImageEntity == null) {
			Notify.getInstance().error("OS Image not selected");
			return false;
		}
		if (CollectionUtils.isEmpty(targetEntities)) {
			Notify.getInstance()
					.error("Please select at least one target for deployment");
			return false;
		}
		// validate status for target
		if (!hasValidTargets()) {
			Notify.getInstance().show(
					AlertType.ERROR,
					"No Valid Targets for OS Image",
					"The current Targets are all invalid for the "
							+ "selected OS Image. Please change the OS Image "
							+ "or Targets and try again.", 10);
			return false;
		}
		return true;
	}

	/**
	 * A target counts as valid if it is a group, if the deploy is a configlet, or if its status is
	 * valid, so one such target is enough to return true.
	 */
	private boolean hasValidTargets() {
		boolean containValidTargets = false;
		if (CollectionUtils.isNotEmpty(targetEntities)) {
			for (DeployTarget target : targetEntities) {
				// if at least has one valid target, enable deploy button
				if (target.isGroup() || isConfiglet()
						|| (target.getStatus().isValid())) {
					containValidTargets = true;
					break;
				}
			}
		}

		return containValidTargets;
	}

	/**
	 * Same rule as hasValidTargets used as a filter; for an image deploy with E1 valid, E2 invalid
	 * and G1 a group, the result is [E1, G1], while a configlet deploy keeps all three.
	 */
	private List<DeployTarget> getValidTargets() {
		List<DeployTarget> list = Lists.newArrayList();
		if (CollectionUtils.isNotEmpty(targetEntities)) {
			for (DeployTarget target : targetEntities) {
				if (!isConfiglet() && !target.isGroup()
						&& !target.getStatus().isValid()) {
					continue;
				}

				list.add(target);
			}
		}

		return list;
	}

	public IDeployType getDeployType() {
		return deployType;
	}

	public void setDeployType(IDeployType deployType) {
		this.deployType = deployType;
	}

	/**
	 * Needs a selected image and a prior getComponent, since it reads the options and image
	 * panels.
	 */
	public DeployData getDeploySettings() {
		DeployData depData = new DeployData(
				this.osImageEntity.getEntityID(),
				getValidTargets(),
				(!isConfiglet() ? this.optionsPanel.getPresentationSettings()
						: null));

		depData.setProtocol(imagePanel.getProtocol());
		return depData;
	}

	@Override
	public void initialize(boolean isEdit, String scheduleOid,
			String parentAccessor, IEditorStateController parentStateController) {
		// Only the accessor and controller are kept, for the sub-panels that getComponent builds
		// later.
		this.accessor = parentAccessor;
		this.editorController = parentStateController;
	}

	@Override
	public void loadData(DeployData model) {
		if (model != null) {
			// A saved model always reopens with its image fixed.
			this.popupContext = DeployContext.PRE_SELECTED_IMAGE;

			// Try to get osimage entity
			String osImageOID = model.getOsImageOID();
			IDSIService dsi = ServiceFactory.get(IDSIService.class);
			ReturnParams result = dsi.getBeanObj("NR_Archive", osImageOID);
			// If the image lookup fails, targets, protocol and options are left untouched,
			// although the context is already PRE_SELECTED_IMAGE.
			if (!result.isSuccess()) {
				return;
			}
			// Only the first returned entity is used.
			this.osImageEntity = result.getResults().get(0);
			protocol = model.getProtocol();

			// Set targets to operate on
			if (CollectionUtils.isNotEmpty(model.getTargets())) {
				// Saved targets are appended to the existing list.
				this.targetEntities.addAll(model.getTargets());
			}

			// for updating drive options if needed
			this.driverOptions = model.getDriverOptions();
		} else {
			this.popupContext = DeployContext.NONE;
			// With no model, every image is loaded and the map's first entry becomes the default;
			// HashMap order makes that choice arbitrary.
			this.osImageEntityMap = getAllOSImageBeans();
			this.osImageEntity = getFirstImageInList();
		}
	}

	private Map<String, BeanEntity> getAllOSImageBeans() {
		Map<String, BeanEntity> map = new HashMap<String, BeanEntity>();

		IDSIService dsiService = ServiceFactory.get(IDSIService.class);
		// Failed or empty results leave the map empty.
		ReturnParams result = dsiService.getEntitiesFromType(-1, "NR_Archive");
		if (result.isSuccess()
				&& CollectionUtils.isNotEmpty(result.getResults())) {
			for (BeanEntity entity : result.getResults()) {
				map.put(entity.getEntityID(), entity);
			}
		}
		return map;
	}

	/**
	 * Returns null when the map is empty.
	 */
	private BeanEntity getFirstImageInList() {
		Iterator<BeanEntity> iterator = this.osImageEntityMap.values()
				.iterator();
		if (iterator.hasNext()) {
			BeanEntity entity = iterator.next();
			return entity;
		}
		return null;
	}

	@Override
	public DeployData saveData() {
		DeployData data = getDeploySettings();
		return data;
	}

	@Override
	public void onAsyncExecute(String userObject) {
		try {
			Map<String, TargetStatus> targetStatus = new HashMap<String, TargetStatus>();

			// Status with equip targets
			Tuples.T2<List<String>, List<String>> t2 = getTargetsAsOids();
			List<String> equipTargetOIDs = t2.e0;
			List<String> groupTargetOIDs = t2.e1;
			if (CollectionUtils.isNotEmpty(equipTargetOIDs)
					|| CollectionUtils.isNotEmpty(groupTargetOIDs)) {
				String driverAppCode = osImageEntity
						.getValue("com.obviro.redcell.netrestore.Archive_DriverID");
				String imageTypeID = osImageEntity
						.getValue("com.obviro.redcell.netrestore.Archive_ImageType");
				targetStatus = getService().getTargetStatus(driverAppCode,
						imageTypeID, equipTargetOIDs, groupTargetOIDs);
				// A null service result is treated as no statuses, so every target ends up
				// pending.
				if (targetStatus == null) {
					targetStatus = Maps.newHashMap();
				}

			}

			// update target status
			for (DeployTarget target : targetEntities) {
				if (targetStatus.containsKey(target.getEntityID())) {
					target.setStatus(targetStatus.get(target.getEntityID()));
				} else {
					target.setStatus(TargetStatus.pending());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void renderView(String userObject) {
		// Clears the loading flag that updateTargetStatus set.
		if (deployView != null) {
			deployView.setLoading(false);
		}
	}

	public boolean isConfiglet() {
		return (deployType == IDeployType.CONFIGLET);
	}
}
