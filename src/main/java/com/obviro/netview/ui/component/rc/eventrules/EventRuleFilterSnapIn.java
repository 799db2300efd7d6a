package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.filter.FilterTreeView;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.listeners.TableRefreshListener;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.eventrules.IEventRulesService;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleType;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Snap-in that shows the filter conditions of the single selected event rule as a tree.
 */
public class EventRuleFilterSnapIn extends AbstractSnapinWidget implements TableRefreshListener {
	// NetView SI PBE - This should be an unique identifier for the snapin
	public static final String SNAP_ID = "snapin.eventrule.filterinfo";

	BeanInfo filterBeanInfo;
	FilterTreeView filterTree;
	// NetView SI PBE - Use a specific data source handler declared with the
	// appropriate type
	IDataSourceHandler<List<BeanEntity>> handler;
	IMessages msg;
	IEventRulesService service;

	PanelBuilder bRoot;
	String accessor;

	@Override
	public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {
		this.accessor = accessor;
		this.handler = handler;
		this.msg = MessageFactory.loadByType("NotificationMapping");
		this.service = ServiceFactory.get(IEventRulesService.class);

		filterTree = FilterTreeView.create("ruleSnapin");
		bRoot = Component.panel().retain().add(filterTree.getComponent());

		return bRoot.build();
	}

	@Override
	public String getTitle() {
		return msg.get("snapin.eventrule.filterinfo.title");
	}

	@Override
	public void refreshDataModel() {
		// NetView SI PBE - You can override this method to customize the data
		// association
		refresh();
	}

	@Override
	public void refresh() {
		// Add specific snapin refresh operations
		// NetView SI PBE - Add snapin update methods
		updateSnapIn();
	}

	@Override
	public void setContext(IWebContext ctx) {
		// NetView SI PBE - If the snapin provides for a drill down feature then
		// set this web context properly
	}

	/**
	 * Unlike the action snap-in, a selection of zero or several entities leaves the tree showing
	 * its previous content.
	 */
	void updateSnapIn() {
		try {
			// NetView SI PBE - Make use the data source handler to obtain the
			// current selection
			if (handler.getCurrentSelection().size() == 1) {
				BeanEntity entity = handler.getCurrentSelection().get(0);

				// NetView SI PBE - Make use of the service interface to obtain
				// the data which you need
				EventRule ruleData = service.getRule(entity.getEntityID());
				String eventDefOid = null;
				List<String> eventDefOids = null;
				if (ruleData.getEventDef() != null) {
					eventDefOids = ruleData.getEventDef().getNotificationOids();
					// An OID is passed for the bean info lookup only when the rule has exactly one
					// event definition OID; otherwise it stays null.
					if (CollectionUtils.isNotEmpty(eventDefOids) && eventDefOids.size() == 1) {
						eventDefOid = eventDefOids.get(0);
					}
				}
				// filterBeanInfo has to be set before getEventDefCriteria runs, because that
				// method adds the NotificationOID attribute to it.
				filterBeanInfo = service.getEventDefBeanInfo(ruleData.getCategory(), ruleData.getType(), eventDefOid);
				FilterCriteriaGroup filterCriteria = ruleData.getFilterConditions();

				/*
				 * Except for syslog escalation rules, the event definitions of the rule form an implicit
				 * criteria that is combined with any explicit filter conditions
				 */
				if (ruleData.getType() != EventRuleType.SyslogEscalation && CollectionUtils.isNotEmpty(eventDefOids)) {
					// The event definition criterion comes first, and the rule's top-level group
					// follows it under AND as a nested group, keeping its own operator.
					FilterCriteriaGroup combinedCriteria = new FilterCriteriaGroup(FilterConcatOperator.AND);
					List<FilterCriteriaBase> criteriaList = Lists.newArrayList();
					criteriaList.add(getEventDefCriteria(eventDefOids));
					if (filterCriteria != null) {
						criteriaList.add(filterCriteria);
					}
					combinedCriteria.setCriteriaList(criteriaList);
					filterCriteria = combinedCriteria;
				}

				// A rule with no filter conditions and no event definitions clears the tree.
				if (filterCriteria != null) {
					filterTree.showTree(filterCriteria, filterBeanInfo);
				} else {
					filterTree.clearTree();
				}
			}
		} catch (Exception e) {
			// Any failure is only printed, and the tree keeps its last state.
			e.printStackTrace();
		}
	}

	/**
	 * Builds an EventDefinition reference criterion on NotificationOID. It uses EQUAL for one OID
	 * and IN for several, so with OIDs a and b the criterion becomes NotificationOID IN {a, b}.
	 * The OIDs are copied into a set, so duplicates collapse.
	 */
	FilterReferenceCriteria getEventDefCriteria(List<String> eventDefOids) {
		String eventOidAttr = "NotificationOID";
		AttributeInfo attrInfo = new AttributeInfo();
		attrInfo.setAttrName("NotificationOID");
		attrInfo.setName("Event Name");
		attrInfo.setType(DataType.OWOID.value());
		FilterOperator filterOper = (eventDefOids.size() == 1) ? FilterOperator.EQUAL : FilterOperator.IN;
		FilterReferenceCriteria eventCriteria = new FilterReferenceCriteria("EventDefinition", attrInfo, filterOper,
				Sets.newHashSet(eventDefOids));
		// Registering the attribute lets the tree resolve the NotificationOID criterion against
		// filterBeanInfo. This modifies the attribute map of the bean info that the service
		// returned.
		filterBeanInfo.getAttributes().put("NotificationOID", attrInfo);
		return eventCriteria;
	}
}
