/*
 * Edits the list of child objects contained in a parent BeanObject. getComponent builds a panel
 * section with a heading and an optional Add button, and refresh fills its inner panel with a
 * table of the children. Each row has buttons that send edit, delete, up and down actions to
 * onTableAction. Add and edit open a popup form through the BeanObjectEditor controller, and
 * onSave or onCancel close it and turn the controller's buttons back on. The handlers share the
 * parent model, its containment info, the current form and a cached list of children sorted by
 * ordinal, so getComponent and setEditController must run before refresh or any popup.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import static com.obviro.netview.common.view.columns.UserColumnFunctions.cellButtons;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.BeanObjectDelta;
import com.obviro.nvsi.transport.model.ContainmentInfo;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.property.EntityTypeProperty;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class BeanObjectContainedEditor implements IBOEditHandler
{

    BeanInfo beanInfo;
    BeanObject model;
    ContainmentInfo cinfo;
    String accessor;
    EntityTableBuilder table;
    HtmlPanelGroup content;

    BeanObjectPopupEditor popupEditorContainer;
    GenericPopup popup;
    ABeanObjectForm editor;

    /**
     * Cached child list: getModel() reuses it and getModel(true) refetches and resorts it. Row
     * indexes from the request are resolved against this list, so it must match the order the
     * table shows.
     */
    List<BeanEntity> dataModel;
    IBOEditController controller;
    /**
     * When non-empty, children are sorted numerically by this attribute, sorting by table column
     * is turned off, and UP/DOWN buttons are offered on each row.
     */
    String ordinalAttributeName = null;

    BeanObjectContainedEditor(String accessor, ContainmentInfo cinfo, BeanObject model, BeanInfo beanInfo )
    {
        this.accessor = accessor;
        this.model = model;
        this.beanInfo = beanInfo;
        this.cinfo = cinfo;
        // The constructor reads the ordinal name from cinfo, so it needs a non-null containment
        // info.
        ordinalAttributeName = cinfo.getOrdinalAttributeName();
    }

    @Override
    public UIComponent getComponent()
    {
        // The inner panel is kept in a field because refresh later swaps the table into it, so
        // refresh depends on this method having run.
        content = (HtmlPanelGroup)Component.panel().build();
        String name = "";
        // The heading comes from a localization bundle keyed by the lower-cased entity type, with
        // the bean name as the fallback; for type "Port" the key is "summary.name.port", giving a
        // heading such as "Port Items".
        name = MessageFactory.load( "localization.icon_overrides" ).fetchWithDefault(
                "summary.name." + beanInfo.getEntityType().toLowerCase(), beanInfo.getName() );
        PanelSectionBuilder ps =
                Component.panelSection().heading( name + " Items", beanInfo.getDescription() );
        // Add is offered only when the containment allows adding (or there is no containment
        // info), the parent can be updated, and the entity type is not static.
        if ( ( cinfo == null || cinfo.isAddEnabled() ) && model.isUpdatedable()
                && !beanInfo.isPropertySet( EntityTypeProperty.STATIC_ENTITY ) )
        {
            ps.items().add( Component.button( ButtonType.ADD ).id( null ).actionListener(
                    EL.get( accessor, "onAddElement" ) ) ).end();
        }

        return Component.panel().add( ps.add( content ) ).build();
    }

    @Override
    public void refresh()
    {
        // Sends the parent's current attributes to the write service under its edit key before the
        // table is rebuilt.
        ServiceFactory.get( IDSIWriteService.class )
                .updateAffectsEdits(
                        model.getEditKey(),
                        model.getAttributes().values()
                                .toArray( new IAttribute[]{} ) );
        // On the first call (no table yet) or for an updatable parent, the columns and table are
        // rebuilt and replace whatever the inner panel held.
        if ( table == null || model.isUpdatedable() )
        {
            buildEditContent();
            content.getChildren().clear();
            content.getChildren().add( table.build() );
        }
        else
        {
            if ( model.isUpdatedable() )
            {
                table.dataModel( getModel( true ) );
                // ONLY refresh the table data model, not all the whole content
            }
        }
    }

    public void onAddElement( ActionEvent e )
    {
        try
        {
            // create a dummy contained model that is used to populate the
            // editor
            BeanObject cm = model.createContained( cinfo.name );
            if ( cm == null )
            {
                String msg =
                        MessageFactory.load(
                                "localization.nfv_messages" ).get(
                                "nfv.lifecycle", cinfo.name + ".1" );
                if( msg != null )
                    Notify.getInstance().error( msg );
                return;
            }
            // The form type depends on whether the child has a layout; both kinds are bound at the
            // EL path accessor.editor, which getEditor serves.
            if ( cm.hasLayout() )
            {
                editor =
                        BeanObjectLayoutForm.create( EL.chain( accessor, "editor" ), cm,
                                true );
            }
            else
            {
                editor =
                        BeanObjectFormCreator.create( EL.chain( accessor, "editor" ), cm,
                                true );
            }

            showEditor( true );
        }
        catch ( Exception ex )
        {
            // Any failure is printed and swallowed, so no popup opens and the user sees no
            // message.
            ex.printStackTrace();
        }
    }

    private void showEditor( boolean isNew )
    {
        // The title reads, for example, "New Port Item" when adding or "Edit Port Item" when
        // editing.
        String lblText = ( isNew ? "New " : "Edit " ) + beanInfo.getName() + " Item";
        // The popup editor receives the write permission and this handler, which gets its onSave
        // and onCancel calls.
        popupEditorContainer =
                new BeanObjectPopupEditor( editor, cinfo.isWriteEnabled(), this.accessor, this );
        popup = new GenericPopup( lblText, null, popupEditorContainer );
        ((BeanObjectEditor)controller).getPopupController().display( popup );
        showEditor();
    }

    public void onTableAction( ActionEvent e )
    {
        // grab the action and row index from request (hidden field)
        UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
        // The row index is read from the cached list without refetching; a missing or non-numeric
        // parameter makes parseInt throw.
        int rowIndex =
                Integer.parseInt( FacesUtils.getRequestParameter( "rowIndex" ) );
        String oid = getModel().get( rowIndex ).getEntityID();

        BeanObjectDelta modelChanges = null;
        switch ( buttonClicked )
        {
            case UP:
                // The first row cannot move up, so rowIndex 0 does nothing.
                if ( rowIndex > 0 )
                {
                    // oid is going up; entityOIDToDecrement is of the previous entity, above
                    // current
                    String entityOIDToDecrement = getModel().get( rowIndex - 1 ).getEntityID();
                    // updateOrdinals takes the entity moving up first and the one moving down
                    // second. With rows A at 0 and B at 1, UP on B passes (B, A).
                    modelChanges =
                            ServiceFactory
                                    .get( IDSIWriteService.class )
                                    .updateOrdinals( model.getEditKey(), cinfo.getName(), oid,
                                            entityOIDToDecrement );
                    // Refetching re-sorts by ordinal, so the swapped rows appear in their new
                    // order.
                    refreshTableDisplay();
                }
                break;
            case DOWN:
                // The last row cannot move down. For DOWN on A above B, the call becomes (B, A),
                // the same swap as UP on B.
                if ( rowIndex < getModel().size() - 1 )
                {
                    // Get the next entity below current
                    String entityOIDToIncrement = getModel().get( rowIndex + 1 ).getEntityID();

                    // we want current oid to go down, so we want entityOIDToIncrement to move
                    // up - swap positions
                    modelChanges =
                            ServiceFactory
                                    .get( IDSIWriteService.class )
                                    .updateOrdinals( model.getEditKey(), cinfo.getName(),
                                            entityOIDToIncrement, oid );
                    refreshTableDisplay();
                }
                break;
            case EDIT:
                // Loads the stored child by its ID; a null result gives the message keyed by the
                // containment name plus ".2".
                BeanObject cm = model.getContained( cinfo.name, oid );
                if ( cm == null )
                {
                    String msg =
                            MessageFactory.load(
                                "localization.nfv_messages" ).get(
                                "nfv.lifecycle", cinfo.name + ".2" );
                    if( msg != null )
                        Notify.getInstance().error( msg );
                    return;
                }
                if ( cm.hasLayout() )
                {
                    editor =
                            BeanObjectLayoutForm.create( EL.chain( accessor, "editor" ), cm,
                                    true );
                }
                else
                {
                    editor =
                            BeanObjectFormCreator.create( EL.chain( accessor, "editor" ), cm,
                                    true );
                }
                showEditor( false );
                break;
            case DELETE:
                // Removes the child by the row's entity ID straight away, with no confirmation,
                // then refetches the list.
                model.removedContained( cinfo.name, getModel().get( rowIndex ).getEntityID() );
                refreshTableDisplay();
                break;
            default:
                break;
        }
    }

    public void onSave( ActionEvent e )
    {
        try
        {
            // On success the popup is hidden and the table refetched afterwards. A failed update
            // is reported to the user, and the popup stays open.
            this.model.updateContained( this.cinfo.name, this.editor.model );
            popupEditorContainer = null;
        }
        catch ( Throwable t )
        {
            t.printStackTrace();
            Notify.getInstance().error( "Unable to save " + beanInfo.getName() + " item." );
            return;
        }
        // The popup is closed and the list refetched only when updateContained returned normally.
        this.hideEditor();
        refreshTableDisplay();
    }

    private void refreshTableDisplay()
    {
        // Needs a table already built by refresh; the refetch also re-sorts by ordinal.
        table.dataModel( getModel( true ) );
    }

    public void onCancel( ActionEvent e )
    {
        popupEditorContainer = null;
        this.hideEditor();
    }

    public ABeanObjectForm getEditor()
    {
        return editor;
    }

    public List<BeanEntity> getModel()
    {
        return getModel( false );
    }

    private List<BeanEntity> getModel( boolean fetch )
    {
        // The list is fetched on first use or when a refetch is forced, and otherwise reused.
        if ( fetch || dataModel == null )
        {
            dataModel = model.getContainmentData( cinfo );
            // Sorts in place the list returned by the model, only when an ordinal is set and there
            // is data to sort.
            if ( StringUtils.isNotEmpty( ordinalAttributeName ) && CollectionUtils.isNotEmpty( dataModel ) )
            {
                Collections.sort( dataModel, new OrdinalBeanListComparator(
                        ordinalAttributeName ) );
            }
        }
        return dataModel;
    }

    private void buildEditContent()
    {
        // Generic registry columns are used only when the model gives no containment attributes;
        // otherwise cols stays null and is built from those attributes below.
        List<ColumnDescriptor> cols =
                (model.getContainmentAttributes( cinfo ) == null)
                        ? Registry.getColumnsAppGeneric( beanInfo.getEntityType() )
                        : null;

        // With an ordinal set, column sorting and searching are turned off so that only the
        // ordinal decides the row order.
        boolean sortable =
                StringUtils.isNotEmpty( ordinalAttributeName ) ? false
                        : true;

        if ( cols == null )
        {
            cols = Lists.newArrayList();
            int idx = 0;
            List<String> cattrs = model.getContainmentAttributes( cinfo );
            if ( cattrs != null )
            {
                for ( String attr : cattrs )
                {
                    // The check comes before adding, so indexes 0 to 5 are kept: with eight
                    // attributes, the first six become columns.
                    if ( idx > 5 )
                    {
                        break;
                    }
                    ColumnDescriptor col = ColumnDescriptor.create( attr );
                    col.searchable( sortable );
                    cols.add( col );
                    idx++;
                }
            }
            else
            {
                // Without containment attributes, the bean's viewable attribute names are used, in
                // the key order of the map it returns.
                for ( String attr : beanInfo.getViewableAttributes().keySet() )
                {
                    if ( idx > 5 )
                    {
                        break;
                    }
                    ColumnDescriptor col = ColumnDescriptor.create( attr );
                    col.searchable( sortable );
                    cols.add( col );
                    idx++;
                }
            }
        }
        else
        {
            // Registry columns are cut to the first five, one fewer than the six kept from
            // attribute lists.
            if ( cols.size() > 5 )
            {
                cols = cols.subList( 0, 5 );
            }
        }

        // The button column is added only for an updatable parent whose containment allows delete
        // or read, or that has no containment info.
        if ( ( cinfo == null || cinfo.isDeleteEnabled() || cinfo.isReadEnabled() )
                && model.isUpdatedable() )
        {

            // Delete is offered only when the type is not static and the containment does not
            // forbid deleting.
            boolean isStatic =
                    beanInfo.isPropertySet( EntityTypeProperty.STATIC_ENTITY )
                            || (cinfo != null && !cinfo.isDeleteEnabled());
            // Edit is offered when the containment allows reading, or when there is no containment
            // info.
            boolean isEditable =
                    (cinfo != null) ? cinfo.isReadEnabled() : true;

            boolean isDeleteable = !isStatic;
            TableCellButton tc = null;
            int width =  35;

            if ( StringUtils.isNotEmpty( ordinalAttributeName ) )
            {
                // With an ordinal, UP and DOWN are always included, and the column is widened to
                // 70 to fit them. The final branch, used when editing is not allowed, shows Delete
                // only when isDeleteable is true.
                tc =
                        isDeleteable && isEditable ? cellButtons( EL.get(
                                        accessor, "onTableAction" ),
                                        CellButton.EDIT, CellButton.DELETE, CellButton.UP, CellButton.DOWN )
                                : isEditable ? cellButtons( EL.get( accessor,
                                                "onTableAction" ), CellButton.EDIT, CellButton.UP,
                                                CellButton.DOWN ) : isDeleteable ? cellButtons( EL.get( accessor,
                                                        "onTableAction" ),
                                                        CellButton.DELETE, CellButton.UP, CellButton.DOWN )
                                : cellButtons( EL.get( accessor, "onTableAction" ),
                                        CellButton.UP, CellButton.DOWN );

                width = 70;
            }
            else
            {
                // Without an ordinal, the column holds Edit and Delete, one of them, or no
                // buttons, in a column 35 wide.
                tc =
                        isDeleteable && isEditable ? cellButtons( EL.get( accessor,
                                        "onTableAction" ),
                                        CellButton.EDIT, CellButton.DELETE )
                                : isEditable ? cellButtons( EL.get( accessor,
                                        "onTableAction" ), CellButton.EDIT )
                                : isDeleteable ? cellButtons( EL.get( accessor, "onTableAction" ),
                                        CellButton.DELETE )
                                : cellButtons( EL.get( accessor, "onTableAction" ) );
                width = 35;
            }

            // add Edit/Delete columns if the object can be updated
            cols.add( ColumnDescriptor.create( cols.get( 0 ).getAttrName() ).noTitle()
                    .width( width ).view( tc ) );
        }

        // The table is keyed by the bean's unique-ID function, shows 12 rows per page, and is
        // loaded with freshly fetched, sorted children.
        table =
                Component
                        .table()
                        .entity(
                                EntityFunctions.uniqueId().apply( beanInfo ), beanInfo )
                        .toolTipsDisabled( true )
                        .columns( cols ).sort( sortable )
                        .dataModel( getModel( true ) )
                        .paginated( 12 );
    }

    public void showEditor()
    {
        // Disables the controller's buttons while a popup is open.
        controller.setButtonsDisabled( true );
    }

    public void hideEditor()
    {
        // The null check lets hideEditor run when no popup is open, and it still turns the
        // controller's buttons back on.
        if ( popup != null )
        {
            popup.close();

            popup = null;
            popupEditorContainer = null;
        }
        controller.setButtonsDisabled( false );
    }

    @Override
    public void setEditController( IBOEditController controller )
    {
        this.controller = controller;
    }

    /**
     * Comparator to sort by the ordinal attribute of the BeanEntity
     */
    private class OrdinalBeanListComparator implements Comparator<BeanEntity>
    {
        private String ordinalAttributeName = null;

        public OrdinalBeanListComparator( String ordinalAttributeName )
        {
            this.ordinalAttributeName = ordinalAttributeName; // The name of the attribute to
                                                              // act as ordinal
        }

        @Override
        public int compare( BeanEntity o1, BeanEntity o2 )
        {
            // The ordinal attribute must be present on both entities and hold a whole number, or
            // this throws.
            String value1 =
                    o1.getAttribute( ordinalAttributeName ).getValue();
            String value2 =
                    o2.getAttribute( ordinalAttributeName ).getValue();

            // Numeric comparison puts "9" before "10", where string order would put "10" first.
            Long l1 = Long.parseLong(value1); //Convert to long so that bigger numbers sort correctly
            Long l2 = Long.parseLong(value2);

            // Returns an ascending order, so the smallest ordinal becomes row 0.
            return (l1 > l2) ? 1 : (l1 < l2) ? -1 : 0;
        }

    }
}
