/*
 * Searches one phrase across three entity types and shows the matches in one result view per type.
 * getView creates an EntityResultView for each type in SEARCH_ORDER and keeps them in the
 * components map, so it must run before onReset or serviceAction, which look views up there.
 * onSearch builds one filter per type from the attribute lists in SEARCH_TYPE_MAP and starts an
 * asynchronous multi-type query with this object as callback. serviceAction receives the outcome
 * and hands each view its entities. The searching flag drives the EL bindings: read-only input,
 * disabled buttons, the loading panel and hiding of results.
 */
package com.obviro.netview.app.equipment;

import com.obviro.netview.app.core.NVHelpUtil;
import com.obviro.netview.app.equipment.view.EntityResultView;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.filter.FilterUtil;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.BeanEntityMultiResults;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class ComponentLocatorPortlet implements IPortletView, IServiceCallback 
{

	public static final String VIEW_KEY = "ComponentLocator";
	private static final String MSG_CAT = "component.locator";
	
	/**
	 * Maps an entity type to the attributes the phrase is matched against; its keys must equal
	 * SEARCH_ORDER, since results are routed by these keys to views created from SEARCH_ORDER.
	 */
	private static Map<String,List<String>> SEARCH_TYPE_MAP = Maps.newHashMap();
	static
	{
		SEARCH_TYPE_MAP.put( "EquipmentManager", Lists.newArrayList( new String [] {	"RedCell.Config.EquipmentManager_IPAddress",
																						"RedCell.Config.EquipmentManager_MACAddress", 
																						"RedCell.Config.EquipmentManager_DeviceDescription" } ) );
		SEARCH_TYPE_MAP.put( "Port", Lists.newArrayList( new String [] {	"RedCell.Config.Port_IPAddress",
																				"RedCell.Config.Port_UniqueAddress", 
																				"RedCell.Config.Port_DeviceDescription" } ) );
		SEARCH_TYPE_MAP.put( "Interface", Lists.newArrayList( new String [] {	"RedCell.Config.Interface_IPAddress",
																					"RedCell.Config.Interface_DeviceDescription" } ) );
	}
	
	/**
	 * Fixes the display order of the result panels, which the HashMap's iteration order would not.
	 */
	private static String [] SEARCH_ORDER = new String [] { "EquipmentManager", "Port", "Interface" }; 
	
	private String accessor;
	private IMessages msg;
	private String searchPhrase;
	private Map<String, EntityResultView> components;
	private IDSIService service;
	private BeanEntityMultiResults model;
	/**
	 * True from the start of onSearch until serviceAction runs or the search setup throws.
	 */
	private boolean searching;

	@Override
	public void initialize( String accessor ) throws Exception 
	{
		this.accessor = accessor;
		// Must run before getView, because the search box reads its labels from msg.
		this.msg = MessageFactory.loadAppBundle();
		this.service = ServiceFactory.get( IDSIService.class );
	}

	@Override
	public void initDataModel() 
	{ }

	@Override
	public UIComponent getView() 
	{
		// Each call replaces all views with fresh ones, so results shown by earlier views are
		// dropped.
		components = Maps.newHashMap();
		PanelBuilder panels = Component.panel();
		for(String et : SEARCH_ORDER)
		{
			EntityResultView v = new EntityResultView( NVManager.getInstance().getBeanInfo(et) );
			panels.add( v.getComponent() );
			components.put( et, v );
		}
		
		// The loading panel renders only while searching, and the results container only when not,
		// so the two never show together.
		return  Component.panel()
					 .add( getSearchBox() ) 
					 .add(  Component.panel()
							 	.styleClass( "compLctrResultOuter" )
							 	.add(  Component.panel().styleCSS("top:100px; position:relative;text-align:center;")
							 			.add(   Component.panel()
							 					.styleCSS("display:inline-block;")
							 						.ve("rendered", EL.get( accessor, "searching" ), Boolean.class )
							 						.add( Component.image() 
							 								.imagePath("/css/css-images/loading2.gif")
							 								.textRight() ) 
							 					.add( Component.label().ve( "value", EL.get( accessor, "searchText" ), String.class )
							 							.styleClass( "compLctrSearching" )
							 							.noLineHeight() ) ) ) 
							 .add(   Component.panel()
									 .styleClass("compLctrResultContainer") 
									 .ve("rendered", EL.get(accessor,"resultsRendered"), Boolean.class)
									 .add(  Component.panel().styleCSS("position:relative; top:80px; text-align:center;") 
									 			.add(  Component.text().h3()
									 					.ve("value", EL.get(accessor,"infoText"), String.class) 
									 					.ve("rendered", EL.get(accessor,"infoRendered"), Boolean.class) ) )  
									 .add( panels )
							 		) ) 
					 .build();
	}

	private UIComponent getSearchBox() 
	{
		// Pressing enter in the input and the search button both call onSearch; the help button is
		// added only when a help summary exists.
		return  Component.panel()
					.styleCSS( "min-width:300px;" )
					.add( Component.form()
							.add(  Component.panel()
	    							.styleClass( "compLctrSearchBox" )
	    							.add( Component.text().heading().value( msg.get( MSG_CAT, "searchtitle" ) ) ) 
	                            .add(  Component.panel()
	                            		.inlineBlock()
	                                    .add( Component.inputText( "searchBox" )
	                                            .placeHolder( msg.get( MSG_CAT, "placeholder" ) )
	                                                    .title( msg.get( MSG_CAT, "tooltip" ) )
	                                                    .actionListener( EL.get( accessor, "onSearch" ) )
	                                                    .ve( "readonly" , EL.get( accessor, "searching" ), Boolean.class )
	                                                    .size( 50 )
	                                                    .ve( "value", EL.get( accessor, "searchPhrase" ), String.class ) )
	                                            
	
	                                    .add( Component.button( ButtonType.SEARCH )
	                                            .ve( "disabled", EL.get( accessor, "searching" ), Boolean.class )
	                                            .actionListener( EL.get( accessor, "onSearch" ) ))
	                                    .add( Component.button( ButtonType.RESET )
	                                    		.title( "Reset" )
	                                            .ve( "disabled" , EL.get( accessor, "clearSearchDisabled" ), Boolean.class )
	                                            .actionListener( EL.get( accessor, "onReset" ) ) ) 
	
                            .add( NVHelpUtil.getHelpMarkerSummary() != null,
                                  Component.button( ButtonType.HELP_SMALL ).styleCSS("vertical-align:top;") ) ) )

						 ) .build();
	}

	public boolean isClearSearchDisabled()
	{	
		// Reset is unavailable during a running search and when the phrase is null or "".
		return this.searching || StringUtils.isEmpty( searchPhrase );
	}
	
	public void onReset( ActionEvent e )
	{
		searchPhrase = null;
		model = null;
		// Clearing every view relies on getView having filled components.
		for(String et : SEARCH_TYPE_MAP.keySet()) components.get( et ).setModel( null );
	}
	
	public boolean isSearching() {
		return this.searching;
	}
	
	public String getSearchText()
	{
		// Returns null when idle; otherwise the localized searching text with the phrase filled
		// in.
		if(!isSearching()) return null;
		return msg.fetch( MSG_CAT+".searching", new String [] {searchPhrase} );
	}
	
	public void onSearch( ActionEvent e )
	{
		// A null or empty phrase is ignored and searching stays false.
		if(StringUtils.isEmpty( searchPhrase )) return;
		try
		{
			searching = true;
			// The array is sized to the map and filled in its iteration order, e.g. three types
			// give filters[0] to filters[2].
			Filter [] filters = new Filter[SEARCH_TYPE_MAP.size()];
			NVManager mgr = NVManager.getInstance();
			int i = 0;
			for(String et : SEARCH_TYPE_MAP.keySet())
			{
				filters[i] = FilterUtil.createSearchFilter( mgr.getBeanInfo(et),
															SEARCH_TYPE_MAP.get( et ), 
															searchPhrase,
															-1, true );
				i++;
			}
			// The call returns before results arrive; the outcome comes back through
			// serviceAction, which clears searching.
			ServiceExecutor
				.runAsync( service, this )
				.getMultipleTypeEntitiesFromFilters( 50, filters );
		}
		catch (Throwable t)
		{
			// If setup throws, searching is cleared so the search controls unlock.
			searching = false;
			t.printStackTrace();
			Notify.getInstance().error( t.getMessage() );
		}
	}
	
	@Override
	public void serviceAction(IServiceEvent event) 
	{
		// Cleared before the outcome is checked, so the controls unlock on both success and
		// failure.
		searching = false;
		if(event.isSuccess())
		{
			model = (BeanEntityMultiResults) event.getResult();
			for(String et: SEARCH_TYPE_MAP.keySet())
			{
				// Types with no matches get a null model, e.g. if only ports match, the
				// EquipmentManager and Interface views are emptied.
				components.get( et ).setModel( model.countForEntityType( et ) > 0 ? model.getEntitiesForType( et ) : null );
			}
		}
		else if(event.getCause() != null)
		{
			event.getCause().printStackTrace();
			Notify.getInstance().error( event.getCause().getMessage() );
		}
	}
	
	public String getInfoText()
	{
		// A null model means no search has completed since the last reset; otherwise the no-result
		// message names the phrase, and isInfoRendered shows it only when there are no results.
		if(model == null)return "No data is available (No Search Criteria)";
		return this.msg.fetch( MSG_CAT+".noresult", new String [] { searchPhrase } );
	}
	
	public boolean isInfoRendered()
	{
		// Shown when there is no model or an empty one, but never during a search.
		return (model == null || !model.hasResults()) && !searching;
	}
	
	public boolean isResultsRendered()
	{
		return !searching; 
	}

	public void setSearchPhrase(String searchPhrase) 
	{ 
		this.searchPhrase = searchPhrase;
	}
	
	public String getSearchPhrase()
	{
		return searchPhrase;
	}

	@Override
	public boolean supportsMultiDomain() { return false; }

	@Override
	public PreferenceHook getPreferences() { return null; }

	@Override
	public boolean isAsyncPreferred() { return false; }
}
