/*
 * Opens the topology on entities named in the request parameters. It reuses NetworkTopologyPortlet
 * but supplies its own view and allows multiple domains, and its constructor reads the parameters
 * before getView uses them.
 */
package com.obviro.netview.app.topology;

import com.obviro.netview.common.NVContext;
import com.obviro.web.component.topology.TopologyView;
import com.obviro.web.component.util.PARAM;

import org.apache.commons.lang.StringUtils;

/**
 * Displays the network topology in a visual manner
 * 
 */
public class VisualizePortlet extends NetworkTopologyPortlet {

	public static final String INSTANCE_VIEW_KEY = "visualize";

	String entityType;

	String entityIds;

	public VisualizePortlet() {
		// parse the url do any other initialization
		PARAM params = PARAM.getInstance();
		entityIds = params.value("oids");
		entityType = params.value("eType");
		// The single oid parameter is used only when oids is missing or empty, so oids wins when
		// both are given.
		if (StringUtils.isEmpty(entityIds) && params.value("oid") != null) {
			entityIds = params.value("oid");
		}
		// The domain is taken from the request only when both ids and a type are present; setting
		// domainId here makes the base getView skip its domain reset.
		if (entityIds != null && entityType!=null) {
			domainId = params.valueAsLong("domain");
			NVContext.getCurrent().setInstanceId(domainId);
		}
	}

	public void initialize(String accessor) throws Exception {
		super.initialize(accessor);
	}

	/**
	 * Preloads the parsed type and ids; unlike the base version, it does not set allowDefault.
	 */
	protected TopologyView getTopologyView() {
		TopologyView v = new TopologyView();
		v.setEntityType(entityType);
		v.setEntityIds(entityIds);
		return v;
	}

	@Override
	public boolean supportsMultiDomain() {
		return true;
	}

}
