/*
 * Shows a tutorial page for the tutorial type named in the portlet preferences, with a back button
 * and a checkbox recording whether the user marked the step done. initialize must run first. It
 * reads the type, loads messages, resolves the target URL for the test link and registers the
 * instance under TutorPt. The EL bindings in getView use that key to reach getTutorialText,
 * isModified, setupChanged and onLinkAction. The checkbox state is kept by the tutorial task state
 * service under the type's key.
 */
package com.obviro.netview.app.core;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.synergy.dm.common.ITutorialTaskStateService;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.util.EL;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

public class TutorialPortlet implements IPortletView {

    public static final String PV_KEY = "TutorialPortlet";
    private static final String CID = "TutorPt";
    private GenericPopupController pc;
    public static final String ENTITY_TYPE = "tutorialEntityType";
    private String entityType;
    private IMessages msg;
    private static final String MSG_CAT = "tutorial.message";
    private ITutorialTaskStateService service;
    private String url;

    
    @Override
    public PreferenceHook getPreferences() {
                   return null;
    }

    /**
     * Builds a new component tree on every call.
     */
    @Override
    public UIComponent getView() {
            GridBuilder grid = Component.grid().cols(2)
                .style()
                    .margin(new int[]{25, 0, 0, 0})
                .end();

            grid.add(
                Component.panel()
                .add(Component.button()
                                .onClick("window.location.href = document.referrer; return false;")
                                .title(msg.get(MSG_CAT, "backbtn")))
                .add(Component.checkbox("tutorialChkBx")
                                .style().margin(new int[]{0, 0, 0, 20}).end()
                                .ve("value", EL.get(CID, "modified"), Boolean.class).onChange(EL.get(CID, "setupChanged"))
                                .title(msg.get(MSG_CAT, "chkbox")))
                .add(Component.text().styleCSS("font-weight: bold;")
                                .style().margin(new int[]{0, 0, 0, 5}).end()
                                    .value(msg.get(MSG_CAT, "chkbox")))
            );

            PanelBuilder retVal = Component.panel();
            
            BasicBuilder form = Component.form()
                    .style().margin(new int[]{0, 0, 25, 0}).end();
            // The performance tutorial gets a fixed layout built from message parts 1, 2, 3 and 5
            // of its category, including a help link and a link that redirects via onLinkAction;
            // every other type shows getTutorialText.
            if("performance.tutorial.settings".equals(entityType)){
            	form.add( 
                			Component.panel()
                					.add(Component.text()
                							.value(msg.get(MSG_CAT + "." + entityType, 1)))
                					.style().margin(new int[]{10, 0}).end()
                					.styleCSS("overflow-y:auto; max-height:250px; font-size: 11px; font-weight: bold;")
                			.add(NVHelpUtil.helpLink("SizingForStandaloneInstall")
                					.add(Component.text()
                							.styleCSS("font-size: 11px; font-weight: bold;")
                								.style()
                									.margin(new int[]{25, 0, 0, 0})
                								.end()
                									.value(msg.get(MSG_CAT + "." + entityType, 2))
                									.styleClass("txtEdit")))
                					);
                form.add(Component.panel()
                			.add(Component.text().html()
                					.style()
                						.margin(new int[]{0, 0, 25, 0})
                					.end()
                					.value(msg.get(MSG_CAT + "." + entityType, 3))));
                // immediate(true) runs onLinkAction in the apply-request-values phase, before the
                // form's other inputs are validated.
                form.add(Component.link().id("performLnk").action(EL.get(CID, "onLinkAction"))
                			.immediate(true)
                			.style().margin(new int[]{0, 0, 25, 0}).end()
                				.add(Component.text()
                					.style()
                						.margin(new int[] { 0, 0, 25, 0 })
                					.end().styleCSS("font-size: 11px; font-weight: bold;")
                						.value(msg.get(MSG_CAT + "."
                								+ entityType, 5)))
                					.<UIComponent>build());
            }else{
            	// This text panel goes into retVal directly, ahead of the form, so it renders
            	// above the buttons and checkbox.
            	retVal.add(
                        Component.panel()
                        		.add(Component.text().ve("value", EL.get(CID, "tutorialText"), String.class)
                        				.html()).style().margin(new int[]{10, 0}).end()
                                .styleCSS("overflow-y:auto; max-height:250px;"));
            }
            form.add(getPopup()).add(grid);
            retVal.add(form);

            return retVal.build();
    }



    @Override
    public void initDataModel() {}

    @Override
    public void initialize(String providerKey) throws Exception {
        Preferences pref = Preferences.getInstance();
        entityType = pref.getValue(ENTITY_TYPE, null);
        msg = MessageFactory.loadByType(PV_KEY);
        // The link target is looked up in the ADHOC registry under the type plus TestMyLink, for
        // example performance.tutorial.settingsTestMyLink, defaults to the performance page path,
        // and is encoded as an action URL.
        url = FacesContext.getCurrentInstance().getExternalContext()
            .encodeActionURL(Registry
                .getValue(RegistryType.ADHOC, entityType + "TestMyLink",
                    "/group/root/pm/performance"));
        service = Factory.getInstance(ITutorialTaskStateService.class);
        ComponentRegistry.register(CID, this);
    }
    
    
    @Override
	public boolean isAsyncPreferred() {
		return false;
	}

    @Override
    public boolean supportsMultiDomain() {
    	return false;
    }

    /**
     * Uses part 1 of the type's message category, for example
     * tutorial.message.auth.tutorial.settings, and falls back to the default message when there is
     * no type or that text is null or empty.
     */
    public String getTutorialText() {
            String s = null;

            if(entityType != null) {
                    s = msg.get(MSG_CAT + "." + entityType, 1);
            }
            if(s == null || s.isEmpty()) {
                    s = msg.get(MSG_CAT, "default");
            }
            return s;
    }

    public void onLinkAction(ActionEvent e) {
            ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
            try {
                // An empty URL sends the user to /group/root instead; a failed redirect is only
                // printed.
                externalContext.redirect(url.isEmpty() ? "/group/root" : url);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
    }

    private UIComponent getPopup() {
        if(pc == null) {
            pc = GenericPopupController.create("gsppc", null);
        }
        return pc.getComponent();
    }

    public void setupChanged(ValueChangeEvent e) {
        // Stores the checkbox's new value under the tutorial type, the same key isModified reads
        // back.
        service.save(entityType, (Boolean)e.getNewValue());
    }

    public boolean isModified() {
        return service.getState(entityType);
    }
}
