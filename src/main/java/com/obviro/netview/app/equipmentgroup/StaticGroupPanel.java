/*
 * Builds the JSF panel for editing an equipment group's static members. It shows a table of member
 * beans, add and remove-all buttons, a popup entity selector, a search toolbar and a radio choice
 * to group rows by vendor or common type. State is held in three lists: model (the member list
 * passed to initialize), searchModel (a filtered subset, or null when no search is active) and
 * groupModel (containers rebuilt from whichever list is active). Each handler that changes data
 * edits model or searchModel and then calls buildModel followed by setTableModel. A view-type
 * change also swaps the table via rebuildTable. initialize must run before getComponent, and
 * getComponent before the add action or a view-type change.
 */
package com.obviro.netview.app.equipmentgroup;

import com.obviro.netview.app.equipmentgroup.function.StaticComponentTypeModelFunction;
import com.obviro.netview.app.equipmentgroup.function.StaticVendorModelFunction;
import com.obviro.netview.app.equipmentgroup.model.StaticGroupContainer;
import com.obviro.netview.app.equipmentgroup.model.StaticViewType;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.pagination.ISearchListener;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.TableToolbar;
import com.obviro.netview.ui.composite.table.builder.AbstractTableBuilder;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.builder.GroupTableBuilder;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * The class passes itself as the callback for the selector popup (listener(this)) and for the
 * search toolbar (addSearch(this)), so those components call back into selectionApplied,
 * searchAction and searchClearAction.
 */
public class StaticGroupPanel implements ICustomComponent<UIComponent>, //
		IEntitySelectorListener, IResourceGroupTypeView<Object>, //
		ISearchListener {
	private static Log log = LogFactory.getLog( StaticGroupPanel.class );

	private static final String TABLE_COL_COMMON_TYPE = "RedCell.Config.EquipmentManager_CommonType";

	private static final String TABLE_COL_IP = "RedCell.Config.EquipmentManager_IPAddress";

	private static final String TABLE_COL_OID = "oid";

	private static final String TABLE_COL_VENDOR = "RedCell.Config.EquipmentManager_Vendor";

	private static final String VIEW_MSG_CAT = "edit.equipmentgroup";

	private static final String VIEW_COL_MSG_CAT = VIEW_MSG_CAT + ".static.membership.col";

	private static final String VIEW_OPTION_MSG_CAT = VIEW_MSG_CAT + ".static.membership.option";

	/**
	 * EL accessor prefix through which the built components bind actions, popup visibility, the
	 * radio value and the disabled flag back to this object's methods.
	 */
	private String accessor;

	/**
	 * Created lazily in buildModel and rebuilt only when the view is VENDOR or COMMON_TYPE.
	 */
	private List<StaticGroupContainer> groupModel;

	private boolean isNew;

	/**
	 * Holds the same list object handed to initialize, not a copy, so adds, removes and clears
	 * here change the caller's list too. getData returns it.
	 */
	private List<BeanEntity> model;

	private IMessages msg;

	private StaticViewType selectedViewType = StaticViewType.NONE;

	private EntitySelectionView.EntitySelectionViewBuilder selectionView;

	private boolean selectorIsVisible;

	private AbstractTableBuilder<?> table;

	private PanelBuilder tablePanel;

	private TableToolbar ttb;

	/**
	 * Null means no search is active. A non-null list, even an empty one, makes buildModel,
	 * setTableModel and tableAction use it instead of model.
	 */
	private List<BeanEntity> searchModel = null;

	public StaticGroupPanel() {
		msg = MessageFactory.loadByType( "RC_EquipmentGroup" );
	}

	/**
	 * Skips beans already present by equality, so selecting A and B when model already holds A
	 * appends only B.
	 */
	private void addToModel(List<BeanEntity> beans) {
		if ( CollectionUtils.isNotEmpty( beans ) ) {
			for ( BeanEntity data : beans ) {
				if ( !model.contains( data ) ) {
					model.add( data );
				}
			}
		}
	}

	/**
	 * Rebuild the model.
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void buildModel() {
		// A non-null search result takes priority, so grouping reflects the filtered rows.
		List<BeanEntity> tableModel = ( searchModel == null ) ? model : searchModel;

		// NONE has no case because its table binds the flat list directly, so groupModel is left
		// untouched.
		switch ( selectedViewType ) {
			case VENDOR:
				if ( groupModel == null ) {
					groupModel = new ArrayList<StaticGroupContainer>();
				}
				// Cleared before refilling so containers from an earlier grouping or earlier data
				// do not accumulate.
				groupModel.clear();
				if ( CollectionUtils.isNotEmpty( tableModel ) ) {
					for ( BeanEntity bean : tableModel ) {
						addBeanEntityToContainer( bean.getValue( TABLE_COL_VENDOR ), bean );
					}
				}
				break;
			case COMMON_TYPE:

				if ( groupModel == null ) {
					groupModel = new ArrayList<StaticGroupContainer>();
				}
				groupModel.clear();
				if ( CollectionUtils.isNotEmpty( tableModel ) ) {
					for ( BeanEntity bean : tableModel ) {
						addBeanEntityToContainer( bean.getValue( TABLE_COL_COMMON_TYPE ), bean );
					}
				}
				break;
		}
	}

	/**
	 * Build the Static Membership Table depending on what view type is selected.
	 * 
	 * @return A new AbstractTableBuilder object
	 */
	private AbstractTableBuilder<?> buildTable() {
		AbstractTableBuilder<?> tbl = null;
		switch ( selectedViewType ) {
			case NONE:
				BeanInfo entityInfo = NVManager.getInstance().getBeanInfo( "EquipmentManager" ); //$NON-NLS-1$
				// Only this flat view has the per-row delete button, which routes to tableAction
				// through EL. The grouped tables have no action column, so single rows can be
				// removed only in the NONE view.
				tbl = Component.table().entity( "groupNoneStaticTable", entityInfo )
						.sort( true )
						.toolTipsDisabled( true )
						.paginated( 11 )
						.column( TABLE_COL_OID,
								msg.get( VIEW_COL_MSG_CAT, "resource" ),
								UserColumnFunctions.summary() )
						.column( TABLE_COL_IP, msg.get( VIEW_COL_MSG_CAT, "ipaddress" ) )
						.column( TABLE_COL_VENDOR,
								msg.get( VIEW_COL_MSG_CAT, "vendor" ),
								UserColumnFunctions.summary( TABLE_COL_VENDOR ) )
						.column( TABLE_COL_COMMON_TYPE, msg.get( VIEW_COL_MSG_CAT, "commontype" ) )
						.column( "action",
								msg.get( VIEW_COL_MSG_CAT, "action" ),
								UserColumnFunctions.cellButtons( getEL( "tableAction" ),
										CellButton.DELETE ) );
				break;

			case VENDOR:
				tbl = Component.table()
						.group( "groupVendorTable" )
						.sort( true )
						.mapModel( true )
						.paginated( 11 )
						.column( TABLE_COL_VENDOR,
								msg.get( VIEW_COL_MSG_CAT, "vendorresource" ),
								UserColumnFunctions.summary() )
						.column( TABLE_COL_IP, msg.get( VIEW_COL_MSG_CAT, "ipaddress" ) )
						.column( TABLE_COL_COMMON_TYPE, msg.get( VIEW_COL_MSG_CAT, "itemcommontype" ) );
				break;

			case COMMON_TYPE:
				tbl = Component.table()
						.group( "groupCommonTable" )
						.sort( true )
						.mapModel( true )
						.paginated( 11 )
						.column( TABLE_COL_COMMON_TYPE,
								TABLE_COL_OID,
								msg.get( VIEW_COL_MSG_CAT, "commontyperesource" ),
								null,
								UserColumnFunctions.summary() )
						.column( TABLE_COL_IP, msg.get( VIEW_COL_MSG_CAT, "ipaddress" ) )
						.column( TABLE_COL_VENDOR,
								TABLE_COL_VENDOR,
								msg.get( VIEW_COL_MSG_CAT, "itemvendor" ),
								null,
								UserColumnFunctions.summary() );
				break;
		}
		return tbl;
	}

	/**
	 * Uses a new container holding only the id as a lookup key, so matching depends on
	 * StaticGroupContainer equality. If no equal container exists, the new one is added with the
	 * bean. Otherwise the bean goes into the existing one. For example, beans with vendors X, Y, X
	 * give two containers, X holding two beans.
	 */
	private void addBeanEntityToContainer(String id, BeanEntity bean) {
		StaticGroupContainer cont = new StaticGroupContainer( id );
		if ( !groupModel.contains( cont ) ) {
			cont.add( bean );
			groupModel.add( cont );
		} else {
			int index = groupModel.indexOf( cont );
			groupModel.get( index ).add( bean );
		}
	}

	/**
	 * Negated EL expression, used to bind the remove-all button's disabled attribute to the
	 * opposite of getDisableRemoveAll.
	 */
	public String getAttributeELNot(String attribute) {
		return EL.not( accessor, attribute );
	}

	/**
	 * Build the Equipment Members page.
	 * 
	 * @return The component containing the panel and popup options
	 */
	@Override
	public UIComponent getComponent() {
		// Any failure while building prints the stack trace and returns null instead of a
		// component.
		try {
			// The table panel is retained and reused across calls so that rebuildTable can swap
			// the table inside it in place.
			if ( tablePanel == null ) {
				tablePanel = Component.panel().retain();
			}
			tablePanel.clear();
			table = buildTable();
			tablePanel.add( table );

			BeanInfo bInfo = NVManager.getInstance().getBeanInfo( "EquipmentManager" ); //$NON-NLS-1$
			// The selector is created here and used later by staticAddItemAction, so that action
			// depends on getComponent having run first.
			selectionView = Component.entitySelectionPanel( bInfo ).multiSelect( true ).listener( this ).usedInPopup( true );
			PanelBuilder mainPanel = Component.panel()
					.add( Component.simplePopup( "ppESPId" ).ve( "rendered", EL.get( accessor, "popupPanelVisible" ), Boolean.class ).body( selectionView ) )
					.add(  Component.panelSection()
							.heading( msg.get( VIEW_MSG_CAT + ".static.membership.title" + ( isNew ? ".new" : ".open" ) ) )
							.items().add( Component.button().imageButton( ButtonImageType.PLUS, msg.get( VIEW_MSG_CAT, "static.membership.add.button.title" ), true,
									EL.get( accessor, "staticAddItemAction" ) ) )
							.add( Component.button()
									.imageButton( ButtonImageType.MINUS, msg.get( VIEW_MSG_CAT, "static.membership.removeall.button.title" ), true,
											EL.get( accessor, "staticRemoveAllItemAction" ) )
									.ve( "disabled", getAttributeELNot( "disableRemoveAll" ), Boolean.class ) ).end() 
							.add( tablePanel ).add( getViewOptionsPanel() ) );
			// Runs after buildTable so the data is bound to the table just created.
			setTableModel();

			return   Component.panel().style().width( 815 ).end() .add( mainPanel ) .build();

		} catch ( Exception e ) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Collects the entity IDs of the current members, which staticAddItemAction passes to the
	 * selector as its current selection.
	 */
	private List<String> getCurrentSelection() {
		List<String> oidSelection = new ArrayList<String>();
		if ( CollectionUtils.isNotEmpty( getStaticModel() ) ) {
			for ( BeanEntity data : getStaticModel() ) {
				oidSelection.add( data.getEntityID() );
			}
		}
		return oidSelection;
	}

	@Override
	public List<BeanEntity> getData() {
		return model;
	}

	/**
	 * Returns true when model has members. Because it is bound through getAttributeELNot, the
	 * remove-all button is disabled when the list is empty.
	 */
	public boolean getDisableRemoveAll() {
		try {
			return CollectionUtils.isNotEmpty( model );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return false;
	}

	private String getEL(String attribute) {
		return EL.get( accessor, attribute );
	}

	/**
	 * Returns the enum name, which the radio button binds as a String and setSelectedViewType
	 * parses back with valueOf.
	 */
	public String getSelectedViewType() {
		return selectedViewType.name();
	}

	private List<BeanEntity> getStaticModel() {
		return model;
	}

	/**
	 * Three-column grid holding the label, the radio choice and the search toolbar. partialSubmit
	 * and immediate make a radio change reach setSelectedViewType without a full form submit.
	 */
	private UIComponent getViewOptionsPanel() {
		return Component.panel()
				.add( Component.grid()
						.cols( 3 )
						.rowVertAlignMiddle()
						.on( 0 )
						.add( Component.label()
								.value( msg.get( VIEW_OPTION_MSG_CAT, "groupby" ) )
								.forComponent( "rbViewBy" ).style().lineHeight( 100 ).end() )
						.add( Component.radioSelect( "rbViewBy" ).ve( "value", EL.get( accessor, "selectedViewType" ), String.class ).partialSubmit( true )
								.immediate( true )
								.addItem( StaticViewType.NONE, msg.get( VIEW_OPTION_MSG_CAT, "none" ) )
								.addItem( StaticViewType.VENDOR, msg.get( VIEW_OPTION_MSG_CAT, "vendor" ) ).addItem( StaticViewType.COMMON_TYPE,
										msg.get( VIEW_OPTION_MSG_CAT, "commontype" ) ) )
						.add( getRowFetchView() ) )

				.build();
	}

	@Override
	public void initialize(String accessor, boolean isNew, Object modelDTO) {
		// Must be called before getComponent, because the accessor and model are used there. A
		// non-List modelDTO fails the cast, and a null one is replaced by an empty list.
		this.accessor = accessor;
		this.isNew = isNew;
		this.model = (List<BeanEntity>)modelDTO;
		if ( model == null ) {
			model = new ArrayList<BeanEntity>();
		}
	}

	public boolean isPopupPanelVisible() {
		return selectorIsVisible;
	}

	/**
	 * Requires tablePanel to be set, which happens only in getComponent. build is called so the
	 * replacement table is rendered.
	 */
	private void rebuildTable() {
		tablePanel.clear();
		table = buildTable();
		tablePanel.add( table );
		tablePanel.build();
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		try {
			// Only single or multi selection events add beans. Other event types fall through and
			// only update popup visibility.
			if ( event.getType() == EntitySelectionEvent.Type.SELECT_MULTI || event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE ) {

				List<BeanEntity> beans = event.getSelection();
				if ( CollectionUtils.isNotEmpty( beans ) ) {
					addToModel( beans );
					try {
						buildModel();
						setTableModel();
					} catch ( Exception e ) {
						e.printStackTrace();
					}
				}
			}
			// The popup stays visible unless the event type reports a closing action.
			selectorIsVisible = !event.getType().isClosingAction();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public void setSelectedViewType(String type) {
		// valueOf throws IllegalArgumentException for an unknown name. Selecting the type already
		// shown does nothing, which avoids a table rebuild.
		StaticViewType newType = StaticViewType.valueOf( type );
		if ( selectedViewType != newType ) {
			selectedViewType = newType;
			// buildModel must come before setTableModel, because the grouped views bind groupModel
			// to the newly built table.
			buildModel();
			rebuildTable();
			setTableModel();
		}
	}

	@SuppressWarnings("unchecked")
	private void setTableModel() {
		// The instanceof checks skip binding when the current table does not match the view type.
		switch ( selectedViewType ) {
			case NONE:
				if ( table instanceof EntityTableBuilder ) {
					if ( searchModel != null ) {
						( (EntityTableBuilder)table ).dataModel( searchModel );
					} else {
						( (EntityTableBuilder)table ).dataModel( model );
					}
				}

				break;
			case VENDOR:
				if ( table instanceof GroupTableBuilder ) {
					( (GroupTableBuilder)table ).dataModel( groupModel, new StaticVendorModelFunction(), true );
				}
				break;
			case COMMON_TYPE:
				if ( table instanceof GroupTableBuilder ) {
					( (GroupTableBuilder)table ).dataModel( groupModel, new StaticComponentTypeModelFunction(), true );
				}
				break;
		}
	}

	public void staticAddItemAction(ActionEvent event) {
		// Refreshes the selector with the current member IDs and reloads its data before opening
		// the popup, which isPopupPanelVisible reports through selectorIsVisible.
		selectionView.currentSelection( getCurrentSelection() );
		selectionView.loadModel();
		selectorIsVisible = true;
	}

	public void staticRemoveAllItemAction(ActionEvent event) {
		// Both lists are cleared, and clearing model also empties the caller's list.
		if ( searchModel != null ) {
			searchModel.clear();
		}
		if ( model != null ) {
			model.clear();
		}

		try {
			buildModel();
			setTableModel();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Remove a selected row from the Equipment table.
	 */
	public void tableAction(ActionEvent e) {
		try {
			CellButton buttonClicked = CellButton.valueOf( FacesUtils.getRequestParameter( "actionId" ) );
			// rowIndex indexes the list the table shows. If search shows [C, E] out of model [A,
			// C, E], index 1 removes E from searchModel and then removes E from model by equality.
			int rowIndex = Integer.parseInt( FacesUtils.getRequestParameter( "rowIndex" ) );
			switch ( buttonClicked ) {
				case DELETE:
					try {
						BeanEntity removed = null;
						if ( searchModel != null ) {
							removed = searchModel.remove( rowIndex );
							model.remove( removed );
						} else {
							removed = model.remove( rowIndex );
						}

						// An out-of-range index throws IndexOutOfBoundsException rather than
						// returning null. The exception is caught below and its message shown
						// through Notify.
						if ( removed == null ) {
							Notify.getInstance().error( "Selection was not removed for unknown reasons. Please try again." );
						} else {
							buildModel();
							setTableModel();
						}
					} catch ( Exception ex ) {
						Notify.getInstance().error( ex.getMessage() );
					}
					break;
				default:
					break;
			}
		} catch ( Exception ex ) {
			log.error( "Exception occured removing a row from the table:", ex );
		}
	}

	@Override
	public void searchAction(String search) {
		// A null filter result becomes an empty list, so the search stays active and shows no rows
		// instead of reverting to the full model.
		searchModel = EntityFunctions.filterText( model, search );

		if ( searchModel == null ) {
			searchModel = new ArrayList<BeanEntity>();
		}
		try {
			buildModel();
			setTableModel();
		} catch ( Exception e ) {
			e.printStackTrace();
		}

	}

	@Override
	public void searchClearAction() {
		// Setting this to null makes buildModel and setTableModel fall back to the full model.
		searchModel = null;
		buildModel();
		setTableModel();
	}

	private UIComponent getRowFetchView() {

		// The toolbar is created once, with an ID built from the "group" prefix and
		// "EquipmentManager", and reused on later getComponent calls. Registering this object as
		// its search listener wires searchAction and searchClearAction.
		if ( ttb == null ) {
			ttb = TableToolbar.create( EntityFunctions.uniqueId().prefix( "group" ).apply( "EquipmentManager" ) );// $NON-NLS-1$
			ttb.addSearch( this );
		}

		return   Component.panel().style().padding( new int[] {
				0, 5
		} ).end() .add( ttb.getComponent() ) .build();
	}
}
