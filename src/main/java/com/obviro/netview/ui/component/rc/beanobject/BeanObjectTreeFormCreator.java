/*
 * Builds a stand-alone form for one bean object in the tree editor. createFormView fills a form
 * column with an element for each edit attribute the model actually has, and for contained objects
 * that carry containment or association info it also adds containment views. The outer panel, the
 * root panel and the form cache are built once and cleared on later calls, so refresh rebuilds the
 * content in place. The containment editor map and the disabled state of buttons are forwarded to
 * the controller rather than kept here.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.ContainmentInfo;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelStackBuilder;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.MapUtils;

/**
 * Representation of an entity used to create and update its attributes value in a stand alone form.
 */
public class BeanObjectTreeFormCreator extends ABeanObjectTreeForm
{
    /**
     * Chooses between the "General" title and the task title, and allows containment views only
     * when true; associate editors create it with false.
     */
    boolean isContained;
    FormLayoutBuilder form;
    IMessages msg;
    final static String MSG_CAT = "beanobject.details.entity.";
    /**
     * Message category for the non-contained title, formatted with taskName.
     */
    final static String MSG_CAT_ACTION = "action.task.popup";

    /**
     * Defaults to empty, so the title is formatted with an empty task name until setTaskName is
     * called.
     */
    private String taskName = "";
    private boolean hasAttr = true;
    /**
     * Built once and retained; later builds clear and refill it.
     */
    PanelBuilder root;                  // root for all form info
    UIComponent formPanel;

    BeanObjectTreeFormCreator(
        String id,
        BeanTreeNode myTreeNode,
        PanelStackBuilder stack,
        String accessor,
        BeanObject model,
        IBOTreeEditController<BeanTreeNode> controller,
        boolean isContained, boolean isNew, IBOTreeEditHandler<BeanTreeNode> editHandler,
        ContainmentInfo cInfo)
    {
        super(id, accessor, model, myTreeNode, stack, controller, isNew, editHandler, cInfo);
        this.isContained = isContained;
        this.msg = MessageFactory.loadAppBundle();
    }

    public static BeanObjectTreeFormCreator create(
            String id,
            BeanTreeNode myTreeNode,
            PanelStackBuilder stack,
            String accessor,
            BeanObject model,
            IBOTreeEditController<BeanTreeNode> controller,
            boolean isContained, boolean isNew, IBOTreeEditHandler<BeanTreeNode> editHandler,
            ContainmentInfo cInfo)
    {
        return new BeanObjectTreeFormCreator(id, myTreeNode, stack, accessor, model, controller, isContained, isNew, editHandler, cInfo);
    }

    @Override
    protected UIComponent createFormView()
    {
        // Computed before rebuilding; either containment info or associates info being non-empty
        // counts.
        boolean hasContainmentitems = MapUtils.isNotEmpty(model.getContainmentInfo()) || MapUtils.isNotEmpty(model.getAssociatesInfo());
        if (formPanel == null)
            formPanel = Component.panel().retain().build();
        else {
            // Clearing rather than recreating keeps the same panel component in place across
            // rebuilds.
            formPanel.getChildren().clear();
        }
        if(root == null) {
            root = Component.panel().retain();
        }
        else
        {
            root.clear();
            // The cache is cleared along with the root so inputs retained from the previous build
            // are not reused.
            formCache.clear();
        }
        form = Component.formLayout()
                .hideHints(true)
                .retainInputs(this, formCache)
                .title("General");
        if (!isContained) {
            form.title(MessageFactory.get(MSG_CAT_ACTION, 13, taskName));
        }
        FormLayoutBuilder.FormColumnBuilder col = form.column();
        List<String> editAttributeNames = model.getEditAttributeNames();
        for (String attrname : editAttributeNames)
        {
            // Edit attribute names the model does not hold are skipped.
            if (!model.hasAttribute(attrname))
                continue;
            IAttribute attribute = model.getAttribute(attrname);
            createOrRefreshElements(attribute, col, null);
        }
        root.add(form.<UIComponent>build());
        // Add containment editors if needed
        if (hasContainmentitems && isContained) // only edit containments of contained BeanObjects (not root)
        {
            createFormContainmentView();
            formPanel.getChildren().add(root.build());
            return formPanel;
        }
        // end of containments.
        formPanel.getChildren().add(root.build());
        return formPanel;
    }

    @Override
    public void onSave(ActionEvent e)
    {
        super.onSave(e);
    }

    @Override
    protected void refresh()
    {
        // The returned panel is ignored because formPanel is cleared and refilled in place.
        createFormView();   // rebuilds the entire form
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setHasAttr(boolean hasAttr) {
        this.hasAttr = hasAttr;
    }

    /**
     * The flag is forwarded so the controller's buttons match this form's state.
     */
    @Override
    public void setButtonsDisabled(boolean isButtonsDisabled)
    {
        this.isButtonsDisabled = isButtonsDisabled;
        controller.setButtonsDisabled(isButtonsDisabled);
    }


    public boolean isButtonsDisabled() {
        return isButtonsDisabled;
    }

    /**
     * The map lives on the controller, so every form using the same controller reads and writes
     * one map.
     */
    @Override
    public Map<String, IBOTreeEditHandler<BeanTreeNode>> getContainmentEditors() {
        return controller.getContainmentEditors();
    }

    @Override
    public void setContainmentEditors(
            Map<String, IBOTreeEditHandler<BeanTreeNode>> containmentEditors)
    {
        controller.setContainmentEditors(containmentEditors);
    }


}
