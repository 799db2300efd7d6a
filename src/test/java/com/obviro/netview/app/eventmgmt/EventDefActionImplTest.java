package com.obviro.netview.app.eventmgmt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventDefActionImplTest {

    @Test
    public void onlyExtensionsAreDeletedAndOnlyExtendableDefinitionsExtended() {
        EventDefActionImpl menu = new EventDefActionImpl();

        // A definition that is neither a system one nor an extension, and is extendable, can take
        // an extension. It cannot be deleted, and its name has no "::" MIB part.
        select(menu, definition("acmeFanFailure", "false", null, "true"));
        assertFalse(menu.isShowDelete());
        assertTrue(menu.isShowAddExtendedEvent());
        assertFalse(menu.isShowRestoreDefaults());

        // An extension, which carries an extension key, is the deletable kind, and it cannot be
        // extended further.
        select(menu, definition("acmeFanFailure fan 3", "false", "3", "false"));
        assertTrue(menu.isShowDelete());
        assertFalse(menu.isShowAddExtendedEvent());

        // a system definition is never deleted, whatever its key
        select(menu, definition("coldStart", "true", "1", "false"));
        assertFalse(menu.isShowDelete());

        // defaults are restored for a definition that is not the system's and names its MIB
        select(menu, definition("ACME-ROUTER-MIB::acmeFanFailure", "false", null, "false"));
        assertTrue(menu.isShowRestoreDefaults());
    }

    /**
     * System and extendable flags are stored as the strings "true" and "false". A null extension
     * key still becomes an attribute, with a null value.
     */
    private static BeanEntity definition(String name, String system, String extensionKey, String extendable) {
        BeanEntity e = new BeanEntity();
        e.setEntityType("EventDefinition");
        put(e, "EventDefinition_Name", name);
        put(e, "EventDefinition_System", system);
        put(e, "EventDefinition_ExtensionKey", extensionKey);
        put(e, "EventDefinition_Extendable", extendable);
        return e;
    }

    private static void put(BeanEntity e, String name, String value) {
        BeanAttribute a = new BeanAttribute();
        a.setName(name);
        a.setValue(value);
        e.getAttributes().put(name, a);
    }

    /**
     * Each call installs a new handler, so the menu's selection is always just this one entity.
     * The handler's other members return fixed values.
     */
    private static void select(EventDefActionImpl menu, BeanEntity entity) {
        final List<BeanEntity> selection = new ArrayList<BeanEntity>();
        selection.add(entity);
        menu.setDataSourceHandler(new IDataSourceHandler<List<BeanEntity>>() {
            public List<BeanEntity> getCurrentSelection() {
                return selection;
            }

            public String getParentTypeKey() {
                return "EventDefinition";
            }

            public Filter getFilter() {
                return null;
            }

            public List<ColumnDescriptor> getColumnDefinitions() {
                return null;
            }

            public void refresh() {
            }

            public void updateView() {
            }

            public boolean rendersForm() {
                return true;
            }
        });
    }
}
