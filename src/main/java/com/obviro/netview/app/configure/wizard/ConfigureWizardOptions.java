/*
 * Options tab of the wizard: builds a fixed frame and swaps a generated form inside it whenever
 * setOptions is called. create records the accessor and builds rootPanel only on its first call,
 * so later setOptions calls replace the children of that same retained panel. ConfigureWizard
 * clears the options before its asynchronous fetch, fills them from the service reply and reads
 * them back with getOptions when executing.
 */
package com.obviro.netview.app.configure.wizard;

import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.configure.model.ConfigurationData;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

public class ConfigureWizardOptions extends AbstractWizardStep<ConfigurationData> implements IConfigureStep
{
    private HtmlPanelGroup rootPanel;
    private IMessages msg;
    private static final String MSG_CATEGORY = "wizard.options";
    private Object options;
    private String accessor;

    @Override
    public UIComponent create(String accessor, IWizardDataHandler<ConfigurationData> handler)
    {
    	this.accessor = accessor;
        // Messages are reloaded on every create and supply the tab heading.
        msg = MessageFactory.load("localization.discrete_config_messages");
        
        try
        {        	
        	if (rootPanel == null)
        	{
        		// Built once and retained, so the form swapped in by updatePresentationPanel lands
        		// in the panel already on the page.
        		rootPanel = (HtmlPanelGroup) Component.panel().add(Component.panel()).retain().build();
        	}
            
            return Component.panel()
                .add(Component.panel().hoverHighlightStyle()
                    .add(Component.panel().size(838, 505)
                        .add(Component.text().h3().value(msg.get(MSG_CATEGORY, "title")))
                        .add(rootPanel))
            ).build();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	return Component.panel().build();
        }
    }

    @Override
    public Integer getStep()
    {
        return step;
    }

    @Override
    public String getTitle()
    {
        return "Options";
    }

    @Override
    public boolean validate()
    {
        return true;
    }

    @Override
    public void setStep(int stepIndex)
    {
        step = stepIndex;
    }

    @Override
    public int compareTo(IWizardStep<ConfigurationData> o)
    {
        // Orders steps by step number; ConfigureWizard sorts its views with this.
        return getStep().compareTo(o.getStep());
    }

    @Override
    public void initialize()
    {
    }

    public void setOptions(AbstractPresentation<?> options)
    {
        this.options = options;
        updatePresentationPanel();
    }

    private void updatePresentationPanel()
    {
        // Before create has run, rootPanel is null and clearing is skipped; non-null options need
        // create to have run first.
        if (rootPanel != null && rootPanel.getChildren() != null)
        {
            rootPanel.getChildren().clear();
        }
        if (options != null)
        {
        	// The form binds to the accessor chained with "options", so its fields resolve through
        	// this step's options property.
        	rootPanel.getChildren().add(Component.formLayout((AbstractPresentation) options, EL.chain(accessor, "options"))
        			.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
        			.hideHints(false).highlight(false).build());
        }
    }
    
    public AbstractPresentation<?> getOptions()
    {
    	return (AbstractPresentation<?>) options;
    }
}
