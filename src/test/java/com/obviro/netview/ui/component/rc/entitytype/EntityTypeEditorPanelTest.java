/*
 * Swaps the panel's private service field, by reflection, for a dynamic proxy that answers every
 * call with a result carrying a SAVE_FAILED error. The test picks the new-schema choice through a
 * value change event, asks the panel to create with a null event, and expects the attribute tabs
 * to stay disabled.
 */
package com.obviro.netview.ui.component.rc.entitytype;

import static org.junit.Assert.assertTrue;

import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.inventory.entitytype.IEntityTypeService;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.faces.component.UIOutput;
import javax.faces.event.ValueChangeEvent;

import org.junit.Rule;
import org.junit.Test;

/**
 * A new input type that the server fails to create leaves the editor at the choice of type, with
 * the attribute tabs closed.
 */
public class EntityTypeEditorPanelTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aFailedNewTypeKeepsTheAttributeTabsClosed() throws Exception {
        EntityTypeEditorPanel<BeanEntity> panel = EntityTypeEditorPanel.create();
        // The field is private, so setAccessible must be called before set. If the field is
        // renamed, getDeclaredField throws NoSuchFieldException and the test fails.
        Field service = EntityTypeEditorPanel.class.getDeclaredField("service");
        service.setAccessible(true);
        service.set(panel, Proxy.newProxyInstance(IEntityTypeService.class.getClassLoader(),
            new Class<?>[] { IEntityTypeService.class }, new InvocationHandler() {
                // Every method, whatever its arguments, gets a fresh result that holds only the
                // error, so the panel never sees a successful answer from this service.
                public Object invoke(Object proxy, Method method, Object[] args) {
                    SimpleModelParams<Object> failed = new SimpleModelParams<Object>();
                    failed.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "The type cannot be made"));
                    return failed;
                }
            }));
        // The event changes the value from null to the NEW_SCHEMA value, as a user's pick of a new
        // type would.
        panel.onNewChange(new ValueChangeEvent(new UIOutput(), null, EntityTypeEditorPanel.NewSchemaType.NEW_SCHEMA.value()));
        panel.onCreate(null);
        assertTrue(panel.isAttributeTabDisabled());
    }
}
