/*
 * Pairs each membership definition with the number of children already under it, and filters the
 * memberships offered for an add or create action. With no selected node, every membership is
 * returned with a count of zero. Otherwise a membership is kept only if its add or create flag
 * allows the action and it is unlimited or still below its maximum.
 */
package com.obviro.netview.app.service.editor.services.vo;

import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceMemberProp;
import com.obviro.redcell.service.adaptive.api.model.ServiceMembershipNode;
import com.google.common.collect.Lists;

import java.util.List;

public class MemberModel
{
    ServiceMembershipNode data;
    /**
     * Number of children under the selected node's direct child whose OID matches the membership;
     * zero when there is no such child or no selection.
     */
    int count;
    
    public MemberModel(ServiceMembershipNode data, int count)
    {
        this.data = data;
        this.count = count;
    }
    
    public ServiceMembershipNode getData() {
        return data;
    }
    public int getCount() {
        return count;
    }
    
    public static List<MemberModel> createModel(List<ServiceMembershipNode> members, ServiceTreeNode selected, boolean isAdd) {
        List<MemberModel> ret = Lists.newArrayList();

        for (ServiceMembershipNode n : members) {
            if (selected != null) {
                final boolean isAllowed = isAdd 
                    ? !n.hasProperty(ServiceMemberProp.NO_USER_ADD) 
                    : !n.hasProperty(ServiceMemberProp.NO_USER_CREATE);

                if (isAllowed) {
                    ServiceTreeNode found = selected.findDirectChild(n.getOID());
                    final int count = found != null ? found.getChildCount() : 0;
                    // Example: with a max of 3 and 2 existing children, 2 < 3 keeps the entry.
                    // With 3 children it is dropped unless the membership is unlimited.
                    if (n.isUnlimited() || count < n.getMax()) {
                        ret.add(new MemberModel(n, count));
                    }
                }
            }
            else {
                ret.add(new MemberModel(n, 0));
            }
        }
        return ret;
    }
}
