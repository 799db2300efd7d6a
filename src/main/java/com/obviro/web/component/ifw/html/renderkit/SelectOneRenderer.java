/*
 * A menu renderer that leaves disabled select items out of the rendered options entirely, instead
 * of rendering them as disabled.
 */
package com.obviro.web.component.ifw.html.renderkit;

import com.icesoft.faces.component.ext.renderkit.MenuRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.w3c.dom.Element;

public class SelectOneRenderer extends MenuRenderer {

    @Override
    protected void renderOption(FacesContext facesContext, UIComponent uiComponent,
            SelectItem selectItem, Element optionGroup, Object[] submittedValues,
            Object selectedValues) throws IOException {
        // A null item is still passed to the parent; only non-null disabled items are dropped, so
        // they neither show nor can be chosen.
        if (selectItem != null && selectItem.isDisabled()) {
            return;
        }
        
        super.renderOption(facesContext, uiComponent, selectItem, optionGroup, submittedValues,
                selectedValues);
    }

}
