/*
 * Adapts an IDataSourceDelegateProvider to the popup data-source and view-source interfaces.
 * Selection, refresh and parent entity type are read from the provider on every call. Popup
 * display and close go to a PopupController that getComponent builds lazily, so display and close
 * need getComponent to have run first on the same instance. Alerts go to the shared Notify
 * instance.
 */
package com.obviro.netview.common;

import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.layout.popup.PanelPopup;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.faces.component.UIComponent;

/**
 * This class serves as a handler for a PopupController that allow actions on
 * the BeanEntity selection supplied by an IDataSourceDelegateProvider.
 */
public class DataSourceDelegate implements
IDataSourceHandler<List<BeanEntity>>,
IPCViewSource<List<BeanEntity>,PanelPopup>,
ICustomComponent<UIComponent>

{	
	IDataSourceDelegateProvider provider;
	PopupController popupController;
	/**
	 * Shared by all instances, so each lazily built controller gets a distinct id suffix even when
	 * two are created in the same millisecond.
	 */
	private static final AtomicLong ID_COUNTER = new AtomicLong();
	
	DataSourceDelegate(IDataSourceDelegateProvider provider)
	{
		this.provider = provider;
	}
	
	public static DataSourceDelegate create(IDataSourceDelegateProvider provider)
	{
		return new DataSourceDelegate(provider);
	}

	public UIComponent getComponent()
	{		
		if( popupController == null )
		{
			// The timestamp and counter make the controller id differ from other instances; the controller is
			// built once and reused.
			popupController = PopupController.create("dsdpopcnt" + System.currentTimeMillis() + "_" + ID_COUNTER.incrementAndGet(), this);
		}
		
		return popupController.getComponent();
	}
	

	/**
	 * No filter and no column definitions are supplied; both methods return null.
	 */
	public Filter getFilter()
	{
		return null;
	}

	/**
	 * Both updateView and refresh forward to provider.refresh, so the provider decides what a
	 * refresh does.
	 */
	public void updateView()
	{
		provider.refresh();		
	}

	public void refresh()
	{
		provider.refresh();		
	}

	public List<BeanEntity> getCurrentSelection()
	{		
		return provider.getCurrentSelection_2();
	}

	public boolean rendersForm()
	{
		return true;
	}

	public List<ColumnDescriptor> getColumnDefinitions()
	{
		return null;
	}

	public String getParentTypeKey()
	{
		return provider.getDelegatedEntityType();
	}

	public void display(IPopupPanel<List<BeanEntity>,PanelPopup> popup)
	{
		popupController.display(popup);
	}

	public void close(IPopupPanel<List<BeanEntity>,PanelPopup> popup)
	{
		popupController.close(popup);		
	}	
	
	/**
	 * Typed alerts always take the growl path through alertGrowl.
	 */
	public void alert(AlertType type, String title, String message)
	{
		alertGrowl(type, title, message);
	}

	public void alertGrowl(AlertType type, String title, String message)
	{
		Notify.getInstance().show(type, title, message);
	}

	public void alert(String icon, String title, String message,
			boolean displayGrowl)
	{
		Notify.getInstance().show(icon,title,message);		
	}

}
