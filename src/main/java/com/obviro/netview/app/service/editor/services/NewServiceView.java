/*
 * Shows a panel in which the user picks how to start a new service or policy, and then runs that
 * choice through a selection popup and, for template flows, a naming dialog. The radio options
 * store the chosen ActionType in type, and onCreate uses it to open an entity selector filtered to
 * definitions or templates. selectionApplied receives the picked row into selection and either
 * creates the member at once or swaps in a name prompt, whose answer comes back through
 * invokeAction. viewEntityType decides whether the service or the policy variant of every header,
 * option, filter and service call is used.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.common.pattern.IValueEnum;
import com.obviro.netview.app.service.editor.ISEController;
import com.obviro.netview.app.service.view.ServiceInputAction;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.sc.model.MemberDTO;
import com.obviro.redcell.service.adaptive.api.model.ServiceState;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.domain.RadioLayout;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

/**
 * The New Service View is responsible for initiating new service creation/activation.
 * Three main actions involved ...
 * 
 * 1. Creating/activating new service
 * 2. Creating template from existing service (copying)
 * 3. Creating new service from template
 *
 */
public class NewServiceView implements ICustomComponent<UIComponent>, IEntitySelectorListener, IActionController<String>
{
	/**
	 * Registry key under which this instance is registered, so the EL bindings built with it reach
	 * onCreate, onActionChange and getButtonText.
	 */
	static final String CID = "newServVwId";
	
	static final String MSG_CAT = "service.new"; 
	
	ISCService service;
	
	HtmlPanelGroup popupPanel;
	
	/**
	 * Entity type the view was opened for; isServiceType and isPolicyType test only this string,
	 * so a value matching neither list gives null header texts and the service radio options.
	 */
	String viewEntityType;
	
	/**
	 * Each constant's number is the value sent by the radio items and turned back into a constant
	 * in onActionChange, so these numbers must stay distinct.
	 */
	public static enum ActionType implements IValueEnum<Integer>
	{
		SERVICE(0),
		
		SERVICE_TEMPLATE(1),
		
		FROM_TEMPLATE(2),
		
		TO_TEMPLATE(3),
		
		POLICY(4),
		
		POLICY_TEMPLATE(5),
		
		INHERIT_POLICY_TEMPLATE(6),
		
		TO_POLICY_TEMPLATE(7);
		
		final int value;
		
		ActionType(int v) {
			value = v;
		}
		
		public Integer value() {
			return value;
		}
	}
	
	/**
	 * Current choice from the radio group; it starts as SERVICE, matching the service radio's
	 * initial value of 0.
	 */
	ActionType type = ActionType.SERVICE;
	
	ISEController controller;
	
	IMessages msg; 
	
	/**
	 * Row picked in the selector; both create methods clear it, selectionApplied sets it, and
	 * invokeAction reads it later to build from the chosen entity.
	 */
	BeanEntity selection;
	
	NewServiceView(ISEController controller, String viewEntityType)
	{
		this.controller = controller;
		this.viewEntityType = viewEntityType;
		
		msg = MessageFactory.load("localization.services_messages");
		service = ServiceFactory.get(ISCService.class);
		
		// Registering here makes every newly built instance the target of the CID bindings.
		ComponentRegistry.register(CID, this);
	}
	
	public static NewServiceView create(ISEController controller, String viewEntityType)
	{
		return new NewServiceView(controller, viewEntityType);
	}
	
	@Override
	public UIComponent getComponent() 
	{
		return Component.
			panel().
				add(Component.
					panel().
					style().
						height(65).
					end().
					add(Component.
						panel().
						style().
							floating(FloatType.LEFT).
						end().
						add(Component.
							image().
							textRight().
							imagePath(msg.get(MSG_CAT, 0)))).
					add(Component.
						panel().
						styleClass("nsHdrTxt").
						add(Component.
							text().
							h2().
							value(getHeaderText())))).
				add(Component.
					form().
					add(Component.
						panel().
						hoverHighlightStyle().
						size(525, 172).
						add(Component.
							panel().
							styleClass("etMrgTop5").
							add(Component.
								text().
								headingSub().
								value(getSubHeaderText()))).
						add(createOptions()).
						add(Component.
							panel().
							styleClass("etMrgTop10").
							add(Component.
								button().
								actionListener(EL.get(CID, "onCreate")).
								ve("value", EL.get(CID, "buttonText"), String.class)))).
					add(Component.
						message("testDebugMsg"))).
			build();
	}
	
	public void onCreate(ActionEvent e)
	{
		// The entity type alone picks the flow; the chosen ActionType is only read inside each
		// branch.
		if (isPolicyType())
			onPolicyTypeCreate(e);
		else
			onServiceTypeCreate(e);
	}
	
	public void onServiceTypeCreate(ActionEvent e)
	{
		popupPanel = (HtmlPanelGroup)Component.panel().autoPanelWidth().build();
		
		try
		{
			// TO_TEMPLATE also browses templates, so both template flows list SCTemplate entities
			// instead of service definitions.
			boolean fromTemplate = (type == ActionType.FROM_TEMPLATE || type == ActionType.TO_TEMPLATE);
			// Clearing the old pick means a closing event with no new row closes the popup instead
			// of reusing an earlier entity.
			selection = null;
			
			EntitySelectionView.EntitySelectionViewBuilder es = Component.
					entitySelectionPanel(fromTemplate ? "SCTemplate" : "SC-ServiceDefinition").
					hideOverlayFloatPanel(true).
					listener(this).
					multiSelect(false);
			
			popupPanel.getChildren().add(Component.panel().add(es).build());
			// The popup is displayed before the selector gets its filter and entity type;
			// loadModel runs last, after both are set.
			controller.viewController().display(
					new GenericPopup(fromTemplate ? "Service Template(s)" : "Service Definition", null, popupPanel));
			
			if (fromTemplate)
				es.filter(getServiceTemplateFilter());
			else
				es.filter(getServiceDefFilter((type == ActionType.SERVICE_TEMPLATE)));
			
			es.entityType(fromTemplate ? "SCTemplate" : "SC-ServiceDefinition");
			es.loadModel();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void onPolicyTypeCreate(ActionEvent e)
	{
		popupPanel = (HtmlPanelGroup)Component.panel().build();
		
		try
		{
			// Both policy template flows list SCPolicyTemplate entities; POLICY and
			// POLICY_TEMPLATE list service definitions.
			boolean fromTemplate = (type == ActionType.TO_POLICY_TEMPLATE || type == ActionType.INHERIT_POLICY_TEMPLATE);
			selection = null;
			
			EntitySelectionView.EntitySelectionViewBuilder es = Component.
					entitySelectionPanel(fromTemplate ? "SCPolicyTemplate" : "SC-ServiceDefinition").
					hideOverlayFloatPanel(true).
					listener(this).
					multiSelect(false);
			
			popupPanel.getChildren().add(
					Component.
					panel().
					styleCSS("width: 782px; min-height:430px; padding:0px;").
					add(es).build());
			
			controller.viewController().display(
					new GenericPopup(fromTemplate ? "Policy Template(s)" : "Policy Definition", null, popupPanel));
			
			if (fromTemplate)
				es.filter(getPolicyTemplateFilter());
			else
				es.filter(getServiceDefFilter((type == ActionType.POLICY_TEMPLATE)));
			
			es.entityType(fromTemplate ? "SCPolicyTemplate" : "SC-ServiceDefinition");
			es.loadModel();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	String getHeaderText()
	{
		if (isServiceType())
			return msg.get(MSG_CAT, 1);
		if (isPolicyType())
			return msg.get(MSG_CAT, 11);
		// Null is returned when viewEntityType matches neither the service nor the policy entity
		// types.
		return null;
	}
	
	String getSubHeaderText()
	{
		if (isServiceType())
			return msg.get(MSG_CAT, 3);
		if (isPolicyType())
			return msg.get(MSG_CAT, 31);
		return null;
	}
	
	boolean isServiceType()
	{
		// Returns the boxed constants, which unbox to the primitive result.
		if ("SC_Service".equals(viewEntityType) || "SCTemplate".equals(viewEntityType))
			return Boolean.TRUE;
		return Boolean.FALSE;
	}
	
	boolean isPolicyType()
	{
		if ("SCPolicy".equals(viewEntityType) || "SCPolicyTemplate".equals(viewEntityType))
			return Boolean.TRUE;
		return Boolean.FALSE;
	}
	
	public String getButtonText()
	{
		// Template flows pick an existing template, so they get a different label. For example,
		// radio value 2 resolves to FROM_TEMPLATE and the button reads "Select Template".
		switch (type)
		{
		case FROM_TEMPLATE:
		case TO_TEMPLATE:
		case TO_POLICY_TEMPLATE:
		case INHERIT_POLICY_TEMPLATE:
			return "Select Template";
		default:
			return "Select Definition";
		}
	}
	
	public void onActionChange(ValueChangeEvent e)
	{
		// The submitted value is turned into text and parsed, so a radio value of "3" becomes 3
		// and resolves to TO_TEMPLATE; a non-numeric value makes parseInt throw.
		type = IValueEnum.Resolver.resolve(ActionType.class, Integer.parseInt(e.getNewValue() + ""));
	}
	
	private UIComponent createOptions()
	{
		if (isPolicyType())
		{
			return Component.
				panel().
				styleClass("etMrgTop10L5").
				add(Component.
					radioSelect("nsrad").
					styleClass("servRadio").
					onChange(EL.get(CID, "onActionChange")).
					layout(RadioLayout.PAGE_DIRECTION).
					value(ActionType.POLICY.value()).
					addItem(ActionType.POLICY.value(), msg.get(MSG_CAT, 41)).
					addItem(ActionType.TO_POLICY_TEMPLATE.value(), msg.get(MSG_CAT, 51)).
					addItem(ActionType.INHERIT_POLICY_TEMPLATE.value(), msg.get(MSG_CAT, 91)).
					addItem(ActionType.POLICY_TEMPLATE.value(), msg.get(MSG_CAT, 61))).
			build();
		}
		
		return Component.
			panel().
			styleClass("etMrgTop10L5").
			add(Component.
				radioSelect("nsrad").
				styleClass("servRadio").
				onChange(EL.get(CID, "onActionChange")).
				layout(RadioLayout.PAGE_DIRECTION).
				value(Integer.valueOf(0)).
				addItem(ActionType.SERVICE.value(), msg.get(MSG_CAT, 4)).
				addItem(ActionType.FROM_TEMPLATE.value(), msg.get(MSG_CAT, 5)).
				addItem(ActionType.TO_TEMPLATE.value(), msg.get(MSG_CAT, 9)).
				addItem(ActionType.SERVICE_TEMPLATE.value(), msg.get(MSG_CAT, 6))).
		build();
	}
	
	/**
	 * Create service definition filter ...
	 */
	private Filter getServiceDefFilter(boolean isTemplate)
	{
		// All criteria are joined with AND. Those marked HIDDEN are set on the property without
		// being offered to the user, while the display-name criterion is left without that mark.
		Filter f = new Filter("SC-ServiceDefinition");
		FilterCriteriaGroup g = new FilterCriteriaGroup(FilterConcatOperator.AND);
		
		// A sub-service-only definition is excluded for a plain service but still offered when
		// building a service template.
		if (!isTemplate)
		{
			FilterValueCriteria<Boolean> c1 = new FilterValueCriteria<Boolean>(
					"SC-ServiceDefinition_IsSubServiceOnly", FilterOperator.NOT_EQUAL, true);
			c1.setProperty(FilterCriteriaProperty.HIDDEN);
			g.addFilter(c1);
		}

		FilterValueCriteria<Boolean> c2 = new FilterValueCriteria<Boolean>(
				"SC-ServiceDefinition_IsAbstract", FilterOperator.NOT_EQUAL, true);
		c2.setProperty(FilterCriteriaProperty.HIDDEN);
		g.addFilter(c2);

		FilterValueCriteria<Integer> c3 = new FilterValueCriteria<Integer>(
				"SC-ServiceDefinition_StatusCode", FilterOperator.EQUAL, 0);
		c3.setProperty(FilterCriteriaProperty.HIDDEN);
		g.addFilter(c3);

		FilterValueCriteria<Boolean> c4 = new FilterValueCriteria<Boolean>(
				"SC-ServiceDefinition_IsLegacy", FilterOperator.EQUAL, false);
		c4.setProperty(FilterCriteriaProperty.HIDDEN);
		g.addFilter(c4);

		FilterValueCriteria<String> c5 = new FilterValueCriteria<String>(
				"SC-ServiceDefinition_DisplayName", FilterOperator.CONTAINS, "");
		g.addFilter(c5);
		
		// This tests the view's entity type, not the isTemplate argument, so the criterion applies
		// to both POLICY and POLICY_TEMPLATE.
		if (isPolicyType())
		{
			FilterValueCriteria<Boolean> c6 = new FilterValueCriteria<Boolean>(
					"SC-ServiceDefinition_IsPolicyDefinition", FilterOperator.EQUAL, true);
			c6.setProperty(FilterCriteriaProperty.HIDDEN);
			g.addFilter(c6);
		}
		
		f.setFilterCriteria(g);
		
		return f;
	}
	
	private Filter getServiceTemplateFilter()
	{
		// Template lists use a single display criterion on the template name and no hidden
		// restrictions.
		Filter f = new Filter("SCTemplate");
		FilterCriteriaGroup g = new FilterCriteriaGroup(FilterConcatOperator.AND);
		f.setFilterCriteria(g);
		
		FilterValueCriteria<String> c = new FilterValueCriteria<String>(
				"com.obviro.redcell.service.inventory.dataview.ServiceTemplateEntity_name", 
				FilterOperator.CONTAINS, "");
		g.addFilter(c);
		
		return f;
	}
	
	private Filter getPolicyTemplateFilter()
	{
		Filter f = new Filter("SCPolicyTemplate");
		FilterCriteriaGroup g = new FilterCriteriaGroup(FilterConcatOperator.AND);
		f.setFilterCriteria(g);
		
		FilterValueCriteria<String> c = new FilterValueCriteria<String>(
				"com.obviro.redcell.service.inventory.dataview.PolicyTemplateEntity_name", 
				FilterOperator.CONTAINS, "");
		g.addFilter(c);
		
		return f;
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event) 
	{
		// Handle tracking of a single row selection
		if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE)
		{
			if (event.getSelection() != null && event.getSelection().size() > 0) {
				selection = event.getSelection().get(0);
			} else {
				selection = null;
			}
		}
		
		// On a closing event with no stored row, the else branch just closes the popup.
		if (event.getType().isClosingAction())
		{
			if (selection != null)
			{
				try
				{
					// If either createFrom or copyTemplate we need user input to name the resulting 
					// service instance. The entity selected need to be passed to the service-name
					// dialog, since it will ultimately call back to this invokeAction()
					if (type == ActionType.FROM_TEMPLATE || type == ActionType.TO_TEMPLATE || 
							type == ActionType.INHERIT_POLICY_TEMPLATE || type == ActionType.TO_POLICY_TEMPLATE)
					{
						// The same popup is reused: its selector content is replaced with the name
						// prompt, which is given the popup reference and calls invokeAction with
						// the entered name.
						popupPanel.getChildren().clear();
						ServiceInputAction ia = ServiceInputAction.newServiceName(this);
						ia.setPopupReference(controller.viewController().getPopup());
						popupPanel.getChildren().add(ia.getComponent());
						
						controller.viewController().getPopup().setTitle(msg.get(MSG_CAT, 7));
					}
					else
					{
						// Direct creation closes the popup before calling the service, so a
						// failure is reported only through the error notification.
						controller.viewController().getPopup().close();
						
						MemberDTO member = null;
						
						// Otherwise, its a simple create from definition
						boolean isTemplate = (type == ActionType.SERVICE_TEMPLATE);
						
						if (isPolicyType())
						{
							// The flag is recomputed per entity type: only POLICY_TEMPLATE counts
							// as a template for policies and only SERVICE_TEMPLATE for services.
							isTemplate = (type == ActionType.POLICY_TEMPLATE);
							member = service.createPolicyFromDefinition(selection.getEntityID(), isTemplate);
						}
						else // Then this must be a Service type.
						{
							isTemplate = (type == ActionType.SERVICE_TEMPLATE);
							member = service.createFromDefinition(selection.getEntityID(), isTemplate);
						}
						
						if (isTemplate)
							member.node.service().setState(ServiceState.TEMPLATE);
						
						// The loaded name is two asterisks, the definition's display name and, for
						// templates, a suffix; a definition named "Gold" chosen as
						// SERVICE_TEMPLATE gives "**Gold Template".
						controller.loadNewService(viewEntityType, member, 
								"**"+selection.getValue("SC-ServiceDefinition_DisplayName")+(isTemplate ? " Template" : ""));
					}
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					Notify.getInstance().error(t.getMessage());
				}
			}
			else
			{
				controller.viewController().getPopup().close();
			}
		}
	}

	/* --------------------------------------------------------------------------------------------------------- 
	 * IActionController<String>
	 * --------------------------------------------------------------------------------------------------------- */
	@Override
	public void invokeAction(ACTION action, String name) 
	{
		// Cancelling the name prompt creates nothing and leaves selection as it was.
		if (action == ACTION.CANCEL)
			return;
		
		try
		{
			MemberDTO member = null;
			
			// For policies only INHERIT_POLICY_TEMPLATE inherits and TO_POLICY_TEMPLATE creates
			// from the template; for services TO_TEMPLATE copies to a template and the remaining
			// case creates from one.
			if (isPolicyType())
				member = (type == ActionType.INHERIT_POLICY_TEMPLATE) ? 
						service.inheritPolicyTemplate(selection.getEntityID(), name) : 
						service.createPolicyFromTemplate(selection.getEntityID(), name);
			else
				member = (type == ActionType.TO_TEMPLATE) ? 
					service.copyToTemplate(selection.getEntityID(), name) :
					service.createFromTemplate(selection.getEntityID(), name);
				
			// Unlike the direct flow, the loaded name is the new node's own name, which the
			// service set from the entered name.
			controller.loadNewService(viewEntityType, member, member.node.getName());
		} 
		catch (Throwable t) {
			t.printStackTrace();
			Notify.getInstance().error(t.getMessage());
		}
	}

	@Override
	public String validateAction(ACTION action, String model) {
		// Null for every action, so the name prompt does no extra checking through this
		// controller.
		return null;
	}
}
