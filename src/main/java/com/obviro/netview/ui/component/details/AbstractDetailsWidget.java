/*
 * Base class for details widgets. The four-argument initialize stores the accessor, entity type,
 * entity and web context, and only then calls the subclass hook, so subclasses can read all four
 * fields. The title comes from a message bundle loaded by entity type, with a generic summary
 * label as the fallback. The DSI service is looked up lazily on first use.
 */
package com.obviro.netview.ui.component.details;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nvcore.config.manager.snapin.IDetailsWidget;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

public abstract class AbstractDetailsWidget implements IDetailsWidget {
	
	protected static final String SNAP_MSG_CAT = "view.entitySummary.snapin.title";
	protected IMessages msg;
	protected String accessor;
	protected BeanInfo entityType;
	protected BeanEntity entity;
	protected IWebContext context;
	private IDSIService dsi;
	
	@Override
	public void initialize(String accessor, BeanInfo entityType, BeanEntity entity, IWebContext context) {
		this.accessor = accessor;
		this.entityType = entityType;
		this.entity = entity;
		this.context = context;
		initialize();
	}
	
	protected abstract void initialize();
	
	@Override
	public String getTitle() {
		String title;
		initMessageBundle();
		if(msg != null) {
			title = msg.get(SNAP_MSG_CAT, 0);
			// A result equal to the category plus ".0" counts as a missing message, so the default
			// title below is used instead.
			if(!title.equals( SNAP_MSG_CAT + ".0"))
				return title;
		}
		
		//default title
		IMessages defaultMsg = MessageFactory.load("localization.icon_overrides");
		// The entity type is read here without a null check, so this fallback needs a non-null
		// entityType.
		title = defaultMsg.get("summary.name", EntityFunctions.toMessageProperty(entityType.getEntityType()));
		return title;
	}
	
	protected void initMessageBundle() {
		// Loads at most once per instance. With no entity type, msg stays null and getTitle goes
		// straight to the default title.
		if(msg == null && entityType != null) {
			msg = MessageFactory.loadByType(entityType.getEntityType());
		}
	}
	
	public String getAccessor() {
		return accessor;
	}

	public BeanInfo getEntityType() {
		return entityType;
	}

	public BeanEntity getEntity() {
		return entity;
	}
	
	public boolean isUseContextWithFilter() {return false;  }
	
	protected IDSIService dsi() {
		// The service is cached after the first lookup, so later calls reuse the same instance.
		if(dsi == null)
			dsi = ServiceFactory.get(IDSIService.class);
		return dsi;
	}
}
