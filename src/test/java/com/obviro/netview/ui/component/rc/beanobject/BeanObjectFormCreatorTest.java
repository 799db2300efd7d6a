package com.obviro.netview.ui.component.rc.beanobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.msg.Messages;
import com.obviro.nvsi.factory.NetViewProxyFactory;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.standin.appserver.AppServerStandIn;
import com.obviro.web.component.composite.UIInputComposite;

import java.net.InetAddress;

import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlInputText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A form shown for a read-only entity that carries no layout (as a service opened in the service
 * editor) shows input fields once the editor hands it the editable entity (Edit).
 */
public class BeanObjectFormCreatorTest
{
    private AppServerStandIn server;
    private ComponentTest.TestContext faces;

    @Before
    public void start() throws Exception
    {
        AdapterFactory.bind();
        Messages.bindAll();
        faces = new ComponentTest.TestContext();
        // Port 0 lets the system pick a free port; it is read back when the proxy is created.
        server = AppServerStandIn.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop()
    {
        // The server stops before the faces context is released.
        server.stop();
        faces.release();
    }

    @Test
    public void editShowsInputsForTheEditableModel() throws Exception
    {
        NetViewProxyFactory factory = new NetViewProxyFactory();
        factory.setUser("admin");
        factory.setPassword("admin");
        factory.setHessian2Reply(true);
        factory.setHessian2Request(true);
        IDSIWriteService write = (IDSIWriteService) factory.create(IDSIWriteService.class,
            "127.0.0.1:" + server.getAddress().getPort());
        BeanObject vendor = write.createEntity("Vendor");
        // save() below writes through the service set here.
        vendor.setWriteService(write);
        vendor.getAttribute("RedCell.Config.Vendor_VendorID").setValue("Acme Networks");
        vendor.save();

        BeanObject view = write.editEntityWithOptions("Vendor", vendor.getEntityID(),
            BasicBOCreateParams.create().readonly());
        BeanObjectFormCreator form = BeanObjectFormCreator.create("editor.form", view);
        UIComponent shown = form.getComponent();
        // No input fields are shown for the read-only model.
        assertEquals(0, inputs(shown));

        // The same form and the same component tree are reused. setModel must rebuild the
        // children, since the inputs are counted on `shown` again.
        form.setModel(write.editEntityWithOptions("Vendor", vendor.getEntityID(), BasicBOCreateParams.create()));
        assertTrue(inputs(shown) > 0);
    }

    private static int inputs(UIComponent c)
    {
        // Plain input texts count and composites do not; the children of a composite are still
        // walked and counted.
        int n = c instanceof HtmlInputText && !(c instanceof UIInputComposite) ? 1 : 0;
        for (UIComponent child : c.getChildren())
            n += inputs(child);
        return n;
    }
}
