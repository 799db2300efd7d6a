package com.obviro.nvsi.inventory.context;

import java.io.Serializable;

/**
 * The selection context that portlets share: which entity is selected, by whom it was sent and in
 * which domain. The context key names the context registered on the server.
 */
public interface IWebContext extends Serializable
{
  /**
   * The interface has no setter for the key, so its users cannot move a context to another
   * registered one.
   */
  String getContextKey();

  Long getDomainId();

  void setDomainId(Long domainId);

  String getEntityType();

  void setEntityType(String entityType);

  String getId();

  void setId(String id);

  /**
   * Compared by isSenderMyself against the caller's entity type.
   */
  String getSenderType();

  void setSenderType(String senderType);

  /**
   * @return true when the context was sent by a portlet of the given entity type
   */
  boolean isSenderMyself(String entityType);
}
