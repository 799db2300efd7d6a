package com.obviro.netview.ui.component.rc.filter.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.nva.AdapterFactory;
import com.obviro.nvsi.core.IAdhocDB;
import com.obviro.nvsi.factory.NetViewProxyFactory;
import com.obviro.standin.appserver.AppServerStandIn;
import com.obviro.transport.filter.FilterOperator;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A filter condition on managed equipment's Location (a reference to a location), with the
 * attributes the server describes, offers operators and starts with one chosen.
 */
public class FilterModelTest
{
    private AppServerStandIn server;

    @Before
    public void start() throws Exception
    {
        AdapterFactory.bind();
        // Port 0 lets the system pick a free port, and the proxy below uses the port actually
        // bound.
        server = AppServerStandIn.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop()
    {
        server.stop();
    }

    @Test
    public void locationConditionOffersOperators() throws Exception
    {
        NetViewProxyFactory factory = new NetViewProxyFactory();
        factory.setUser("admin");
        factory.setPassword("admin");
        factory.setHessian2Reply(true);
        factory.setHessian2Request(true);
        IAdhocDB adhoc = (IAdhocDB) factory.create(IAdhocDB.class, "127.0.0.1:" + server.getAddress().getPort());

        // The model is built from the attributes the server describes for EquipmentManager.
        FilterModel model = new FilterModel(adhoc.getBeanInfo("EquipmentManager"));
        model.setCurrentAttributeName("RedCell.Config.EquipmentManager_Location");

        assertEquals("RedCell.Config.EquipmentManager_Location", model.getCurrentAttributeName());
        // A location reference must be offered NOT_EQUAL among its operators.
        assertTrue(model.getAttrOpers().contains(FilterOperator.NOT_EQUAL));
        // No operator is chosen, yet EQUAL must already be the current one.
        assertEquals("EQUAL", model.getCurrentOperName());
    }
}
