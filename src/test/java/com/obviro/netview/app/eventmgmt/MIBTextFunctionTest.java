package com.obviro.netview.app.eventmgmt;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.service.StandInServer;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;

import org.junit.Rule;
import org.junit.Test;

/**
 * The MIB text of an alarm (its details view's "MIB Text") is that of the definition of its
 * notification, here the server's own definition of audited actions.
 */
public class MIBTextFunctionTest {

    /**
     * Prefix shared by the alarm's attribute names, both the notification type set here and the
     * MIB text read back.
     */
    private static final String A = "com.obviro.assure.alarm.Alarm_";

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void anAlarmOfTheServersOwnEventHasTheTextOfItsDefinition() {
        BeanEntity alarm = new BeanEntity();
        alarm.setEntityType("EM_Alarm");
        BeanAttribute oid = new BeanAttribute();
        oid.setName(A + "NotificationTypeOID");
        // The notification type is the name of the server's audited-action definition, not a
        // dotted OID.
        oid.setValue("AuditedAction");
        alarm.getAttributes().put(oid.getName(), oid);

        assertEquals("An audited action whose audit emits events was performed",
            new MIBTextFunction().apply(alarm).getValue(A + "MIBText"));
    }
}
