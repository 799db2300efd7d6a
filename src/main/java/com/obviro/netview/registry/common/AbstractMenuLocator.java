package com.obviro.netview.registry.common;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IModule;
import com.obviro.common.binder.Key;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.IMenuActionExecutor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.locator.Locator;
import com.obviro.web.component.layout.popup.PanelPopup;

import java.util.List;
import java.util.Random;

/**
 * Base for menu locators; message lookups use msgCategory within the bundle chosen at
 * construction.
 */
public abstract class AbstractMenuLocator implements Locator<List<BaseMenuDescriptor<?>>> {
	IMessages messages;
	String msgCategory;
	String msgBundle;
	final static Random rand = new Random();
    public static final Log log = LogFactory.getLog (AbstractMenuLocator.class);

	/**
	 * Creates a locator with the given message category, looking up the bundle in the registry.
	 * @param msgCategory Message category for this menu on this bundle
	 * @param entityType Entitity type registered on the registry for a given bundle
	 */
	public AbstractMenuLocator (String msgCategory, String entityType) {
		this.msgCategory = msgCategory;
		// The bundle name comes from the registry entry for entityType and may be null if none is
		// registered.
		this.msgBundle = (String) Registry.getValue (RegistryType.MESSAGE_BUNDLE, entityType);
	}
	
	/**
	 * Creates a locator with the given message category and bundle.
	 * @param msgCategory Message category for this menu on this bundle
	 * @param entityType Entitity type registered on the registry for a given bundle
	 * @param msgBundle Bundle name
	 */
	public AbstractMenuLocator (String msgCategory, String entityType, String msgBundle) {
		this.msgCategory = msgCategory;
		// The bundle is taken as given, with no registry lookup.
		this.msgBundle = msgBundle;
	}

    /**
     * Fetches a message for this menu category id
     */
	public String msg (int msg) {
		return messages().get (msgCategory, msg);
	}

    /**
     * Fetches a message for this menu category
     */
	public String msg (String key) {
		return messages().get (msgCategory, key);
	}
	
    /**
     * Fetches a message for a given category
     */
	public String msg (String category, String key) {
		return messages().get (category, key);
	}

	protected IMessages messages () {
		// The bundle is loaded through MessageFactory on every call.
		return MessageFactory.load (msgBundle);
	}
	
	/**
	 * Generates a pseudo-unique value to use as a menu id
	 * @param id Initial menu id
	 */
	static protected String uniqueId (String id) {
		// Appends a random number from 0 to 9998, e.g. "topdfId" becomes "topdfId42". Two calls
		// can yield the same id.
		return id.concat(String.valueOf(rand.nextInt(9999)).trim());
	}
	
	public <T> void addModule(final String factoryId, final Class<? extends IMenuActionExecutor<T, PanelPopup>> implClass){
		// The first binding for a factoryId wins. Later calls with that id return without
		// rebinding, even for another class.
		synchronized (implClass) {
			if(Factory.getBindings().containsKey(Key.get(IMenuActionExecutor.class, factoryId))){
				return;
			}
	        try {
	            Factory.loadModules(new IModule[]{new AbstractModule() {
	                protected void configure(){
	                        bind(IMenuActionExecutor.class).as(factoryId).to(implClass);
	                }
	            }});
	        }catch(java.lang.Throwable t){
	        	t.printStackTrace();
	        }
		}
	}
}
