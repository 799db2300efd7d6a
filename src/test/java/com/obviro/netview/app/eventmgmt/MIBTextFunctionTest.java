package com.obviro.netview.app.eventmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.eventmgmt.snapin.AdvisoryTextSnapin;
import com.obviro.netview.app.eventmgmt.snapin.MibTextInfoSnapin;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.details.LegacyDetailsWrapper;
import com.obviro.nvcore.config.manager.snapin.ISnapinWidget;
import com.obviro.nvsi.inventory.context.WebContext;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.common.IFrameViewer;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.ValueHolder;

import org.junit.Rule;
import org.junit.Test;

/**
 * The MIB text of an alarm (its details view's "MIB Text") is that of the definition of its
 * notification, here the server's own definition of audited actions; the details view shows it
 * and the definition's advisory text.
 */
public class MIBTextFunctionTest {

    /**
     * Prefix of the alarm's attribute names; the notification OID is written and the MIB text read
     * under it.
     */
    private static final String A = "com.obviro.assure.alarm.Alarm_";

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * The alarm carries only its type and notification OID; the OID "AuditedAction" is what makes
     * its definition, and so its text, the server's own.
     */
    private static BeanEntity alarm() {
        BeanEntity alarm = new BeanEntity();
        alarm.setEntityType("EM_Alarm");
        BeanAttribute oid = new BeanAttribute();
        oid.setName(A + "NotificationTypeOID");
        oid.setValue("AuditedAction");
        alarm.getAttributes().put(oid.getName(), oid);
        return alarm;
    }

    @Test
    public void anAlarmOfTheServersOwnEventHasTheTextOfItsDefinition() {
        assertEquals("An audited action whose audit emits events was performed",
            new MIBTextFunction().apply(alarm()).getValue(A + "MIBText"));
    }

    /** The snap-in of the alarm's details view, as the view shows it when it opens. */
    private static UIComponent details(ISnapinWidget snapin) {
        // The wrapper is initialized, its data model built and only then its view taken, the order
        // in which the view opens.
        LegacyDetailsWrapper details = new LegacyDetailsWrapper(snapin);
        WebContext context = new WebContext();
        context.setEntityType("EM_Alarm");
        details.initialize("details", NVManager.getInstance().getBeanInfo("EM_Alarm"), alarm(), context);
        details.initDataModel();
        return details.getView();
    }

    /**
     * Flattens the tree depth-first: a value holder adds its value, any other component its
     * class's simple name, so shown text and frames can both be searched.
     */
    private static void parts(UIComponent c, List<Object> found) {
        found.add(c instanceof ValueHolder ? ((ValueHolder) c).getValue() : c.getClass().getSimpleName());
        for (UIComponent child : c.getChildren())
            parts(child, found);
    }

    /** The details view's MIB Text shows the alarm's notification and its text. */
    @Test
    public void theDetailsShowTheMIBText() {
        List<Object> shown = new ArrayList<Object>();
        parts(details(new MibTextInfoSnapin()), shown);
        // The message lists everything shown, so a failure names what appeared instead.
        assertTrue(shown.toString(), shown.contains("An audited action whose audit emits events was performed"));
    }

    /** The details view's Advisory Text shows the frame with the advisory of the alarm's definition. */
    @Test
    public void theDetailsShowTheAdvisoryText() {
        List<Object> shown = new ArrayList<Object>();
        parts(details(new AdvisoryTextSnapin()), shown);
        // The advisory is shown in a frame, so only the frame's presence is checked, by the simple
        // name that parts records.
        assertTrue(shown.toString(), shown.contains(IFrameViewer.class.getSimpleName()));
    }
}
