/*
 * Two-pane view for editing the configuration of one equipment entity: a category tree on the left
 * and an entity editor on the right. Selecting an entity node sets the action to LOAD and submits
 * this view through NVThreadService. onAsyncExecute fetches the entity, and renderView builds a
 * ServiceObjectEditor inside editRoot. Edit, Cancel and save success rebuild that editor with new
 * read-only and updateable flags. Save goes through the same async pair with the action set to
 * SAVE. The shared action, isLoading, isEdit, hasContainment and loadError fields drive button
 * visibility, read through EL expressions that resolve against this registered instance.
 */
package com.obviro.netview.app.eqmgr.configure;

import com.obviro.netview.app.service.editor.services.ServiceObjectEditor;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.AsyncWrapper;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.beanobject.IBOSaveListener;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.redcell.interfaces.equipment.configure.IDiscreteCategoryService;
import com.obviro.redcell.interfaces.equipment.configure.dto.DCTreeNode;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.tree.AbstractTreeController;
import com.obviro.web.component.ifw.tree.ITreeController;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;

import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.collections.CollectionUtils;

public class DiscreteTreeView extends AbstractTreeController<DCTreeNode, DiscreteTreeUserObject> implements
         ITreeController<DCTreeNode, DiscreteTreeUserObject>, IAsyncComponent<UIComponent>,
         IAsyncView<AsyncWrapper<Boolean>>, IPopupContext, IBOSaveListener {

   /**
    * The constructor registers this instance under this id, and every EL.get(CID, ...) binding in
    * getComponent resolves its getters and listeners through it.
    */
   static final String CID = "DCTreeView";
   IDiscreteCategoryService service;
   IDSIWriteService dsi;
   BeanEntity eqm;
   DCTreeNode rootNode;
   boolean isLoading;
   HtmlPanelGroup editRoot;
   IPopupPanel<?, ?> popup;
   BeanObject model;
   boolean isEdit;
   boolean hasContainment;
   boolean loadError;
   /**
    * Null until the first selection or save. It chooses the branch in both async callbacks, and
    * renderView sets it back to LOAD when it finishes.
    */
   Action action;
   ServiceObjectEditor editor;

   private enum Action {
      LOAD, SAVE
   }

   DiscreteTreeView(BeanEntity eqm) {
      ComponentRegistry.register(CID, this);
      this.eqm = eqm;
      service = ServiceFactory.get(IDiscreteCategoryService.class);
      dsi = ServiceFactory.get(IDSIWriteService.class);
   }

   public static DiscreteTreeView create(BeanEntity equipMgr) {
      return new DiscreteTreeView(equipMgr);
   }

   @Override
   public void initDataModel() {
      // Synthetic parent with id 0 and name "*" that holds the service's top-level nodes;
      // buildTree hides it with hideRootNode.
      DCTreeNode rootNode = DCTreeNode.createCategoryNode(0L, "*", null);
      List<DCTreeNode> roots = service.findTree(eqm.getValue("RedCell.Config.EquipmentManager_Owner"));
      sort(roots);
      rootNode.addChildren(roots);
      setRoot(rootNode, DiscreteTreeUserObject.class);
   }

   /**
    * Sorts each level in place by DCTreeNode's natural order, then recurses into the children. A
    * null or empty child list ends the recursion, so leaves stop it.
    */
   private void sort(List<DCTreeNode> children) {
      if (CollectionUtils.isNotEmpty(children)) {
         Collections.sort(children);
         for (DCTreeNode node : children) {
            sort(node.getChildren());
         }
      }
   }

   @Override
   public UIComponent getComponent() {

      PanelBuilder root = Component.panel().autoPanelWidth();

      // Kept as a field because loading, errors and edit toggles replace its children after the
      // layout is built.
      editRoot = (HtmlPanelGroup) Component.panel().styleCSS("margin-top:10px; overflow-x:auto;").build();

      root.add(
               Component
                        .panel()
                        .styleCSS("float:left; width:19.5%; height:650px;")
                        .add(Component
                                 .panel()
                                 .styleClass("clearfix")
                                 .styleCSS(
                                          "overflow-x:auto; height:644px; background-color:white; border:1px solid black; padding:2px; border-radius: 5px; ")
                                 .add(buildTree())))
               .add(
                        Component
                                 .panel()
                                 .styleCSS("float:right; width:80%; min-height: 650px;")
                                 .add(Component
                                          .panelBar()
                                          .titleGroup()
                                          .headingVE(EL.get(CID, "editTitle"))
                                          .end()
                                          .itemGroup()
                                          .add(Component
                                                   .buttonGroup()
                                                   .addButton(
                                                            Component.button(ButtonType.SAVE)
                                                                     .ve("rendered", EL.get(CID, "saveRendered"),
                                                                              Boolean.class)
                                                                     .actionListener(EL.get(CID, "onSave")))
                                                   .addButton(
                                                            Component.button(ButtonType.EDIT)
                                                                     .ve("rendered", EL.get(CID, "editRendered"),
                                                                              Boolean.class)
                                                                     .actionListener(EL.get(CID, "onEdit")))
                                                   .addButton(
                                                            Component.button(ButtonType.CANCEL)
                                                                     .ve("rendered", EL.get(CID, "cancelRendered"),
                                                                              Boolean.class)
                                                                     .actionListener(EL.get(CID, "onCancel")))
                                                   .addStatusComponent(EL.get(CID, "saving"), "Saving"))
                                          .end())
                                 .add(Component
                                          .panel()
                                          .styleCSS("margin-top:200px; margin-left:auto; margin-right:auto;")
                                          .loadingPanel("Loading Data from the Device...")
                                          .ve("rendered", EL.get(CID, "loading"), Boolean.class))
                                 .add(editRoot));

      // The close button is added only if setPopupReference was called before getComponent; a
      // later call does not add it.
      root.add(popup != null,
               Component.buttonGroup().addCloseButton(EL.get(CID, "onClose")));

      return root.build();
   }

   public String getEditTitle() {
      if (getSelectedNode() != null) {
         return getSelectedNode().getName();
      }
      return "Select a Configuration Item";
   }

   public void onClose(ActionEvent e) {
      popup.close();
   }

   public void onEdit(ActionEvent e) {
      enableEditing(Boolean.TRUE);
   }

   public void onCancel(ActionEvent e) {
      enableEditing(Boolean.FALSE);
   }

   /**
    * Setting SAVE before submitting makes isSaving true at once. That hides Save and Cancel until
    * renderView resets the action.
    */
   public void onSave(ActionEvent e) {
      action = Action.SAVE;
      NVThreadService.asyncSubmit(this, AsyncWrapper.create(true));
   }

   public boolean isSaving() {
      return (action != null && action == Action.SAVE) || (editor != null && editor.isSaving());
   }

   /**
    * Edit is hidden after a load error, when the entity has containment (it is already editing),
    * when nothing has loaded into editRoot yet, and while already in edit mode.
    */
   public boolean isEditRendered() {
      if (loadError || hasContainment) {
         return Boolean.FALSE;
      }
      if (editRoot != null && editRoot.getChildren().isEmpty()) {
         return Boolean.FALSE;
      }
      return !isEditMode();
   }

   public boolean isCancelRendered() {
      // With containment the view always opens in edit mode, so there is no read-only state to
      // cancel back to.
      if (hasContainment) {
         return Boolean.FALSE;
      }
      return isEditMode() && !isSaving();
   }

   public boolean isSaveRendered() {
      return isEditMode() && !isSaving();
   }

   public boolean isEditMode() {
      return isEdit;
   }

   /**
    * The tree value binds to the model getter, and each row's link class comes from the node's
    * DiscreteTreeUserObject.getStyleClass.
    */
   private Tree buildTree() {
      return (Tree) Component.tree().id("dctreecmp")
               .ve("value", EL.get(CID, "model"), DefaultTreeModel.class)
               .hideRootNode()
               .add(
                        Component.treeNode()
                                 .linkStyleClassVE("#{item.userObject.styleClass}")
                                 .addContent(this, "uniqueId", null, "treeLink")).build();
   }

   public boolean isLoading() {
      return isLoading;
   }

   @Override
   public void onAsyncExecute(AsyncWrapper<Boolean> userObject) {
      try {
         // Only LOAD fetches data here. For SAVE this step does only the pause, and the save
         // itself runs in renderView.
         if (action == Action.LOAD) {
            loadError = false;
            model = dsi.editEntity(getSelectedNode().getEntityType(), eqm.getEntityID());
         }
         Thread.sleep(100);
      } catch (Throwable t) {
         // Any failure, including Errors, is stored on the wrapper so renderView can show it
         // instead of building an editor.
         userObject.setThrowable(t);
      }
   }

   @Override
   public void renderView(AsyncWrapper<Boolean> userObject) {
      try {
         if (action == Action.LOAD) {
            if (userObject.hasError()) {
               showErrorPanel(userObject.getThrowable());
            } else {
               // An entity with containment opens straight into edit mode. Any other entity gets a
               // read-only view.
               hasContainment = model.hasContainment();
               if (!hasContainment) {
                  model.setIsReadOnlyView(true);
               } else {
                  isEdit = true;
               }
               // Registering this view as a listener is what routes save results to onSaveSuccess
               // and onSaveFail.
               editor = ServiceObjectEditor.create(model, 0, false);
               editor.addListener(this);
               editRoot.getChildren().add(editor.getComponent());
            }
         } else {
            // SAVE branch: valid input is saved, and invalid input surfaces the model's error
            // message when it has one. isEdit is then set true; onSaveSuccess is where it goes
            // back to false.
            editor.keepInMemoryAfterSave(true);
            if (editor.isValidBeforeSave()) {
               editor.save();
            } else if (editor.getModel().hasError()) {
               Notify.getInstance().error(editor.getModel().getError().getMessage());
            }
            isEdit = true;
         }
      } catch (Throwable t) {
         showErrorPanel(t);
      }
      // Runs even on failure so the loading panel is removed, selection is re-enabled unless the
      // view remains in edit mode, and the next run defaults to LOAD.
      isLoading = false;
      action = Action.LOAD;
      // Selection is enabled when not editing, or when containment keeps the view editing. For
      // example, hasContainment true with isEdit true still enables it.
      setSelectionEnabled(!isEdit || hasContainment);
   }

   static final String ERROR_IMG = "/images/alerts/icon_error32.png";

   /**
    * Sets loadError, which hides Edit, and appends the message panel to editRoot without clearing
    * it. nodeSelected clears editRoot before each load.
    */
   private void showErrorPanel(Throwable t) {

      loadError = true;

      PanelBuilder messagePanel = Component.panel()
               .hoverHighlightStyle()
               .background(WebColor.LIGHT_GRAY)
               .style()
               .height(40)
               .end()
               .add(Component.grid()
                        .cols(2)
                        .add(Component.image().imagePath(ERROR_IMG).style()
                                 .margin(5, 5, 0, 5)
                                 .end())
                        .add(Component.text()
                                 .value(t.getMessage())));

      editRoot.getChildren().add(messagePanel.build());
      t.printStackTrace();
   }

   @Override
   public String getLoadingText() {
      // Returning null supplies no custom loading text; the view shows its own loading panel bound
      // to isLoading.
      return null;
   }

   @Override
   public String getControllerName() {
      return CID;
   }

   @Override
   public void updateModel(List<DCTreeNode> selectedNodes) {
   }

   @Override
   public void nodeSelected(DCTreeNode selectedNode) {
      // A non-entity (category) node is not loaded; the previous selection is restored instead. A
      // null node falls through to the load path.
      if (selectedNode != null && !selectedNode.isEntityType()) {
         setSelectedNode(prevSelectedNode);
      } else {
         // Loading is flagged, selection is locked and the old editor removed before submitting.
         // The loading panel then shows and stale content cannot be edited while the fetch runs.
         isLoading = true;
         isEdit = false;
         setSelectionEnabled(false);
         editRoot.getChildren().clear();
         action = Action.LOAD;
         NVThreadService.asyncSubmit(this, AsyncWrapper.create(true));
      }
   }

   @Override
   protected boolean isPreviousNodeTracked() {
      // nodeSelected reverts to prevSelectedNode, which this flag asks the base controller to
      // track.
      return Boolean.TRUE;
   }

   @Override
   public void setPopupReference(IPopupPanel<?, ?> popup) {
      this.popup = popup;
   }

   @Override
   public void onSaveSuccess() {
      // After a successful save the editor is rebuilt read-only and non-updateable, edit mode ends
      // and tree selection is re-enabled.
      loadError = false;
      model.setIsReadOnlyView(true);
      model.setUpdateable(false);
      editor = ServiceObjectEditor.create(model, 0, false);
      editor.addListener(this);
      editRoot.getChildren().clear();
      editRoot.getChildren().add(editor.getComponent());
      isEdit = false;
      setSelectionEnabled(true);
   }

   @Override
   public void onSaveFail(NVSError errors) {
   }

   /**
    * The model flags are set before the editor is rebuilt so it renders in the new mode. onEdit,
    * for example, gives read-only false, updateable true, isEdit true and selection locked;
    * onCancel reverses all four.
    */
   protected void enableEditing(boolean enableEdit) {
      model.setIsReadOnlyView(!enableEdit);
      model.setUpdateable(enableEdit);
      editor = ServiceObjectEditor.create(model, 0, false);
      editor.addListener(this);
      editRoot.getChildren().clear();
      editRoot.getChildren().add(editor.getComponent());
      isEdit = enableEdit;
      setSelectionEnabled(!enableEdit);
   }
}
