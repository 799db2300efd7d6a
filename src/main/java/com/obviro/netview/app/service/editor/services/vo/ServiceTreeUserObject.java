/*
 * Adapts a ServiceTreeNode to the web tree component, deriving text, tooltip, icon, leaf flag and
 * count badges from the node and the service or membership data it holds. setDefaults fills these
 * in from the wrapper. The other accessors read the same wrapper through node(), so each assumes
 * it is a ServiceTreeNode. Subclasses override getIcon to change icon choice, and iconForService
 * gives the default for service instances.
 */
package com.obviro.netview.app.service.editor.services.vo;

import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceMembershipNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceStatus;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;

import javax.swing.tree.DefaultMutableTreeNode;

public class ServiceTreeUserObject extends AbstractTreeUserObject
{
    private static final long serialVersionUID = -5755795894953109892L;

    public static final String ICON_PROVISIONED = "/images/contextmenu/tick-shield.png";
    public static final String ICON_PROVISIONED_DRAFT = "/images/services/tick-red.png";
    public static final String ICON_PROVISIONED_MODIFIED = "/images/services/tick-yellow.png";
    public static final String ICON_NOT_PROVISIONED = "/images/services/np-yellow.png";
    public static final String ICON_NOT_PROVISIONED_DRAFT = "/images/services/np-red.png";

    public static final String ICON_NOT_PROVISIONED_OK = "/images/services/np-green.png";

    public static final String ICON_INCOMPLETE = "/images/services/incomplete.png";
    public static final String ICON_TEMPLATE = "/images/services/template.png";
    public static final String ICON_DATA_ONLY = "/images/services/dataonly.png";
    public static final String ICON_EDIT = "/images/application/document--pencil.png";
    public static final String ICON_DELETED = "/images/application/cross-button.png";

    /**
     * Any failure, such as a null name or a wrapper of another type, is printed and swallowed, and
     * whatever was set before it stays in place.
     */
    @Override
    public void setDefaults(DefaultMutableTreeNode wrapper) {
        try {
            ServiceTreeNode node = (ServiceTreeNode)wrapper;
            setLeaf(node.getChildCount() <= 0);

            String nodeName = node.getName();

            setText(nodeName);
            setIcon(getIcon(node));

            // The tooltip is the name followed by state lines. For example, a provisioned "Core"
            // with DRAFT status gives "Core\nState: Provisioned [Draft]".
            setTooltip(nodeName.concat(tooltipAppend(node)));
            
            // Membership nodes with no children are forced collapsed, which overrides the expanded
            // default the preview subclasses set in their constructor.
            if (node.getType() == ServiceTreeNode.Type.MEMBERSHIP
                        && node.getChildCount() <= 0) {
                if (isExpanded()) {
                    setExpanded(false);
                }
            }

        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Shows the pencil image while editing and restores the computed icon otherwise; the "&& true"
     * leaves the condition unchanged.
     */
    public void showEdit(boolean isEdit) {
        setIcon(((isEdit && true) ? ICON_EDIT : getIcon(node()))); 
    }

    /**
     * True only for membership nodes whose minimum is above zero, meaning they require at least
     * one child.
     */
    public boolean isMemberNode() {
        if (node().getType() == ServiceTreeNode.Type.MEMBERSHIP) {
            ServiceMembershipNode member = node().getData();
            if (member.getMin() <= 0) {
                return false; 
            }
            return true;
        }
        return false;
    }

    /**
     * Gives the badge style: red while a membership with a positive minimum has fewer children
     * than it, such as min 2 with 1 child, and green otherwise.
     */
    public String getMemberStyle() {
        ServiceMembershipNode member = node().getData();
        return ((member.getMin() > 0 && node().getChildCount() < member.getMin()) 
                    ? "countRed" : "countGreen"); 
    }

    public String getMemberDecorator() {
        return (String.valueOf(node().getChildCount())); 
    }

    /**
     * Consumer-eligible service instances get a consumer badge; every other node gets a clear
     * placeholder image.
     */
    public String getNodeDecorator() {
        if (node().getType() == ServiceTreeNode.Type.SERVICE_INSTANCE  && node().service().isConsumerEligible()) {
            return "/images/services/consumer.png";
        }
        else {
            return "/images/clear.gif";
        }
    }

    public String getType() {
        return node().getId();
    }

    public String getIcon(ServiceTreeNode node) {
        return iconForService(node);
    }

    /**
     * A DELETED status wins over any state. Within PROVISIONED, a draft, user-draft or error
     * status gives the red tick, MODIFIED gives yellow and any other status the plain tick. States
     * not listed fall to the not-provisioned branch, and non-instance nodes get null.
     */
    public static String iconForService(ServiceTreeNode node) {
        if (node.getType() == ServiceTreeNode.Type.SERVICE_INSTANCE) {
            ServiceNode sn = node.getData();
            if (sn.getStatus() == ServiceStatus.DELETED) {
                return ICON_DELETED;
            }
            switch (sn.getState()) {
                case PROVISIONED :
                    if (sn.getStatus() == ServiceStatus.DRAFT 
                            || sn.getStatus() == ServiceStatus.USER_DRAFT
                            || sn.getStatus() == ServiceStatus.ERROR) {
                        return ICON_PROVISIONED_DRAFT; 
                    }
                    else if (sn.getStatus() == ServiceStatus.MODIFIED) {
                        return ICON_PROVISIONED_MODIFIED;
                    }
                    else {
                        return ICON_PROVISIONED; 
                    }
                case INCOMPLETE :
                    return ICON_INCOMPLETE; 
                case TEMPLATE :
                    return ICON_TEMPLATE;
                case DATA_ONLY :
                    return ICON_DATA_ONLY;
                default :
                    ServiceStatus status = sn.getStatus(); 
                    // Edit state is checked first, so a NEW or COPY node shows red even when its
                    // status is OK.
                    if ((node.getEditState() == ServiceTreeNode.EditState.NEW 
                                || node.getEditState() == ServiceTreeNode.EditState.COPY)
                            || (status == ServiceStatus.DRAFT || status == ServiceStatus.USER_DRAFT
                                    || status == ServiceStatus.ERROR)) {
                        return ICON_NOT_PROVISIONED_DRAFT;
                    }
                    else if (status == ServiceStatus.OK) {
                        return ICON_NOT_PROVISIONED_OK; 
                    }
                    else {
                        return ICON_NOT_PROVISIONED; 
                    }
            }
        }
        else {
            return null;
        }
    }

    /**
     * Only the provisioned and not-provisioned lines include a status label; non-instance nodes
     * add nothing.
     */
    public static String tooltipAppend(ServiceTreeNode node) {
        if (node.getType() == ServiceTreeNode.Type.SERVICE_INSTANCE) {
            ServiceNode sn = node.getData();
            switch (sn.getState()) {
                case PROVISIONED :
                    return "\nState: Provisioned [" + getStatus(sn.getStatus()) + "]"; 
                case INCOMPLETE :
                    return "\nState : Incomplete";
                case TEMPLATE :
                    return "\nState: Template";
                case DATA_ONLY :
                    return "\nState: Data Only";
                default :
                    return "\nState: Not Provisioned [" + getStatus(sn.getStatus()) + "]"; 
            }
        }
        else {
            return ""; 
        }
    }

    /**
     * OK and any status not listed here both read as "OK".
     */
    private static String getStatus(ServiceStatus status) {
        switch (status) {
            case DELETED :
                return "Deleted"; 
            case COMPROMISED :
                return "Compromised"; 
            case DRAFT :
                return "Draft"; 
            case USER_DRAFT :
                return "User Draft"; 
            case ERROR :
                return "Error"; 
            case IMPORTED :
                return "Imported"; 
            case MODIFIED: 
                return "Modified"; 
            case NOT_FOUND : 
                return "Not Found";
            default :
                return "OK";
        }
    }

    public String getId() {
        return getUniqueId(wrapper); 
    }

    /**
     * Service nodes and root or parentless nodes use their own id. Other nodes are prefixed with
     * the parent's id, so a membership "m1" under "svc7" becomes "svc7-m1", and the same
     * membership id stays distinct under different parents.
     */
    @Override
    public String getUniqueId(DefaultMutableTreeNode wrapper) {
        final ServiceTreeNode node = (ServiceTreeNode)wrapper;
        if (node.isServiceNode()) {
            return node.getId();
        }
        else if (node.getParent() == null || node.isRoot()) {
            return node.getId();
        }
        else {
            return ((ServiceTreeNode)node.getParent()).getId() + "-" + node.getId(); 
        }
    }

    /**
     * Throws ClassCastException if the wrapper is a non-null node of another type.
     */
    private ServiceTreeNode node() {
        return (ServiceTreeNode)wrapper;
    }

}
