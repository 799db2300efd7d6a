// Stand-in for the application server's edit-session key (IEditKey): names one edit session of the stand-in's write service.
package com.obviro.standin.appserver;

import com.obviro.transport.beans.IEditKey;

/**
 * The key of an edit session; equal when the ids are.
 */
public class StandInEditKey implements IEditKey
{
    private static final long serialVersionUID = 1L;

    private String id;

    public StandInEditKey()
    {
    }

    StandInEditKey(String id)
    {
        this.id = id;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof StandInEditKey && id != null && id.equals(((StandInEditKey) o).id);
    }

    @Override
    public int hashCode()
    {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return id;
    }
}
