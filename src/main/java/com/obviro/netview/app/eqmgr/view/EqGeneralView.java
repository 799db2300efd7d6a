/*
 * Edits the general properties (name, description, IP address, location, contact, relocatable flag
 * and custom fields) of one or more equipment entities inside a popup. The constructor turns the
 * entities into OIDs and registers the instance so EL expressions prefixed with the controller id
 * resolve to it. initDataModel must run before getComponent: it loads the single editable model,
 * and getComponent returns an empty panel while the model is null. Form fields bind straight to
 * the model's attributes through EL. Location and contact are chosen in one shared selector popup
 * whose result arrives in selectionApplied, and saveAction persists the model against every
 * selected OID.
 */
package com.obviro.netview.app.eqmgr.view;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.function.ICustomFieldELProvider;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.equipment.IResourceService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class EqGeneralView
    implements IAsyncComponent<UIComponent>, IController, IPopupContext, ICustomFieldELProvider, IEntitySelectorListener
{
    static Log                                       LOG            = Logger.getLogger(EqGeneralView.class);
    /**
     * Registry key for this instance and the prefix of every EL expression built here; getELName
     * returns it so page bindings resolve back to this object.
     */
    private static final String                      CONTROLLER_ID  = "rescEdz";
    /**
     * Format for binding to an attribute's typed value; for attribute X it yields
     * model.attributes['X'].typedValue.
     */
    private static final String                      ATTR_EL        = "model.attributes['%s'].typedValue";
    /**
     * Message category used both to localize the form and to look up the location and contact
     * labels.
     */
    private static final String                      VIEW_MSG_CAT   = "view.resource.edit";

    IResourceService                                 eqService;
    /**
     * OIDs of all selected entities; the one loaded model is saved against all of them.
     */
    List<String>                                     entityIds;
    BeanEntity                                       model;
    private IPopupPanel<?, ?>                        popup;
    private FormLayoutBuilder                        formPanel;
    IMessages                                        msg;
    IDataSourceHandler<List<BeanEntity>>             handler;
    /**
     * Set only after a successful save, so close refreshes the data source handler only in that
     * case.
     */
    private boolean                                  saved          = false;
    /**
     * Passed as the first argument to addField for the name, description and IP fields.
     */
    boolean                                          isSingleSelect = false;

    SummarySelection                                 locationSelect;
    SummarySelection                                 contactSelect;

    /**
     * One selector serves both location and contact; its entity type is switched just before each
     * opening.
     */
    EntitySelectionView.EntitySelectionViewBuilder   entitySelector;
    /**
     * Read through the selectorVisible EL binding to decide whether the selector popup is
     * rendered.
     */
    boolean                                          isSelectorVisible;

    String entityType;
    
    public EqGeneralView( String entityType, List<BeanEntity> entitys, IDataSourceHandler<List<BeanEntity>> handler )
    {
        // Only the OIDs are kept; the passed entities are not stored.
        this.entityIds = EntityFunctions.toOid().each( entitys );
        this.eqService = ServiceFactory.get( IResourceService.class );
        this.msg = MessageFactory.loadByType( "EquipmentManager" );
        this.handler = handler;
        ComponentRegistry.register( CONTROLLER_ID, this );
        this.entityType = entityType;
        
        // True only for zero or one entity whose type is neither an equipment group nor a
        // container; for example two selected entities give false.
        this.isSingleSelect = entitys.size() <= 1
                              && !this.entityType.equals( "RC_EquipmentGroup" )
                              && !this.entityType.equals( "Container" );
    }

    public String getELName()
    {
        return CONTROLLER_ID;
    }

    /**
     * Builds the popup body from the model loaded by initDataModel; without a model it returns an
     * empty panel.
     */
    public UIComponent getComponent()
    {
        if( this.model == null )
        {
            return Component.panel().build();
        }

        // create the entitySelector for later
        this.entitySelector = Component.entitySelectionPanel( "Location" ).listener( this ).multiSelect( false )
                .usedInPopup( true );

        // The selector popup sits in the root panel and is rendered only while isSelectorVisible
        // is true.
        PanelBuilder rootPanel = Component
                .panel()
                .id( "locRoot" )
                .add(
                        Component.simplePopup( "selectorPopupID" ).ve( "rendered",
                                EL.get( CONTROLLER_ID, "selectorVisible" ), Boolean.class ).body( this.entitySelector ) ).retain();

        try
        {
            // Clicking the summary calls onLocationSelection and removing it calls
            // onLocationRemove; the initial OID comes from the model's location attribute.
            this.locationSelect = new SummarySelection( "location", null, EL.get( CONTROLLER_ID, "onLocationSelection" ), 40 );
            this.locationSelect.setRemoveListener( EL.get( CONTROLLER_ID, "onLocationRemove" ) );
            this.locationSelect.setOID( this.model.getValue( "RedCell.Config.EquipmentManager_Location" ) );

            this.contactSelect = new SummarySelection( "contact", null, EL.get( CONTROLLER_ID, "onContactSelection" ), 40 );
            this.contactSelect.setRemoveListener( EL.get( CONTROLLER_ID, "onContactRemove" ) );
            this.contactSelect.setOID( this.model.getValue( "RedCell.Config.EquipmentManager_Contact" ) );

            this.formPanel = Component.formLayout().id( "reszEdPanel" ).localization( this.msg, VIEW_MSG_CAT )
                    .title( this.msg.get( "view.resource.edit.general" ) ).hideHints( true ).columnStyle( ColumnStyle.INLINE_LABELS_LEFT );

            // Text, IP and checkbox fields bind through getAttributeEL, so edits are written
            // straight into the model and saveAction needs no copy step.
            FormLayoutBuilder.FormColumnBuilder fc = this.formPanel.column().widthPercent( 100 ).addField( isSingleSelect,
                Component.inputText( "id" ).required( true ).focus( true )
            .ve( "value", getAttributeEL( "RedCell.Config.EquipmentManager_Name" ), String.class ) )
            .addField( isSingleSelect,
                Component
            .inputText( "desc" )
            .required( true )
            .focus( true )
                .ve( "value", getAttributeEL( "RedCell.Config.EquipmentManager_DeviceDescription" ), String.class ) )
            .addField(
                isSingleSelect,
                Component
            .ipAddress( "ip" )
            .required( true )
            .focus( true )
                .ve( "value", getAttributeEL( "RedCell.Config.EquipmentManager_IPAddress" ), String.class ) ).addField(
                        msg.get( VIEW_MSG_CAT, "location" ),
                        null,
                        this.locationSelect,
                        InputType.SUMMARY_SELECTION ).addField( msg.get( VIEW_MSG_CAT, "contact" ), null, this.contactSelect,
                        InputType.SUMMARY_SELECTION ).addField(
                        Component
                                .checkbox( "byhost" )
                                .required( true )
                                .focus( true )
                                .ve( "value", getAttributeEL( "RedCell.Config.EquipmentManager_Relocatable" ), String.class ) );

            // Custom fields are appended to the same column; the entity type's bean metadata
            // drives their widgets and this object supplies their EL through getCustomFieldEL.
            List<BeanAttribute> customFields = EntityFunctions.FIND_CUSTOM_FIELDS.apply( this.model );

            if( CollectionUtils.isNotEmpty( customFields ) )
            {
                BeanInfo meta = NVManager.getInstance().getBeanInfo( this.entityType, Lists.newArrayList( model.getAttributeNames() ) );
                EntityFunctions.customFieldBuilder().buildBeanAttributes( meta, fc, customFields, this );
            }

            // The column is closed before the buttons are added to the form.
            fc.end();

            this.formPanel.addButton( Component.button( ButtonType.SAVE ).actionListener( this, "saveAction" ) ).addButton(
                    Component.button( ButtonType.CLOSE ).actionListener( this, "cancelAction" ) );

            rootPanel.autoPanelWidth().add( this.formPanel ).add( formPanel.getButtonRow() );
        }
        catch( Throwable e )
        {
            e.printStackTrace();
            rootPanel = Component.panel().add(
                    Component.label().error().value( e.getMessage() ) );
        }
        return rootPanel.build();
    }

    /**
     * Points the shared selector at locations, shows the popup and loads its data; the pick
     * returns through selectionApplied.
     */
    public void onLocationSelection( ActionEvent e )
    {
        entitySelector.entityType( "Location" );
        this.isSelectorVisible = Boolean.TRUE;
        entitySelector.loadModel();
    }

    public void onContactSelection( ActionEvent e )
    {
        entitySelector.entityType( "Contact" );
        this.isSelectorVisible = Boolean.TRUE;
        entitySelector.loadModel();
    }

    /**
     * Clears both the displayed summary and the model attribute, so the next save writes an empty
     * location.
     */
    public void onLocationRemove( ActionEvent e )
    {
        locationSelect.setOID( null );
        this.model.getAttribute( "RedCell.Config.EquipmentManager_Location" ).setValue( null );
    }

    public void onContactRemove( ActionEvent e )
    {
        contactSelect.setOID( null );
        this.model.getAttribute( "RedCell.Config.EquipmentManager_Contact" ).setValue( null );
    }

    public boolean isSelectorVisible()
    {
        return isSelectorVisible;
    }

    /**
     * Saves the one model for every OID in entityIds. On success it refreshes those summaries,
     * notifies, marks saved and closes the popup; on failure the popup stays open, and exceptions
     * are only printed.
     */
    public void saveAction( ActionEvent event )
    {
        try
        {
            ReturnParams saveParams = this.eqService.saveResourceEntity( this.entityType, model, entityIds );
            if( saveParams.isSuccess() )
            {
                NVManager.getInstance().refreshSummaries( this.entityIds );
                Notify.getInstance().success( this.msg.get( "view.resource.edit.save" ) );
                this.saved = true;
                this.close();
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public void cancelAction( ActionEvent e )
    {
        this.close();
    }

    public String getLoadingText()
    {
        return null;
    }

    /**
     * Loads the edit model for the selected OIDs. An exception leaves results null, which is
     * handled like an empty result: a notification is shown and the popup closes. Only the first
     * result becomes the model.
     */
    public void initDataModel()
    {
        ReturnParams results = null;
        try
        {
            results = this.eqService.getResourceForEdit( this.entityType, entityIds );
        }
        catch( Exception e )
        {}

        if( results == null || results.getResults().size() == 0 )

        {
            Notify.getInstance().success( this.msg.get( "view.resource.edit.noSelection" ) );
            this.close();
            return;
        }

        this.model = results.getResults().get( 0 );

        // load the location and contact summaries of the current domain
        long domainId = NVContext.getCurrent().getInstanceId();
        NVManager.getInstance().getSummaries( "Location", domainId, false );
        NVManager.getInstance().getSummaries( "Contact", domainId, false );
    }

    /**
     * For example, attribute "Foo" becomes the controller-prefixed expression for
     * model.attributes['Foo'].typedValue.
     */
    public String getAttributeEL( String attributeName )
    {
        return EL.get( CONTROLLER_ID, String.format( ATTR_EL, attributeName ) );
    }

    /**
     * Closes the popup only when a reference was set through setPopupReference; a cancel with no
     * prior save leaves the handler untouched.
     */
    private void close()
    {

        if( this.popup != null )
        {
            this.popup.close();
        }

        if( this.handler != null && this.saved )
        {
            this.handler.refresh();
        }
    }

    public void setPopupReference( IPopupPanel<?, ?> popup )
    {
        this.popup = popup;
    }

    public BeanEntity getModel()
    {
        return model;
    }

    public void setModel( BeanEntity model )
    {
        this.model = model;
    }

    public boolean isSingleSelect()
    {
        return isSingleSelect;
    }

    public void setSingleSelect( boolean isSingleSelect )
    {
        this.isSingleSelect = isSingleSelect;
    }

    /**
     * Custom fields bind through the same attribute path as the built-in fields.
     */
    @Override
    public String getCustomFieldEL( String attribute )
    {
        return getAttributeEL( attribute );
    }

    /**
     * A single selection takes the first entry's ID: a Location type updates the location, and any
     * other type updates the contact. A closing action hides the selector, and one event can do
     * both.
     */
    @Override
    public void selectionApplied( EntitySelectionEvent event )
    {
        if( event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE )
        {
            String oid = event.getSelection().get( 0 ).getEntityID();
            if( "Location".equals( event.getEntityType() ) )
            {
                this.locationSelect.setOID( oid );
                this.model.getAttribute( "RedCell.Config.EquipmentManager_Location" ).setValue( oid );
            }
            else
            {
                this.contactSelect.setOID( oid );
                this.model.getAttribute( "RedCell.Config.EquipmentManager_Contact" ).setValue( oid );
            }
        }
        if( event.getType().isClosingAction() )
        {
            this.isSelectorVisible = Boolean.FALSE;
        }
    }
}
