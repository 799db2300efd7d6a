package com.obviro.netview.app.eqmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.eqmgr.view.EqpMgrEditor;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nvsi.inventory.IClassIdentifierService;
import com.obviro.nvsi.inventory.model.ClassIdentifierDTO;
import com.obviro.transport.beans.BeanAttributes;
import com.obviro.web.component.input.InputIPV4;
import com.sun.faces.application.ApplicationAssociate;
import com.sun.faces.application.ViewHandlerImpl;
import com.sun.faces.renderkit.RenderKitImpl;

import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.render.RenderKit;

import org.apache.el.ExpressionFactoryImpl;
import org.junit.Rule;
import org.junit.Test;

/**
 * New Equipment: the form refuses an IP address that is not one with the program's message, and
 * saves a device with one that is.
 */
public class EquipmentAddressTest {

    private static final String NAME = "RedCell.Config.EquipmentManager_Name";
    private static final String IP = "RedCell.Config.EquipmentManager_IPAddress";

    @Rule
    public StandInServer server = new StandInServer();

    private final List<String> messages = new ArrayList<String>();

    @Test
    public void aBadAddressIsRefusedAndAGoodOneSaved() throws Exception {
        // the page's request in the signed-in admin's session: its expressions evaluated, the messages of its fields kept
        ExternalContext session = FacesContext.getCurrentInstance().getExternalContext();
        // Message summaries are collected instead of queued, so the refusal text can be compared
        // exactly.
        ComponentTest.TestContext page = new ComponentTest.TestContext() {
            public RenderKit getRenderKit() { return new RenderKitImpl(); }
            public void addMessage(String clientId, FacesMessage message) { messages.add(message.getSummary()); }
        };
        page.getApplication().setViewHandler(new ViewHandlerImpl());
        // An expression factory is set so the form's value expressions can be evaluated.
        ApplicationAssociate.getInstance(page.getExternalContext()).setExpressionFactory(new ExpressionFactoryImpl());
        // The refusal checked below is the program's own message, found through this bundle.
        page.getApplication().setMessageBundle("com.obviro.web.component.messages");
        // Both maps are copied so the page runs in the signed-in admin's application and session.
        page.getExternalContext().getApplicationMap().putAll(session.getApplicationMap());
        page.getExternalContext().getSessionMap().putAll(session.getSessionMap());
        Screen equipment = new Screen("EquipmentManager").baseline();
        ClassIdentifierDTO router = (ClassIdentifierDTO) server.service(IClassIdentifierService.class)
            .getVendorModelHierarchy().get("Generic").get("Router").get("SNMP Router");
        equipment.bind(new EqMgrActionImpl()).onNewEquipment(null);
        EqpMgrEditor editor = equipment.shown(EqpMgrEditor.class);
        UIComponent form = editor.getComponent(); // the model chooser, which the chosen model's form replaces
        editor.selectionApplied(router);
        // The built form is hung under a view root before its field is validated.
        new UIViewRoot().getChildren().add(form);
        // Field ids use the attribute key's safe name.
        InputIPV4 ip = field(form, BeanAttributes.toSafeName(IP));

        // 300 is over the 255 limit of an IPv4 octet.
        ip.setSubmittedValue("10.9.300.1");
        ip.validate(page);
        assertFalse(ip.isValid());
        assertEquals("[Not a valid IPv4 address]", messages.toString());

        ip.setValid(true);
        ip.setSubmittedValue("10.9.3.1");
        ip.validate(page);
        assertTrue(ip.isValid());
        // The accepted address is pushed into the editor's model only here. Without it the save
        // would not carry 10.9.3.1.
        ip.updateModel(page);
        editor.getModelAttribute(NAME).setValue("R3");
        editor.save();
        assertEquals("[R3/10.9.3.1]", equipment.listed(NAME, IP).toString());
    }

    /**
     * The search is depth-first and returns the first match, or null when no such field exists.
     */
    private static InputIPV4 field(UIComponent c, String id) {
        if (c instanceof InputIPV4 && id.equals(c.getId()))
            return (InputIPV4) c;
        for (UIComponent child : c.getChildren()) {
            InputIPV4 found = field(child, id);
            if (found != null)
                return found;
        }
        return null;
    }
}
