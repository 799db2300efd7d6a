/*
 * Caches entity metadata (BeanInfo) per domain, keyed by the domain id followed by the entity
 * type. On a miss, get loads the metadata from the registry or, failing that, from the adhoc
 * database service of that domain, and stores it. Failed loads are not cached, so the next get
 * tries again.
 */
package com.obviro.netview.controllers.support;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.service.ServicePool;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.core.IAdhocDB;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityResolveMap extends ConcurrentHashMap<String, BeanInfo> {

	private final static Log log = LogFactory.getLog(EntityResolveMap.class);
	private static final long serialVersionUID = -6011729974913169074L;

	public EntityResolveMap() {
		super(64, 0.75f, 16);
	}

	public BeanInfo addEntity(String addEntity) {
		return addEntity(addEntity, null);
	}

	/**
	 * Drops any cached entry before reloading, so this call also forces a refresh. A null result
	 * leaves the key absent.
	 */
	public BeanInfo addEntity(String entityType, Long domainId) {
		String key = getKey(entityType, domainId);
		super.remove(key);
		BeanInfo bean = getBean(entityType, domainId);
		if (bean != null) {
			super.put(key, bean);
		}
		return bean;
	}
	
	public void refresh(String entityType){
		// Reloads only the entry for the current instance, and only when that entry was already
		// cached.
		String key = getKey(entityType, null);
		if(super.containsKey(key)){
			super.remove(key);
			get(entityType);
		}
	}

	@Override
	public BeanInfo get(Object k) {
		return get(k, null);
	}

	public BeanInfo get(Object k, Long domainId) {
		String key = getKey(k, domainId);

		BeanInfo temp = super.get(key);
		if (temp != null) {
			return temp;
		} else {
			return addEntity(String.valueOf(k), domainId);
		}
	}

	private String getKey(Object key, Long domainId) {
		// A null domain falls back to the context's instance id; domain 5 and type "device" give
		// the key "5device".
		return String.format("%d%s",
				domainId == null ? NVContext.getCurrent().getInstanceId() : domainId.longValue(), key);
	}

	public BeanInfo get(String entityType, List<String> attributes) {
		BeanInfo bi = get(entityType);
		List<String> newAttributes = new ArrayList<String>();
		// Attributes that the cached BeanInfo lacks are fetched from the default-domain database
		// and merged into the cached object, so later callers see them too.
		for (String attr : attributes) {
			if (!bi.getAttributes().containsKey(attr)) {
				newAttributes.add(attr);
			}
		}
		if (newAttributes.size() > 0) {
			Map<String, AttributeInfo> ret = getDb().getAttributeDefinitions(entityType, newAttributes);
			bi.getAttributes().putAll(ret);
		}
		return bi;
	}

	private BeanInfo getBean(String entityType, Long domainId) {
		BeanInfo bInfo = (BeanInfo) Registry.getValue(RegistryType.ENTITY_META_DEFINITION, entityType);
		if (bInfo != null) {
			return bInfo;
		} else {
			try {
				IAdhocDB db;
				// A domain of -1 is handled like no domain and uses the default service.
				if (domainId != null && domainId != -1) {
					db = getDb(domainId);
				} else {
					db = getDb();
				}
				if (db != null) {
					bInfo = db.getBeanInfo(entityType);
				}
				return bInfo;
			} catch (Throwable t) {
				log.error("Critical error retreiving bean for: " + entityType + ":: " + t.getMessage(), t);
				return null;
			}
		}
	}

	private IAdhocDB getDb() {
		return getDb(null);
	}

	private IAdhocDB getDb(Long domainId) {
		return domainId != null ? ServicePool.get(domainId, IAdhocDB.class) : ServicePool.get(IAdhocDB.class);
	}
}
