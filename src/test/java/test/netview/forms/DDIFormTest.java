package test.netview.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.ddi.view.form.TabbedFormPresentation;
import com.obviro.netview.service.StandInServer;

import org.junit.Rule;
import org.junit.Test;

/**
 * The DDI Forms demo shows the sample forms of the server's driver: the stand-in's generic driver
 * offers no options, so the forms hold none.
 */
public class DDIFormTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void showsTheDriversFormsWithoutOptions() {
        DDIForm demo = new DDIForm();
        // getView comes first. The presentations are read only after it.
        demo.getView();
        assertTrue(demo.getPresentation().getFormTitle().startsWith("Generic SNMP"));
        assertEquals(0, demo.getPresentation().getElements().size());
        // The cast assumes the form is tabbed; any other presentation fails with
        // ClassCastException.
        assertEquals(0, ((TabbedFormPresentation) demo.getAbstractPresentation()).getTabItems().size());
    }
}
