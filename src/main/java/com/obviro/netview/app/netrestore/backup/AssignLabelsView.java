/*
 * Backs a popup dialog that shows a stored configuration file's details and lets the user change
 * which labels are assigned to it, saving the changes through the label service. The constructor
 * registers the instance under the controller name and reads the device, file name and version
 * from the file bean. initDataModel then loads the assigned label items, and getComponent builds
 * the form, the labels table and a shared popup that shows either a label picker or a create-label
 * panel. Deleting, picking and creating labels only edit in-memory lists; onSave submits an
 * asynchronous job whose renderView callback deletes removed assignments, assigns new ones, closes
 * the popup and refreshes the parent handler. getComponent must run before addLabelAction or
 * newLabelAction, since both fill the popup it creates.
 */
package com.obviro.netview.app.netrestore.backup;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.redcell.netrestore.interfaces.ILabelService;
import com.obviro.redcell.netrestore.interfaces.dto.LabelData;
import com.obviro.redcell.netrestore.interfaces.dto.LabelItemData;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.obviro.web.component.validator.ValidationResponse;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * The class is the EL controller named by CONTROLLER, the popup context, the entity selection
 * listener, the async view and the sort provider for its own table, so every UI binding and
 * callback built here resolves back to this one instance.
 */
@SuppressWarnings("deprecation")
public class AssignLabelsView implements IAsyncComponent<UIComponent>, IController, IEntitySelectorListener,
                                           IPopupContext, IAsyncView<ReturnParams>, ITableSortProvider<LabelItemData>
{
  // constants

  final static String CONTROLLER = "assignLabelsView";

  /**
   * Message category for the main form's titles, column headings and button captions.
   */
  final static String VIEW_MSG_CAT = "labelassign.form";

  /**
   * Message category for the create-label panel's captions and its warning and error texts.
   */
  final static String VIEW_CREATE_LABEL_MSG_CAT = "labelassign.createLabel";

  // members

  private ILabelService service;

  /**
   * Messages for the NR_Config type, loaded in initialize; every message lookup in this class
   * needs it set.
   */
  private IMessages msg;

  /**
   * Refreshed by close so the parent's data is reloaded after the dialog ends; may be null, which
   * close checks.
   */
  private IDataSourceHandler<List< BeanEntity >> parentHandler;

  /**
   * Set through setPopupReference; close only closes it when it has been set.
   */
  private IPopupPanel<?, ?> popup;

  /**
   * Table model holding the items already stored plus items with isNew true that were added in
   * this dialog; renderView assigns only the new ones.
   */
  private List<LabelItemData>                           currentLabelItems;
  /**
   * Stored items removed through the table's delete button; created on the first delete, and it
   * never receives new items, since those were never assigned on the server.
   */
  private List<LabelItemData>                           deletedLabelItems;
  /**
   * Rebuilt on each addLabelAction, so every opening of the picker starts from a fresh selection
   * panel.
   */
  private EntitySelectionView.EntitySelectionViewBuilder selectionView;
  /**
   * Built once in getComponent and placed in the popup body by newLabelAction.
   */
  private PanelBuilder                                  labelCreatePanel;
  /**
   * Shared popup whose rendered state follows isPopupPanelVisible, so it shows while either of the
   * two flags below is true.
   */
  private SimplePopupBuilder                            pp;
  /**
   * These two flags pick what the popup shows; either one also disables the view's own buttons
   * through isViewButtonsDisabled.
   */
  private boolean                                       selectionPopupPanelVisible;
  private boolean                                       showCreateLabel;
  private String                                        newLabelName;
  private String                                        newLabelDescription;
  private BeanEntity                                    configFileBean;
  /**
   * Read from the bean's project name property and passed as the device id to every label service
   * call.
   */
  private String                                        deviceOid;
  private String                                        fileName;
  private Integer                                       version;

  /**
   * Constructor.
   * 
   * @param configFileBean the file to use.
   * @param parentHandler the handler refreshed when this view closes.
   */
  public AssignLabelsView( BeanEntity configFileBean,
                           IDataSourceHandler< List< BeanEntity > > parentHandler )
  {
    // register this instance
    ComponentRegistry.register( CONTROLLER, this );

    this.configFileBean = configFileBean;
    this.parentHandler = parentHandler;

    // Registration has already happened at this point, so EL bindings on the controller name reach
    // this instance even if initialize fails.
    initialize();
  }


  /**
   * Loads messages and the service and copies the key typed values out of the file bean; any
   * exception is printed and swallowed, leaving the fields not yet set as null. For example, if
   * the version property is not an Integer the cast throws, so version stays null while deviceOid
   * and fileName are already set.
   */
  private void initialize()
  {
    try
    {
      this.msg = MessageFactory.loadByType( "NR_Config" );

      // getService does the lookup; calling it here fills the field early, and a failed lookup
      // leaves it null so a later getService call tries again.
      this.service = this.getService();

      // grab some key properties from the file bean.
      this.deviceOid = (String) configFileBean.getTypedValue( "NR_Config_ProjectName" );
      this.fileName = (String) configFileBean.getTypedValue( "NR_Config_FileName" );
      this.version = (Integer) configFileBean.getTypedValue( "NR_Config_Version" );
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }


  /**
   * Replaces currentLabelItems with the service's items for this device, file and version; it must
   * run before the table renders or any item is added, because addNewLabelItem and getLabelOids
   * use the list without a null check.
   */
  @Override
  public void initDataModel()
  {
    this.currentLabelItems = this.service.getDeviceLabelItems( deviceOid,
                                                               fileName,
                                                               version );
  }


  @Override
  public UIComponent getComponent()
  {
    // Read-only file details in two columns, each bound by EL to one of the getFileName,
    // getFileVersion, getFileDate and getFileSize getters, which read the bean's getValue strings
    // rather than the typed values used for service calls.
    FormLayoutBuilder fileInfoFormCols = Component.formLayout().id( "fileInfoForm" )
                                                  .title( msg.get( VIEW_MSG_CAT, "title1" ) )
                                                  .localization( msg, VIEW_MSG_CAT )
                                                  .columnStyle( ColumnStyle.TOP_ALIGNED_LABELS )
                                                  .column().widthPercent( 60 )
                                                  .addField( Component.text().ve( "value",
                                                                                  getAttributeEL( "fileName" ),
                                                                                  String.class ),
                                                                  "name" )
                                                  .addField( Component.text().ve( "value",
                                                                                  getAttributeEL( "fileVersion" ),
                                                                                  String.class ),
                                                                  "version" )
                                                  .end()
                                                  .column().widthPercent( 40 )
                                                  .addField( Component.text().ve( "value",
                                                                                  getAttributeEL( "fileDate" ),
                                                                                  String.class ),
                                                                  "date" )
                                                  .addField( Component.text().ve( "value",
                                                                                  getAttributeEL( "fileSize" ),
                                                                                  String.class ),
                                                                  "size" )
                                                  .end();

    // label create panel

    PanelBuilder input = Component.panel()
                                  .style().size( 400, 60 ).margin( 5, 5, 5, 5 ).end()
                                  .add( Component.label().style().margin( 2, 0, 2, 0 )
                                                 .lineHeight( 200 )
                                                 .height( 20 ).floating( FloatType.LEFT ).end()
                                                 .value( msg.get( VIEW_CREATE_LABEL_MSG_CAT,
                                                                  "name" ) )
                                                 .bold()
                                                 .color( WebColor.BLACK ) )
                                  .add( Component.inputText( "labelName" )
                                                 .style().width( 300 ).margin( 2, 0, 2, 0 )
                                                 .floating( FloatType.RIGHT ).end()
                                                 .ve( "value",
                                                      EL.get( getELName(),
                                                              "newLabelName" ),
                                                      String.class )
                                                 .partialSubmit( true ).validate()
                                                 .callback( this, "labelValidator" ) )
                                  .add( Component.label().style().margin( 2, 0, 2, 0 )
                                                 .lineHeight( 200 )
                                                 .height( 20 ).floating( FloatType.LEFT ).end()
                                                 .value( msg.get( VIEW_CREATE_LABEL_MSG_CAT,
                                                                  "description" ) )
                                                 .bold()
                                                 .color( WebColor.BLACK ) )
                                  .add( Component.inputText( "labelDesc" )
                                                 .style().width( 300 )
                                                 .floating( FloatType.RIGHT )
                                                 .margin( 2, 0, 2, 0 )
                                                 .end()
                                                 .ve( "value",
                                                      EL.get( getELName(),
                                                              "newLabelDescription" ),
                                                      String.class ) );

    // Kept in a field instead of being added to the page, because newLabelAction later places it
    // in the popup body; its save and cancel buttons call onLabelSave and onLabelCancel.
    this.labelCreatePanel = Component.panel().id( "labelCreatedPnl" )
                                     .style().margin( 0, 15, 0, 0 ).padding( 5 ).widthPercent( 95 )
                                     .end()
                                     .add( Component.text().value( msg.get( VIEW_CREATE_LABEL_MSG_CAT,
                                                                           "title" ) )
                                                    .h5().style().margin( 0, 0, 4, 0 ).end() )
                                     .add( input )
                                     .add( Component.buttonGroup()
                                                    .addSaveButton( EL.get( getELName(),
                                                                            "onLabelSave" ) )
                                                    .addCancelButton( EL.get( getELName(),
                                                                              "onLabelCancel" ) ) );

    // setup selection popup, to be used when appropriate.

    this.pp = Component.simplePopup( "labelSelPopupPanId" ).ve( "rendered",
                                                                this,
                                                                "popupPanelVisible",
                                                                Boolean.class );

    // The section's header buttons open the picker or the create panel, and the table below it
    // shows currentLabelItems.
    PanelSectionBuilder labelsPanel = Component.panelSection()
                                               .heading( msg.get( VIEW_MSG_CAT, "title2" ) )
                                               .items()
                                               .add( getLabelsPanelButtons() )
                                               .end()
                                               .add( Component.panel()
                                                              .add( buildCurrentLabelsTable() ) );

    // render everything.
    return Component.panel()
                    .size( 700, 550 )
                    .add( this.pp )
                    .add( fileInfoFormCols )
                    .add( labelsPanel )
                    .add( getButtonPanel() )
                    .build();
  }


  /**
   * Columns show the label oid summary, the system flag as an icon, the date and a per-row delete
   * button governed by each item's canDelete; sorting calls back into valueFor and currentModelFor
   * on this instance, and rows are paged ten at a time.
   */
  private BeanTableBuilder buildCurrentLabelsTable()
  {
    return Component.table().bean( "currentLabelsTable" )
                    .sort( true )
                    .column( "labelOid",
                             msg.get( VIEW_MSG_CAT, "nameCol" ),
                             UserColumnFunctions.summary( "labelOid" ) )
                    .column( "system",
                             msg.get( VIEW_MSG_CAT, "systemCol" ),
                             UserColumnFunctions.boolIconState( BoolState.TRUE_FALSE ),
                             80 )
                    .column( "date",
                             msg.get( VIEW_MSG_CAT, "dateCol" ) )
                    .column( "oid",
                             MessageFactory.get( "tablecolumn.action" ),
                             UserColumnFunctions.cellButtons( this.getAttributeEL( "tableAction" ),
                                                              "#{dataItem.canDelete}",
                                                              UserColumnFunctions.TableCellButton.CellButton.DELETE ),
                             80 )
                    .modelEL( this.getAttributeEL( "currentLabels" ) )
                    .sortProvider( this, null )
                    .paginated( 10 )
                    .style( SkinType.DEFAULT );
  }


  /**
   * Handles the table's cell buttons using the actionId and rowIndex request parameters, with
   * rowIndex used directly as an index into currentLabelItems. Any failure, such as a missing or
   * unknown actionId, a non-numeric row index or an index out of range, is swallowed and leaves
   * both lists unchanged.
   */
  public void tableAction( ActionEvent e )
  {
    // get the event argument.
    try
    {
      UserColumnFunctions.TableCellButton.CellButton buttonClicked =
          UserColumnFunctions.TableCellButton.CellButton.valueOf( FacesUtils.getRequestParameter( "actionId" ) );
      int rowIndex = Integer.parseInt( FacesUtils.getRequestParameter( "rowIndex" ) );

      switch ( buttonClicked )
      {
        case DELETE :
          LabelItemData deletedItem = currentLabelItems.remove( rowIndex );

          // If it's not a newly assigned label, then add it to list of deleted
          // labels.
          if ( deletedLabelItems == null )
          {
            deletedLabelItems = Lists.newArrayList();
          }

          // Example: deleting a stored item moves it into deletedLabelItems so renderView
          // unassigns it, while deleting an item picked in this dialog just drops it, as nothing
          // was ever stored for it.
          if ( !deletedItem.isNew() )
          {
            deletedLabelItems.add( deletedItem );
          }
          break;
        default:
          break;
      }
    }
    catch ( Exception e1 )
    {
      // ignore
    }
  }


  /**
   * Save and cancel for the whole dialog; both are disabled while the popup is open, and the
   * status indicator follows isSaving through the saving property.
   */
  private UIComponent getButtonPanel()
  {
    return Component.buttonGroup()
                    .addTitleImageButton( ButtonType.SAVE.getTitle(),
                                          false,
                                          this.getAttributeEL( "onSave" ),
                                          ButtonType.SAVE.getImageType() )
                    .ve( "disabled",
                         EL.get( getELName(), "viewButtonsDisabled" ),
                         Boolean.class )
                    .end()
                    .addTitleImageButton( ButtonType.CANCEL.getTitle(),
                                          true,
                                          this.getAttributeEL( "onCancel" ),
                                          ButtonType.CANCEL.getImageType() )
                    .ve( "disabled",
                         EL.get( getELName(), "viewButtonsDisabled" ),
                         Boolean.class )
                    .end()
                    .addStatus( EL.get( "assignLabelsView", "saving" ), MessageFactory.get( "status.saving" ) )
                    .build();
  }


  /**
   * The select button opens the picker through addLabelAction and the create button opens the
   * create panel through newLabelAction; both are disabled while the popup is already open.
   */
  private ButtonGroupBuilder getLabelsPanelButtons()
  {
    return Component.buttonGroup()
                    .addTitleButton( msg.get( VIEW_MSG_CAT, "selectBtn" ),
                                     false,
                                     this.getAttributeEL( "addLabelAction" ), null )
                    .ve( "disabled",
                         EL.get( getELName(), "viewButtonsDisabled" ),
                         Boolean.class )
                    .end()
                    .addTitleButton( msg.get( VIEW_MSG_CAT, "createBtn" ),
                                     true,
                                     this.getAttributeEL( "newLabelAction" ), null )
                    .ve( "disabled",
                         EL.get( getELName(), "viewButtonsDisabled" ),
                         Boolean.class )
                    .end();
  }


  // getters and setters/action methods

  public List< LabelItemData > getCurrentLabels()
  {
    return this.currentLabelItems;
  }


  public String getFileName()
  {
    return this.configFileBean.getValue( "NR_Config_FileName" );
  }


  public String getFileVersion()
  {
    return this.configFileBean.getValue( "NR_Config_Version" );
  }


  public String getFileDate()
  {
    return this.configFileBean.getValue( "NR_Config_DateStored" );
  }


  public String getFileSize()
  {
    return this.configFileBean.getValue( "NR_Config_FileSize" );
  }


  public String getNewLabelName()
  {
    return newLabelName;
  }


  public void setNewLabelName( String newLabelName )
  {
    this.newLabelName = newLabelName;
  }


  public String getNewLabelDescription()
  {
    return newLabelDescription;
  }


  public void setNewLabelDescription( String newLabelDescription )
  {
    this.newLabelDescription = newLabelDescription;
  }


  /**
   * Every binding in this class is built on the controller name registered in the constructor, so
   * the expression resolves to a property or action of this instance.
   */
  public String getAttributeEL( String attribute )
  {
    return EL.get( getELName(), attribute );
  }


  @Override
  public void setPopupReference( IPopupPanel< ?, ? > popup )
  {
    this.popup = popup;
  }


  @Override
  public String getELName()
  {
    return CONTROLLER;
  }


  @Override
  public String getLoadingText()
  {
    return null;
  }


  // get selection view

  public boolean isSelectionPopupPanelVisible()
  {
    return this.selectionPopupPanelVisible;
  }


  public boolean isPopupPanelVisible()
  {
    // True while either the picker or the create panel is showing; the popup's rendered attribute
    // is bound to this.
    return this.selectionPopupPanelVisible || this.showCreateLabel;
  }


  public boolean isShowCreateLabel()
  {
    return this.showCreateLabel;
  }


  public boolean isViewButtonsDisabled()
  {
    // Same condition as isPopupPanelVisible, so the view's own buttons are disabled whenever the
    // popup is up.
    return this.selectionPopupPanelVisible || this.showCreateLabel;
  }


  public void addLabelAction( ActionEvent e )
  {
    // Builds a new multi-select picker over NR_Label entities with this instance as listener, so
    // selectionApplied receives the result.
    this.selectionView = Component.entitySelectionPanel( NVManager.getInstance()
                                                                  .getBeanInfo( "NR_Label" ) )
                                  .multiSelect( true )
                                  .listener( this )
                                  .usedInPopup( true );

    this.pp.body( this.selectionView );
    // Unlike newLabelAction, the picker is shown without a popup header.
    this.pp.headerRemove();

    // Set current labels in the model to disable select for items
    // already selected/checked.
    this.selectionView.currentSelection( getLabelOids( this.currentLabelItems ) );
    this.selectionPopupPanelVisible = true;

    // now actually load the table model.
    this.selectionView.loadModel();
  }


  public void newLabelAction( ActionEvent e )
  {
    // Reuses the panel built by getComponent and gives the popup a header with the create title.
    this.pp.body( this.labelCreatePanel );
    this.pp.header( null, null, msg.get( VIEW_CREATE_LABEL_MSG_CAT, "title" ) );

    this.showCreateLabel = true;
  }


  /**
   * Creates the label on the server at once, but only adds it to the list as a new, non-system
   * item; its assignment to the file waits for onSave. A null result from the service is reported
   * with the typed name and leaves the panel open, and a null or empty name only raises a warning.
   */
  public void onLabelSave( ActionEvent e )
  {
    // get name and description and create the label.

    if ( newLabelName != null && !newLabelName.isEmpty() )
    {
      LabelData label = this.getService().createLabel( newLabelName,
                                                       newLabelDescription );

      if ( label != null )
      {
        // add our item.
        addNewLabelItem( label.getOid(), label.getName(), false );
        this.showCreateLabel = false;
      }
      else
      {
        Notify.getInstance()
              .error( msg.fetch( VIEW_CREATE_LABEL_MSG_CAT,
                                 "failed",
                                 newLabelName ) );
      }
    }
    else
    {
      Notify.getInstance().show( AlertType.WARN,
                                 "",
                                 msg.get( VIEW_CREATE_LABEL_MSG_CAT,
                                          "missingName" ) );
    }
  }


  /**
   * Hides the create panel without clearing the typed name or description.
   */
  public void onLabelCancel( ActionEvent e )
  {
    this.showCreateLabel = false;
  }


  public void onSave( ActionEvent e )
  {
    // Marks saving so the status indicator shows, then hands this view to the thread service with
    // a null ReturnParams; the actual save runs in renderView, which clears the flag. The thread
    // then pauses 200 ms before the action returns, and an interruption only ends that pause
    // early.
    this.isSaving = Boolean.TRUE;

    NVThreadService.asyncSubmit( this, ( ReturnParams ) null );

    try
    {
      Thread.sleep( 200 );
    }
    catch ( InterruptedException e1 )
    {
      // ignore
    }
  }


  public void onCancel( ActionEvent e )
  {
    this.close();
  }


  /**
   * Read by isSaving for the button panel's status; set in onSave and cleared at the very start of
   * renderView, before its service calls run.
   */
  boolean isSaving;


  public boolean isSaving()
  {
    return this.isSaving;
  }


  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obviro.netview.service.async.IAsyncView#onAsyncExecute(java.lang.Object
   * )
   */
  @Override
  public void onAsyncExecute( ReturnParams userObject )
  {
    // nothing to do; the work happens in renderView.
  }


  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obviro.netview.service.async.IAsyncView#renderView(java.lang.Object)
   */
  @Override
  public void renderView( ReturnParams userObject )
  {
    this.isSaving = Boolean.FALSE;
    // Delete any previously assigned labels marked for deletion.
    // -------------------------------------------------------------------------

    try
    {
      // Deletes run first and only when a stored item was removed; items are identified by label
      // oid together with the device id.
      if ( CollectionUtils.isNotEmpty( this.deletedLabelItems ) )
      {
        this.getService().deleteDeviceLabelItems( getLabelOids( this.deletedLabelItems ),
                                                  this.deviceOid );
      }

      // Create the newly assigned labels.
      // -------------------------------------------------------------------------
      List<String> newLabelAssigns = Lists.newArrayList();

      // Only items flagged new are sent for assignment, since stored items still in the list need
      // no call. Example: three listed items of which one was picked in this dialog give a
      // one-element list for assignLabels.
      for ( LabelItemData itemData : this.currentLabelItems )
      {
        if ( itemData.isNew() )
        {
          newLabelAssigns.add( itemData.getLabelOid() );
        }
      }

      if ( CollectionUtils.isNotEmpty( newLabelAssigns ) )
      {
        this.getService().assignLabels( newLabelAssigns,
                                        this.deviceOid,
                                        this.fileName,
                                        this.version );
      }

      // Reached only when both service calls succeed; on failure the exception is caught below and
      // the dialog stays open with an error notice.
      this.close();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      Notify.getInstance().error( "Updating Label assignments failed." );
    }
  }


  /**
   * Used by both cancel and a successful save; with cancel nothing pending is sent to the service,
   * and in both cases the parent handler reloads its data.
   */
  private void close()
  {
    if ( this.popup != null )
    {
      this.popup.close();
    }

    if ( this.parentHandler != null )
    {
      // refresh parent data.
      this.parentHandler.refresh();
    }
  }


  // private helpers

  /**
   * Get instance of the label service, looked up on first use.
   * 
   * @return reference to the label service or null if the lookup failed.
   */
  private ILabelService getService()
  {
    // Lazy lookup; a failed lookup is reported and returns null, and since the field stays null
    // the next call tries again.
    if ( this.service == null )
    {
      try
      {
        this.service = ServiceFactory.get( ILabelService.class );
      }
      catch ( Exception e )
      {
        e.printStackTrace();
        Notify.getInstance()
              .error( "Could not access ILabelService from the Service Factory." );
      }
    }

    return this.service;
  }


  /**
   * Maps items to their label oids in list order; the list passed in must not be null.
   */
  private List<String> getLabelOids( List<LabelItemData> labelItems )
  {
    List<String> labelOids = Lists.newArrayList();

    for ( LabelItemData labelItem : labelItems )
    {
      labelOids.add( labelItem.getLabelOid() );
    }

    return labelOids;
  }


  /**
   * Receives the picker's result. The flag is cleared first for any event type, so the picker
   * closes even when nothing is applied. For single or multi select, each chosen bean becomes a
   * new item, and no check against the items already listed is made here.
   */
  @Override
  public void selectionApplied( EntitySelectionEvent event )
  {
    // close the selection popup.
    this.selectionPopupPanelVisible = false;

    if ( event.getType() == EntitySelectionEvent.Type.SELECT_MULTI
         || event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE )
    {
      List< BeanEntity > beans = event.getSelection();

      // Labels added on this dialog are added to the current label
      // items list; if they are eventually saved, they'll be added
      // for real.
      if ( CollectionUtils.isNotEmpty( beans ) )
      {
        for ( BeanEntity entity : beans )
        {
          // labels of type "System" are flagged as system labels.
          String type = entity.getValue( "com.obviro.redcell.netrestore.label.Label_Type" );
          // The entity id becomes the label oid that getLabelOids later sends to the service, and
          // the system flag is true only when the type value is exactly "System".
          this.addNewLabelItem( entity.getEntityID(),
                                entity.getValue( "com.obviro.redcell.netrestore.label.Label_Name" ),
                                "System".equals( type ) );
        }
      }

      // close on a closing action.
      if ( event.getType()
                .isClosingAction() )
      {
        this.selectionPopupPanelVisible = false;
      }
    }
  }


  /**
   * Creates a label item and adds it to the current list of label items.
   * 
   * @param labelOid the unique id of the label
   * @param labelName the friendly name for the label
   * @param system whether the label is a system label
   */
  private void addNewLabelItem( String labelOid, String labelName, boolean system )
  {
    // Every item made here is new, so renderView assigns it and tableAction never records it as
    // deleted; it is also deletable, so its row shows the delete button, and its date is the
    // moment it was added.
    LabelItemData newItem = new LabelItemData();
    newItem.setNew( true );
    newItem.setCanDelete( true );
    newItem.setLabelOid( labelOid );
    newItem.setLabelName( labelName );
    newItem.setDate( new Date() );
    newItem.setSystem( system );

    this.currentLabelItems.add( newItem );
  }


  /**
   * Validator for the value of the newLabelName property. Specifically, it
   * checks that a label with the same (new) name doesn't exist.
   */
  public ValidationResponse labelValidator( UIComponent component, Object value )
  {
    // Nothing to check ?
    if ( value == null )
    {
      // A null value passes, so nothing is checked until a value is entered.
      return ValidationResponse.success();
    }

    // See if label exists already. If it does, then issue validation error.
    String labelName = String.valueOf( value );

    // Empty text also passes; otherwise the service is asked for a label with exactly that name.
    // Example: typing "core" while a label named "core" exists shows an error notice and fails
    // with "core already exists.".
    if ( labelName.length() > 0 )
    {
      LabelData label = this.getService().getLabelByName( labelName );

      if ( label != null )
      {
        Notify.getInstance()
              .error( labelName + " already exists." );
        return ValidationResponse.failed( labelName + " already exists." );
      }
    }

    return ValidationResponse.success();
  }


  @Override
  public List< LabelItemData > currentModelFor( int sortProviderId )
  {
    // The id is ignored because the one sortable table built in this class registers this provider
    // with a null id; the live list is returned rather than a copy made here.
    return this.currentLabelItems;
  }


  @Override
  public Comparable< ? > valueFor( LabelItemData bean, String columnName )
  {
    // The name column is keyed by "labelOid" but sorts by label name; system sorts as a Boolean,
    // date as a Date, and any other column, such as the action column "oid", returns null.
    if ( "labelOid".equals( columnName ) )
    {
      return bean.getLabelName();
    }

    if ( "system".equals( columnName ) )
    {
      return bean.isSystem();
    }

    if ( "date".equals( columnName ) )
    {
      return bean.getDate();
    }

    return null;
  }
}
