package com.obviro.netview.app.eqmgr.snapin;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractPortletManagerSummarySnapin;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;

import java.util.HashSet;
import java.util.Set;

/**
 * This class populates the detail view of the links associated with a resource.
 */
public class LinkDetails extends AbstractPortletManagerSummarySnapin{
	
	/**
	 * ID of this details widget.
	 */
	public static final String ID = "LinkDetailsDets";
	/**
	 * Attributes shown for each associated link: name and link type.
	 */
	public static final String[] COLS = new String[] {
		"RedCell.Config.Link_Name",
		"RedCell.Config.Link_LinkType",
 	};
	
	
	/**
	 * Returns the resource type listed by this widget.
	 */
	@Override
	public String getEntityType() {
		return "Link";
	}
	
	/**
	 * Returns the columns to include.
	 */
	@Override
	public String[] getIncludeColumns() {
    	return COLS;
    }
	
	@Override
	public boolean useFilter() {
		return Boolean.TRUE;
	}
	
	/**
	 * Returns the name of the widget to be rendered.
	 */
	@Override
	public String getTitle() {
    	return MessageFactory.get("details.widget.associatedlinks");
    }
	
	/**
	 * This method returns filter applied to the link resource.
	 * Filter is a combination of 'OR' and 'EQUAL' criteria.
	 * It applies EQUAL filter to the near and far endpoints of links(A and Z ENDPOINTS)
	 * and links those criteria together using 'OR' concatenation.
	 * 
	 * @return filter
	 */
	@Override
	public Filter getFilter() {
		Filter f = new Filter(getEntityType());
		FilterCriteriaGroup grp = new FilterCriteriaGroup(FilterConcatOperator.OR);
		Set<String> oids = new HashSet<String>();
		oids.add(entity.getEntityID());
		
		String aFilter;
		String zFilter;
		
		// Equipment managers are matched against the links' parent OWOID attributes. Any other
		// entity is matched against the end point equipment attributes.
		if("EquipmentManager".equals(entity.getEntityType())) {
			aFilter = "RedCell.Config.Link_AParentOWOID";
			zFilter = "RedCell.Config.Link_ZParentOWOID";
		} else {
			aFilter = "RedCell.Config.Link_AEndPointEquipment";
			zFilter = "RedCell.Config.Link_ZEndPointEquipment";
		}
		// A link qualifies if either its A end or its Z end references the entity, since the group
		// is OR-joined.
		grp.addFilter(new FilterReferenceCriteria(getEntityType(), NVManager.getInstance().getBeanInfo(getEntityType()).getAttribute(aFilter), FilterOperator.EQUAL, oids));
		grp.addFilter(new FilterReferenceCriteria(getEntityType(), NVManager.getInstance().getBeanInfo(getEntityType()).getAttribute(zFilter), FilterOperator.EQUAL, oids));
		f.setFilterCriteria(grp);
		return f;
	}
}
