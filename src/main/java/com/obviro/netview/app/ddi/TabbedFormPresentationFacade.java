/*
 * Builds a tabbed layout with one tab per TabItem. Each tab holds a form built by the FormFacade
 * registered under FormPresentation. That form is bound to tabItems[idx].form under the model
 * expression and takes the tab's id as its id prefix, so component ids stay distinct across tabs.
 */
package com.obviro.netview.app.ddi;

import com.obviro.common.binder.Factory;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.ddi.view.form.TabbedFormPresentation;
import com.obviro.ddi.view.form.model.TabItem;
import com.obviro.netview.ui.builder.form.FormFacade;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.util.EL;

public class TabbedFormPresentationFacade implements FormFacade<TabbedFormPresentation> {

    @Override
    public FormLayoutBuilder createBuilder(TabbedFormPresentation metaModel, String modelEL) {
        // The prefix passed here is never read; each tab supplies its own.
        return createBuilder(metaModel, modelEL, null);
    }

    @Override
    public FormLayoutBuilder createBuilder(TabbedFormPresentation metaModel, String modelEL, String idPrefix) {

        FormLayoutBuilder.TabbedFormLayoutBuilder form = new FormLayoutBuilder.TabbedFormLayoutBuilder();

        form.title(metaModel.getTitle());

        if (metaModel.getTabItems() != null) {
            int idx = 0;

            for (TabItem<?> tabs : metaModel.getTabItems()) {

                // Looked up again for each tab.
                FormFacade ff = Factory.getNamedInstance(FormFacade.class, FormPresentation.class);

                // Tabs are named "t0", "t1", and so on; the second tab, for example, binds to
                // tabItems[1].form.
                form.addTab("t" + idx, tabs.getLabel(),
                        ff.createBuilder(tabs.getForm(), EL.chain(modelEL, String.format("tabItems[%d].form", idx)),
                                tabs.getId()));
                idx++;
            }
        }

        return form;
    }
}
