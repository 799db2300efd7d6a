/*
 * Edits the connection parameters of a management interface entity and hands the result to an
 * action controller. create registers one instance under a fixed controller id and initializes it
 * with the action, the model and the controller, and the model's protocol type decides which
 * fields appear. getComponent builds a form from a FormPresentation seeded with the model's
 * values. applyAction copies back only the fields that form holds, then validates through the
 * controller before invoking the action. The Enabled checkbox always shows the inverse of the
 * stored Disabled attribute.
 */
package com.obviro.netview.app.eqmgr.view;

import com.obviro.common.pattern.IValueEnum;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.nvsi.inventory.base.IEquipmentDefs;
import com.obviro.nvsi.inventory.dap.model.type.AbstractDAPParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class EqMgmtInterfaceEditor<T extends AbstractDAPParams>
    implements ICustomComponent<UIComponent>, IController, IEquipmentDefs
{

    private static Log                         LOG = Logger.getLogger( EqMgmtInterfaceEditor.class );
    /**
     * Registry key and EL prefix; the buttons and the presentation binding resolve back to this
     * instance through it.
     */
    private static final String                CONTROLLER = "MgmtInterfaceEditor";

    /**
     * Passed unchanged to validateAction and invokeAction when the user applies.
     */
    private IActionController.ACTION          action;

    /**
     * True only when the action is ADD.
     */
    boolean                                    isNew;
    /**
     * Replaced on every getConfigurationPanel call; getPresentation exposes it to the form and
     * applyPresentationToModel reads the user's input from it.
     */
    private FormPresentation                   formPrezo;
    private BeanEntity                         model;
    private IActionController<BeanEntity>        actionController;
    /**
     * Resolved from the model's protocol type string and consulted by typeNeedsAttribute; it stays
     * null if resolving throws.
     */
    private ProtocolType                       type;

    /**
     * Registers a new instance, then initializes it. If anything throws, it logs and returns null.
     */
    public static EqMgmtInterfaceEditor create( IActionController.ACTION action, BeanEntity model,
            IActionController<BeanEntity> actionController )
    {
        try
        {
            EqMgmtInterfaceEditor view = ComponentRegistry.register( CONTROLLER, new EqMgmtInterfaceEditor() );
            view.initialize( action, model, actionController );
            return view;
        }

        catch( Exception e )
        {
            e.printStackTrace();
        }
        LOG.error( "create returning null" );
        return null;

    }

    /**
     * The form is copied into the model first so validation sees the edited values; when
     * validation fails, isValid shows an error and the action is not invoked.
     */
    public void applyAction( ActionEvent e )
    {
        applyPresentationToModel();
        if( isValid() )
        {
            this.actionController.invokeAction( action, model );
        }
    }

    /**
     * Each attribute is written back only if the presentation has it, which mirrors the
     * protocol-dependent fields in buildPresentation; numeric fields use setTypedValue with
     * Integer values and text fields use setValue.
     */
    private void applyPresentationToModel()
    {
        // we only change the atts from The instance
        if( formPrezo.hasAttribute( "RC-EQPManagementInterface_IPAddress" ) )
        {
            model.getAttribute( "RC-EQPManagementInterface_IPAddress" ).setValue(
                    (String) formPrezo.getValueFor( "RC-EQPManagementInterface_IPAddress" ) );
        }
        if( formPrezo.hasAttribute( "RC-EQPManagementInterface_Port" ) )
        {
            model.getAttribute( "RC-EQPManagementInterface_Port" ).setTypedValue(
                    (Integer) formPrezo.getValueFor( "RC-EQPManagementInterface_Port" ) );
        }
        if( formPrezo.hasAttribute( "RC-EQPManagementInterface_Retries" ) )
        {
            model.getAttribute( "RC-EQPManagementInterface_Retries" ).setTypedValue(
                    (Integer) formPrezo.getValueFor( "RC-EQPManagementInterface_Retries" ) );
        }
        if( formPrezo.hasAttribute( "RC-EQPManagementInterface_Timeout" ) )
        {
            model.getAttribute( "RC-EQPManagementInterface_Timeout" ).setTypedValue(
                    (Integer) formPrezo.getValueFor( "RC-EQPManagementInterface_Timeout" ) );
        }
        if( formPrezo.hasAttribute( "RC-EQPManagementInterface_TargetID" ) )
        {
            model.getAttribute( "RC-EQPManagementInterface_TargetID" ).setValue(
                    (String) formPrezo.getValueFor( "RC-EQPManagementInterface_TargetID" ) );
        }
        if( formPrezo.hasAttribute( "RC-EQPManagementInterface_Disabled" ) )
        {
            // note we flip the value on the way out
            // -field description is enabled
            // -attribute name is disabled
            model.getAttribute( "RC-EQPManagementInterface_Disabled" ).setTypedValue(
                    !((boolean) formPrezo.getValueFor( "RC-EQPManagementInterface_Disabled" )) );
        }
    }

    /**
     * Passes CANCEL with the model as it stands; form edits are not copied to the model first.
     */
    public void cancelAction( ActionEvent e )
    {
        this.actionController.invokeAction( IActionController.ACTION.CANCEL, model );
    }

    /**
     * Apply and Cancel are bound through EL to applyAction and cancelAction on this instance.
     */
    private ButtonGroupBuilder getButtonPanel()
    {
        ButtonGroupBuilder buttonGroup = Component.buttonGroup()
        .enabledTopBorderLine( true )
        .addApplyButton( EL.get( CONTROLLER, "applyAction" ) )
        .addCancelButton( EL.get( CONTROLLER, "cancelAction" ) )
        .noLeftMargin( true );

        return buttonGroup;
    }

    @Override
    public UIComponent getComponent()
    {
        try
        {
            PanelBuilder mainPanel = Component.panel().overlayStyle().add(
                    Component.text().h3().value( "Specify Management Interface Parameters" ) );
            
            PanelBuilder panel = Component.panel()
            .style()
            .padding( new int[]
                    { 5 } )
                    .height( 175 )
                    .end();
            
            panel.add( getConfigurationPanel() );
            
            mainPanel.add( panel );
            mainPanel.add( getButtonPanel() );
            
            return mainPanel.build();
        }

        catch( Exception e )
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a fresh presentation and stores it in formPrezo before binding the form to the
     * presentation EL chain, so the form and applyPresentationToModel share one object.
     */
    private PanelBuilder getConfigurationPanel()
    {
        PanelBuilder panel = Component.panel()
        .styleCSS( "position:absolute; z-index:30001; " )
        .style()
        .margin( new int[]
                { -5, 0, 0, 5 } )
                .padding( new int[]
                        { 5 } )
                        .width( 405 )
                        .end();

        formPrezo = buildPresentation();
        FormLayoutBuilder formBuilder = Component.formLayout( formPrezo,
                EL.chain( CONTROLLER, "presentation" ) )
                .columnStyle( ColumnStyle.INLINE_LABELS_LEFT )
                .highlight( false )
                .hideHints( true );

        panel.add( formBuilder );

        return panel;
    }

    /**
     * IP address and Enabled are always added; port, retries, timeout and target ID are added only
     * when typeNeedsAttribute allows them. Numeric fields are Integer-typed with a minimum of 0.
     */
    private FormPresentation buildPresentation()
    {
        FormPresentation prezo = new FormPresentation();
        prezo.add().ipAddress( "RC-EQPManagementInterface_IPAddress" )
        .label( "IP Address:" )
        .value( (String) this.model.getTypedValue( "RC-EQPManagementInterface_IPAddress" ) )
        .required( true );

        if( typeNeedsAttribute( "RC-EQPManagementInterface_Port" ) )
        {
            prezo.add().numeric( "RC-EQPManagementInterface_Port", Integer.class )
            .label( "Port:" )
            .required( true )
            .value(
                    new Integer( (Integer) this.model.getTypedValue( "RC-EQPManagementInterface_Port" ) ) )
                    .validate().min( 0 ).end();
        }
        if( typeNeedsAttribute( "RC-EQPManagementInterface_Retries" ) )
        {
            prezo.add().numeric( "RC-EQPManagementInterface_Retries", Integer.class )
            .label( "Retries:" )
            .required( true )
            .value(
                    new Integer( (Integer) this.model.getTypedValue( "RC-EQPManagementInterface_Retries" ) ) )
                    .validate().min( 0 ).end();
        }
        if( typeNeedsAttribute( "RC-EQPManagementInterface_Timeout" ) )
        {
            prezo.add().numeric( "RC-EQPManagementInterface_Timeout", Integer.class )
            .label( "Timeout:" )
            .required( true )
            .value(
                    new Integer( (Integer) this.model.getTypedValue( "RC-EQPManagementInterface_Timeout" ) ) )
                    .validate().min( 0 ).end();
        }
        if( typeNeedsAttribute( "RC-EQPManagementInterface_TargetID" ) )
        {
            prezo.add().text( "RC-EQPManagementInterface_TargetID" )
            .label( "Enginge/Target ID:" )
            .value( (String) this.model.getTypedValue( "RC-EQPManagementInterface_TargetID" ) );
        }
        // Shows the inverse of the stored flag: Disabled true gives an unchecked box, and
        // applyPresentationToModel flips it back.
        prezo.add().checkbox( "RC-EQPManagementInterface_Disabled" )
        .label( "Enabled: " )
        .tooltip( "Writes the image into active memory" )
        .value( !(Boolean) this.model.getTypedValue( "RC-EQPManagementInterface_Disabled" ) );

        return prezo;
    }

    /**
     * Maps the protocol type to the optional fields it shows. For example, ICMP gets retries and
     * timeout but no port or target ID, while FTP and LPD get only a port. An unlisted attribute
     * or a null type gives false.
     */
    private boolean typeNeedsAttribute( String miAttribute )
    {
        if( miAttribute.equals( "RC-EQPManagementInterface_Port" ) )
        {
            return( type == ProtocolType.FTP ||
                    (type == ProtocolType.LPD) ||
                    (type == ProtocolType.HTTP) ||
                    (type == ProtocolType.HTTPS) ||
                    (type == ProtocolType.SNMPV1) ||
                    (type == ProtocolType.SNMPV2) ||
                    (type == ProtocolType.SNMPV3) ||
                    (type == ProtocolType.SSHV1) ||
                    (type == ProtocolType.SSHV2) ||
                    (type == ProtocolType.TELNET) ||
                    (type == ProtocolType.TL1) ||
                    (type == ProtocolType.WBEM) ||
                    (type == ProtocolType.WBEM_HTTPS) ||
                    (type == ProtocolType.XNM_Clear_Text) ||
                    (type == ProtocolType.XNM_SSL) );
        }
        if( miAttribute.equals( "RC-EQPManagementInterface_Retries" ) )
        {
            return( type == ProtocolType.ICMP ||
                    (type == ProtocolType.PORT9100) ||
                    (type == ProtocolType.HTTP) ||
                    (type == ProtocolType.HTTPS) ||
                    (type == ProtocolType.SNMPV1) ||
                    (type == ProtocolType.SNMPV2) ||
                    (type == ProtocolType.SNMPV3) ||
                    (type == ProtocolType.SSHV1) ||
                    (type == ProtocolType.SSHV2) ||
                    (type == ProtocolType.TELNET) ||
                    (type == ProtocolType.TL1) ||
                    (type == ProtocolType.WBEM) ||
                    (type == ProtocolType.WBEM_HTTPS) ||
                    (type == ProtocolType.WMI) ||
                    (type == ProtocolType.XNM_Clear_Text) ||
                    (type == ProtocolType.XNM_SSL) );
        }
        if( miAttribute.equals( "RC-EQPManagementInterface_Timeout" ) )
        {
            return( type == ProtocolType.ICMP ||
                    (type == ProtocolType.PORT9100) ||
                    (type == ProtocolType.HTTP) ||
                    (type == ProtocolType.HTTPS) ||
                    (type == ProtocolType.SNMPV1) ||
                    (type == ProtocolType.SNMPV2) ||
                    (type == ProtocolType.SNMPV3) ||
                    (type == ProtocolType.SSHV1) ||
                    (type == ProtocolType.SSHV2) ||
                    (type == ProtocolType.TELNET) ||
                    (type == ProtocolType.TL1) ||
                    (type == ProtocolType.WBEM) ||
                    (type == ProtocolType.WBEM_HTTPS) ||
                    (type == ProtocolType.WMI) ||
                    (type == ProtocolType.XNM_Clear_Text) ||
                    (type == ProtocolType.XNM_SSL) );
        }
        // Only SNMPV3 and TL1 show the target ID field.
        if( miAttribute.equals( "RC-EQPManagementInterface_TargetID" ) )
        {
            return( type == ProtocolType.SNMPV3 || type == ProtocolType.TL1 );
        }

        return false;
    }

    public FormPresentation getPresentation()
    {
        return formPrezo;
    }

    @Override
    public String getELName()
    {
        return CONTROLLER;
    }

    public BeanEntity getModel()
    {
        return model;
    }

    /**
     * The action, model and controller are assigned before the protocol type is resolved, so a
     * failed resolution keeps them and leaves type null. Only the IP and Enabled fields then
     * appear.
     */
    private void initialize( IActionController.ACTION action, BeanEntity model,
            IActionController<BeanEntity> actionController )
    {
        try
        {
            this.action = action;
            this.model = model;
            this.actionController = actionController;
            // Only the ADD action marks the editor as new.
            this.isNew = ( action == IActionController.ACTION.ADD );
            this.type = IValueEnum.Resolver.resolve(
                    ProtocolType.class,
                    (String) this.model.getTypedValue( "RC-EQPManagementInterface_ProtocolType" ) );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty message from validateAction counts as valid; otherwise the message is shown
     * as an error notification.
     */
    private boolean isValid()
    {
        String validationErrorMsg = this.actionController.validateAction( action, model );
        if( StringUtils.isEmpty( validationErrorMsg ))
        {
            return true;
        }
        Notify.getInstance().error( "Invalid Management Interface", validationErrorMsg);
        return false;
    }

    public void tabChanged( TabChangeEvent e )
    {
        switch( e.getNewTabIndex() )
        {
        }
    }
}
