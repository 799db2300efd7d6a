/*
 * Tree user object for service previews. Its nodes start expanded, and a node still awaiting its
 * preview shows a loading animation instead of the icon the parent class would pick.
 */
package com.obviro.netview.app.service.editor.services.vo;

import com.obviro.nvsi.sc.model.ServiceTreeNode;

public class ServicePreviewUserObject extends ServiceTreeUserObject
{
    private static final long serialVersionUID = -6455733917418076031L;

    protected static final String ICON_RUNNING = "/css/css-images/loading2.gif";

    public ServicePreviewUserObject() {
        setExpanded(true);
    }

    @Override
    public String getIcon(ServiceTreeNode node) {
        if (node.getEditState() == ServiceTreeNode.EditState.PENDING_PREVIEW) {
            return ICON_RUNNING;
        }
        else {
            return super.getIcon(node);
        }
    }
}
