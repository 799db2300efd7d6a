/*
 * Fills a tree user object's text, icon, tooltip, leaf and expanded flags and a state type from
 * the job node that the tree node itself is. Jobs become expanded branches whose state type is
 * always COMPLETED (100), which equals TYPE_DEFAULT and is marked shown in the default state map;
 * messages become leaves whose state type is their message type.
 */
package com.obviro.netview.ui.component.rc.jobviewer.domain;

import com.obviro.nvsi.inventory.job.model.BaseJobNode;
import com.obviro.nvsi.inventory.job.model.JobMessage;
import com.obviro.nvsi.inventory.job.model.JobNode;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;

import javax.swing.tree.DefaultMutableTreeNode;

public class JobUserObject extends AbstractTreeUserObject {

    /** serialVersionUID. */
    private static final long serialVersionUID = -4727072579562162903L;

    Integer stateType;

    @Override
    public void setDefaults(DefaultMutableTreeNode wrapper) {
        // The tree node must itself be a BaseJobNode; any other DefaultMutableTreeNode fails this
        // cast.
        BaseJobNode node = (BaseJobNode) wrapper;
        // Node type 0 is a job, anything else is a message
        if (node.getNodeType() == 0) {
            JobNode job = (JobNode) node;
            setText(job.getDescription());
            setLeaf(false);
            setExpanded(true);
            // Child permission is set on the tree node as well as the user object, so the tree
            // model's own rule matches the leaf flag.
            node.setAllowsChildren(true);
            setIcon(JobNodeHelper.getJobIcon(job.getState(), job.getStatus()));
            setStateType(JobNodeHelper.COMPLETED);
            // Tooltip is the time value followed by the text, e.g. a time of 1500 and description
            // Backup gives "1500: Backup".
            setTooltip(String.format("%s: %s", String.valueOf(job.getTime()), job
                    .getDescription()));
        } else {
            JobMessage msg = (JobMessage) node;
            setText(msg.getMsgText());
            setLeaf(true);
            node.setAllowsChildren(false);
            setIcon(JobNodeHelper.getMessageIcon(msg.getType()));
            setStateType(msg.getType());
            setTooltip(String.format("%s: %s", String.valueOf(msg.getTime()),
                    msg.getMsgText()));
        }
    }

    @Override
    public String getUniqueId(DefaultMutableTreeNode wrapper) {
        // Uses the job node's own id as the tree's unique id for this entry.
        return ((BaseJobNode) wrapper).getId();
    }

    public Integer getStateType() {
        return stateType;
    }

    public void setStateType(Integer stateType) {
        this.stateType = stateType;
    }
}
