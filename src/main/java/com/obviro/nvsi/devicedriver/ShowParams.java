package com.obviro.nvsi.devicedriver;

import com.obviro.ddi.show.model.ShowData;
import com.obviro.ddi.show.model.ShowDataType;
import com.obviro.nvsi.transport.BaseOutParams;

import java.util.List;

/**
 * What a device driver can show of a device: the kinds of data it offers, or the data of one kind.
 */
public class ShowParams extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    /**
     * Holds the kinds offered or the data of one kind, as the class says; each is null until set.
     */
    private List<ShowDataType> types;
    private ShowData data;

    public List<ShowDataType> getTypes()
    {
        return types;
    }

    public void setTypes(List<ShowDataType> types)
    {
        this.types = types;
    }

    public ShowData getData()
    {
        return data;
    }

    public void setData(ShowData data)
    {
        this.data = data;
    }

    /**
     * The message of the error the call ended with, or null.
     */
    public String getError()
    {
        // A null response gives null; otherwise this returns whatever the response's getMessage
        // gives.
        return getResponse() != null ? getResponse().getMessage() : null;
    }
}
