/*
 * Builds the prerequisite-validation form for a script: a regex text field and an include/exclude
 * choice, both bound through EL to the ScriptDTO held by this controller, plus a popup whose
 * rendering follows a visibility flag. The public constructor registers the instance under its
 * accessor. The form's expressions, built from that accessor, then reach getDataModel(), so fields
 * read and write whatever model setDataModel last supplied.
 */
package com.obviro.netview.app.adaptivecli.editor.script;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.adaptivecli.model.ScriptDTO;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class ScriptPrerequisiteView implements IController, ICustomComponent<UIComponent> {

    private ScriptDTO dataModel;
    private IMessages msg;
    private String accessor;
    private SimplePopupBuilder pp;
    private boolean popupPanelVisible;
    static final String MSG_CAT = "acli.editor.script.prerequisite";
    
    /**
     * Only loads the message bundle. Unlike the public constructor, it sets no accessor and
     * registers nothing, so the EL bindings in getComponent have no name to resolve against.
     */
    ScriptPrerequisiteView() {
        super();
        msg = MessageFactory.load("localization.acli_messages");
    }

    public ScriptPrerequisiteView(String accessor) {
        this();
        this.accessor = accessor;
        // Registration makes expressions such as "<accessor>.dataModel.mustMatch" resolve to this
        // instance; getELName returns the same accessor.
        ComponentRegistry.register(accessor, this);
    }

    @Override
    public UIComponent getComponent() {
        
        // The popup's rendered flag is bound directly to this object's popupPanelVisible property,
        // not through the accessor, and the builder is kept in a field.
        pp = Component.simplePopup("rxPrerequisiteValidationPanId").ve("rendered", this, "popupPanelVisible", Boolean.class);
        
        return 
            Component.panel().add(pp)
        .add( 
            Component.formLayout().localization( msg, MSG_CAT )
                .section(msg.get(MSG_CAT, "prerequisiteValidationSection") )
                    .columnStyle( ColumnStyle.INLINE_LABELS_LEFT )
                    .column()
                        .addField( 
                            Component.inputText( "prerequisiteValidationRegex" )
                            .partialSubmit( true )
                            .ve("value", EL.get(accessor,"dataModel.prerequisiteValidationRegex"), String.class)
                        )
                        .addField( 
                            Component.comboSelection( "prerequisiteValidationMustMatch" )
                            .partialSubmit(true)
                            .ve("value", EL.get(accessor,"dataModel.mustMatch"), Boolean.class)
                            .addItem(true, "Advanced Preview must include Validation Pattern")
                            .addItem(false , "Advanced Preview must exclude Validation Pattern")
                      )
                    .end()
        )
        .add(Component.panel().styleClass("clearfix"))
        .build();
    }
    
    /**
     * Hides the popup by clearing the flag that its rendered binding reads.
     */
    public void onPopupClose(ActionEvent e) {
        popupPanelVisible = false;
    }

    
    public boolean isPopupPanelVisible() {
        return popupPanelVisible;
    }

    @Override
    public String getELName() {
        return accessor;
    }
    
    /**
     * Always returns true, so this view never reports the form as invalid.
     */
    public boolean isValid() {
        return true;
    }

    public ScriptDTO getDataModel() {
        return dataModel;
    }

    public void setDataModel(ScriptDTO dataModel) {
        this.dataModel = dataModel;
    }
}
