/*
 * Pairs a job tree node with a numeric difference and a position index so entries can be sorted by
 * that difference and labelled from the node's own text.
 */
package com.obviro.netview.ui.component.rc.jobviewer.domain;

import com.obviro.nvsi.inventory.job.model.BaseJobNode;
import com.obviro.nvsi.inventory.job.model.JobMessage;
import com.obviro.nvsi.inventory.job.model.JobNode;

public class JobChartData implements Comparable<JobChartData> {
    BaseJobNode node;
    long diff;
    int index;

    public JobChartData(long diff, int index, BaseJobNode node) {
        this.diff = diff;
        this.index = index;
        this.node = node;
    }

    public long getDiff() {
        return diff;
    }

    public int getIndex() {
        return index;
    }

    public void setDiff(long diff) {
        this.diff = diff;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Orders ascending by diff alone; two entries with equal diff compare as 0 whatever their
     * index or node, e.g. diffs 5 and 5 compare equal while 3 sorts before 5.
     */
    public int compareTo(JobChartData o) {
        return Long.valueOf(this.diff).compareTo(o.getDiff());
    }

    public BaseJobNode getNode() {
        return node;
    }

    /**
     * Casts by node type, so a node whose type code disagrees with its actual class throws
     * ClassCastException here.
     */
    public String getLabel() {
        // Node type 0 is a job, anything else is a message
        if (node.getNodeType() == 0) {
            return ((JobNode) node).getDescription();
        } else {
            return ((JobMessage) node).getMsgText();
        }
    }

    public void setNode(BaseJobNode node) {
        this.node = node;
    }
}
