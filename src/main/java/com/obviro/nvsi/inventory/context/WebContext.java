package com.obviro.nvsi.inventory.context;

/**
 * A plain holder for a selection context. The no-argument constructor leaves every field null,
 * including the key, until its setters run.
 */
public class WebContext implements IWebContext
{
  private static final long serialVersionUID = 1L;

  private String contextKey;
  private Long domainId;
  private String entityType;
  private String id;
  private String senderType;

  public WebContext()
  {
  }

  public WebContext(String contextKey)
  {
    this.contextKey = contextKey;
  }

  public String getContextKey()
  {
    return contextKey;
  }

  public void setContextKey(String contextKey)
  {
    this.contextKey = contextKey;
  }

  public Long getDomainId()
  {
    return domainId;
  }

  public void setDomainId(Long domainId)
  {
    this.domainId = domainId;
  }

  public String getEntityType()
  {
    return entityType;
  }

  public void setEntityType(String entityType)
  {
    this.entityType = entityType;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getSenderType()
  {
    return senderType;
  }

  public void setSenderType(String senderType)
  {
    this.senderType = senderType;
  }

  public boolean isSenderMyself(String entityType)
  {
    // A context with no sender type is never from myself, and a null argument never matches.
    return senderType != null && senderType.equals(entityType);
  }

  @Override
  public String toString()
  {
    return "WebContext[" + contextKey + ", " + entityType + ":" + id + ", domain " + domainId + "]";
  }
}
