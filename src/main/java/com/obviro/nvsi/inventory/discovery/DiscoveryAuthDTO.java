package com.obviro.nvsi.inventory.discovery;

import java.io.Serializable;

import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.redcell.interfaces.equipment.auth.CommunicationType;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;

/**
 * An authentication used by a discovery network, with the protocol and connection settings to
 * use it with. A new one carries the authentication it defines in its auth model.
 * <p>
 * Entries are told apart by the index the editing panel gives them, so an edited copy equals the
 * entry it was cloned from.
 */
public class DiscoveryAuthDTO implements Serializable, Cloneable
{
  private static final long serialVersionUID = 1L;

  /**
   * Must be unique among a panel's entries. Changing it while an entry is in a hash set or map
   * leaves that entry unfindable there.
   */
  private int hashCodeIndx;
  private boolean isNew;
  private boolean selected;
  private String authOid;
  private AuthenticationDTO authModel;
  private ProtocolType protocolType;
  private CommunicationType communicationType;
  private int timeout;
  private int retries;
  private int port;

  public int getHashCodeIndx()
  {
    return hashCodeIndx;
  }

  public void setHashCodeIndx(int hashCodeIndx)
  {
    this.hashCodeIndx = hashCodeIndx;
  }

  public boolean isNew()
  {
    return isNew;
  }

  public void setNew(boolean isNew)
  {
    this.isNew = isNew;
  }

  public boolean isSelected()
  {
    return selected;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  public String getAuthOid()
  {
    return authOid;
  }

  public void setAuthOid(String authOid)
  {
    this.authOid = authOid;
  }

  public AuthenticationDTO getAuthModel()
  {
    return authModel;
  }

  public void setAuthModel(AuthenticationDTO authModel)
  {
    this.authModel = authModel;
  }

  public ProtocolType getProtocolType()
  {
    return protocolType;
  }

  public void setProtocolType(ProtocolType protocolType)
  {
    this.protocolType = protocolType;
  }

  public CommunicationType getCommunicationType()
  {
    return communicationType;
  }

  public void setCommunicationType(CommunicationType communicationType)
  {
    this.communicationType = communicationType;
  }

  public int getTimeout()
  {
    return timeout;
  }

  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }

  public int getRetries()
  {
    return retries;
  }

  public void setRetries(int retries)
  {
    this.retries = retries;
  }

  public int getPort()
  {
    return port;
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  /**
   * @return the connection settings as shown in the tables
   */
  public String getPropSummary()
  {
    return "Timeout: " + timeout + ", Retries: " + retries + ", Port: " + port;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // A shallow copy. The clone shares authModel and the other objects with the original and keeps
    // its index, so the two are equal.
    return super.clone();
  }

  @Override
  public boolean equals(Object obj)
  {
    // Only the index counts, so entries with the same index are equal whatever their settings.
    // Entries whose index was never set are all equal at 0, and a HashSet keeps only one of them.
    return obj instanceof DiscoveryAuthDTO && ((DiscoveryAuthDTO) obj).hashCodeIndx == hashCodeIndx;
  }

  @Override
  public int hashCode()
  {
    return hashCodeIndx;
  }
}
