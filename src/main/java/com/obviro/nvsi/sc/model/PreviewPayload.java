package com.obviro.nvsi.sc.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A message on the preview topic: the preview of one more service (while the previews are being
 * worked out), or all previews by oid when they are complete.
 */
public class PreviewPayload implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Only the map constructor sets this, so a single preview arrives with it false and
     * previewData null.
     */
    public boolean isComplete;
    public String currentOid;
    public String currentPreview;
    public Map<String, String> previewData;

    public PreviewPayload()
    {
    }

    public PreviewPayload(String currentOid, String currentPreview)
    {
        this.currentOid = currentOid;
        this.currentPreview = currentPreview;
    }

    /**
     * The map is kept as given, not copied.
     */
    public PreviewPayload(Map<String, String> previewData)
    {
        this.isComplete = true;
        this.previewData = previewData;
    }
}
