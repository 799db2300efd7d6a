package com.obviro.nvsi.netrestore.model;

import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ScriptDTO;
import com.obviro.nvsi.transport.BaseOutParams;

/**
 * An OS image or configlet as the server gives it for editing; a configlet comes with its action
 * definition and script.
 */
public class OSImageParams extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    /**
     * Set for both kinds of item. The action definition and script belong only to a configlet, so
     * for a plain OS image they can stay null.
     */
    private OSImageData oSImage;
    private ACLIDTO acliDTO;
    private ScriptDTO script;

    public OSImageData getOSImage()
    {
        return oSImage;
    }

    public void setOSImage(OSImageData oSImage)
    {
        this.oSImage = oSImage;
    }

    public ACLIDTO getAcliDTO()
    {
        return acliDTO;
    }

    public void setAcliDTO(ACLIDTO acliDTO)
    {
        this.acliDTO = acliDTO;
    }

    public ScriptDTO getScript()
    {
        return script;
    }

    public void setScript(ScriptDTO script)
    {
        this.script = script;
    }
}
