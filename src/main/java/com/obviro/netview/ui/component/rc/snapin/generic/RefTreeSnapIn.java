/*
 * Wraps a reference tree as a snapin whose context comes either from a web context or from the
 * entities selected in the handler. create builds the tree once and reuses it on later calls.
 * refresh takes the tree's context from the context field when it is set, and from the selection
 * otherwise.
 */
package com.obviro.netview.ui.component.rc.snapin.generic;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.rc.core.ReferenceTree;
import com.obviro.netview.ui.composite.table.listeners.TableRefreshListener;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.util.ContextUtil;

import java.util.List;

import javax.faces.component.UIComponent;

public class RefTreeSnapIn extends AbstractSnapinWidget {
    private static final String MSG_CAT = "snapin.referencetree";
    ReferenceTree referenceTree;
    IDataSourceHandler<List<BeanEntity>> handler;
    TableRefreshListener parent;
    BeanInfo entityType;

    @Override
    public String getTitle() {
        return MessageFactory.get(MSG_CAT);
    }

    @Override
    public void refresh() {
        List<BeanEntity> entities = handler.getCurrentSelection();
        // A web context, when set, takes priority over the selection. With neither a context nor a
        // selection, the tree's context is cleared.
        if (context == null && entities != null && entities.size() > 0) {
            referenceTree.setTreeContextEntities(entities, entityType.getEntityType());
            // The optional refresh listener is told to reload its data model only after a
            // selection-based context change.
            if (parent != null) {
                parent.refreshDataModel();
            }
        }
        else if (context != null) {
            referenceTree.setTreeContext(context.getId(), context.getEntityType());
        }
        else {
            referenceTree.clearContext();
        }
    }

    @Override
    public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {
        this.handler = handler;
        this.entityType = entityType;

        // The tree is kept across create calls. The one-argument constructor is used only when the
        // portlet id equals 23.
        if (referenceTree == null) {
            if (ContextUtil.getPortletId() == 23) {
                referenceTree = new ReferenceTree(1);
            }
            else {
                referenceTree = new ReferenceTree();
            }
        }
        if (context != null) {
            referenceTree.setTreeContext(context.getId(), context.getEntityType());
        }

        // The handler and the node length cap are set again on every create call, including calls
        // that reuse the tree.
        referenceTree.setHandler(handler);
        referenceTree.setMaxNodeLength(65);
        return referenceTree.getComponent();
    }

    @Override
    public void setContext(IWebContext wc) {
        // Stored in the base class's context field, which create and refresh check before falling
        // back to the selection.
        context = wc;
    }

    public void setRefreshListener(TableRefreshListener parent) {
        this.parent = parent;
    }
}
