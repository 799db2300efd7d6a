/*
 * Builds an archive-deployment form from three parts: an image panel, a targets panel and, except
 * for configlet deployments, a driver-options panel. It turns the user's choices into
 * ArchiveDeployData. The panels call back into imageSelected and targetsAdded/targetsRemoved,
 * which refresh the target filter, the driver options and the per-target status, all from the
 * shared osImageEntity and targetEntities. Status is computed off the UI path: updateTargetStatus
 * marks targets pending and submits this object to NVThreadService, onAsyncExecute fills in the
 * statuses, and renderView clears the loading flag. loadData fills the fields that getComponent
 * hands to the panels, and the update and save methods use panels that only getComponent creates.
 */
package com.obviro.netview.app.netrestore.archive;

import com.obviro.common.collections.Tuples;
import com.obviro.ddi.deploy.model.DeployData;
import com.obviro.ddi.deploy.model.DeployTarget;
import com.obviro.ddi.deploy.model.TargetStatus;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.netview.app.netrestore.deploy.DeployContext;
import com.obviro.netview.app.netrestore.deploy.DeployGeneralImage;
import com.obviro.netview.app.netrestore.deploy.DeployGeneralOptions;
import com.obviro.netview.app.netrestore.deploy.DeployGeneralTargets;
import com.obviro.netview.app.netrestore.deploy.IDeployImageDataHandler;
import com.obviro.netview.app.netrestore.deploy.IDeployView;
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
import com.obviro.redcell.netrestore.nri.archive.ArchiveDeployData;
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

/**
 * Needed for the raw Tuples.T2 construction in getTargetsAsOids and the raw Iterator in
 * getFirstImageInList.
 */
@SuppressWarnings( { "rawtypes", "unchecked" })
public class DeployArchive extends AbstractSchedulerParamsView<ArchiveDeployData>
		implements IDeployImageDataHandler, IAsyncView<String> {

	private static Log LOG = Logger.getLogger(DeployArchive.class);

	// Base EL path; each child panel gets it chained with its own suffix, such as "imageView".
	private String accessor;
	private IEditorStateController editorController;
	private DeployGeneralImage imagePanel;
	private DeployGeneralOptions optionsPanel;
	private DeployGeneralTargets targetsPanel;

	// Currently selected archive image, or null. Its DriverID and ImageType attributes drive the
	// target filter, the driver options and the status lookup.
	private BeanEntity osImageEntity;
	private DeployContext popupContext;

	private FormPresentation driverOptions;

	private IOSImage service;
	// Kept non-null by initInternal, and changed in place by the target callbacks and loadData.
	private List<DeployTarget> targetEntities;
	// Image beans keyed by entity ID, as offered by the image panel.
	private Map<String, BeanEntity> osImageEntityMap;
	private IDeployView deployView;

	private IDeployType deployType;
	// Only set from loaded data and passed on to the image panel.
	private String protocol;

	public DeployArchive() {
		this(IDeployType.IMAGE);
	}

	public DeployArchive(IDeployType deployType) {
		initInternal();
		setDeployType(deployType);
	}

	// The chained constructor has already created an empty list, but deployMembers may be null and
	// replace it, so initInternal runs again at the end.
	public DeployArchive(IDeployType deployType, String accessor, DeployContext context, BeanEntity osImageEntity,
			Map<String, BeanEntity> osImageEntityMap, List<DeployTarget> deployMembers,
			IEditorStateController editorController, IDeployView deployView) {
		this(deployType);
		this.accessor = accessor;
		this.popupContext = context;
		this.osImageEntity = osImageEntity;
		this.osImageEntityMap = osImageEntityMap;
		this.targetEntities = deployMembers;
		this.editorController = editorController;
		this.deployView = deployView;
		initInternal();
	}

	@Override
	public UIComponent getComponent() {
		try {

			// Panels are rebuilt from the current fields on every call, with this object passed as
			// their callback handler.
			imagePanel = new DeployGeneralImage(deployType, EL.chain(accessor, "imageView"), popupContext,
					osImageEntity, osImageEntityMap, protocol, this);
			targetsPanel = new DeployGeneralTargets(EL.chain(accessor, "targetView"), deployType, targetEntities, this,
					editorController);

			// Configlet deployments get no options panel, so optionsPanel stays null and every
			// later use of it is guarded by isConfiglet.
			if (!isConfiglet()) {
				optionsPanel = new DeployGeneralOptions(EL.chain(accessor, "optionsView"), driverOptions);
			}
			// Sets the filter first, then the options (unforced, so options loaded through
			// driverOptions are kept), then starts the async status fetch.
			updateTargets();
			updateOptions(false);
			updateTargetStatus();

			UIComponent optionsComp = null;
			if (!isConfiglet()) {
				optionsComp = optionsPanel.getComponent();
			}
			// The boolean form of add leaves the options component out for configlets.
			return Component.panel().style().widthPercent(100).end()
					.add(Component.panel().add(imagePanel.getComponent()))
					.add(Component.panel().add(targetsPanel.getComponent())).add(!isConfiglet(), optionsComp).build();
		} catch (Exception ex) {
			// Any failure while building yields a null component.
			ex.printStackTrace();
		}
		return null;
	}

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

	// Looked up once from ServiceFactory and cached.
	private IOSImage getService() {
		if (service == null) {
			service = ServiceFactory.get(IOSImage.class);
		}
		return service;
	}

	public DeployGeneralTargets getTargetView() {
		return targetsPanel;
	}

	// ************START IDeployImageDataHandler
	@Override
	public void imageSelected(BeanEntity osImage) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("imageSelected: " + osImage);
		}

		// Reselecting the image with the same entity ID changes nothing. A different image forces
		// an options refetch, because its driver and image type differ.
		if (osImageEntity == null || !osImageEntity.getEntityID().equals(osImage.getEntityID())) {
			osImageEntity = osImage;

			updateTargets();
			updateOptions(true);
			updateTargetStatus();
		} else {
			// do nothing, already using this bean
		}
	}

	// ************END IDeployImageDataHandler

	private void updateTargetStatus() {
		try {
			// With no targets, no async call is made and the loading flag is never set.
			if (CollectionUtils.isEmpty(targetEntities)) {
				return;
			}
			if (isConfiglet()) {
				return; // configlets don't have target status
			}
			// set the status to pending so the user knows something is going on
			if (deployView != null)
				deployView.setLoading(true);
			// Marks every target pending first, so the view shows pending until onAsyncExecute
			// replaces each status.
			for (DeployTarget target : targetEntities) {
				target.setStatus(TargetStatus.pending());
			}
			// fetch data asynch - it can take a while to compute and would slow
			// UI down
			NVThreadService.asyncSubmit(this, "");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Splits the targets into equipment IDs (e0) and group IDs (e1). For example, [eqA, grpB, eqC]
	// gives e0=[eqA, eqC] and e1=[grpB].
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

		return new Tuples.T2(eq, grp);
	}

	private void updateTargets() {
		try {
			// With no image selected, the panel's filter is left as it was.
			if (osImageEntity != null) {
				String driverAppCode = osImageEntity
						.getValue("com.obviro.redcell.netrestore.Archive_DriverID");
				targetsPanel.setDriverIDForTargetFilter(driverAppCode);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initInternal() {

		// Fills the list only when it is null, so a list passed into the constructor is kept.
		if (targetEntities == null) {
			targetEntities = Lists.newArrayList();
		}
	}

	@Override
	public void targetsAllRemoved() {
		updateOptions(false);
	}

	@Override
	public void targetsRemoved(List<String> removedTargetOIDs) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("targetsRemoved(" + removedTargetOIDs.size() + ")");
		}
		// Removes by entity ID through the iterator, so it can drop items during the loop. Every
		// target whose ID is listed is removed, duplicates included.
		if (CollectionUtils.isNotEmpty(targetEntities)) {
			Iterator<DeployTarget> iter = targetEntities.iterator();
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
	public void targetsAdded(boolean isEquipment, Collection<String> addedTargetOIDs) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("targetsSelected(" + addedTargetOIDs.size() + ")");
		}

		// Expects an image to be selected. Equipment targets are resolved with the image's driver
		// and type, and groups by their IDs alone.
		String driverAppCode = osImageEntity.getValue("com.obviro.redcell.netrestore.Archive_DriverID");
		String imageType = osImageEntity.getValue("com.obviro.redcell.netrestore.Archive_ImageType");
		List<DeployTarget> deployTargets = null;
		if (isEquipment) {
			deployTargets = getService().getDeployTargetsForEquipment(driverAppCode, imageType, addedTargetOIDs);
		} else {
			deployTargets = getService().getDeployTargetsForGroups(addedTargetOIDs);
		}
		// A null or empty service result adds nothing, but options and status are still refreshed.
		if (CollectionUtils.isNotEmpty(deployTargets)) {
			targetEntities.addAll(deployTargets);
		}

		updateOptions(false);
		updateTargetStatus();
	}

	// When forceOptionsUpdate is false, options are fetched only if the panel has none. When true,
	// they are always refetched, with the current settings (possibly null) and the targets passed
	// to the service. Failures of any kind are logged, and the panel keeps its prior settings.
	private void updateOptions(boolean forceOptionsUpdate) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("updateOptions() Start");
		}

		try {
			if (osImageEntity != null && !isConfiglet()) {
				FormPresentation currentOptions = optionsPanel.getPresentationSettings();
				if (currentOptions == null || forceOptionsUpdate) {
					currentOptions = getService().getFirmwareDriverOptions(
							osImageEntity.getValue("com.obviro.redcell.netrestore.Archive_DriverID"),
							osImageEntity.getValue("com.obviro.redcell.netrestore.Archive_ImageType"),
							targetEntities, currentOptions);
				}
				optionsPanel.setPresentationSettings(currentOptions);
			}

		} catch (Exception ex) {
			LOG.error("Unable to fetch options", ex);
		} catch (Throwable ex) {
			LOG.error("Unable to fetch options", ex);
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("updateOptions() END");
		}
	}

	// Checks in order (image, then any targets, then at least one valid target), reporting only
	// the first failure and returning false.
	public boolean validateOnExecute() {
		if (osImageEntity == null) {
			Notify.getInstance().error("OS Image not selected");
			return false;
		}

		if (CollectionUtils.isEmpty(targetEntities)) {
			Notify.getInstance().error("Please select at least one target for deployment");
			return false;
		}

		if (!hasValidTargets()) {
			Notify.getInstance().show(AlertType.ERROR, "No Valid Targets for OS Image",
					"The current Targets are all invalid for the selected OS Image. Please change the OS Image or Targets and try again.",
					10);
			return false;
		}

		return true;
	}

	// A target counts as valid if it is a group, if this is a configlet deployment, or if its
	// status reports valid. One match is enough.
	private boolean hasValidTargets() {
		if (CollectionUtils.isNotEmpty(targetEntities)) {
			for (DeployTarget target : targetEntities) {
				if ((target.isGroup() || isConfiglet() || target.getStatus().isValid())) {
					return true;
				}
			}
		}

		return false;
	}

	// Applies the same rule as hasValidTargets, but as a filter. For a non-configlet deployment of
	// [valid equipment, invalid equipment, group], it returns [valid equipment, group].
	private List<DeployTarget> getValidTargets() {
		List<DeployTarget> list = Lists.newArrayList();

		if (CollectionUtils.isNotEmpty(targetEntities)) {
			for (DeployTarget target : targetEntities) {
				if (!isConfiglet() && !target.isGroup() && !target.getStatus().isValid()) {
					continue; // not valid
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

	// Needs an image selected and getComponent to have run, which validateOnExecute and the editor
	// flow are expected to ensure. Options are null for configlets.
	public ArchiveDeployData getDeploySettings() {

		DeployData data = new DeployData(osImageEntity.getEntityID(), getValidTargets(),
				(!isConfiglet()) ? optionsPanel.getPresentationSettings() : null);
		return new ArchiveDeployData(data, imagePanel.isPreviewOnly(), imagePanel.getLabel());
	}

	// Only records the parent accessor and controller, which getComponent later uses.
	@Override
	public void initialize(boolean isEdit, String scheduleOid, String parentAccessor,
			IEditorStateController parentStateController) {
		accessor = parentAccessor;
		editorController = parentStateController;

	}

	@Override
	public void loadData(ArchiveDeployData data) {
		// Label and preview flag reach the image panel only if it already exists.
		if (imagePanel != null && data != null) {
			imagePanel.setLabel(data.getLabel());
			imagePanel.setPreviewOnly(data.isPreviewOnly());
		}

		DeployData model = null;
		if (data != null) {
			model = data.getData();
		}

		if (model != null) {
			// For saved data, the image is reloaded by its OID. If that lookup fails, the method
			// returns with the context set but the image, targets and options unchanged.
			popupContext = DeployContext.PRE_SELECTED_IMAGE;
			String osImageOID = model.getOsImageOID();
			IDSIService dsi = ServiceFactory.get(IDSIService.class);
			ReturnParams result = dsi.getBeanObj("NR_Archive", osImageOID);
			if (!result.isSuccess()) {
				return;
			}
			// Takes the first bean the successful lookup returned.
			osImageEntity = result.getResults().get(0);
			protocol = model.getProtocol();
			if (CollectionUtils.isNotEmpty(model.getTargets())) {
				// Appends to the existing target list rather than replacing it.
				targetEntities.addAll(model.getTargets());
			}
			driverOptions = model.getDriverOptions();
			osImageEntityMap = getAllOSImageBeans();
		} else {
			// Without saved data, the default image is whatever getFirstImageInList yields, or
			// null when no images exist.
			popupContext = DeployContext.NONE;
			osImageEntityMap = getAllOSImageBeans();
			osImageEntity = getFirstImageInList();
		}

	}

	private Map<String, BeanEntity> getAllOSImageBeans() {
		Map<String, BeanEntity> map = new HashMap<String, BeanEntity>();
		IDSIService dsiService = ServiceFactory.get(IDSIService.class);

		ReturnParams result = dsiService.getEntitiesFromType(-1, "NR_Archive");
		// verify success, and that a result was returned
		if (result.isSuccess() && CollectionUtils.isNotEmpty(result.getResults())) {
			for (BeanEntity entity : result.getResults()) {
				map.put(entity.getEntityID(), entity);
			}
		}

		return map;
	}

	// HashMap iteration order decides which image counts as "first"; it is not the order the
	// service returned.
	private BeanEntity getFirstImageInList() {
		Iterator iterator = osImageEntityMap.values().iterator();
		if (iterator.hasNext()) {
			BeanEntity entity = (BeanEntity) iterator.next();
			return entity;
		}

		return null;
	}

	@Override
	public ArchiveDeployData saveData() {
		return getDeploySettings();
	}

	// Runs on the NVThreadService worker. The userObject argument is not read.
	@Override
	public void onAsyncExecute(String userObject) {
		// asych call that will fetch the status of each target - it can be
		// slow to get the data
		try {

			Map<String, TargetStatus> targetStatus = new HashMap<String, TargetStatus>();
			Tuples.T2<List<String>, List<String>> t2 = getTargetsAsOids();
			List<String> equipTargetOIDs = t2.e0;
			List<String> groupTargetOIDs = t2.e1;

			// The service is called only when there is at least one equipment or group ID.
			if ((CollectionUtils.isNotEmpty(equipTargetOIDs) || (CollectionUtils.isNotEmpty(groupTargetOIDs)))) {
				String driverAppCode = osImageEntity
						.getValue("com.obviro.redcell.netrestore.Archive_DriverID");
				String imageTypeID = osImageEntity
						.getValue("com.obviro.redcell.netrestore.Archive_ImageType");
				targetStatus = getService().getTargetStatus(driverAppCode, imageTypeID, equipTargetOIDs,
						groupTargetOIDs);
				// A null answer becomes an empty map, so every target below falls back to pending.
				if (targetStatus == null) { // sanity check
					targetStatus = Maps.newHashMap();
				}
			}

			for (DeployTarget target : targetEntities) {
				// if it's not in the results, leave it pending
				if (targetStatus.containsKey(target.getEntityID())) {
					target.setStatus(targetStatus.get(target.getEntityID()));
				} else {
					target.setStatus(TargetStatus.pending());
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Clears the loading flag that updateTargetStatus set.
	@Override
	public void renderView(String userObject) {
		if (deployView != null)
			deployView.setLoading(false);
	}

	// Compares with the CONFIGLET constant by reference.
	public boolean isConfiglet() {
		return deployType == IDeployType.CONFIGLET;
	}

}
