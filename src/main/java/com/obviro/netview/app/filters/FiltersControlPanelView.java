/*
 * Portlet view that hosts the filters table in a form next to a shared popup area. initialize
 * makes sure a domain is selected, then creates the table with this view as its parent, which the
 * table later uses to reach the popup controller. getView must run before any table action that
 * opens a popup, because it is what creates that controller. Most other interface methods return
 * null, false or do nothing.
 */
package com.obviro.netview.app.filters;

import com.obviro.common.binder.Inject;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.List;

import javax.faces.component.UIComponent;

	public class FiltersControlPanelView  implements IPortletView,IDataSourceHandler<Object>
	{
		public static final String PV_KEY="cp_filters";
		private PopupController pc;
		
		/**
		 * Injected before initialize runs; used there to list system domains.
		 */
		@Inject IAuthProvider provider;
	
		FiltersTable tableView;
		
		public FiltersControlPanelView()
		{}

		
		/**
		 * When the context has no domain yet, the first system domain becomes both the current
		 * instance ID and the default domain preference; an empty or null domain list leaves both
		 * unset.
		 */
		public void initialize(String accessor) throws Exception
		{
			if(!NVContext.getCurrent().hasDomainSet())
			{
				List<ServerDomain> domains=provider.getSystemDomains();
				if(domains!=null && domains.size()>0)
				{
					NVContext.getCurrent().setInstanceId(domains.get(0).getDomainId());
					Preferences.getInstance().setDefaultDomain(domains.get(0).getDomainId());
				}
			}
			// The table keeps this view so its edit, export and import actions can open popups
			// through getPopupController.
			tableView = new FiltersTable(this);
		}
		
		/**
		 * @return the pc
		 */
		public UIComponent getPopup()
		{
			// The controller is created lazily here, so getPopupController returns null until
			// getPopup has run at least once, as it does inside getView.
			if(pc==null)
			{
				pc=PopupController.create("rcFiltersPup",null);
			}
			return pc.getComponent();
		}

		/**
		 * @return the pc
		 */
		public PopupController getPopupController()
		{
			return pc;
		}

		@Override
		public void initDataModel()
		{
			// Requires initialize to have created tableView.
			tableView.initDataModel();
		}

		@Override
		public UIComponent getView()
		{
			// The table is wrapped in a form here, which is why rendersForm returns true.
			return
				Component.panel()
					.add(getPopup())
					.add(Component.form()
						.add(tableView.getComponent()))
					.build();
		}
		
		@Override
		public Object getCurrentSelection()
		{
			return null;
		}

		@Override
		public List<ColumnDescriptor> getColumnDefinitions()
		{
			return null;
		}

		@Override
		public void refresh()
		{
			
		}
		@Override
		public Filter getFilter()
		{
			return null;
		}

		@Override
		public String getParentTypeKey() 
		{
			return null;
		}
		
		@Override
		public void updateView()
		{
			
		}
		
		@Override
		public boolean isAsyncPreferred()
		{
			return false;
		}
		@Override
		public boolean rendersForm()
		{
			return true;
		}

		@Override
		public boolean supportsMultiDomain()
		{
			return false;
		}

		@Override
		public PreferenceHook getPreferences()
		{
			return null;
		}
	}
