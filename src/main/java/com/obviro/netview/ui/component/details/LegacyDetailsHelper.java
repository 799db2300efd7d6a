/*
 * Builds a fallback details view for an entity: one "General" tab holding the general widget plus
 * one custom widget for each registered snap-in the user may run. The view is named "AdhocView",
 * and isViewGeneric recognizes generated views by that name.
 */
package com.obviro.netview.ui.component.details;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.ui.component.rc.core.LayoutStyle;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.synergy.dm.equip.details.model.DetailsTab;
import com.obviro.synergy.dm.equip.details.model.DetailsView;
import com.obviro.synergy.dm.equip.details.model.DetailsWidget;
import com.obviro.synergy.dm.equip.details.model.vo.WidgetType;
import com.obviro.transport.beans.BeanEntity;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class LegacyDetailsHelper {

	static final String ADHOC_VIEW = "AdhocView";
	
	public static DetailsView createGenericView(BeanEntity entity) {
		List<DetailsWidget> widgets = LegacyDetailsHelper.findFacadeWidgetsForType(entity.getEntityType());
		DetailsTab tab = new DetailsTab("genadhoc", "General", LayoutStyle.CR13
				.value());
		tab.addGeneralWidget();
		for (DetailsWidget w : widgets)
			tab.addCustomWidget(w.getWidgetKey());
		DetailsView view = new DetailsView(ADHOC_VIEW, entity.getEntityType());
		view.addTab(tab);
		return view;
	}

	public static boolean isViewGeneric(DetailsView view) {
		return view != null && ADHOC_VIEW.equals(view.getName());
	}

	/**
	 * Summary snap-in descriptors are used when there are any, otherwise all snap-in descriptors
	 * for the type. With an authentication, descriptors that define a permission the user cannot
	 * execute are skipped. Descriptors without an implementation class are skipped too, and the
	 * class name becomes the widget key.
	 */
	public static List<DetailsWidget> findFacadeWidgetsForType(String entityType) {
		IAuthentication auth = AdapterFactory
				.getAuthProvider().getAuthentication(NVContext.getCurrent().getInstanceId());
		List<SnapinDescriptor> snapinDescriptors = Registry
				.getSummarySnapinDescriptors(entityType);
		List<DetailsWidget> results = Lists.newArrayList();
		if (CollectionUtils.isEmpty(snapinDescriptors))
			snapinDescriptors = Registry.getSnapinDescriptors(entityType);
		for (SnapinDescriptor sd : snapinDescriptors) {
			if (auth != null
					&& sd.isPermissionDefined()
					&& !PermissionManager.hasPermission(auth,
							sd.getPermission(), FunctionalPerm.Permission.EXECUTE))
				continue;
			if (sd.getImplClass() != null)
				results.add(new DetailsWidget(WidgetType.CUSTOM, sd
						.getImplClass().getName()));
		}
		return results;
	}

}
