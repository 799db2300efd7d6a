/*
 * Builds the wizard step where the user assembles the ordered list of discovery tasks stored on
 * the handler's DiscoveryDTO. create binds the DTO's activity list as the model, sorts it by
 * ordinal, and builds a paginated table with per-row buttons, add and remove-all buttons, and a
 * popup holding a task selection panel. The page reaches the other public methods through EL
 * bindings on the accessor name, so create must run first. addActivity or the EDIT row button
 * opens the popup. selectionApplied or onPopupClose hides it again, and an applied new task is
 * appended and numbered.
 */
package com.obviro.netview.app.discovery.wizard;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.tasks.TaskSelectionView;
import com.obviro.netview.ui.component.rc.tasks.domain.ITaskSelectionViewListener;
import com.obviro.netview.ui.component.rc.tasks.event.TaskSelectionEvent;
import com.obviro.netview.ui.component.rc.tasks.model.TaskSelectionViewParams;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.discovery.DiscoveryDTO;
import com.obviro.nvsi.inventory.discovery.DiscoveryTaskDTO;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class DiscoveryWizardTasks extends AbstractWizardStep<DiscoveryDTO>
    implements IDiscoveryStep,ITaskSelectionViewListener {

  /**
   * Labels for the step view come from the VIEW_MSG_CAT keys of this bundle, and labels for the
   * task popup come from its EDIT_MSG_CAT keys.
   */
  private IMessages               msg           =
      MessageFactory.load("localization.discovery_profile_messages");

  private static final String     VIEW_MSG_CAT =
      "wizard.discovery.activities";
  private static final String     EDIT_MSG_CAT =
      "wizard.discovery.activities.edit";

  /**
   * Orders tasks by ascending ordinal; create uses it so the table opens in the saved order.
   */
  class SortActivities implements Comparator<DiscoveryTaskDTO> {

    @Override
    public int compare(DiscoveryTaskDTO o1, DiscoveryTaskDTO o2) {
      return o1.getOrdinal() < o2.getOrdinal() ? -1 : 1;
    }

  }

  private BeanTableBuilder          table;

  /**
   * Prefix for every EL binding built here, so EL.get(accessor, "model") reaches getModel and
   * "tableAction" reaches tableAction on this object.
   */
  private String accessor;
  /**
   * Same list object as the DTO's activities, so every add, move and delete here changes the DTO
   * directly.
   */
  private List<DiscoveryTaskDTO>            model;
  private IWizardDataHandler<DiscoveryDTO> handler;

  private boolean taskPanelVisible;
  /**
   * Null while adding, and the task being edited otherwise; isAdding reads it to tell the two
   * modes apart.
   */
  private DiscoveryTaskDTO editingTask;

  private TaskSelectionView.TaskSelectionViewBuilder taskSelector;

  private SimplePopupBuilder pp;

  DiscoveryWizardTasks() {}

  @Override
  public UIComponent create(String accessor,
      IWizardDataHandler<DiscoveryDTO> handler) {

    this.accessor = accessor;
    this.handler  = handler;

    model = this.handler.getModel().getActivities();

    if (CollectionUtils.isEmpty(model)) {

      model = Lists.newArrayList();
      // The new list is stored back on the DTO, otherwise tasks added later would stay only in
      // this step.
      this.handler.getModel().setActivities(model);

    } else {

      Collections.sort(model, new SortActivities());

    }

    try {

      // Both columns read taskDefOid; the second one renders the edit, delete, up and down buttons
      // that post to tableAction.
      table =
          Component
              .table()
              .bean("discTaskTable")
              .column("taskDefOid", msg.get(VIEW_MSG_CAT, "taskDefOid"),
                  UserColumnFunctions.summary(true, "taskDefOid"))
              .column("taskDefOid", msg.get(VIEW_MSG_CAT, "actions"),
                  UserColumnFunctions.cellButtons(EL.get(accessor, "tableAction"),
                      CellButton.EDIT, CellButton.DELETE,
                      CellButton.UP,CellButton.DOWN), 85)
              .modelEL(EL.get(accessor, "model")).paginated(10)
              .style(SkinType.DEFAULT);

     
      
    // Registering this object as listener routes the chosen task back into selectionApplied.
    taskSelector = Component.taskSelectionPanel().commonTasks( handler.getModel().getCommonActivities())
    		.listener(this).targetTypes( Lists.newArrayList ( "EquipmentManager", "RC_EquipmentGroup"));
  
    // The popup is rendered only while isTaskPanelVisible returns true.
    pp = Component.simplePopup("tskEdtPnlPPId").ve("rendered",EL.get(accessor, "taskPanelVisible"),Boolean.class)
               .body(taskSelector);
    
    return Component
              .panel()
              .add(pp)
              .add(
                  Component
                      .panelSection()
                      .heading("5. " + msg.get(VIEW_MSG_CAT, "title"))
                      .items()
                      .add(
                          Component.button()
                              .title(msg.get(VIEW_MSG_CAT, "button.add"))
                              .actionListener(EL.get(accessor, "addActivity")))
                              .add(Component.button()
                                      .title(msg.get(VIEW_MSG_CAT,
                                          "button.rem")).actionListener(EL.get(accessor,"removeAllActivities"))
                                          .ve("disabled", EL.get(accessor, "disableRemoveAll"), Boolean.class)
                                          )
                      .end()
                      .add(Component.panel().add(table)))
              .build();

    } catch (Exception e) {

      e.printStackTrace();

      // Any failure while building gives an empty panel, so the wizard still opens without this
      // step's controls.
      return Component.panel().build();
    }

  }

  public void addActivity(ActionEvent e) {
	  
	pp.header(EL.get(accessor, "onPopupClose"),
			  null, 
			  msg.get(EDIT_MSG_CAT,"title.new"));
	  
	// A null editingTask puts the step in adding mode, so selectionApplied appends a new task
	// instead of changing one.
	editingTask = null;
    taskPanelVisible = true;
    this.handler.disableAllButtons(true);
  	DiscoveryTaskDTO pojo = new DiscoveryTaskDTO();
    pojo.setNew(true);
    taskSelector.addTask();
  }
  
  public void removeAllActivities(ActionEvent e) {
	   // Clears in place so the DTO's list empties too; no renumbering is needed because no task
	   // is left.
	   if ( model != null ) model.clear();
  }

  public boolean isTaskPanelVisible() {
    return taskPanelVisible;
  }

  public List<DiscoveryTaskDTO> getModel() {
    return model;
  }

  @Override
  public Integer getStep() {
    return step;
  }
  
  public boolean getDisableRemoveAll() {
	  try {
		  // True for a null or empty list, which disables the remove-all button.
		  return CollectionUtils.isEmpty(model);
	  } catch (Exception e) {
		e.printStackTrace();
	}
	  return false;
  }

  @Override
  public String getTitle() {
    return msg.get(VIEW_MSG_CAT, "tab");
  }

  @Override
  public boolean validate() {
    // Any list, including an empty one, lets the wizard move on.
    return true;
  }

  @Override
  public void setStep(int stepIndex) {
    step = stepIndex;
  }

  @Override
  public int compareTo(IWizardStep<DiscoveryDTO> o) {
    return getStep().compareTo(o.getStep());
  }

  @Override
  public void initialize(LaunchType launchType) {

  }

  /**
   * actionId must be the name of a CellButton and rowIndex a whole number; otherwise valueOf or
   * parseInt throws before any change.
   */
  public void tableAction(ActionEvent e) {

		CellButton buttonClicked = CellButton
				.valueOf(FacesUtils.getRequestParameter("actionId"));

		int rowIndex = Integer.parseInt(FacesUtils
				.getRequestParameter("rowIndex"));

		switch (buttonClicked) {

		case EDIT:

			editingTask = model.get(rowIndex);

			// Tasks without parameters have nothing to edit, so the popup stays closed and a
			// warning is shown instead.
			if (editingTask.hasParameters()) { 
				
				handler.disableAllButtons(true);

				pp.header(EL.get(accessor, "onPopupClose"), 
						  null, 
						  msg.get(EDIT_MSG_CAT,"title.edit"));
			
				TaskSelectionViewParams task;
				taskPanelVisible = true;
			
				// An unsaved task has no task oid yet, so only its definition and attributes go to
				// the selector; a saved task also passes its task oid.
				if ( editingTask.isNew() ) {
					task = new TaskSelectionViewParams(editingTask.getTaskDefOid(),
							                           editingTask.getAttributes());
				} else {
					  task = new TaskSelectionViewParams (editingTask.getTaskOid(),
							  					          editingTask.getTaskDefOid(),
							  					          editingTask.getAttributes());
				}
				
				taskSelector.editTask(task);
				break;
				
			} 

			Notify
					.getInstance()
					.warn(msg.get(EDIT_MSG_CAT, "no.params.title"),
							msg.get(EDIT_MSG_CAT, "no.params"));

			break;

		case DELETE:

			model.remove(rowIndex);
			// Renumbering closes the gap: deleting row 1 of three leaves ordinals 0 and 2, which
			// become 0 and 1.
			adjustOrdinal();
			break;

		case UP:

			// Moving row 2 up removes it and reinserts it at index 1, swapping it with the row
			// above; row 0 cannot move but is still renumbered.
			if (rowIndex > 0) {
				DiscoveryTaskDTO authDTO = model.remove(rowIndex);
				model.add(rowIndex - 1, authDTO);
			}

			adjustOrdinal();

			break;

		case DOWN:

			if (rowIndex < model.size() - 1) {

				DiscoveryTaskDTO authDTO = model.remove(rowIndex);
				model.add(rowIndex + 1, authDTO);
			}

			adjustOrdinal();

			break;

		default:
			break;
		}
	}

	/**
	 * Sets each task's ordinal to its list index and marks it modified, so the saved order matches
	 * the table.
	 */
	private void adjustOrdinal() {
		
		if (CollectionUtils.isNotEmpty(model)) {

			for (int i = 0; i < model.size(); i++) {
				model.get(i).setModified(true);
				model.get(i).setOrdinal(i);
			}

		}
	}
	
	/**
	 * Editing is always allowed, and so is adding a task with parameters; a new parameterless task
	 * is refused with a warning when its definition is already in the list.
	 */
	private boolean taskCanBeAdded (String newTaskDefOid,boolean hasParams) {
		  
		   if ( isAdding() ) {
			   
			   if ( hasParams) return true;
			   
			   for ( DiscoveryTaskDTO pojo : model ) {
				   
				   if ( pojo.getTaskDefOid().equals (newTaskDefOid)) {
					   
					   Notify.getInstance().show( AlertType.WARN, 
							     					  "Invalid Selection", 
							     					   msg.get(EDIT_MSG_CAT, "dup.action"), 7);
					   return false;
				   }
				   
			   }
			   
			   return true;
		   }
		   
		   return true; // EDIT
		  
	}
	
	private boolean isAdding() {
		return editingTask == null;
	}

   @Override
   public void selectionApplied(TaskSelectionEvent event) {
     
	   if ( event.isApply() ) {
		   
		   TaskSelectionViewParams result = event.getParams();
		   
		   final boolean hasParams = CollectionUtils.isNotEmpty(result.getAttributes());
		   
		   // When the task is refused, the popup stays open and the buttons stay disabled, so the
		   // user can choose again.
		   if ( taskCanBeAdded(result.getTaskDefId(),hasParams) ) {
			   
			   taskPanelVisible = false;
			   handler.disableAllButtons(false);
			   
			   // While editing, the row's own object is updated in place, so the table shows the
			   // change without adding a row.
			   DiscoveryTaskDTO pojo = isAdding() ? new DiscoveryTaskDTO() : editingTask;
			   
			   pojo.setModified(true);
			   pojo.setAttributes(result.getAttributes());
	        	  
			   if ( isAdding() ) {
		           pojo.setNew(true);
		           pojo.setTaskDefOid(result.getTaskDefId());
		           model.add(pojo);
		           adjustOrdinal();
		       }
		   }
		   
	   } else {
		   // A result that is not applied closes the popup without touching the list.
		   taskPanelVisible = false;
		   handler.disableAllButtons(false);
	   }
   }
   
   public void onPopupClose(ActionEvent e) {
	   taskPanelVisible = false;
	   handler.disableAllButtons(false);
   }
  
  

}
