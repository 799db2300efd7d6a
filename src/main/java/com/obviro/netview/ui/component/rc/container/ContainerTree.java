/*
 * Builds the JSF view for a container tree and hands all data, selection and menu work to a
 * ContainerTreeController obtained for the given id and domain. getComponent places the
 * controller's popup either in a caller-supplied parent panel or in its own outer panel. It then
 * adds a scrolling panel that holds the tree and the context menu. The tree's expressions use a
 * CONTROLLER placeholder that getEL swaps for the controller's registered name, so the page binds
 * to this controller instance. Callers fill the tree through setTreeContext and check
 * hasError/getError when the controller could not be set up.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TreeBuilder;
import com.obviro.web.component.ifw.tree.Tree;
import com.icesoft.faces.context.DisposableBean;

import javax.faces.component.UIComponent;
import javax.swing.tree.DefaultTreeModel;

public class ContainerTree implements DisposableBean, ICustomComponent<UIComponent>
{
    ContainerTreeController controller;
    long domainId;
    PanelBuilder parentRoot;
    
    public ContainerTree(String id, long domainId)
    {
        this.domainId = domainId;
        // The controller is registered under "containerController" + id + domainId; for example,
        // id "a" and domain 5 give "containerControllera5".
        controller = ContainerTreeController.getInstance(id, domainId);
    }
    
    public ContainerTree(String id, long domainId, PanelBuilder parentRoot)
    {
        this(id, domainId);
        this.parentRoot = parentRoot;
    }
    
    @Override
    public void dispose() throws Exception
    {
        // Only the controller's flag is set here; the state monitor is stopped by the controller's
        // own dispose method.
        if (controller != null)
        {
            controller.disposed = true;
        }
    }

    public void setParentRoot(PanelBuilder parentRoot)
    {
        this.parentRoot = parentRoot;
    }
    
    @Override
    public UIComponent getComponent()
    {
        PanelBuilder group = Component.panel().styleClass("mxSize");
        // When a parent panel is given, the popup goes there rather than inside this component's
        // panel.
        if (parentRoot != null) 
        {
            parentRoot.add(controller.popup().getComponent());
        }
        else 
        {
            group.add(controller.popup().getComponent());
        }
        
        // The scroll panel id includes domainId so trees for different domains on one page get
        // distinct ids.
        group.add(
            Component.panel()
                .id("containereditortreescrollpnl" + domainId)
                .styleClass("mxSize oflwAuto").add(buildTree())
                .add(controller.getContextMenu())
            ).build();
        
        return group.build();
    }
    
    private Tree buildTree()
    {
        // The severity decorator is rendered only for non-container nodes and shows the image and
        // tooltip from ContainerUserObject.
        UIComponent decorator = 
            Component.panel()
                .styleClass("decorator")
                .add(
Component.image().ve("rendered", "#{not item.userObject.containerNode}", Boolean.class)
                                .ve("title", "#{item.userObject.decoratorToolTip}", String.class)
                                .ve("value", "#{item.userObject.nodeDecorator}", String.class)
                             
                ).build();
        
        // The synthetic root made in updateModel is hidden, and the tree is rendered only while
        // the controller's model is non-empty.
        return (Tree)Component.tree()
            .hideRootNode()
            .actionListener(getEL("#{CONTROLLER.treeAction}"))
            .ve("rendered", getEL("#{!empty CONTROLLER.model}"), Boolean.class)
            .ve("value", getEL("#{CONTROLLER.model}"), DefaultTreeModel.class)
             .add(Component.treeNode()
                .addIcon(
                        Component.image().ve("value", "#{item.userObject.icon}", String.class)
                            .ve("title", "#{item.userObject.iconToolTip}", String.class)
                )
                 .addContent(controller, "userObject.id", "::::" + controller.getContextMenu().getId(), "id", decorator)
             )
        .build();
    }

    private String getEL(String expression)
    {
        // For example, "#{CONTROLLER.model}" becomes "#{containerControllera5.model}" for the
        // accessor above.
        return expression.replace("CONTROLLER", controller.getControllerName());
    }
    
    public void setTreeContext(){
    	// The depth defaults to 0; the controller reloads the root containers whatever depth is
    	// passed.
    	controller.setTreeContext(0);
    }
    
    public void setTreeContext(int depth){
    	controller.setTreeContext(depth);
    }
    
    public boolean hasError(){
    	// errorMessage is non-null when the controller was denied permission or failed to resolve
    	// its services.
    	return controller.errorMessage != null;
    }
    
    public String getError(){
    	return controller.errorMessage;
    }
    
}
