/*
 * Shows every script attached to a task object, read-only: a paged single-selection table of the
 * scripts and a Perl-highlighted viewer for the selected script's text. The instance registers
 * itself under CID so the viewer's EL binding and the close button reach it. initDataModel loads
 * the scripts through the adaptive CLI service and must run before getComponent reads the model.
 * The view is hosted either in an asynchronous popup, which hands over its reference through
 * setPopupReference, or in a details widget without one. That reference decides the panel's sizing
 * and whether a close button appears.
 */
package com.obviro.netview.app.adaptivecli.editor.script;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.snapin.IDetailsWidget;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.adaptivecli.model.ScriptDTO;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.model.SyntaxMode;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Create a dialog with all associated scripts (read only) for a given task by its OID
 */
public class ReadOnlyScriptView implements IAsyncComponent<UIComponent>, IPopupContext,
	RowSelectionListener {

	final static String CID = "ReadOnlyScriptView";
	final static String MSG_CAT = "readonly.scriptview";
	
	/**
	 * Set only when the view is hosted in a popup; it stays null in the widget case.
	 */
	IPopupPanel<?,?> popup;
	String oid;
	IAdaptiveCLIService service;
	SimpleModelParams<ScriptDTO> model;
	/**
	 * Text shown in the viewer; each row selection replaces it.
	 */
	String currentScript;
	IMessages msg;
	
	private ReadOnlyScriptView( String oid ) {
		// Registering here makes the instance reachable through the CID used in the viewer and
		// close-button EL expressions.
		ComponentRegistry.register( CID, this );
		this.oid = oid;
		msg = MessageFactory.load( "localization.rctask" );
		this.service = ServiceFactory.get( IAdaptiveCLIService.class );
	}
	
	public static AsyncPopup createPopup( String oid ) {
		
		IMessages msg = MessageFactory.load( "localization.rctask" );
		return new AsyncPopup(msg.get( "menu.action", 17),
				msg.get( "menu.action", 117), new ReadOnlyScriptView( oid ) );
	}

	@Override
	public void initDataModel() {
		model = service.getScripts( oid );
	}

	@Override
	public UIComponent getComponent() {
		// The first script's text is preselected so the viewer matches the table's selectFirstRow
		// before any selection event has fired.
		if( CollectionUtils.isNotEmpty( model.getModel() ) ) {
			currentScript = model.getModel().get( 0 ).getScriptText();
		}
		
		PanelBuilder panel = Component.panel();
		// Inside a popup the panel sizes to its content; in the widget it fills its container.
		if( popup != null ) {
			panel.autoPanelWidth();
		} else {
			panel.sizePercent( 100, 100 );
		}
		
		return panel.add( Component.table().bean( "roscriptTbl" ).paginated( 5 )
				.rowSelectListener( this ).multiSelection( false )
				.selectFirstRow().model( model.getModel() )
				.column( "name", msg.get( MSG_CAT, "name" ))
				.column( "filterOid", msg.get( MSG_CAT, "filter" ), UserColumnFunctions.summary( "filterOid" ))
				.column( "type.descr", msg.get( MSG_CAT, "type" )))
				.add( Component.panel().styleCSS( "margin-top:5px;" ).add( Component.text()
						.headingSub().value( msg.get( MSG_CAT, 1 ))) )
				.add( Component.inputEditor().langSyntax( SyntaxMode.PERL )
						.readonly( true ).toolbar( false ).height( 250 )
						.ve( "value", EL.get( CID, "script" ), String.class ))
				.add( popup != null, Component.buttonGroup()
						.addCloseButton( EL.get( CID, "onClose" ) ) )
				.build();
	}
	
	public void onClose( ActionEvent e ) {
		popup.close();
	}
	
	@Override
	public void setPopupReference( IPopupPanel<?, ?> popup ) {
		this.popup = popup;
	}

	public List<ScriptDTO> getModel() {
		return model.getModel();
	}
	
	public String getScript() {
		return currentScript;
	}
	
	/**
	 * The viewer is bound through a value expression that includes this setter, but the editor is
	 * read-only and any value passed in is ignored.
	 */
	public void setScript( String notImpl ) {
		// do nothing
	}

	@Override
	public String getLoadingText() {
		return msg.get( MSG_CAT, 0 );
	}

	@Override
	public void rowSelectionChange( SelectionEvent e ) {
		
		currentScript = null;
		// A row index of -1 means nothing is selected, which leaves the viewer empty. Otherwise
		// the index picks a script from the loaded list; for example, row 2 shows the third
		// script's text.
		if( e.getSelectedRow() > -1 && model.getModel() != null ) {
			currentScript = model.getModel().get( e.getSelectedRow() ).getScriptText();
		}
	}
	
	/**
	 * Details widget showing the scripts of a task
	 */
	public static class Widget implements IDetailsWidget {

		ReadOnlyScriptView view;
		
		@Override
		public void initialize( String accessor, BeanInfo entityType,
				BeanEntity entity, IWebContext context ) {
			// The widget's view receives the task's implementor OID and never a popup reference,
			// so it fills its container and shows no close button. initialize, initDataModel and
			// getView must run in that order, because each one uses what the previous one set.
			this.view = new ReadOnlyScriptView( entity.getValue( "RC-TaskDef_ImplementorOID" ) );
		}

		@Override
		public void initDataModel() {
			view.initDataModel();
		}

		@Override
		public UIComponent getView() {
			return view.getComponent();
		}

		@Override
		public String getTitle() {
			return MessageFactory.load( "localization.rctask" ).get( MSG_CAT, "title" );
		}

		@Override
		public boolean isWidgetBorderHidden() {
			return false;
		}

		@Override
		public boolean isAuthorizedForUser() {
			return true;
		}
	}
	
}
