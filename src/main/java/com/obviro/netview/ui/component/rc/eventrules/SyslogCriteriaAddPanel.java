package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.rc.eventrules.SyslogCriteriaPanel.CriteriaTableEntry;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.eventrules.IEventRulesService;
import com.obviro.nvsi.eventrules.model.SyslogEscalationCriteria;
import com.obviro.nvsi.eventrules.model.SyslogRule;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import org.apache.commons.lang.SerializationUtils;

/**
 * Dialog for adding or editing one syslog escalation criteria; it builds its own tabbed UI and
 * also serves as the EL controller that the UI binds to under the name CONTROLLER.
 */
public class SyslogCriteriaAddPanel implements ICustomComponent<UIComponent>, IController
{
    /** EL name under which the controller is registered **/
    static final String CONTROLLER = "criteriaAddView";
    
    /** The message bundle for the appropriate locale. */
    private IMessages msg;
    
    /** Message category for this UI*/
    static final String VIEW_MSG_CAT = "view.eventrule.syslogcriteria.add";

    /** The root panel of this editor. */
    private PanelBuilder rootPanel;

    /** The controller notified when the criteria is applied or cancelled */
    private IActionController<CriteriaTableEntry> actionController;
    /**
     * The action chosen at creation; applyAction passes it back to the controller unchanged.
     */
    private IActionController.ACTION action;

    /** The criteria entry to apply changes to */
    private CriteriaTableEntry criteriaEntry;
    /**
     * Shared by all field bindings; on UPDATE it is a copy of the object the table entry holds.
     */
    private SyslogEscalationCriteria criteriaDTO;
    
    /**
     * Both strings start null and are set to "" by each test run, so before the first test the
     * status fields show nothing.
     */
    private String testStatusText;
    private String resultMessage;
    
    /**
     * Kept as a field because testAction switches its image after the UI is built.
     */
    private ImageBuilder statusImagePanel;


    /**
     * Factory method for creating a new instance of the view.
     */
    public static SyslogCriteriaAddPanel create(IActionController.ACTION action, 
                    SyslogRule ruleData, 
                    CriteriaTableEntry criteriaEntry,
                    IActionController<CriteriaTableEntry> actionController) {
        // Each instance is registered under the same fixed EL name, so every EL binding in the UI
        // resolves to whichever instance was registered last.
        SyslogCriteriaAddPanel view = (SyslogCriteriaAddPanel)ComponentRegistry.register(CONTROLLER, new SyslogCriteriaAddPanel());
        view.initialize(action, ruleData, criteriaEntry, null, actionController);
        return view;
    }

    
    /**
     * Factory method for creating a new instance of the view.
     */
    public static SyslogCriteriaAddPanel create(IActionController.ACTION action, 
                                                SyslogRule ruleData, 
                                                List<CriteriaTableEntry> criteriaEntries,
                                                IActionController<CriteriaTableEntry> actionController) {
        // Used with a list of entries rather than a single one, so criteriaEntry stays null; an
        // UPDATE through this path has no entry to take the DTO from.
        SyslogCriteriaAddPanel view = (SyslogCriteriaAddPanel)ComponentRegistry.register(CONTROLLER, new SyslogCriteriaAddPanel());
        view.initialize(action, ruleData, null, criteriaEntries, actionController);
        return view;
    }

    /**
     * Initializes the view state and the criteria DTO for the requested action.
     */
    private void initialize(IActionController.ACTION action, 
                            SyslogRule ruleData, 
                            CriteriaTableEntry criteriaEntry, 
                            List<CriteriaTableEntry> criteriaEntries,
                            IActionController<CriteriaTableEntry> actionController) {
        try {
            // Get i18n messages
            msg = MessageFactory.loadByType("NotificationMapping");
            
            this.actionController = actionController;
            this.action = action;
            
            // Create/populate the DTO with the current config values from the table entry
            this.criteriaEntry = criteriaEntry;
            // Only UPDATE and ADD set criteriaDTO; any other action leaves it null, and the
            // getters and UI bindings that use it then fail.
            if (action == IActionController.ACTION.UPDATE) {
                // UPDATE edits a copy of the entry's DTO, so field changes reach the entry only
                // through applyAction. This requires criteriaEntry to be non-null.
                this.criteriaDTO = (SyslogEscalationCriteria) SerializationUtils.clone(criteriaEntry.getCriteriaDTO());
            }
            else if (action == IActionController.ACTION.ADD) {
                // For ADD, no table entry exists yet; applyAction wraps this DTO in a new entry,
                // so cancelling leaves nothing behind.
                this.criteriaDTO = new SyslogEscalationCriteria();
                
                // Defaults for a new entry
                criteriaDTO.setSeverity(2);  
                // The editable match list is bound directly to this value, so it must exist and be
                // typed STRING before getComponent reads it.
                criteriaDTO.setMatchText(new AttributeListValue());
                criteriaDTO.getMatchText().setType(DataType.STRING);
            }
        } catch( Exception e ) {               
            // Failures are only printed, so the view can still be shown with partly initialised
            // state.
            e.printStackTrace();
        }       
    }
    

    /**
     * Get the root component builder for this editor.
     * @see com.obviro.netview.ui.component.ICustomComponent#getComponent()
     */
    @Override
    public UIComponent getComponent() {
        // The builders are created only once per instance; later calls rebuild the existing
        // rootPanel.
        if (rootPanel == null) {
            try {
                // Setup configuration tabs.
                TabSetBuilder tabSet = Component.tabset().tabsTop().immediate(false).selected(0).retain();
                // Top margin of 5 keeps the tab bar off the panel edge.
                tabSet.style().margin(5,0,0,0); // On top bar
                
                // Get the options for severity selection
                ComboSelectBuilder severityCombo = Component.comboSelection("severity").onChange(getAttributeEL("severityChanged"),true).value(criteriaDTO.getSeverity())
                                                            .addItem(Integer.valueOf(0), IEventService.SEVERITY_TABLE_TEXT[0])
                                                            .addItem(Integer.valueOf(1), IEventService.SEVERITY_TABLE_TEXT[1])
                                                            .addItem(Integer.valueOf(2), IEventService.SEVERITY_TABLE_TEXT[2])
                                                            .addItem(Integer.valueOf(3), IEventService.SEVERITY_TABLE_TEXT[3])
                                                            .addItem(Integer.valueOf(4), IEventService.SEVERITY_TABLE_TEXT[4])
                                                            .addItem(Integer.valueOf(5), IEventService.SEVERITY_TABLE_TEXT[5])
                                                            .addItem(Integer.valueOf(6), IEventService.SEVERITY_TABLE_TEXT[6]);
                
                // Match criteria panel
                FormLayoutBuilder matchPanel = Component.formLayout().highlight().bgColor(WebColor.LIGHT_GRAY).localization(msg, VIEW_MSG_CAT)
                                                         .title(msg.get(VIEW_MSG_CAT, "matchTitle"))
                                                         .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                                                         .column().widthPercent(30)
                                                             .addField(Component.editableList("matchText").add(Component.inputText("matchTextInp"))
                                                                                .value(criteriaDTO.getMatchText()))
                                                         .end()
                                                         .column().widthPercent(60)                                                             
                                                             .addField(Component.checkbox("matchAny")
                                                                                .ve("value", this, "criteriaDTO.matchAny", Boolean.class))
                                                         .end();

                // Event configuration panel
                FormLayoutBuilder eventConfigPanel = Component.formLayout().highlight().bgColor(WebColor.LIGHT_GRAY).localization(msg, VIEW_MSG_CAT)
                                                             .title(msg.get(VIEW_MSG_CAT, "setupTitle"))
                                                             .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                                                             .column()
                                                                 .addField(severityCombo)
                                                                 .addField(Component.inputText("pattern").width(350)
                                                                                    .ve("value", this, "criteriaDTO.messagePattern", String.class))
                                                                 .addField(Component.inputText("category").width(250)
                                                                                    .ve("value", this, "criteriaDTO.category", String.class))
                                                                 .addField(Component.inputText("template").width(350)
                                                                                    .ve("value", this, "criteriaDTO.messageTemplate", String.class))
                                                                 .addField(Component.checkbox("suppressAlarm")
                                                                                    .ve("value", this, "criteriaDTO.suppressAlarm", Boolean.class))
                                                             .end();

                // Test message text area and test button for the testing tab
                GridBuilder testMessagePanel = Component.grid()
                                                        .style().margin(0,0,0,5).end()
                                                        .cols(2)
                                                        .add(Component.label().value(msg.get(VIEW_MSG_CAT, "testMessage")))
                                                        .add(Component.panel()) // Used to center the buttons with the field in column 2
                                                        .add(Component.textarea()
                                                                      .style().width(550).height(50).margin(0,10,0,5).bgColor(WebColor.WHITE).end()
                                                                      .partialSubmit(true).resizble(false)
                                                                          .ve("value", getAttributeEL("testMessage"), String.class)
                                                                          .<UIComponent>build()
                                                             )
                                                        .add(Component.buttonGroup().addTitleImageButton(msg.get(VIEW_MSG_CAT, "testBtn"), false, EL.get(getELName(), "testAction"), ButtonImageType.GEAR));

                // retain() keeps the builder usable after build, so testAction can set a new image
                // path and rebuild it. It is rendered only while isTestAvailable is true.
                statusImagePanel = Component.image().ve("rendered", getAttributeEL("testAvailable"), Boolean.class).retain();
                GridBuilder testResultPanel = Component.grid()
                                                       .style().margin(10,0,0,5).end()
                                                       .cols(3)   // three columns across the top of the panel
                                                       .add(Component.label().value(msg.get(VIEW_MSG_CAT, "testResult")))
                                                       .add(Component.panel().style().margin(0,10,0,10).end()
                                                            .add(statusImagePanel)
                                                       )
                                                       .add(Component.text().h5().ve("value", getAttributeEL("statusText"), String.class));
                
                // Include the match result message - separate panel since flow layout does not align well otherwise
                GridBuilder resultMessagePanel = Component.grid()
                                                        .style().margin(10,0,0,5).end()
                                                        .cols(1)
                                                        .add(Component.label().value(msg.get(VIEW_MSG_CAT, "resultMessage")))
                                                        .add(Component.textarea()
                                                                      .style().width(550).height(50).margin(0,10,10,5).bgColor(WebColor.WHITE).end()
                                                                      .partialSubmit(true).readonly(true).resizble(false).ve("value", getAttributeEL("resultMessage"), String.class)
                                                                          .<UIComponent>build()
                                                             );

                // First Tab - Matching
                TabBuilder panelTab = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab1"))
                                               .add(Component.panel().add(matchPanel).add(eventConfigPanel));
                // Matching is added first so it is the tab at index 0, which the tab set selects
                // initially.
                tabSet.add(panelTab);
                
                // Second Tab - Testing
                panelTab = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab2"))
                                               .add(Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "testTitle"))
                                                             .add(testMessagePanel)
                                                             .add(testResultPanel)
                                                             .add(resultMessagePanel));
                // Testing becomes tab index 1.
                tabSet.add(panelTab);

                // Apply and cancel buttons below all the tabs
                rootPanel = Component.panel().styleCSS("width:690px;")
                                     .add(Component.panel().styleCSS("min-height:460px;")
                                                   .add(Component.panel().style().margin(5,0,0,0).end()
                                                        .add(tabSet))
                                     )                                     
                                     .add(getButtonPanel());
                        

            }
            catch (Throwable e) {
                e.printStackTrace();
                // On any build failure, the dialog shows a single error label with the exception
                // message instead of the tabs and buttons.
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }

        // Builds a fresh component from the cached builder on every call.
        return rootPanel.build();
    }
    
    /**
     * Create the button panel.
     */
    private UIComponent getButtonPanel() {
        // Apply is disabled only through the applyDisabled binding; Cancel is created with the
        // opposite flag from Apply.
        PanelBuilder buttonPanel = Component.panel().style().margin(0,0,5,5).end()
                                            .add(Component.buttonGroup().addTitleImageButton(msg.get(VIEW_MSG_CAT, "applyBtn"), false, EL.get(getELName(), "applyAction"), ButtonImageType.CHECK)
                                                                                             .ve("disabled",  getAttributeEL("applyDisabled"), Boolean.class).end()
                                                                        .addTitleImageButton(msg.get(VIEW_MSG_CAT, "cancelBtn"), true, EL.get(getELName(), "cancelAction"), ButtonImageType.CANCEL).end());
        return buttonPanel.build();
    }
	    

    /**
     * Returns the key matching criteria for the server
     * 
     * @return SyslogEscalationCriteria (can be modified)
     */
    public SyslogEscalationCriteria getCriteriaDTO() {
    	return this.criteriaDTO;
    }
    

    /**
     *  EL name of this controller.
     */
    @Override
    public String getELName() { return CONTROLLER; }

    
    /**
     *  Status text for the match results - blank until a test is run.
     */
    public String getStatusText() { return this.testStatusText; }
    

    /**
     *  Example syslog message used for testing purposes.
     */
    public String getTestMessage() { 
    	// The test message lives on the DTO, so it is sent to the service together with the
    	// criteria it is tested against.
    	return criteriaDTO.getMessageTest();
    }
    public void   setTestMessage( String testMessage ) {
    	criteriaDTO.setMessageTest(testMessage);
    }


    /**
     *  The status returned by the match algorithm.
     */
    public String getResultMessage() { return this.resultMessage; }
    
    /*
     * Listener for change events on the severity combobox - stores the selected severity in the criteria.
     */
    public void severityChanged(ValueChangeEvent e) {
    	// Cannot be rendered until the data is available
    	if ((e != null) && (criteriaDTO != null)) {
    		// The selected value comes back as a String even though the items were added as
    		// Integers, so it is parsed here. A value that is not numeric throws
    		// NumberFormatException.
    		int severityVal = Integer.valueOf((String)e.getNewValue());
    		criteriaDTO.setSeverity(severityVal);
    	}
    }

    /*
     * Returns whether or not the button is disabled by default, always enabled
     */
    public boolean isApplyDisabled() { return false; }

    
    /*
     * Determine whether or not the test field contents are available for testing with the parser.
     */
    public boolean isTestAvailable() {
    	// Null and empty both count as no test data. This controls whether the status image is
    	// rendered.
    	String msg = this.criteriaDTO.getMessageTest();
        if ((msg != null) && (!msg.isEmpty())) 
            return true;
        else 
        	return false;
    }


    /*
     * Get an EL String for use with the ve() method of the component builder.
     */
    public String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }
    

    /**
     * Listener to take the example message on the test tab and run it against the criteria.
     * The match status and result message are shown below the text area.
     */
	public void testAction(ActionEvent e) {
	    // Clears the previous outcome first so an earlier result never shows beside a new test,
	    // including when the test is skipped or fails.
	    resetTestStatusDisplay();
	    
	    try {
            // An empty message gives a warning and skips the service call, leaving the status
            // blank.
            if ((criteriaDTO.getMessageTest() != null) && (!criteriaDTO.getMessageTest().isEmpty())) {
	
	            // Test the message against the current criteria
	    	    ValidationParams result = ServiceFactory.get(IEventRulesService.class).doSyslogMessageTest(criteriaDTO);
	
	    	    // Set the display values
	            if (result.isSuccess()) {
                    // Only a match fills resultMessage. On failure it stays blank and the service
                    // message appears as the status text instead.
                    testStatusText = msg.get(VIEW_MSG_CAT, "matchSuccess");
                    statusImagePanel.imagePath(msg.get(VIEW_MSG_CAT, "successImage"));
                    resultMessage = result.getMessage();
                } else {
                    statusImagePanel.imagePath(msg.get(VIEW_MSG_CAT, "failedImage"));
                    testStatusText = result.getMessage();
                }
	            // The new image path takes effect only once the retained builder is rebuilt.
	            statusImagePanel.build(); // rebuild so the new image path is applied
            } else {
                Notify.getInstance().show(AlertType.WARN, "", msg.get(VIEW_MSG_CAT, "noTestData"));
            }
	    }
	    catch (Exception e1) {
	        // Any error from the service call ends here, so the status text stays cleared from the
	        // reset above.
	        Notify.getInstance().show(AlertType.ERROR, "", "Could not execute test.");
	        e1.printStackTrace();
	    }
	}
	
	
	private void resetTestStatusDisplay() {
	    testStatusText = "";
	    resultMessage = "";
	}
    
   
	/**
	 * Apply changes and return to the criteria list screen.
	 */
	public void applyAction(ActionEvent e) {
	    // Rebuild the table entry if this is an add event
	    if (action == IActionController.ACTION.ADD) {
	         // A new entry is made on each apply for ADD, wrapping the same DTO the form edited.
	         criteriaEntry = new CriteriaTableEntry(criteriaDTO);
	    }
	    else if (action == IActionController.ACTION.UPDATE) {
	         // The edited copy's values go into the entry's own DTO, the one the rule holds.
	         SyslogEscalationCriteria entryDTO = criteriaEntry.getCriteriaDTO();
	         entryDTO.setCategory(criteriaDTO.getCategory());
	         entryDTO.setSeverity(criteriaDTO.getSeverity());
	         entryDTO.setMatchText(criteriaDTO.getMatchText());
	         entryDTO.setMatchAny(criteriaDTO.isMatchAny());
	         entryDTO.setMessagePattern(criteriaDTO.getMessagePattern());
	         entryDTO.setMessageTemplate(criteriaDTO.getMessageTemplate());
	         entryDTO.setSuppressAlarm(criteriaDTO.isSuppressAlarm());
	         entryDTO.setMessageTest(criteriaDTO.getMessageTest());
	    }
	    this.actionController.invokeAction(action, criteriaEntry);
    }
    
	
	/**
     * Cancel changes and return to the criteria list screen.
     */
	public void cancelAction(ActionEvent e) {
        // Cancel sends no entry. On UPDATE the edits were made to a copy, so the entry keeps its
        // values.
        this.actionController.invokeAction(IActionController.ACTION.CANCEL, null);
    }
    
}
