/*
 * Resolves view keys to portlet view objects and derives per-column pixel widths from entity
 * settings. The summary and detail lookups first ask the registry whether the key is registered,
 * then fetch a shared controller from AppFactory and point it at the key; a controller that is
 * missing or rejects the key raises an exception.
 */
package com.obviro.netview.controllers.support;

import com.obviro.netview.app.core.PortletManager;
import com.obviro.netview.app.core.domain.EntitySettingsData;
import com.obviro.netview.common.AppFactory;
import com.obviro.netview.common.exceptions.InvalidPortletException;
import com.obviro.netview.controllers.NVPortletDetail;
import com.obviro.netview.controllers.NVPortletSummary;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.google.common.collect.Maps;

import java.util.Map;

public class PortletUtil {

	/**
	 * An unregistered key falls back to a new PortletManager for that key, so this never returns
	 * null.
	 */
	public static IPortletView getPortletSummaryView(String vk) throws InvalidPortletException {
		if(Registry.hasPortletSummary(vk)) {
			NVPortletSummary nvps = (NVPortletSummary)AppFactory.getController("nvPSummary");
			if(nvps != null && nvps.setViewKey(vk)) {
				return nvps;
			} else {
				throw new InvalidPortletException("Portlet could not be loaded for view key: " + vk);
			}
		}
		PortletManager pm = new PortletManager(vk);
		return pm;
	}
	
	public static IPortletView getPortletDetailView(String vk) throws InvalidPortletException {
		if(Registry.hasPortletDetail(vk)) {
			NVPortletDetail nvps = (NVPortletDetail)AppFactory.getController("nvPDetail");
			if(nvps != null && nvps.setViewKey(vk)) {
				return nvps;
			} else {
				throw new InvalidPortletException("Portlet could not be loaded for view key: " + vk);
			}
		}
		// Unlike the summary lookup, an unregistered key yields null.
		return null;
	}
    
    public static Map<String, Integer> getColWidthPixelsMap(EntitySettingsData data) {
        Map<String, Integer> colWidthPixelsMap = Maps.newHashMap();
        if(data != null && data.getColumns() != null) {
            for(ColumnDescriptor cd : data.getColumns()) {
                // A width of -1 leaves the column out: columns a=120 and b=-1 give {a=120}, and a
                // repeated attribute name keeps its last width.
                if(cd.getWidth() != -1) {
                    colWidthPixelsMap.put(cd.getAttrName(), cd.getWidth());
                }
            }
        }
        return colWidthPixelsMap;
    }
    
    
}
