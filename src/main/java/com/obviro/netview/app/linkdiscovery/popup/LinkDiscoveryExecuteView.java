/*
 * Builds the popup that configures and runs a link discovery task over the selected target
 * entities. The constructor splits the link types into layer-2 and layer-3 row models, leaving out
 * those excluded in the registry. buildTasks renders those rows as checkbox forms whose EL
 * bindings resolve through the controller name registered in register. The all/none actions change
 * the row models and rebuild a form. saveTask copies the rows, the discovery type and the targets
 * into the loaded task's model attributes and, for an existing schedule, saves them
 * asynchronously; execute always saves before running the batch.
 */
package com.obviro.netview.app.linkdiscovery.popup;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.link.LinkDiscoveryType;
import com.obviro.nvsi.inventory.link.LinkType;
import com.obviro.nvsi.inventory.link.LinkTypeModel;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.tabset.PanelTab;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.toolkit.ConfirmationPanel;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class LinkDiscoveryExecuteView extends DefaultTaskExecutionView {
	
    /**
     * Message category prefix for every msg.get lookup; the forms also use it with ".linktype"
     * appended as their localization prefix.
     */
    private static final String LINK_MSG_CAT = "task.link.discovery";
    /**
     * ADHOC registry key whose value, when present, must be an EnumSet of LinkType; it is read
     * only in the constructor.
     */
    public static final String LINK_EXCL_REGISTRY_KEY = "LinkDiscExcludes";  // Hardcoded
    public static final String LINK_EXCL_PROP_KEY = "exclude.linktypes"; 	// Hardcoded
    /**
     * Id given to the confirmation panel that buildTasks creates the first time it runs.
     */
    private static final String EXECUTE_CONFIRM_ID = "tskCnfPnlExecId";
	
	/**
	 * Every EL expression in this view (row lists, actions, loadedTask) resolves through this
	 * name, so register and getELName must both use it.
	 */
	protected static final String CONTROLLER = "linkDiscCntrl";
	
	private ReturnParams executeResults;
	/**
	 * Chooses the value written to the EntityType attribute and decides whether saveTask writes
	 * the target list or null.
	 */
	private LinkDiscoveryType discoveryType;
	
	private IMessages msg;
	/**
	 * Rows are bound to checkboxes by list position, so a list must keep its order between a form
	 * build and the submit that reads it.
	 */
	private List<LinkTypeModel> availableLayer3LinkTypes;
	private List<LinkTypeModel> availableLayer2LinkTypes;
	/**
	 * Set by all2Action and none2Action and exposed for EL; saveTask does not read it.
	 */
	private boolean all2Selected;
	private boolean all3Selected;
	/**
	 * Written unchanged into the DiscoveryOption attribute on each save; starts at 1.
	 */
	private int discoveryOption = 1;
	
	/**
	 * Created once in buildLayer2Panel and then kept; the all/none actions clear its children and
	 * add a fresh form so the checkboxes re-read the row models.
	 */
	HtmlPanelGroup layer2Root;
	HtmlPanelGroup layer3Root;
	/**
	 * Replaced each time buildLinkType2Form runs.
	 */
	FormLayoutBuilder formLayoutL2;
	
	/**
	 * Returned to the base class for the execute confirmation; it stays null until buildTasks has
	 * run with no rootView.
	 */
	ConfirmationPanel confirmPanel;
	
	/**
	 * With an empty exclude set, every LinkType except ALL becomes a row, going to the layer-2 or
	 * layer-3 list according to layer(); a type whose layer is neither 2 nor 3 gets a model but
	 * lands in neither list. If the exclude set contains ALL, the only row is ETH.
	 */
	public LinkDiscoveryExecuteView(List<BeanEntity> entityContexts, BeanEntity entityTask, LinkDiscoveryType type) {
		super(entityContexts, entityTask);
		this.discoveryType = type;
		msg = MessageFactory.load("localization.rctask");
		
		// A value that is not an EnumSet fails this cast with a ClassCastException; a missing key
		// gives null, which the next check handles.
		EnumSet<LinkType> linkTypeExcludes = (EnumSet<LinkType>) Registry.getValue(RegistryType.ADHOC, LINK_EXCL_REGISTRY_KEY);

		// A null or empty set is turned into an empty EnumSet, so the contains calls below need no
		// null checks.
		if (linkTypeExcludes == null || linkTypeExcludes.size() == 0) {
			linkTypeExcludes = EnumSet.noneOf(LinkType.class);
		}
	
		// Both lists are still null in a freshly built view, so construction always enters this
		// block and creates both lists.
		if (availableLayer2LinkTypes == null || availableLayer2LinkTypes.size() == 0) {
			availableLayer2LinkTypes = Lists.newArrayList();
			availableLayer3LinkTypes = Lists.newArrayList();
			
			// ALL in the exclude set skips the loop entirely in favour of the single-ETH fallback
			// below.
			if (!linkTypeExcludes.contains(LinkType.ALL)) {
                LinkType[] typeArray = LinkType.values();

                for (int idx = 0; idx < typeArray.length; idx++) {
                    // ALL is a marker, never a row, even when nothing is excluded.
                    if (typeArray[idx] != LinkType.ALL && !linkTypeExcludes.contains(typeArray[idx])) {
                        LinkTypeModel newType = new LinkTypeModel(typeArray[idx], false);

                        if (newType.getType().layer() == 2) {
                            availableLayer2LinkTypes.add(newType);
                        } else
                        if (newType.getType().layer() == 3) {
                            availableLayer3LinkTypes.add(newType);
                        }

                        // The flags are set after the add, on the same object the list holds; ETH
                        // is the only type that gets the (true, false) pair.
                        if (newType.getType() != LinkType.ETH) {
                            newType.setValues(false, true);
                        } else {
                            newType.setValues(true, false);
                        }
                    }
                }
            } else {
                // Fallback when every type is excluded: one ETH row, enabled, with collect off, so
                // the layer-3 list stays empty and no tabset is shown.
                LinkTypeModel newType = new LinkTypeModel(LinkType.ETH, true);
                newType.setEnabled(true);
                newType.setCollect(false);
                availableLayer2LinkTypes.add(newType);
            }
		}		
		
	}

	@Override
	protected void register() {
		// Without this registration the EL bindings, such as the all2Action link or the row lists,
		// would not reach this instance.
		ComponentRegistry.register(CONTROLLER, this);		
	}
	
	@Override
	public void execute(ActionEvent event) {
		saveTask();
		String entityType;
		if(targets.size() > 0) {
			entityType = targets.get(0).getEntityType();
		} else {
			entityType = "";
		}
		// Runs off the request thread; State.EXECUTE tags the callback to this view. The targets
		// are passed as their OIDs.
		ServiceExecutor.runAsync(taskService, this, State.EXECUTE).executeBatchTasksWithInput(entityType, loadedTask, entityTask.getEntityID(), EntityFunctions.toOid().each(targets), false);
	}
	
	@Override
	public void saveTask() {
        loadedTask.getModel().getAttribute("TASKDEF-1288305844703_EntityType").setValue(discoveryType.codedValue());
		loadedTask.getModel().getAttribute("TASKDEF-1288305844703_DiscoveryOption").setValue(discoveryOption);

		// A null or empty layer-2 list writes false to both layer-2 summary attributes.
		if (availableLayer2LinkTypes != null && availableLayer2LinkTypes.size() > 0) {
            int createLinkCount = 0;
            int collectLinkCount = 0;

            for (LinkTypeModel type : availableLayer2LinkTypes) {
                // Each type writes to its own attribute key, taken from the enum, whether or not
                // it is selected.
                loadedTask.getModel().getAttribute(type.getType().attribute).setValue(type.isSelected());

                if (type.isSelected()) {
                    createLinkCount++;
                }

                // Only ETH's collect flag counts here; the collect checkboxes of other types do
                // not change CollectL2Data.
                if (type.getType() == LinkType.ETH && type.isCollect()) {
                    collectLinkCount++;
                }
            }

            if (createLinkCount > 0) {
                loadedTask.getModel().getAttribute("TASKDEF-1288305844703_CreateL2Links").setValue(true);
            }

            // Both branches write the attribute, so CollectL2Data always matches this save.
            if (collectLinkCount > 0) {
                loadedTask.getModel().getAttribute("TASKDEF-1288305844703_CollectL2Data").setValue(true);
            } else {
                loadedTask.getModel().getAttribute("TASKDEF-1288305844703_CollectL2Data").setValue(false);
            }
        } else {
			loadedTask.getModel().getAttribute("TASKDEF-1288305844703_CreateL2Links").setValue(false);
			loadedTask.getModel().getAttribute("TASKDEF-1288305844703_CollectL2Data").setValue(false);
        }

        // Same scheme for the layer-3 rows and their CreateL3Links and CollectL3Data attributes.
        if (availableLayer3LinkTypes != null && availableLayer3LinkTypes.size() > 0) {
            int createLinkCount = 0;
            int collectLinkCount = 0;

            for (LinkTypeModel type : availableLayer3LinkTypes) {
                loadedTask.getModel().getAttribute(type.getType().attribute).setValue(type.isSelected());

                if (type.isSelected()) {
                    createLinkCount++;
                }

                if (type.getType() == LinkType.ETH && type.isCollect()) {
                    collectLinkCount++;
                }
            }

            if (createLinkCount > 0) {
                loadedTask.getModel().getAttribute("TASKDEF-1288305844703_CreateL3Links").setValue(true);
            }

            if (collectLinkCount > 0) {
                loadedTask.getModel().getAttribute("TASKDEF-1288305844703_CollectL3Data").setValue(true);
            } else {
                loadedTask.getModel().getAttribute("TASKDEF-1288305844703_CollectL3Data").setValue(false);
            }
        } else {
			loadedTask.getModel().getAttribute("TASKDEF-1288305844703_CreateL3Links").setValue(false);
			loadedTask.getModel().getAttribute("TASKDEF-1288305844703_CollectL3Data").setValue(false);
        }

        // A DOMAIN discovery carries no entity list. Other types replace the stored list with the
        // target OIDs, so every save writes the current targets once.
        if (discoveryType == LinkDiscoveryType.DOMAIN) {
			loadedTask.getModel().getAttribute("TASKDEF-1288305844703_EntityList").setValue(null);
        } else {
            ArrayList<String> l = new ArrayList<String>(EntityFunctions.toOid().each(targets));
            loadedTask.getModel().getAttribute("TASKDEF-1288305844703_EntityList").setValue(l);
		}
		
		// The schedule save runs only for a schedule that is not new, with at least one target and
		// a task definition id. The task is marked new when there is no schedule context.
		if(!isNewSchedule()) {
			String taskDefOid = entityTask.getEntityID();
			ScheduleData schedModel = getScheduleView().getModel();
			loadedTask.setNew(scheduleContext == null);
			if(targets != null && targets.size() > 0){
				if(taskDefOid != null) {
                    // Asynchronous save tagged State.SAVE, carrying the schedule model from the
                    // schedule view and the target OIDs.
                    ServiceExecutor.runAsync(taskService, this, State.SAVE).saveTasksWithInput(targets.get(0).getEntityType(), loadedTask, entityTask.getEntityID(), EntityFunctions.toOid().each(targets), schedModel);
				}
			}
		}
	}
	
    @Override
    protected ConfirmationPanel getConfirmPanelForExecute() {
        return confirmPanel;
    }

    @Override
	public void buildTasks() {
		if(rootView == null) {
		    confirmPanel = Component.confirmPanel(EXECUTE_CONFIRM_ID)
		            .headerStyle(ConfirmationPanel.HeaderStyle.WARNING)
		            .title(msg.get(LINK_MSG_CAT, "confirm.title"))
		            .message(msg.get(LINK_MSG_CAT, "confirm.message"))
		            .acceptLabel(msg.get(LINK_MSG_CAT, "confirm.accept"))
		            .autoCenterToParent(Boolean.TRUE)
		            .build();

		    rootView = Component.panel().add(confirmPanel).build();
		}

        if (loadedTask != null && loadedTask.isSuccess()) {
            rootView.getChildren().add(Component.panel()
                                            .styleCSS("width:700px;")
                                            .add(buildTabs(
                                            		buildTaskPanel(),
                                            		null, 
                                                    500)).build());

			rootView.getChildren().add(getButtons().build());
        } else if (loadedTask != null && loadedTask.hasError()) { 
            Notify.getInstance().error(loadedTask.getResponse().getMessage());
        } else {
            rootView.getChildren().add(Component.panel()
										.add(Component.label()
												.value(msg.get(LINK_MSG_CAT, "error"))).build());
        }
    }

    private UIComponent buildTaskPanel() {
    	PanelBuilder root = Component.panel();
    	
        PanelBuilder typesPanel = Component.panel()
                .hoverHighlightStyle()
                .style().margin(5).end();

        // The fixed 360px height applies only when the tabset is shown and the layer-2 list has
        // more than one row; the single-ETH fallback keeps its natural height.
        if (availableLayer3LinkTypes.size() > 0 && availableLayer2LinkTypes.size() > 1) {
            typesPanel.style().height(360).end();
        }
        
		root.add(typesPanel
				.add(Component.panel()
						.add(Component.image().imagePath(msg.get(LINK_MSG_CAT, "image")).styleClass("linkDiscImage"))
						.add(Component.text().h3().value(msg.get(LINK_MSG_CAT, "header")).nospan().styleClass("linkDiscText"))
						.add(Component.panel().style().padding(0, 0, 10, 60).end()
								.add(Component.text().value(msg.get(LINK_MSG_CAT, "text")))))
				.add(buildTabPanel()));
		
		root.add(Component.panel()
				.hoverHighlightStyle()
                .style().margin(5).end()
                		.add(Component.panel()
                				.add(Component.image().imagePath(msg.get(LINK_MSG_CAT, "options.image")).styleClass("linkDiscImage"))
                				.add(Component.text().h4().value(msg.get(LINK_MSG_CAT, "options.header")).nospan().styleClass("linkDiscText")))
						.add(Component.panel()
								.styleClass("clearfix")
								.style().padding(Corner.LEFT, 60).end()
                					.add(Component.panel()
                							.add(Component.text().value(msg.get(LINK_MSG_CAT, "options.archive.text"))))
									.add(Component.panel()
                							.style().width(100).floating(FloatType.LEFT).end()
                								.add(Component.checkbox("archiveData1")
                										.ve("value", getSchemaAttributeEL("TASKDEF-1288305844703_ArchiveDataNow"), Boolean.class)
                										.title(msg.get(LINK_MSG_CAT, "options.now"))
                										.style().padding(5,5,0,10).floating(FloatType.LEFT).end()))
									.add(Component.label()
											.value(msg.get(LINK_MSG_CAT, "options.now"))
											.style().padding(0,0,0,5).end())));

        return root.build();
    }

	/**
	 * Tabs appear only when layer-3 rows exist; otherwise the layer-2 panel is returned bare.
	 */
	private UIComponent buildTabPanel() {
		if (availableLayer3LinkTypes != null && availableLayer3LinkTypes.size() > 0) {
			return Component.tabset().tabsTop()
			.add(Component.tab().label(msg.get(LINK_MSG_CAT, "layer2.header"))
					.add(buildLayer2Panel()))
			.add(Component.tab().label(msg.get(LINK_MSG_CAT, "layer3.header"))
					.add(buildLayer3Panel()))
			.build();
		} else {
			return buildLayer2Panel();
		}
	}
	
    /**
     * The first call creates layer2Root and later calls reuse it, so the all/none actions always
     * find the container shown on screen.
     */
    private UIComponent buildLayer2Panel() {
        if (layer2Root == null) {
            layer2Root = Component.panel().styleClass("clearfix").add(buildLinkType2Form()).build();
        }

		PanelBuilder selectionPanel = Component.panel()
				.style().margin(5, 10, 0, 60).padding(5, 0, 5, 10).end()
					.add(Component.panel()
						.add(Component.panel()
								.add(Component.text().value(msg.get(LINK_MSG_CAT, "type.text")))
								.add(Component.link()
										.action(EL.get(CONTROLLER, "all2Action"))
										.partialSubmit(true).immediate(true)
										.add(Component.label()
												.style().padding(Corner.LEFT, 5).end()
												.noLineHeight()
												.value(msg.get(LINK_MSG_CAT, "link.all"))
												.styleClass("txtEdit")))
								.add(Component.label()
										.style().padding(Corner.LEFT, 5).end()
										.noLineHeight()
										.value(msg.get(LINK_MSG_CAT, "link.sep")))
								.add(Component.link()
										.action(EL.get(CONTROLLER, "none2Action"))
										.partialSubmit(true).immediate(true)
										.add(Component.label()
												.style().padding(Corner.LEFT, 5).end()
												.noLineHeight()
												.value(msg.get(LINK_MSG_CAT, "link.none"))
												.styleClass("txtEdit"))))
						.add(Component.panel().style().padding(Corner.TOP, 10).end()
							.add(layer2Root))
				);
		
		return Component.panel()
					.add(Component.image()
							.imagePath(msg.get(LINK_MSG_CAT, "layer2.image"))
							.styleClass("linkDiscImage"))
					.add(Component.panel()
							.add(Component.text()
									.value(msg.get(LINK_MSG_CAT, "layer2.text")))
								.add(selectionPanel))
			.build();
    }

    /**
     * Row idx binds its first checkbox to element idx's selected flag and its second to collect;
     * collect is disabled when the row's enabled flag is false. For example, the third row (idx 2)
     * gets checkbox "l2Rf2", bound to element 2's collect.
     */
    private UIComponent buildLinkType2Form() {
		int idx = 0;
	    String listContext = EL.chain(CONTROLLER, "availableLayer2LinkTypes");
	    
	    formLayoutL2 = Component.formLayout()
	            .id("l2Frm")
	            .highlight(false)
	            .localization(msg, LINK_MSG_CAT + ".linktype")
	            .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
	            .hideHints(true);
	    
        FormLayoutBuilder.FormColumnBuilder col1 = formLayoutL2.column().titleText(msg.get(LINK_MSG_CAT, "layer.title.1")).widthPercent(50);
        FormLayoutBuilder.FormColumnBuilder col2 = formLayoutL2.column().titleText(msg.get(LINK_MSG_CAT, "layer.title.2")).widthPercent(50);
        
        for (LinkTypeModel type : availableLayer2LinkTypes) {
            // The checkbox id comes from the link type's id field, so type ids must not repeat
            // across the layer-2 and layer-3 forms.
            col1.addField(Component.checkbox(type.getType().id)
                    .ve("value", EL.listValue(listContext, idx, "selected"), Boolean.class)
                    .partialSubmit(true));
            col2.addField(Component.checkbox("l2Rf" + idx)
                    .ve("value", EL.listValue(listContext, idx, "collect"), Boolean.class)
                    .ve("disabled", EL.notListValue(listContext, idx, "enabled"), Boolean.class)
                    .partialSubmit(true));

            idx += 1;
        }
        
        return formLayoutL2.build();
    }

	FormLayoutBuilder formLayoutL3;

	/**
	 * Mirrors buildLayer2Panel for the layer-3 rows, creating layer3Root on the first call.
	 */
	private UIComponent buildLayer3Panel() {
        if (layer3Root == null) {
            layer3Root = Component.panel().styleClass("clearfix").add(buildLinkType3Form()).build();
        }

		PanelBuilder selectionPanel = Component.panel()
				.style().margin(5, 10, 0, 60).padding(5, 0, 5, 10).end()
					.add(Component.panel()
						.add(Component.panel()
								.add(Component.text().value(msg.get(LINK_MSG_CAT, "type.text")))
								.add(Component.link()
										.action(EL.get(CONTROLLER, "all3Action"))
										.partialSubmit(true).immediate(true)
										.add(Component.label()
												.style().padding(Corner.LEFT, 5).end()
												.noLineHeight()
												.value(msg.get(LINK_MSG_CAT, "link.all"))
												.styleClass("txtEdit")))
								.add(Component.label()
										.style().padding(Corner.LEFT, 5).end()
										.noLineHeight()
										.value(msg.get(LINK_MSG_CAT, "link.sep")))
								.add(Component.link()
										.action(EL.get(CONTROLLER, "none3Action"))
										.partialSubmit(true).immediate(true)
										.add(Component.label()
												.style().padding(Corner.LEFT, 5).end()
												.noLineHeight()
												.value(msg.get(LINK_MSG_CAT, "link.none"))
												.styleClass("txtEdit"))))
						.add(Component.panel().style().padding(Corner.TOP, 10).end()
							.add(layer3Root))
				);
		
		return Component.panel()
					.add(Component.image()
							.imagePath(msg.get(LINK_MSG_CAT, "layer3.image"))
							.styleClass("linkDiscImage"))
					.add(Component.panel()
							.add(Component.text()
									.value(msg.get(LINK_MSG_CAT, "layer3.text")))
								.add(selectionPanel))
			.build();
	}


    /**
     * Uses the "l3Rf" prefix so the collect checkbox ids do not clash with layer-2 ones at the
     * same index.
     */
    private UIComponent buildLinkType3Form() {
		int idx = 0;
	    String listContext = EL.chain(CONTROLLER, "availableLayer3LinkTypes");
	    
	    formLayoutL3 = Component.formLayout()
	            .id("l3Frm")
	            .highlight(false)
	            .localization(msg, LINK_MSG_CAT + ".linktype")
	            .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
	            .hideHints(true);
	    
        FormLayoutBuilder.FormColumnBuilder col1 = formLayoutL3.column().titleText(msg.get(LINK_MSG_CAT, "layer.title.1")).widthPercent(50);
        FormLayoutBuilder.FormColumnBuilder col2 = formLayoutL3.column().titleText(msg.get(LINK_MSG_CAT, "layer.title.2")).widthPercent(50);
        
        for (LinkTypeModel type : availableLayer3LinkTypes) {
            col1.addField(Component.checkbox(type.getType().id)
                    .ve("value", EL.listValue(listContext, idx, "selected"), Boolean.class)
                    .partialSubmit(true));
            col2.addField(Component.checkbox("l3Rf" + idx)
                    .ve("value", EL.listValue(listContext, idx, "collect"), Boolean.class)
                    .ve("disabled", EL.notListValue(listContext, idx, "enabled"), Boolean.class)
                    .partialSubmit(true));

            idx += 1;
        }
        
        return formLayoutL3.build();
    }

	@Override
	public void executedTask() {
		PanelTab jobTab = (PanelTab) tabSet.getChildren().get(1);
		jobTab.setDisabled(false);
		tabSet.setSelectedIndex(1);
		jviewer.setJob(getJobId());
		executeResults = null;
	}
    	
    private String getSchemaAttributeEL(String attributeName) {
        // Produces an EL path into the loaded task's attribute map, keyed by the attribute name
        // and ending at its value.
        return EL.mapValue(EL.chain(CONTROLLER, "loadedTask", "model.attributes"), attributeName, "value");
    }
    
    /**
     * Marks every layer-2 row selected, then swaps in a newly built form. layer2Root must already
     * exist, so buildLayer2Panel has to have run before this action.
     */
    public void all2Action(ActionEvent e) {
    	all2Selected = true;
    	
    	for (LinkTypeModel linkType : availableLayer2LinkTypes) {
    		linkType.setSelected(true);
		}
    	
		List<UIComponent> children = layer2Root.getChildren();
		children.clear();
		children.add(buildLinkType2Form());
    }

    /**
     * Same as all2Action but clears every layer-2 selection.
     */
    public void none2Action(ActionEvent e) {
    	all2Selected = false;

		for (LinkTypeModel linkType : availableLayer2LinkTypes) {
    		linkType.setSelected(false);
		}
    	
		List<UIComponent> children = layer2Root.getChildren();
		children.clear();
		children.add(buildLinkType2Form());
    }

    /**
     * Layer-3 counterpart of all2Action; it needs layer3Root, which exists only after the layer-3
     * tab has been built.
     */
    public void all3Action(ActionEvent e) {
    	all3Selected = true;
    	
    	for (LinkTypeModel linkType : availableLayer3LinkTypes) {
    		linkType.setSelected(true);
		}
    	
		List<UIComponent> children = layer3Root.getChildren();
		children.clear();
		children.add(buildLinkType3Form());
    }

    /**
     * Clears every layer-3 selection and rebuilds the layer-3 form in place.
     */
    public void none3Action(ActionEvent e) {
    	all3Selected = false;

		for (LinkTypeModel linkType : availableLayer3LinkTypes) {
    		linkType.setSelected(false);
		}
    	
		List<UIComponent> children = layer3Root.getChildren();
		children.clear();
		children.add(buildLinkType3Form());
    }

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	public List<LinkTypeModel> getAvailableLayer3LinkTypes() {
		return availableLayer3LinkTypes;
	}

	/**
	 * The forms read the list only when they are built, so a replaced list is shown only after the
	 * next form rebuild.
	 */
	public void setAvailableLayer3LinkTypes(
			List<LinkTypeModel> availableLayer3LinkTypes) {
		this.availableLayer3LinkTypes = availableLayer3LinkTypes;
	}

	public List<LinkTypeModel> getAvailableLayer2LinkTypes() {
		return availableLayer2LinkTypes;
	}

	public void setAvailableLayer2LinkTypes(
			List<LinkTypeModel> availableLayer2LinkTypes) {
		this.availableLayer2LinkTypes = availableLayer2LinkTypes;
	}

	public boolean isAll2Selected() {
		return all2Selected;
	}

	public void setAll2Selected(boolean all2Selected) {
		this.all2Selected = all2Selected;
	}

	public boolean isAll3Selected() {
		return all3Selected;
	}

	public void setAll3Selected(boolean all3Selected) {
		this.all3Selected = all3Selected;
	}

	public int getDiscoveryOption() {
		return discoveryOption;
	}

	public void setDiscoveryOption(int discoveryOption) {
		this.discoveryOption = discoveryOption;
	}

    @Override
    public boolean isAllowSaveSchedule() {
        return true;
    }
}
