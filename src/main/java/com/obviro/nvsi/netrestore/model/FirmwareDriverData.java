package com.obviro.nvsi.netrestore.model;

import com.obviro.ddi.deploy.model.ImageType;

import java.io.Serializable;
import java.util.List;

/**
 * A device driver that can deploy OS images: the image types it takes and whether an image may
 * have several files.
 */
public class FirmwareDriverData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String ownerCode;
    private String name;
    /**
     * Null until set; the given list is kept, not copied.
     */
    private List<ImageType> imageTypes;
    /**
     * False when an image for this driver may have only one file. OSImageData keeps a list of
     * local file names either way.
     */
    private boolean multiFile;

    public String getOwnerCode()
    {
        return ownerCode;
    }

    public void setOwnerCode(String ownerCode)
    {
        this.ownerCode = ownerCode;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<ImageType> getImageTypes()
    {
        return imageTypes;
    }

    public void setImageTypes(List<ImageType> imageTypes)
    {
        this.imageTypes = imageTypes;
    }

    public boolean isMultiFile()
    {
        return multiFile;
    }

    public void setMultiFile(boolean multiFile)
    {
        this.multiFile = multiFile;
    }
}
