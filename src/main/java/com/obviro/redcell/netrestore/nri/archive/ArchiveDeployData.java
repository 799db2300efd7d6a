package com.obviro.redcell.netrestore.nri.archive;

import com.obviro.ddi.deploy.model.DeployData;

import java.io.Serializable;

/**
 * A configuration deploy: the deploy of an archived configuration, whether it is only previewed,
 * and the label the result is saved under.
 */
public class ArchiveDeployData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This object serializes only if the DeployData held here does; otherwise writing it throws
     * NotSerializableException.
     */
    private DeployData data;
    /**
     * Defaults to false, so a deploy is not a preview unless this is set.
     */
    private boolean previewOnly;
    private String label;

    /**
     * Leaves data and label null and previewOnly false.
     */
    public ArchiveDeployData() {
    }

    public ArchiveDeployData(DeployData data, boolean previewOnly, String label) {
        this.data = data;
        this.previewOnly = previewOnly;
        this.label = label;
    }

    public DeployData getData() {
        return data;
    }

    public void setData(DeployData data) {
        this.data = data;
    }

    public boolean isPreviewOnly() {
        return previewOnly;
    }

    public void setPreviewOnly(boolean previewOnly) {
        this.previewOnly = previewOnly;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
