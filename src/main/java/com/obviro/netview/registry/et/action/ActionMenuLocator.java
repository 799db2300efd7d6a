/*
 * Builds the context menu for task definition (RC-TaskDef) entities. The constructor registers
 * ActionActionImpl under the module name "ActionMenuActions", which the items name as their
 * handler; the New and Web containers name "equipmentGroupMenuAction" instead. The constructor
 * also loads a second bundle for the ACLI editor labels. locate() builds a fresh list on each call
 * from top-level items and three containers (New, Copy, Web) whose children are attached to the
 * container descriptor. Each item is gated by a permission grant, a renderMethodResultsTrue check
 * named by string, or single selection, and is placed by its priority value.
 */
package com.obviro.netview.registry.et.action;

import com.obviro.netview.app.action.ActionActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.task.IActionDefs;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Context menu for action (task definition) entities.
 */
public class ActionMenuLocator extends AbstractMenuLocator implements
      IActionDefs {
   
   /**
    * Message category of the action menu.
    */
   public static final String MSG_CAT = "menu.action";
   /**
    * Message category of the ACLI editor messages.
    */
   public static final String ACLI_MSG_CAT = "acli.editor";

   /**
    * Ids of the menu items of the action menu.
    */
   static final String NEW_ID = "acNewActionId"; // New Menu Entry
   static final String NEW_SHOW_ID = "acNewShowId";
   static final String NEW_CONFIG_ID = "acNewConfigId";
   static final String NEW_CONFIG_FILE_ID = "acNewConfigFileId";
   static final String NEW_EXTERNAL_ID = "acNewExternalId";
   static final String NEW_PERL_ID = "acNewPerlId";
   static final String NEW_REST_ID = "acNewRestId";
   
   static final String NEW_ACLI_ID = "acNewACLIActId";
   static final String EDIT_ID = "acEditActId"; // Edit Menu Entry
   static final String DELETE_ID = "acDeleActId"; // Delete Menu Entry
   static final String COPY_CNT_ID = "acCopyCntId"; // copy container id
   static final String COPY_FULL_ID = "acCopyActFullId"; // Copy (FULL)
   static final String COPY_ID = "acCopyActId"; // Copy (no assoc)
   static final String VIEW_ID = "acViewScriptId"; // View Source Code
   static final String EXEC_ID = "acExecActId"; // Execute Action
   static final String HISTORY_ID = "acHistActId"; // History Menu Entry
   static final String AUDIT_ID = "acAudiutActId"; // Audit Menu Entry
   static final String SHOW_LAST_ID = "acShowLastActId"; // Show Last Menu
   static final String SCHEDULE_ID = "acSchedulId";
   static final String ADD_TO_GRP_ID = "acAddToGroupId";
   static final String WEB_ID = "acWebActId";
   static final String WEB_DEPLOY_ID = "acWebDeployActId";
   static final String WEB_UNDEPLOY_ID = "acWebUndeployActId";
   static final String WEB_EXPORT_WSDL_ID = "acWebExportActId";
   public final static String SEEDED_TASKDEF_CHECK_ADHOC_KEY = "check_seeded_taskdefs";

   /**
    * Only the New submenu labels are read from this bundle, under ACLI_MSG_CAT; every other label
    * and icon comes from msg(n).
    */
   private IMessages acliMessage;
   /**
    * Registers the menu actions and loads the ACLI editor messages.
    */
   public ActionMenuLocator() {
      // Loader registers the same entity type and bundle name for RC-TaskDef.
      super(MSG_CAT, "RC-TaskDef", "localization.rctask");
      // The name registered here is the string every item passes as its second argument, except
      // the New and Web containers; Loader also names it as the import/export implementor for
      // RC-TaskDef.
      addModule("ActionMenuActions", ActionActionImpl.class);
      acliMessage = MessageFactory.load("localization.acli_messages");
   }

   /**
    * Creates the menu descriptors of the action menu.
    * 
    * @return the menu descriptors
    */
   @Override
   public List<BaseMenuDescriptor<?>> locate() {
      /*
       * - New -
       *   - show cmd : newShowCommandAction
       *   - configure cmd : newConfigureCommandAction
       *   - config file generation : newConfigFileGenerationAction
       *   - external : newExternalExecutableAction
       *   - perl script : newPerlScriptAction     
       *   - rest : newRESTfulWebAction
       * - Edit     : editAction
       * - Delete     : deleteAction
       * - Copy
       *   - Full     : copyFullAction
       *   - Data     : copyAction
       * - ViewSource : onScriptViewAction
       * - Execute     : executeAction
       * - History : historyAction
       * - Web : webDeploy, webUndeploy, webExportWSDL
       * - View Audit Trails    : auditAction
       * - Show Last Result    : showLastResult
       * - Schedule : scheduleAction
       * - Add to Action Group : addToActionGroupAction
       */
      final List<BaseMenuDescriptor<?>> items = Lists.newArrayList();
      // sc and mc are reused: sc holds the New container, then Copy, then Web. Each container must
      // therefore be added to items before sc is reassigned, or the earlier container would be
      // lost.
      MenuContainerDescriptor sc;
      UserMenuItemDescriptor mc;

      // +--------+
      // | NEW ACTION MENU
      // +--------+
      sc = (MenuContainerDescriptor) MenuItem
            .createContainer(
                  NEW_ID,
                  "equipmentGroupMenuAction",
                  msg(1))
            .grant(Perm.WRITE("AC:AdaptiveCLI"))
            .icon(msg(101))
            .priority(-3);
      // items keeps a reference to sc, so the children added below still belong to the listed
      // container.
      items.add(sc);

            // The children differ only in label, in the kind of action passed to actionNew and in
            // their priorities 1 to 6; all of them share the icon msg(111).
            mc = MenuItem
                  .create(NEW_SHOW_ID, "ActionMenuActions", acliMessage.get(ACLI_MSG_CAT, "type.show"))
                  .icon(msg(111))
                  .actionNew("newShowCommandAction")
                  .priority(1);
            sc.add(mc);

            mc = MenuItem
                  .create(NEW_CONFIG_ID, "ActionMenuActions", acliMessage.get(ACLI_MSG_CAT, "type.configure"))
                  .icon(msg(111))
                  .actionNew("newConfigureCommandAction")
                  .priority(2);
            sc.add(mc);

            // Besides the container's write grant on AC:AdaptiveCLI, this child carries its own
            // execute grant on NR:ConfigFileGeneration.
            mc = MenuItem
                  .create(NEW_CONFIG_FILE_ID, "ActionMenuActions", acliMessage.get(ACLI_MSG_CAT, "type.generate"))
                  .icon(msg(111))
                  .actionNew("newConfigFileGenerationAction")
                  .priority(3)
                  .grant(Perm.EXECUTE("NR:ConfigFileGeneration"));
            sc.add(mc);

            mc = MenuItem
                  .create(NEW_EXTERNAL_ID, "ActionMenuActions", acliMessage.get(ACLI_MSG_CAT, "type.external.command"))
                  .icon(msg(111))
                  .actionNew("newExternalExecutableAction")
                  .priority(4);
            sc.add(mc);

            // Like the config file child, the Perl child adds its own execute grant, here on
            // AC:AdaptiveCLITypePerlScript.
            mc = MenuItem
                  .create(NEW_PERL_ID, "ActionMenuActions", acliMessage.get(ACLI_MSG_CAT, "type.perl"))
                  .icon(msg(111))
                  .actionNew("newPerlScriptAction")
                  .priority(5)
                  .grant(Perm.EXECUTE("AC:AdaptiveCLITypePerlScript"));
            sc.add(mc);

            mc = MenuItem
                  .create(NEW_REST_ID, "ActionMenuActions", acliMessage.get(ACLI_MSG_CAT, "type.rest"))
                  .icon(msg(111))
                  .actionNew("newRESTfulWebAction")
                  .priority(6);
            sc.add(mc);
            
         // Top-level priorities run -3, -2 and -1 for New, Edit and Copy, 0 for Execute, and rise
         // to 15 for Add to group; Delete sets no priority and calls lower() instead.
         items.add(MenuItem
               .create(EDIT_ID, "ActionMenuActions", msg(2))
               .icon(msg(102))
               .grant(Perm.WRITE("AC:AdaptiveCLI"))
               .renderMethodResultsTrue("editAllowed")
               .actionEdit("editAction")
               .priority(-2));

      // Delete is configured on mc in a separate statement and has no grant of its own here, so
      // deleteAllowed is the only check this method sets on it.
      mc = MenuItem.create(DELETE_ID,
            "ActionMenuActions", msg(3));
      mc.icon(msg(103)).lower()
            .renderMethodResultsTrue("deleteAllowed")
            .actionDelete("deleteAction");
      items.add(mc);
      // The write grant and the copyAllowed check are set on the container only; Full (priority 0)
      // and Data (priority 1) set neither themselves.
      sc = (MenuContainerDescriptor)  MenuItem
              .createContainer(COPY_CNT_ID, "ActionMenuActions", msg(13))
              .icon(msg(113))
              .priority(-1)
              .grant(Perm.WRITE("AC:AdaptiveCLI"))
              .renderMethodResultsTrue("copyAllowed");
         mc = MenuItem
               .create(COPY_FULL_ID, "ActionMenuActions", msg(15))
               .icon(msg(115))
               .actionEdit("copyFullAction")
               .priority(0);
         sc.add(mc);
         mc = MenuItem
               .create(COPY_ID, "ActionMenuActions", msg(16))
               .icon(msg(116))
               .actionEdit("copyAction")
               .priority(1);
         sc.add(mc);
      // View Source is added before the Copy container, so the order in items (View at 4, then
      // Copy at -1) differs from the priority order.
      items.add(MenuItem
            .create(VIEW_ID, "ActionMenuActions", msg(17))
            .icon(msg(117))
            .grant(Perm.READ("AC:AdaptiveCLI"))
            .renderMethodResultsTrue("scriptViewAllowed")
            .actionEdit("onScriptViewAction")
            .priority(4));
      items.add(sc);
      // Execute carries no permission grant here and depends only on executeAllowed.
      items.add(MenuItem
            .create(EXEC_ID, "ActionMenuActions", msg(4))
            .icon(msg(104))
            .renderMethodResultsTrue("executeAllowed")
            .actionExecute("executeAction")
            .priority(0));
      items.add(MenuItem
            .create(HISTORY_ID, "ActionMenuActions", msg(5))
            .icon(msg(105))
            .renderMethodResultsTrue("historyAllowed")
            .action("historyAction")
            .priority(5));

      // +--------+
      // | WEB ACTION MENU
      // +--------+
      sc = (MenuContainerDescriptor) MenuItem
            .createContainer(WEB_ID, "equipmentGroupMenuAction", msg(6))
            .icon(msg(106))
            .grant(Perm.EXECUTE("RCCore:TaskWebService"))
            .priority(6);
      items.add(sc);

         mc = MenuItem.create(WEB_DEPLOY_ID,
               "ActionMenuActions", msg(7));
         mc.icon(msg(107))
               .renderMethodResultsTrue("webDeployAllowed")
               .action("webDeploy")
               .priority(7);
         sc.add(mc);

         mc = MenuItem.create(WEB_UNDEPLOY_ID,
               "ActionMenuActions", msg(8));
         mc.icon(msg(108))
               .renderMethodResultsTrue("webUndeployAllowed")
               .action("webUndeploy")
               .priority(8);
         sc.add(mc);

         // Unlike deploy and undeploy, Export WSDL has no render check of its own.
         mc = MenuItem.create(WEB_EXPORT_WSDL_ID,
               "ActionMenuActions", msg(9));
         mc.icon(msg(109)).action("webExportWSDL")
               .priority(9);
         sc.add(mc);

      // Audit is limited to a single selection rather than being gated by a render method.
      mc = MenuItem
            .create(AUDIT_ID, "ActionMenuActions", msg(10));
      mc.icon(msg(110))
            .priority(10)
            .renderOnlySingleSelect()
            .action("auditAction");
      items.add(mc);

      items.add(MenuItem
            .create(SHOW_LAST_ID, "ActionMenuActions", msg(12))
            .icon(msg(112))
            .renderMethodResultsTrue("showLastResultAllowed")
            .action("showLastResult")
            .priority(11));

      // Schedule has no render method and is gated only by ADD on RCCore:ConfigureScheduleMgr; its
      // priority jumps from 11 to 14.
      items.add(MenuItem
            .create(SCHEDULE_ID, "ActionMenuActions", msg(14))
            .icon(msg(114))
            .action("scheduleAction")
            .priority(14)
            .grant(Perm.ADD("RCCore:ConfigureScheduleMgr")));

      items.add(MenuItem
            .create(ADD_TO_GRP_ID, "ActionMenuActions", msg(18))
            .icon(msg(118))
            .renderMethodResultsTrue("addToActionGroupsAllowed")
            .action("addToActionGroupAction")
            .priority(15));

      return items;
   }
}
