/*
 * Composite input that shows a pencil button for editing a script-valued attribute in a popup.
 * Clicking the button fetches a generic script definition from the adaptive CLI service and loads
 * the attribute's current text into a new script editor view. It then fills the shared popup
 * builder with a header, the editor, and Apply and Cancel buttons before showing it. Apply writes
 * the edited text back to the attribute, Cancel discards it, and both hide the popup and drop the
 * view. The component's value is read straight from the attribute.
 */
package com.obviro.netview.ui.component.core;

import com.obviro.netview.app.adaptivecli.editor.script.PerlCLIScriptView;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomValueComponent;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ScriptDTO;
import com.obviro.transport.attributes.type.IScriptAttribute;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.composite.UIInputComposite;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class ScriptInput extends UIInputComposite<ScriptInput, String> implements
    ICustomValueComponent<String, UIComponent>
{

    /**
     * valueOf reads the value stored under this key in the attributes of the action's source
     * component.
     */
    private static final String ID_PREFIX = "SSCRIPTBTN_";

    IScriptAttribute attribute;

    SimplePopupBuilder sp;

    PerlCLIScriptView scriptView;

    public ScriptInput(String id, SimplePopupBuilder sp, IScriptAttribute attribute)
    {
        super(id, true);
        this.sp = sp;
        this.attribute = attribute;

    }

    public static String valueOf(ActionEvent e)
    {
        return (String) e.getComponent().getAttributes().get(ID_PREFIX);
    }

    public void setAttribute(IScriptAttribute attribute)
    {
        this.attribute = attribute;
    }

    public void setPopupReference(SimplePopupBuilder sp)
    {
        this.sp = sp;
    }

    @Override
    public UIComponent getComponent()
    {
        // Built anew on each call. The button renders only when isButtonRendered allows it, and it
        // sends clicks to onEditAction.
        return Component.panel().styleClass("sumselFld")
                .add(Component.button().image(ButtonImageType.PENCIL)
                        .title("Click to Edit")
                        .ve("rendered", getEL("buttonRendered"), Boolean.class)
                        .actionListener(this.getEL("onEditAction"))).build();
    }

    // Hooked to action definition
    public void onEditAction(ActionEvent e)
    {
        try
        {
            // Get ACLI DTO definition from target/resource type
            ACLIDTO acliDTO =
                    ServiceFactory.get(IAdaptiveCLIService.class).getGenericScript(
                            attribute.getTargetEntityType(),
                            attribute.getScriptEntityType());

            // Seeds the first script of the definition with the attribute's current value, so the
            // editor opens on the existing text.
            acliDTO.getScripts().get(0).setScriptText(attribute.getValueAsString());

            // A fresh view is made for each edit, and both Apply and Cancel set it back to null.
            scriptView = new PerlCLIScriptView();
            scriptView.setScriptOnly(true);
            scriptView.setHideLegend(true);
            scriptView.setHeight(500);

            // The view is bound through this component's scriptView property, which getScriptView
            // serves.
            scriptView.initialize(EL.chain(binding, "scriptView"), true, acliDTO,
                    acliDTO.getScripts().get(0), null);

            // The header's close action goes to onScriptCancel, the same handler the Cancel button
            // uses.
            this.sp.header(EL.get(binding, "onScriptCancel"), null,
                    attribute.getDisplayName());

            this.sp.body(Component.panel()
                    .styleCSS("width:825px;")
                    .add(scriptView.getComponent())
                    .add(Component.panel().add(
                            Component.buttonGroup()
                                    .addApplyButton(
                                            EL.get(binding, "onScriptApply"))
                                    .addCancelButton(
                                            EL.get(binding, "onScriptCancel"))))
                    .<UIComponent>build());

            // The popup is shown only after its header and body are filled, so a failure above
            // leaves its rendered state unchanged.
            togglePopup(true);
        }
        catch (Throwable t)
        {
            // Every Throwable, errors included, is printed, but a user alert appears only if its
            // message is not blank.
            t.printStackTrace();
            if (StringUtils.isNotBlank(t.getMessage()))
            {
                Notify.getInstance().error(t.getMessage());
            }
        }
    }

    private void togglePopup(boolean rendered)
    {
        sp.rendered(rendered);
    }

    public PerlCLIScriptView getScriptView()
    {
        return scriptView;
    }

    public void onScriptApply(ActionEvent e)
    {
        togglePopup(false);
        // The text is read here, before the view is cleared on the next line.
        attribute.setValue(scriptView.getData().getScriptText());
        scriptView = null;
    }

    public void onScriptCancel(ActionEvent e)
    {
        togglePopup(false);
        scriptView = null;
    }

    public boolean isButtonRendered()
    {
        // With no attribute the button is hidden; otherwise the attribute must be both visible and
        // writable.
        return attribute != null ? !attribute.isReadOnly() && attribute.isVisible() : false;
    }

    @Override
    public boolean isValid(boolean displayError)
    {
        return true;
    }

    @Override
    protected UIComponent createComponent()
    {
        return this.getComponent();
    }

    @Override
    protected String getCompositeValue()
    {
        return this.getValue();
    }

    @Override
    public void reset()
    {
        // just do nothing;
    }

    @Override
    public boolean isValuesValid()
    {
        return true;
    }

    @Override
    public String getValue()
    {
        return (String) (attribute != null ? attribute.getValue() : null);
    }

}
