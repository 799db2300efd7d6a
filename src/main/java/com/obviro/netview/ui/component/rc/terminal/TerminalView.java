/*
 * Shows a terminal session to a device inside a popup. It either lists several authentications to
 * choose from, or embeds a frame whose HTML page loads a terminal applet aimed at the socket
 * relay. The constructor takes the token and the authentication list from the direct access
 * parameters, and records a relay entry when exactly one authentication is given. initDataModel
 * registers the generated HTML as a session resource and stores its URL, which the frame in
 * getComponent then loads. When the user picks an authentication, executeAction registers a new
 * session, rebuilds the page with the new token and replaces the chooser with the frame.
 */
package com.obviro.netview.ui.component.rc.terminal;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.socketrelay.RelayInfo;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.IFrameBuilder;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.styles.AlertStyle;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.PortalProps;
import com.obviro.nvcore.app.ResourceType;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.listener.NVResourceProvider;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.directaccess.IDirectAccessService;
import com.obviro.nvsi.directaccess.model.DirectAccessParams;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class TerminalView implements IAsyncComponent<UIComponent>, IController, IPopupContext, RowSelectionListener 
{
	private static final String TERMINAL_MSG_CAT = "equipment.vt.display";
    /**
     * Id under which initialize registers this instance. Every EL.get expression in the built
     * components, and getELName, use this same id.
     */
    private static final String CONTROLLER_ID = "vtDisplay";
    
    /**
     * Device being accessed. It is null for the constructors that take a device name, which rely
     * on noDevice and deviceName instead.
     */
    private BeanEntity deviceEntity;
    /**
     * Set by setPopupReference. cancelAction closes it, and so do both failure paths of
     * executeAction.
     */
    private IPopupPanel<?, ?> popup;
    
    private IMessages msg;
    
    /**
     * Web session id used to register the page resource. initDataModel takes it from NVManager on
     * its first run, unless setSession supplied it beforehand.
     */
    private String session;
    /**
     * URL of the registered HTML page. Only initDataModel sets it, and getAppletUrl adds a
     * timestamp parameter to it.
     */
    private String appletUrl;
    
    /**
     * Owner passed to the direct access service: the device's owner attribute, or "RC" when there
     * is no device.
     */
    private String owner;

    private String deviceName;
    /**
     * True for name-only views. It lets initDataModel proceed without a device entity and makes
     * getName return deviceName.
     */
    private boolean noDevice;
    /**
     * Written into the applet parameters as the text true or false.
     */
    private boolean suppressCR = false;

    /**
     * Relay key written into the applet page. executeAction replaces it after it registers a new
     * session.
     */
    String sessionToken;
    /**
     * Authentication choices from the session parameters. Null shows an error panel, and more than
     * one entry shows the chooser.
     */
    List<AuthenticationDTO> auths;
    /**
     * Becomes true on the first row selection. Through the isSelected binding, that enables the
     * Execute button.
     */
    boolean selected;
    /**
     * Row picked in the chooser; executeAction sends its oid.
     */
    AuthenticationDTO selectedAuth;
    /**
     * Cached root panel. Only the frame and chooser layouts are stored here, which lets
     * executeAction swap out its children.
     */
    HtmlPanelGroup root;
    
    IDirectAccessService daService;
    
    /**
     * Relay port, read once from the relay.server.port system property. If the property is unset
     * it is null, and the page then contains the text null.
     */
    private static final String SOCKET_RELAY_PORT = System.getProperty("relay.server.port");
    /**
     * Portal address with any port suffix removed, used as the applet's socket host.
     */
    String host;
    
    public TerminalView(BeanEntity deviceEntity, DirectAccessParams sessionParams)
    {
        // This runs before any field is assigned, so a subclass that overrides initialize sees
        // none of the fields set.
        this.initialize();
        
        this.deviceEntity=deviceEntity;
        this.sessionToken=(sessionParams!=null) ? sessionParams.getToken() : null;
        this.auths=(sessionParams!=null) ? sessionParams.getModel() : null;
        
         if (deviceEntity != null) {
            this.owner = (String) deviceEntity.getTypedValue("RedCell.Config.EquipmentManager_Owner");
        } else {
            this.owner = "RC";
        }
        
        daService=ServiceFactory.get(IDirectAccessService.class);
        msg=MessageFactory.loadByType("EquipmentManager");
        host=Factory.getInstance(PortalProps.IPortalProps.class).getComputerAddress();
        // For example, an address of host:8443 becomes host. An address with no colon is kept
        // whole.
        int idx = host.indexOf(':');
        if(idx>-1) {
        	host = host.substring(0, idx);
        }

        // With a single authentication, its relay entry is recorded now. With several,
        // executeAction records one only after a row is chosen.
        if (sessionParams!=null && sessionParams.getModel()!=null && sessionParams.getModel().size() == 1) 
        {
            this.registerSession(sessionParams);
        }
    }
    
    public TerminalView(String deviceName, DirectAccessParams sessionParams) {
    	this(deviceName, sessionParams, false);
    }
    
    public TerminalView(String deviceName, DirectAccessParams sessionParams, boolean suppressCR) {
    	// Reuses the entity constructor with no device, so owner becomes "RC" and no device
    	// attribute is read.
    	this((BeanEntity) null, sessionParams);
        this.noDevice = true;
        this.deviceName = deviceName;
        this.suppressCR = suppressCR;
    }
    
    protected void initialize()
    {
    	ComponentRegistry.register(CONTROLLER_ID, this);
    }
    
    @Override
    public UIComponent getComponent()
    {  
        // Built only once. The error panel below is returned without being cached, so it is built
        // again on each call.
        if(root==null)
        {
            // Without session parameters there are no authentications, so an error alert with a
            // Close button is shown instead of a terminal.
            if(auths==null)
            {
                PanelBuilder rootBuilder=Component.panel().style().margin(new int[]{10}).end();
                UIComponent alertRoot=AlertStyle.getAlertPanel(AlertType.ERROR, msg.get("eqmgr.action.directaccess",104));
                alertRoot.getChildren().add(Component.panel().styleCSS("margin-top:10px;")
                    .add(Component.buttonGroup()
                            .addButton(Component.button(ButtonType.CLOSE)
                                    .id("tEdtClose")
                                    .actionListener(EL.get(CONTROLLER_ID,"cancelAction")))).build());
                return rootBuilder.add(alertRoot).build();
            }
            
            PanelBuilder rootBuilder=Component.panel().autoPanelWidth().styleCSS("height:460px;");
            // An empty list also takes the frame branch, because only a size above one shows the
            // chooser.
            if(auths.size()>1)
                rootBuilder.add(getAuthChooser());
            else
                rootBuilder.add(getIFrame());
            root=(HtmlPanelGroup)rootBuilder.build();
        }
        return root;
    }
    
    private PanelBuilder getIFrame()
    {
        // The frame loads getAppletUrl, and appletUrl is set only by initDataModel, so
        // initDataModel has to run before this frame is built.
        return Component.panel().add(new IFrameBuilder(getAppletUrl())
                .type(IFrameBuilder.FrameType.HTML)
                .height(455)
                .local().<UIComponent>build());
    }
    
    /**
     * The table rows come from getAuths through EL, and row clicks reach rowSelectionChange.
     * Execute stays disabled until isSelected is true, and Cancel closes the popup.
     */
    private PanelBuilder getAuthChooser()
    {
        return Component.panel()
                .add(Component.panel().hoverHighlightStyle()
                    .add(Component.text().h4().value(msg.get("eqmgr.action.directaccess",105)))
                    .add(Component.panel().size(240, 180).style().padding(Corner.TOP,5).end()
                        .add(Component.table().bean("daAuthtbl")
                        	.style(SkinType.SIMPLE_CLEAN_NO_HEADER)
                            .scrollable(175)
                            .rowSelectListener(this)
                            .column("oid", "Name",UserColumnFunctions.summary("oid"))
                            .modelEL(EL.get(CONTROLLER_ID,"auths")))))
                .add(Component.buttonGroup()
                    .addButton(Component.button(ButtonType.EXECUTE)
                            .actionListener(EL.get(CONTROLLER_ID,"executeAction"))
                            .ve("disabled", EL.not(CONTROLLER_ID, "selected"), Boolean.class))
                    .addButton(Component.button(ButtonType.CANCEL)
                            .actionListener(EL.get(CONTROLLER_ID,"cancelAction"))));
    }
    
    
    
    public String getAppletUrl() {
        //prevent browser caching causing connection access issues
        return appletUrl+"&t="+System.currentTimeMillis();
    }
    
    
    
    
    /**
     * Writes a page that chooses an object, embed or applet tag by testing the browser's user
     * agent string. Each variant gets the same values: relaykey from sessionToken, Socket.host,
     * Socket.port, dest and suppressCR.
     */
    public String getAppletHtml()
    { 
        StringBuilder builder=new StringBuilder();
        
        // dest is the device's IP attribute. For name-only views it stays null, and StringBuilder
        // then appends the text null.
        String dest = null;
        if (deviceEntity != null && deviceEntity.getAttribute("RedCell.Config.EquipmentManager_IPAddress")!=null ) {
            dest=  deviceEntity.getAttribute("RedCell.Config.EquipmentManager_IPAddress").getValue();
        }
        
        // Values are appended without quoting, so each one appears in the markup exactly as it
        // stands.
        builder
                .append("<html style=\"display: block\">")
                .append("<body style=\"display: block; padding: 2px; margin: 0px; \"><div id=\"vtDivTerm\" style=\"background-color: #F2F2F2; display: block;\">")
                .append("<script language=\"JavaScript\" type=\"text/javascript\">")
                .append("<!--").append("var _info = navigator.userAgent; var _ns = false; var _ns6 = false; var _ie = (_info.indexOf(\"MSIE\") > 0 && _info.indexOf(\"Win\") > 0 && _info.indexOf(\"Windows 3.1\") < 0); //-->").append("")
                .append("</script>").append(" ")
                .append("<comment><script language=\"JavaScript\" type=\"text/javascript\">").append("")
                .append("<!--").append(" var _ns = (navigator.appName.indexOf(\"Netscape\") >= 0 && "
                        + "((_info.indexOf(\"Win\") > 0 && _info.indexOf(\"Win16\") < 0 && "
                        + "java.lang.System.getProperty(\"os.version\").indexOf(\"3.5\") < 0) || "
                        + "(_info.indexOf(\"Sun\") > 0) || (_info.indexOf(\"Linux\") > 0)"
                        + " || (_info.indexOf(\"AIX\") > 0) || (_info.indexOf(\"OS/2\") > 0)"
                        + " || (_info.indexOf(\"IRIX\") > 0))); ").append("")
                .append("var _ns6 = ((_ns == true) && (_info.indexOf(\"Mozilla/5\") >= 0)); ").append("//--></script>")
                .append("</comment>").append("")
                .append("<script language=\"JavaScript\" type=\"text/javascript\">").append("<!-- ")
                .append("")
                .append("    if (_ie == true) document.writeln('<object classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\" WIDTH = 100% HEIGHT = 100%  codebase=\"http://java.sun.com/update/1.6.0/jinstall-6u12-windows-i586.cab#Version=6,0,0,4\"><xmp>'); ")
                .append("    else if (_ns == true && _ns6 == false) document.writeln('<embed ' + ")
                .append("	    'type=\"application/x-java-applet;version=1.6\" \\ ")
                
                .append("            CODE = \"com.obviro.netview.jta.impl.applet.TerminalApplet\" \\ ")
                .append("            JAVA_CODEBASE = \"./applets\" \\ ")
                
                .append("            ARCHIVE = \"netview-terminal.jar\" \\ ")
                .append("            WIDTH = 100% \\ ")
                .append("            HEIGHT = 100% \\ ").append("            relaykey =").append(sessionToken)
                .append(" \\ ").append("            Socket.host =").append(host).append(" \\ ")
                .append("            suppressCR =").append(suppressCR).append(" \\")
                .append("            Socket.port =").append(SOCKET_RELAY_PORT).append(" ' + ")
                .append("            dest =").append(dest).append(" ' + ")
                .append("	    'scriptable=false ' + ")
                .append("	    'pluginspage=\"http://java.sun.com/products/plugin/index.html#download\"><xmp>'); ")
                .append("//--></script>").append("")
                
                .append("	<applet  CODE = \"com.obviro.netview.jta.impl.applet.TerminalApplet\" JAVA_CODEBASE = \"./applets\" ARCHIVE = \"netview-terminal.jar\" WIDTH = 100% HEIGHT = 100%></xmp> ")
                .append("    <PARAM NAME = CODE VALUE = \"com.obviro.netview.jta.impl.applet.TerminalApplet\" > ")
                .append("    <PARAM NAME = CODEBASE VALUE = \"./applets\" > ")
                .append("    <PARAM NAME = ARCHIVE VALUE = \"netview-terminal.jar\" > ")
                .append("    <param name=\"type\" value=\"application/x-java-applet;version=1.6\"> ")
                .append("    <param name=\"scriptable\" value=\"false\"> ").append("    <PARAM NAME = relaykey VALUE=").append(sessionToken).append("> ").append("    <PARAM NAME = Socket.host VALUE=").append(host).append("> ")
                .append("    <PARAM NAME = Socket.port VALUE=").append(SOCKET_RELAY_PORT).append("> ").append("    <PARAM NAME = dest VALUE=").append(dest).append("> ").append("    <PARAM NAME = suppressCR VALUE=").append(suppressCR).append("> ").append("</applet> ")
                .append("</embed> ").append("</object> ").append("</div></body></html>");
        
        return builder.toString();
    }
    
    @Override
    public void initDataModel()
    {
        // A device view without an entity has nothing to connect to, so no page is registered.
        if(!noDevice && deviceEntity==null)
            return;
        if(session==null)
            this.session=NVManager.getSessionId();
         // The page is built here from the current sessionToken; executeAction builds it again
         // after a new token is obtained.
         appletUrl=NVResourceProvider.register(session,"vtInfo",ResourceType.HTML,getAppletHtml(),true);
    }

    @Override
    public void rowSelectionChange(SelectionEvent e) 
    {
        // The row index maps straight into auths, because the chooser table is bound to that same
        // list.
        this.selectedAuth=auths.get(e.getSelectedRow());
        this.selected=true;
    }
    
    public void executeAction(ActionEvent e) 
    {
        //Register a session with the selected authentication; on failure notify and close the popup
        try{
            // Sends the device id, its IP attribute, the chosen authentication's oid and owner.
            // Any exception or error thrown here, including one from a null value, ends in the
            // catch below.
            DirectAccessParams results=daService.registerSession(deviceEntity.getEntityID(), deviceEntity.getAttribute("RedCell.Config.EquipmentManager_IPAddress").getValue(), selectedAuth.getOid(),owner);
            this.sessionToken=results.getToken();
            // Order matters here. The relay entry is recorded under the new token, then
            // initDataModel rebuilds the page with that token, so the frame added below loads the
            // new page.
            registerSession(results);
            initDataModel();
        }catch(Throwable t){
            // The address in the message falls back to deviceName when there is no entity.
            Notify.getInstance().error("Error, unable to connect to device at "+ (deviceEntity != null ? deviceEntity.getAttribute("RedCell.Config.EquipmentManager_IPAddress").getValue() : deviceName));
            this.popup.close();
            return;
        }
        
        // A caught failure returns above, so this branch only runs after a registration attempt
        // that did not throw.
        if(sessionToken!=null)
        {
            // root is set at this point, because the Execute button exists only inside the
            // chooser, and getComponent caches the chooser in root.
            root.getChildren().clear();
            root.getChildren().add(getIFrame().build());
        }
        else
        {
            Notify.getInstance().error("Error, unable to connect to device at "+ deviceEntity.getAttribute("RedCell.Config.EquipmentManager_IPAddress").getValue());
            this.popup.close();
        }
    }

    private void registerSession(DirectAccessParams params)
    {
        // Stores the listener host and port in the ad hoc registry under the token, the same value
        // the applet receives as relaykey. Nothing is recorded without a token.
        if(params!=null && params.getToken()!=null){
            RelayInfo info=new RelayInfo();
            info.setHost(params.getListenerHost());
            info.setKey(params.getToken());
            info.setPort(params.getListenerPort());
            Registry.register(RegistryType.ADHOC, params.getToken(), info);
        }
    }
    
    
    public void cancelAction(ActionEvent e) 
    {
        // Needs setPopupReference to have been called first.
        this.popup.close();
    }
    
    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    public String getName() 
    {
        if (noDevice)
            return deviceName;
        // For example, a device named Edge with IP attribute X gives "Edge (X)".
        return String.format("%s (%s)", deviceEntity.getAttribute("RedCell.Config.EquipmentManager_Name").getValue(), deviceEntity.getAttribute("RedCell.Config.EquipmentManager_IPAddress").getValue());
    }

    public void SetName(String name) { }

    @Override
    public String getELName() {
        // Returns the id that every EL expression in this view refers to.
        return CONTROLLER_ID;
    }

    @Override
    public String getLoadingText() {
        return "Connecting...";
    }

    public String getSession() 
    {
        return session;
    }

    /**
     * Setting this before initDataModel stops initDataModel from asking NVManager for the session
     * id.
     */
    public void setSession(String session) 
    {
        this.session=session;
        
    }



    public String getSessionToken() {
        return sessionToken;
    }



    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }



    /**
     * Read by the chooser table's model binding.
     */
    public List<AuthenticationDTO> getAuths() {
        return auths;
    }



    public void setAuths(List<AuthenticationDTO> auths) {
        this.auths = auths;
    }



    /**
     * Read through EL to keep Execute disabled until a row is selected.
     */
    public boolean isSelected() {
        return selected;
    }



    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
