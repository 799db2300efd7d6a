package com.obviro.nvsi.inventory.actionitem;

import java.util.List;

import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;

/**
 * Action items.
 */
public interface IActionItemService
{
  /**
   * @return a new, unsaved action item
   */
  ActionItemData createActionItem();

  /**
   * @return a new, unsaved action item about the service
   */
  ActionItemData createActionItemForService(String serviceOid);

  /**
   * @return a new, unsaved action item about the service, filled in from the definition
   */
  ActionItemData createActionItemForService(String serviceOid, String definitionOid);

  /**
   * The two createActionItemForService methods share a name and differ only in argument count.
   * That is how the overloading proxy tells the calls apart, so another overload with the same
   * count would clash.
   */
  ActionItemData createActionItemForDefinition(String definitionOid);

  ActionItemData getActionItem(String actionItemOid);

  /**
   * Saves a new item or changes a stored one, reporting the result as ModificationParams.
   */
  ModificationParams saveActionItem(ActionItemData actionItem);

  /**
   * Archives the action items that the user, or one of the user's groups, may archive.
   */
  ReturnParams archiveActionItems(List<String> actionItemOids, String userId, List<String> userGroups);
}
