/*
 * Tree user object for the review view, which picks a service instance's icon from its review
 * status rather than its provisioning state. Nodes pending preview still show the loading
 * animation. APPROVED, REJECTED, SUBMITTIED and PENDING each map to their own image, any other
 * status gets the no-approval image, and non-instance nodes get null.
 */
package com.obviro.netview.app.service.editor.services.vo;

import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceNode;

public class ServiceReviewUserObject extends ServicePreviewUserObject
{
    private static final long serialVersionUID = -8963990837846253514L;

    public static final String ICON_APPROVED = "/images/application/tick.png";
    public static final String ICON_REJECTED = "/images/application/slash.png";
    public static final String ICON_SUBMITTED = "/images/services/preview_submitted.png";
    public static final String ICON_PENDING = "/images/application/star.png";
    public static final String ICON_NO_APPROVAL = "/images/services/preview_na.png";

    @Override
    public String getIcon(ServiceTreeNode node) {
        if (node.getEditState() == ServiceTreeNode.EditState.PENDING_PREVIEW) {
            return ICON_RUNNING;
        }
        else if (node.getType() == ServiceTreeNode.Type.SERVICE_INSTANCE) {
            ServiceNode sn = node.getData();
            switch (sn.getReviewStatus()) {
                case APPROVED :
                    return ICON_APPROVED; 
                case REJECTED :
                    return ICON_REJECTED;
                case SUBMITTIED :
                    return ICON_SUBMITTED; 
                case PENDING :
                    return ICON_PENDING;
                default :
                    return ICON_NO_APPROVAL;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Recomputes the icon from the wrapped node's current review status, so a status change shows
     * only after this is called. The cast requires the wrapper to be a ServiceTreeNode.
     */
    public void refresh() {
        setIcon(getIcon((ServiceTreeNode)wrapper));
    }
}
