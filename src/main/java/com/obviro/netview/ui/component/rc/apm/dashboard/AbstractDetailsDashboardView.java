/*
 * Shows one APM dashboard at a time beneath a row of links, one link per name in dashboards, and
 * swaps the shown dashboard when a link is clicked. getView builds the dashboard into the retained
 * root panel once, then on each call wraps root with a newly built link panel. The links bind
 * through EL, via accessor, to the numbered getters here, so linkDisabledN, linkStyleClassN and
 * contextLabelText resolve to this object. linkAction reads the link index from the component id,
 * stops the shared dash, and calls setCurrentDashboard to replace root's content. If the switch
 * fails, that link is disabled and the previous dashboard is restored.
 */
package com.obviro.netview.ui.component.rc.apm.dashboard;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.apm.chart.APMDashboard;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractDetailsDashboardView {
	
	/**
	 * Single dashboard object shared by every link: getDashboardView reconfigures it for
	 * currentDashboard, and linkAction cancels its schedule and clears its charts before each
	 * switch.
	 */
	protected APMDashboard dash;
	/**
	 * EL name of this bean; getLinkPanel builds every binding from it, so it must be set before
	 * getView runs.
	 */
	protected String accessor;
	/**
	 * Dashboard names in link order; a name's position here is the number in its link id and in
	 * its numbered getters.
	 */
	protected List<String> dashboards = Lists.newArrayList();
	/**
	 * Holds the current dashboard; getView creates it once, and setCurrentDashboard later replaces
	 * its children instead of creating a new panel.
	 */
	protected HtmlPanelGroup root;			
	protected String currentDashboard;		
	/**
	 * One flag per link slot, read by isLinkDisabledN and getLinkStyleClass; only indices 0 to 4
	 * have flags and getters.
	 */
	List<Boolean> disabled = Lists.newArrayList(false, false, false,false, false);
	/**
	 * Index of the last dashboard shown successfully; linkAction falls back to it when a switch
	 * fails.
	 */
	int prevIndex = 0;

	protected IMessages msg;
	protected IWebContext webContext;
	/**
	 * Index of the selected link, used by getLinkStyleClass to mark it; -1 means currentDashboard
	 * is not in dashboards.
	 */
	protected int dashIndex = -1;
	
	/**
	 * Prefix of each link id; linkAction takes the number after the underscore, so "dshl_2"
	 * selects dashboards.get(2).
	 */
	private static final String LNK_ID = "dshl_";
	protected static final String MSGCAT = "performance.dashboards.details";
	
	public AbstractDetailsDashboardView()
    {
		super();
		init();
	}
	
	/**
	 * Formats message 1 of MSGCAT with the entity name, or with message 5 when no name is found,
	 * then appends a space and message 3.
	 */
	public String getContextLabelText()
	{
		String entity = getEntityDisplayString();
		
		if(StringUtils.isEmpty(entity))
			entity = msg.get(MSGCAT, 5);
		
		StringBuffer buf = new StringBuffer(msg.get(MSGCAT, 1, new String[]{entity}));
		
		String dateDisplay = dash.getDateDisplayString();
		
		if(StringUtils.isNotEmpty(dateDisplay))
		{
		}
		
		buf.append(" " + msg.get(MSGCAT, 3));
		
		return buf.toString();
	}	
	
	/**
	 * One getter per index exists because getLinkPanel binds each link to the property
	 * "linkStyleClass" + i.
	 */
	public String getLinkStyleClass0()
	{
		return getLinkStyleClass(0);
	}
	
	public String getLinkStyleClass1()
	{
		return getLinkStyleClass(1);
	}	
	
	public String getLinkStyleClass2()
	{
		return getLinkStyleClass(2);
	}	
     public String getLinkStyleClass3()
    {
        return getLinkStyleClass(3);
    }

    public String getLinkStyleClass4()
    {
        return getLinkStyleClass(4);
    }
	

	
	/**
	 * Returns null when the current dashboard cannot be built into root on the first call. Otherwise
	 * a new outer panel holding a fresh link panel plus the same root is returned on every call.
	 */
	public UIComponent getView()
	{
		// On the first call root is null, so the dashboard is built; after that root is reused and
		// the dashboard is not rebuilt here.
		UIComponent view = (root == null) ? getDashboardView() : root;

		if(view == null)
			return null;

		if(root == null)
		{
			// one time operation to attach the dashboard view to the root panel
			root = (HtmlPanelGroup)Component.panel().add(view).build();
		}
		
		// The link panel is rebuilt on every call, so it follows the current contents of
		// dashboards.
		PanelBuilder rootPanel = Component.panel();
		return rootPanel.add(getLinkPanel()).add(root).build();
		
	}
	
	/**
	 * One getter per index, matching the "linkDisabled" + i bindings made in getLinkPanel.
	 */
	public boolean isLinkDisabled0(){ return disabled.get(0); } 
	
	public boolean isLinkDisabled1(){ return disabled.get(1); }
	
	public boolean isLinkDisabled2(){ return disabled.get(2); }

	  public boolean isLinkDisabled3(){ return disabled.get(3); }

	    public boolean isLinkDisabled4(){ return disabled.get(4); }

	/**
	 * Example: id "dshl_1" has its underscore at position 4, so the suffix "1" gives dashIndex 1.
	 * Clicking the dashboard already shown changes nothing. Any exception, such as a non-numeric
	 * suffix or an index beyond dashboards, is printed and swallowed, and fields already changed
	 * keep their new values.
	 */
	public void linkAction(ActionEvent e)
	{
		try
		{
			String id = e.getComponent().getId();
			int index = id.indexOf('_');
	
			if(index < 0 || index <= -1 )
				return;
			
			dashIndex = Integer.parseInt(id.substring(index + 1));
			
			String selectedDash = dashboards.get(dashIndex);
				
			if(currentDashboard == null || !currentDashboard.equals(selectedDash))
			{
				// The old dashboard is stopped before setCurrentDashboard reuses the same dash
				// object for the new one.
				if(dash!=null)
				{
					dash.cancelSchedule();
					dash.clearCharts();
				}
				
				// The clicked link is disabled so it renders as unavailable, and dash is stopped
				// and cleared again before the previous dashboard is set up.
				if(!setCurrentDashboard(selectedDash))
				{
					disabled.set(dashIndex, true);
					dashIndex = prevIndex;
					
					if(dash!=null)
					{
						dash.cancelSchedule();
						dash.clearCharts();
					}
	
					setCurrentDashboard(dashboards.get(dashIndex));
				}
				
				// setCurrentDashboard recomputes dashIndex from the name, so prevIndex follows the
				// dashboard actually shown.
				prevIndex = dashIndex;
			
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}

	
	/**
	 * Returns false only when root exists and the named dashboard cannot be built; root is then
	 * left empty and currentDashboard keeps the failed name. Before getView has run, this only
	 * records the name and index, and getView builds from them later. dashboardName must not be
	 * null while dashboards is non-empty.
	 */
	public boolean setCurrentDashboard(String dashboardName)
	{
		currentDashboard = dashboardName;

		if(root != null)
		{
			root.getChildren().clear();	
			UIComponent newDash = getDashboardView();

			if(newDash == null) 
				return false;

			root.getChildren().add(newDash);
		}
		
		// set our index
		dashIndex = -1;
		for (int i = 0; i < dashboards.size(); i ++)
		{
			if (dashboardName.equals(dashboards.get(i)))
			{
				dashIndex = i;
				break;
			}
		}
		return true;
	}
	
	protected String emptyLabel()
	{
		return msg.get(MSGCAT, 4);
	}
	
	
	protected UIComponent getDashboardView()
	{
		return getDashboardView(false);
	}
	
	/**
	 * setDashboardView is always called first, so the view name is applied even when allowEmpty
	 * forces the build. When it reports failure and allowEmpty is false, null is returned, which
	 * getView and setCurrentDashboard treat as the dashboard being unavailable.
	 */
	protected UIComponent getDashboardView(boolean allowEmpty)
	{
		if( (dash.setDashboardView(currentDashboard)) || (allowEmpty) )
		{
			dash.setWebContext(webContext);
			dash.setDefaultViewName(currentDashboard);
			dash.setSize(-1, -1);
			dash.initializeCharts();
			
			PanelBuilder ppanel = Component.panel();
	
		    ppanel.add(dash.getComponent());
		    return ppanel.build();
			
		}
		else
		{
			return null;
		}
	}

	/**
	 * With three dashboards the grid has 6 columns, holding the label, link 0, "|", link 1, "|",
	 * link 2 in a single row. Without dash an empty panel is returned.
	 */
	protected UIComponent getLinkPanel()
	{
		if(dash == null)
			return Component.panel().build();
	
		PanelBuilder ppanel = Component.panel().style().padding(0, 0, 15).end();
		
		GridBuilder grid = Component.grid().cols(dashboards.size()*2).add(Component.text().ve("value", EL.get(accessor, "contextLabelText"), String.class));
		
		for(int i=0; i<dashboards.size(); i++)
		{
			// Disabled state and text style are EL bindings, so they are evaluated on each render;
			// the id LNK_ID + i is what linkAction parses.
			LinkBuilder lb = Component.link().ve("disabled", EL.get(accessor, "linkDisabled" + i), Boolean.class)												  
												  .style().padding(10).end()
												  .action(EL.get(accessor, "linkAction"))
												  .id(LNK_ID + i)
												  .add(Component.text().value(dashboards.get(i)).ve("styleClass", EL.get(accessor, "linkStyleClass" + i), String.class));
			
			grid.add(lb);
			
			if(i < dashboards.size()-1)
				grid.add(Component.text().value("|"));

		}
		
		ppanel.add(grid);
		
		return ppanel.build();
		
		
	}	
    
	/**
	 * Example: with dashIndex 2 and no link disabled, index 2 gets "titleLink selected" and the
	 * others get "titleLink".
	 */
	protected String getLinkStyleClass(int idx)
	{
		if(disabled.get(idx))
			return null;
		
		if(dashIndex == idx)
			return "titleLink selected";
		
		return "titleLink";
		
	}
	
	
	/**
	 * Container entities take their name from the registry summary bean for the context id; other
	 * types ask dash for the entity and format the first match. An empty result makes
	 * getContextLabelText substitute a message.
	 */
	protected String getEntityDisplayString()
	{
		if(dash == null || webContext == null)
			return "";
		
		if("Container".equals(webContext.getEntityType()))
		{			
			BeanSummary summary = (BeanSummary)Registry.getValue(RegistryType.SUMMARY_BEAN, webContext.getId());
			return summary.getName();
		}
		else
		{
			List<BeanEntity> entityList = dash.getEntityList(Lists.newArrayList(webContext.getId()));
				
			if(CollectionUtils.isNotEmpty(entityList))
			{
				BeanEntity entity = entityList.get(0);
				return getEntityDisplayString(entity);					
			}
		}
		
		return "";
	}	
	
	
	/**
	 * Picks the attribute key holding the display text by entity type, using one default key for
	 * every other type; the entity type must not be null.
	 */
	protected String getEntityDisplayString(BeanEntity beanEntity)
	{
		if(beanEntity.getEntityType().equals("Port"))
		{
			return beanEntity.getValue("RedCell.Config.Port_Name");
		}
		else if(beanEntity.getEntityType().equals("Interface"))
		{
			return beanEntity.getValue("RedCell.Config.Interface_Name");
		}
		else if(beanEntity.getEntityType().equals("STORAGE-StorageArray"))
		{
			return beanEntity.getValue("STORAGE-StorageArray$$RedCell.Config.EquipmentManager_IPAddress");
		}			
		else if(beanEntity.getEntityType().equals("com.obviro.redcell.inventory.group.EquipmentGroupObject"))
		{
			return beanEntity.getValue("RC_EquipmentGroup_Name");
		}				
		else
		{
			return beanEntity.getValue("RedCell.Config.EquipmentManager_Name");
		}
	}
	
	/**
	 * Runs from the constructor, so msg and dash exist before any getter is called; dashIndex 0
	 * marks the first link selected.
	 */
	protected void init()
    {
        msg = MessageFactory.loadByType("PMDashboardView");

        dash = new APMDashboard(true, false);

        dashIndex = 0;
    }
	
	
}
