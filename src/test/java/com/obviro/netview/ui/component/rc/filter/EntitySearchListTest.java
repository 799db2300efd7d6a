package com.obviro.netview.ui.component.rc.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obviro.nvsi.core.IAdhocDB;
import com.obviro.nvsi.factory.NetViewProxyFactory;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.standin.appserver.AppServerStandIn;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Vendors saved through BeanObject edits (as the vendor editor saves them) are found by the
 * quick-search filter FilterUtil makes for the list, as an entity portlet asks for them.
 */
public class EntitySearchListTest
{
    private static final String ID = "RedCell.Config.Vendor_VendorID";
    private static final String NUMBER = "RedCell.Config.Vendor_EnterpriseNumber";

    private AppServerStandIn server;
    private NetViewProxyFactory factory;
    private String address;

    @Before
    public void start() throws Exception
    {
        // Port 0 lets the system pick a free port, and the address is built from the port actually
        // bound.
        server = AppServerStandIn.start(InetAddress.getByName("127.0.0.1"), 0);
        address = "127.0.0.1:" + server.getAddress().getPort();
        factory = new NetViewProxyFactory();
        factory.setUser("admin");
        factory.setPassword("admin");
        factory.setConnectTimeout(5000);
        factory.setHessian2Reply(true);
        factory.setHessian2Request(true);
    }

    @After
    public void stop()
    {
        server.stop();
    }

    /**
     * The cast checks the proxy against the interface asked for.
     */
    private <T> T service(Class<T> api) throws Exception
    {
        return api.cast(factory.create(api, address));
    }

    /**
     * Returns the entity ID after saving. The test expects null when the save was refused.
     */
    private String saveVendor(IDSIWriteService write, BeanObject vendor, String id, Integer number)
    {
        vendor.setWriteService(write);
        vendor.getAttribute(ID).setValue(id);
        vendor.getAttribute(NUMBER).setValue(number);
        vendor.save();
        return vendor.getEntityID();
    }

    @Test
    public void searchListsTheSavedEntitiesThatMatch() throws Exception
    {
        IDSIWriteService write = service(IDSIWriteService.class);
        IDSIService dsi = service(IDSIService.class);
        BeanInfo vendors = service(IAdhocDB.class).getBeanInfo("Vendor");
        List<String> columns = Arrays.asList(vendors.getDefaultView());

        String acme = saveVendor(write, write.createEntity("Vendor", null), "Acme Networks", 9);
        String zenith = saveVendor(write, write.createEntity("Vendor", null), "Zenith Optics", 42);
        BeanObject nameless = write.createEntity("Vendor", null);
        assertNotNull(acme);
        assertNotNull(zenith);
        // A vendor with an empty VendorID must be refused. It gets no ID and its bean carries the
        // error.
        assertTrue(saveVendor(write, nameless, "", 7) == null && nameless.hasError());

        // The search text is uppercase while the stored name is mixed case, so the match must
        // ignore case. Zenith and the refused vendor must not match.
        Filter search = FilterUtil.createSearchFilter(vendors, null, "ACME");
        ReturnParams found = dsi.get(24, columns, search);
        assertFalse(found.hasError());
        assertEquals(1, found.getResults().size());
        BeanEntity listed = found.getResults().get(0);
        assertEquals(acme, listed.getEntityID());
        assertEquals("Acme Networks", listed.getValue(ID));
        // assertEquals compares objects here, so the typed value must be an Integer 9, not a Long
        // or a String.
        assertEquals(9, listed.getTypedValue(NUMBER));

        // Editing and saving an existing vendor must keep its entity ID rather than create another
        // entity.
        BeanObject edit = write.editEntity("Vendor", acme);
        saveVendor(write, edit, "Acme Optics", 9);
        assertEquals(acme, edit.getEntityID());

        // After Zenith is deleted, asking for both IDs must return a summary for Acme alone,
        // carrying the edited name.
        assertFalse(dsi.deleteEntities("Vendor", Collections.singletonList(zenith)).hasError());
        assertEquals("Acme Optics", dsi.getSummaries(Arrays.asList(acme, zenith)).get(acme).getName());
        assertEquals(1, dsi.getSummaries(Arrays.asList(acme, zenith)).size());
    }
}
