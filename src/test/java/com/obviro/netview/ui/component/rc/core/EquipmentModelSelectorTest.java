package com.obviro.netview.ui.component.rc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.netview.ui.component.rc.core.domain.IEquipmentModelSelectionListener;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvsi.inventory.model.ClassIdentifierDTO;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.faces.component.html.HtmlSelectOneListbox;
import javax.faces.event.ValueChangeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The New Equipment dialog: a vendor with one common type lists that type's models at once, and
 * only a model of the listed ones enables Create, which hands its class identifier on.
 */
public class EquipmentModelSelectorTest {

    private ComponentTest.TestContext context;

    @Before
    public void request() {
        AdapterFactory.bind();
        context = new ComponentTest.TestContext();
    }

    @After
    public void release() {
        context.release();
    }

    @SuppressWarnings("rawtypes")
    @Test
    public void singleTypeVendorListsItsModelsAndAModelEnablesCreate() {
        ClassIdentifierDTO router = new ClassIdentifierDTO("ClassIdentifier::Acme/Router/R1", "Acme", "Router", "R1");
        Map<String, ClassIdentifierDTO> models = new TreeMap<String, ClassIdentifierDTO>();
        models.put("R1", router);
        // The selector's map goes vendor → type → model name → class identifier. Raw Maps are used
        // because the field's inner type is raw.
        Map<String, Map> types = new TreeMap<String, Map>();
        types.put("Router", models);
        EquipmentModelSelector selector = new EquipmentModelSelector();
        // The map is set directly, so the selector has exactly these vendors.
        selector.vendorModelMap = new TreeMap<String, Map<String, Map>>();
        selector.vendorModelMap.put("Acme", types);
        // A one-element array lets the anonymous listener hand back what it received.
        final ClassIdentifierDTO[] applied = new ClassIdentifierDTO[1];
        selector.addListener(new IEquipmentModelSelectionListener() {
            public void selectionApplied(ClassIdentifierDTO selection) {
                applied[0] = selection;
            }

            public void selectionCanceled() {
            }
        });
        HtmlSelectOneListbox list = new HtmlSelectOneListbox();

        selector.vendorChanged(new ValueChangeEvent(list, null, "Acme"));
        // A single type means that type's models are listed at once, with no type choice needed.
        assertEquals(1, selector.getTypeChoices().size());
        assertEquals(1, selector.getModelChoices().size());
        assertEquals("R1", selector.getModelChoices().get(0).getValue());

        // "R9" is not among the listed models, so Create stays disabled.
        selector.modelChanged(new ValueChangeEvent(list, null, "R9"));
        assertFalse(selector.isValidSelection());
        selector.modelChanged(new ValueChangeEvent(list, null, "R1"));
        assertTrue(selector.isValidSelection());
        selector.applySelection(null);
        // assertSame: the very identifier held in the map is handed on.
        assertSame(router, applied[0]);
    }

    /**
     * Models chosen of one vendor do not stay valid once a vendor with several types is picked:
     * its model list is empty until a type is chosen.
     */
    @SuppressWarnings("rawtypes")
    @Test
    public void modelsOfThePreviousVendorAreNotValidForTheNext() {
        Map<String, ClassIdentifierDTO> models = new TreeMap<String, ClassIdentifierDTO>();
        models.put("R1", new ClassIdentifierDTO("ClassIdentifier::Acme/Router/R1", "Acme", "Router", "R1"));
        Map<String, Map> acme = new TreeMap<String, Map>();
        acme.put("Router", models);
        Map<String, Map> zeta = new TreeMap<String, Map>();
        // Zeta has two types, both with no models, so a type must be chosen before any model is
        // listed.
        zeta.put("Router", new TreeMap<String, ClassIdentifierDTO>());
        zeta.put("Switch", new TreeMap<String, ClassIdentifierDTO>());
        EquipmentModelSelector selector = new EquipmentModelSelector();
        selector.vendorModelMap = new TreeMap<String, Map<String, Map>>();
        selector.vendorModelMap.put("Acme", acme);
        selector.vendorModelMap.put("Zeta", zeta);
        HtmlSelectOneListbox list = new HtmlSelectOneListbox();

        selector.vendorChanged(new ValueChangeEvent(list, null, "Acme"));
        // Models are set directly, without modelChanged. "R1" is valid while Acme is the vendor.
        selector.setSelectedModels(Collections.singletonList("R1"));
        assertTrue(selector.isValidSelection());
        selector.vendorChanged(new ValueChangeEvent(list, "Acme", "Zeta"));
        // The same name is set again after the switch to Zeta. It is invalid because Zeta lists no
        // models until a type is chosen.
        selector.setSelectedModels(Collections.singletonList("R1"));
        assertFalse(selector.isValidSelection());
    }
}
