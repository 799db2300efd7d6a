package com.obviro.nvsi.inventory.context;

/**
 * Registers and updates the selection contexts that the server keeps for portlets.
 */
public interface IContextService
{
  /**
   * Registers a broadcasting context of the given type for a portlet.
   */
  IWebContext registerContext(String entityType, String portletId);

  /**
   * Creates a context that points at one entity, for a portlet.
   */
  IWebContext createContext(String entityType, String id, String portletId, Object... params);

  /**
   * Updates the server's copy of a context returned by registerContext or createContext.
   */
  void updateContext(IWebContext context);
}
