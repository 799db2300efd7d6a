package com.obviro.nvsi.circuits;

import java.io.Serializable;
import java.util.List;

/**
 * The path of a circuit between its end points A and Z, hop by hop in each direction.
 */
public class CircuitPathDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The accessors are spelled getaName and setaName so bean tools read the property as aName;
     * getAName would make it AName.
     */
    private String aName;
    private String zName;
    /**
     * One CircuitDetailsDTO per hop; the setters store the lists as passed, and they stay null
     * until set.
     */
    private List<CircuitDetailsDTO> forwardPath;
    private List<CircuitDetailsDTO> returnPath;

    public String getaName()
    {
        return aName;
    }

    public void setaName(String aName)
    {
        this.aName = aName;
    }

    public String getzName()
    {
        return zName;
    }

    public void setzName(String zName)
    {
        this.zName = zName;
    }

    public List<CircuitDetailsDTO> getForwardPath()
    {
        return forwardPath;
    }

    public void setForwardPath(List<CircuitDetailsDTO> forwardPath)
    {
        this.forwardPath = forwardPath;
    }

    public List<CircuitDetailsDTO> getReturnPath()
    {
        return returnPath;
    }

    public void setReturnPath(List<CircuitDetailsDTO> returnPath)
    {
        this.returnPath = returnPath;
    }
}
