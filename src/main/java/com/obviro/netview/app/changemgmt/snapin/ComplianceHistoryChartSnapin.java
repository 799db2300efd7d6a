/*
 * Builds a 3D pie chart of compliance history counts for the policies selected in the handler.
 * refresh asks IChangeMgmtService to group history statuses over the selected oids and rebuilds
 * chartModel with one entry per status, in COMPLIANCE_KEYS order and with localized labels. The
 * chart's value expression reads that list back through getModel on the accessor. Statuses missing
 * from the service's answer still get an entry with count zero, which the chart hides through
 * excludeZeroPies.
 */
package com.obviro.netview.app.changemgmt.snapin;

import com.obviro.changemgmt.domain.vo.StatusCount;
import com.obviro.changemgmt.domain.vo.StatusType;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvsi.changemgmt.IChangeMgmtService;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

/**
 * Snapin used to display Compliance History Chart based on selection from
 * CompliancePolicyTable
 */
public class ComplianceHistoryChartSnapin extends AbstractHistorySnapin {
	public static final String SNAP_ID = "CMHistChrtSnpId"; //$NON-NLS-1$
	public static final String MSG_CAT = "snapin.compliance.history.chart"; //$NON-NLS-1$
	/**
	 * Fixes which statuses are charted and in what order. The colours in create are given in the
	 * same order, so green, red and blue pair with in compliance, out of compliance and not
	 * determined.
	 */
	static final StatusType[] COMPLIANCE_KEYS = new StatusType[] { 
			StatusType.STATUS_IN_COMPLIANCE,
			StatusType.STATUS_OUT_OF_COMPLIANCE,
			StatusType.STATUS_NOT_DETERMINED };

	List<ChartModel> chartModel = Lists.newArrayList();

	IChangeMgmtService cms;

	@Override
	public UIComponent create() {
		return Component
				.panel()
				.sizePercent(99, 99)
				.add(Component
						.chart()
						.pie3D("chcpie")
						.categoryField("category")
						.dataField("count")
						.formatString("#label : #yvalue (#percentage)")
						.animation(false)
						.excludeZeroPies(true)
						.sliced(msg.get(MSG_CAT,
								StatusType.STATUS_IN_COMPLIANCE.value().intValue()), true)
						.labelsWithTitleAndPercent(true)
						.colors(WebColor.GREEN, WebColor.RED,
								WebColor.DIGG_BLUE)
						.ve("value", EL.get(accessor, "model"), List.class))
				.build();
	}

	@Override
	public String getTitle() {
		return msg.get(MSG_CAT, "title");
	}

	@Override
	@SuppressWarnings("unchecked")
	public void refresh() {
		if (handler.getCurrentSelection() != null
				&& handler.getCurrentSelection().size() > 0) {
			// The selected entities are reduced to their oids before the service call.
			List<StatusCount> statuses = getCMS().groupHistoryStatusByPolicies(
					Functions.foreach(handler.getCurrentSelection(),
							EntityFunctions.toOid()));
			if (statuses != null && statuses.size() > 0) {
				chartModel.clear();
				// A later StatusCount with the same status overwrites an earlier one. For example,
				// counts IN=5 and OUT=2 give three entries: in compliance 5, out of compliance 2
				// and not determined 0.
				Map<StatusType, Long> tmpData = Maps.newHashMap();
				for (StatusCount sc : statuses) {
					tmpData.put(sc.getStatus(), sc.getCount());
				}
				for (StatusType key : ComplianceHistoryChartSnapin.COMPLIANCE_KEYS) {
					if (tmpData.containsKey(key)) {
						chartModel.add(new ComplianceHistoryChartSnapin.ChartModel(msg.get(
								ComplianceHistoryChartSnapin.MSG_CAT, key.value().intValue()),
								tmpData.get(key)));
					} else {
						chartModel.add(new ChartModel(msg.get(
								ComplianceHistoryChartSnapin.MSG_CAT, key.value().intValue()), 0));
					}
				}
				// Returning here skips the final clear, which runs only when nothing is selected
				// or the service returned no statuses.
				return;
			}
		}
		chartModel.clear();
	}

	private IChangeMgmtService getCMS() {
		if (cms == null) {
			cms = ServiceFactory.get(IChangeMgmtService.class);
		}
		return cms;
	}

	public List<ChartModel> getModel() {
		return chartModel;
	}

	/**
	 * One pie slice: category is its label and count its size, read by the chart through the
	 * getters named in categoryField and dataField.
	 */
	static class ChartModel {
		String category;
		long count;

		ChartModel(String category, long count) {
			this.category = category;
			this.count = count;
		}
		public String getCategory() {
			return category;
		}
		public long getCount() {
			return count;
		}
	}
}
