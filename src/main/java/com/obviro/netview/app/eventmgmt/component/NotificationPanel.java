/*
 * Renders a row of alarm counts, one cell per severity other than CLEARED, each cell opening a
 * menu to switch between unique counts and all open alarms. Counts come from the constructor or
 * from the event service. processAlarmTypeCounts pads them so every non-cleared severity has an
 * entry, and the counts are written into notifyMap keyed by the severity number as a string. Each
 * cell's text is a value expression into notifyMap, so refresh and changeNotifyPanel change the
 * displayed numbers by updating the map, not by rebuilding. The first built panel is cached and
 * rebuilt from on later getComponent calls.
 */
package com.obviro.netview.app.eventmgmt.component;

import com.obviro.assure.domain.vo.AlarmCounts;
import com.obviro.assure.domain.vo.SeverityType;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.views.IMGRSimpleView;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.ifw.html.HtmlForm;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class NotificationPanel implements IMGRSimpleView, ICustomComponent<UIComponent> {

	public static final String CSS_FILE = "/css/events/notificationpanel.css";
    public static final String CONTROL_ID = "ASNotifPanel";
    private static final String NOTIFICATION_MENU = "notifyPanelMenuID";
    private static final String OPEN_UNIQUE_ID = "openunique_id";
    private static final String OPEN_ALARMS_ID = "openalarms_id";
    /**
     * Value expression each count cell binds to; severity 4 gives #{ASNotifPanel.notifyMap['4']}.
     */
    private static final String NOTIFYMAP_VE = "#{%s.notifyMap['%s']}";
    static final Comparator<AlarmCounts> ALARM_COUNT_COMPARATOR;
    static {
    	// Puts higher severities first by returning v2.compareTo(v1): for severities 5 and 3 this
    	// is 3.compareTo(5) < 0, so 5 sorts first. A null or 7 in the second argument is replaced
    	// by -2 first, and a null item on either side compares equal.
    	ALARM_COUNT_COMPARATOR = new Comparator<AlarmCounts>() {
			@Override
			public int compare(AlarmCounts o1, AlarmCounts o2) {
				if (o1 != null && o2 != null) {
					Integer v1 = o1.getSeverity();
					Integer v2 = o2.getSeverity();
					if (v2 == null || v2 == 7) {
						v2 = -2;
					}
					return v2.compareTo(v1);
				}
				return 0;
			}
		};
    }
    HashMap<String, String> notifyMap = new HashMap<String, String>();
    HtmlForm  form;
    MenuPopup notifyMenuPopup;
    PanelBuilder panel;
    IEventService service;
    /**
     * unique and ems select which counts the service returns; the default is unique counts without
     * ems.
     */
    boolean unique = true;
    boolean ems = false;
    IMessages msg = MessageFactory.load("localization.eventservices");
    /**
     * Counts for the first build, either passed to the constructor or fetched on the first
     * getComponent call.
     */
    private List<AlarmCounts> counts;

    public NotificationPanel() {
    }
    
	public NotificationPanel(List<AlarmCounts> counts) {
		this.counts = counts;
	}

    @Override
    public UIComponent getComponent() {
    	
        // Registered on every render so the menu and cell expressions resolve to this instance.
        ComponentRegistry.register(CONTROL_ID, this);
    	// Once built, the same builder is reused, so the displayed numbers come from notifyMap and
    	// no new fetch happens here.
    	if (panel != null) {
    		return panel.build();
    	}
    	
    	if (counts == null) {
    		counts = getAlarmCounts(unique, ems);
    	}
        
        if (counts != null) {
        	
        	List<IBaseBuilder> panels = new ArrayList<IBaseBuilder>();
            // Sorts in place, including a list handed to the constructor.
            Collections.sort(counts, ALARM_COUNT_COMPARATOR);

            	for (AlarmCounts c : counts) {
            		notifyMap.put(String.valueOf(c.getSeverity()), String.valueOf(c.getCount()));
            		panels.add(getPanel(c.getSeverity(), c.getCount(), true));
            	}
        	
        	// With n counts the grid has n+1 columns, the heading text first and then one cell per
        	// severity.
        	GridBuilder gb = Component.grid().cols(panels.size() + 1)
        		.add(
					Component
					.text()
					.value(msg.get("manager.panel", 1))
					.tooltip(msg.get("manager.panel", 2))
					.h5())
				.addAll(panels);
            
            panel = 
				Component
					.panel()
					.style().color(WebColor.BLACK)
					.lineHeightPixels(18)
					.end()	.styleCSS("margin:5px;")
					.retain()
					.add(getNotificationViewMenu())
					.add(gb);
        		return panel.build();
        } 
        // Reached only when the counts are null, so nothing is rendered.
        return null;
    }

    @Override
    public void initialize(BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {
    }
    public void changeNotifyPanel(ActionEvent event) {
    	// Any id other than the two menu ids selects ems counts; a null id keeps the current flags
    	// but still refetches.
    	if (event.getComponent().getId() != null) {
    		if (event.getComponent().getId().equals(OPEN_UNIQUE_ID)) {
        		unique = true;
        		ems = false;
    		} else if (event.getComponent().getId().equals(OPEN_ALARMS_ID)) {
        		unique = false;
        		ems = false;
    		} else {
    			unique = false;
    			ems = true;
    		}
    	}

    	// Entries are overwritten without clearing the map first; the padded result carries every
    	// non-cleared severity, so each cell's key is replaced.
    	List<AlarmCounts> alarms = getAlarmCounts(unique, ems);
    	if (alarms != null) {
        	for (AlarmCounts c : alarms) {
        		notifyMap.put(String.valueOf(c.getSeverity()), String.valueOf(c.getCount()));
        	}
    	}
    }

	private MenuPopup getNotificationViewMenu() {
		notifyMenuPopup = new MenuPopup();
		notifyMenuPopup.setImmediate(true);
		notifyMenuPopup.setHideOn("mouseout");
		notifyMenuPopup.setId(NOTIFICATION_MENU);
		notifyMenuPopup.getChildren().add(Component.menuItem(OPEN_UNIQUE_ID)
						.label(msg.get("manager.panel", 3))
						.actionListener(EL.get(CONTROL_ID, "changeNotifyPanel"))
						.icon("/images/openunique.png").build());
		notifyMenuPopup.getChildren().add(Component.menuItem(OPEN_ALARMS_ID)
				.label(msg.get("manager.panel", 4))
				.actionListener(EL.get(CONTROL_ID, "changeNotifyPanel"))
				.icon("/images/open.png").build());
		return notifyMenuPopup;
	}

    /**
     * Each cell has an optional severity icon followed by the count text bound through
     * NOTIFYMAP_VE. Its style class carries the severity, e.g. sevPnl sevcolor4, and every cell
     * opens the shared menu by its id.
     */
    private PanelBuilder getPanel(int severity, long count, boolean withImage) {
    	GridBuilder gb = Component.grid().styleCSS("margin-right:auto; margin-left:auto;").cols(2);
    	if (withImage) {
    		gb.cols(3).add(getSeverityImage(severity));
    	}
    	gb.add(
            Component.text().styleCSS("cursor:default;")
            		.ve("value", String.format(NOTIFYMAP_VE, CONTROL_ID, String.valueOf(severity)), String.class));
    	return Component.panel()
        .styleClass("sevPnl sevcolor" + severity)
        .menuPopup(NOTIFICATION_MENU)
        .add(gb);
    }

    /**
     * sev indexes the severity text table for the alt text and builds the icon path, e.g.
     * /images/events/event-4.gif.
     */
    private UIComponent getSeverityImage(int sev) {
        return Component
          .image()
          .alt(IEventService.SEVERITY_TABLE_TEXT[sev])
          .imagePath(String.format("/images/events/event-%d.gif", sev))
          .styleClass("sevPnlIcon")
          .build();
    }

    public HashMap<String, String> getNotifyMap() {
        return notifyMap;
    }

    public void setNotifyMap(HashMap<String, String> notifyMap) {
        this.notifyMap = notifyMap;
    }

    public List<AlarmCounts> getAlarmCounts(boolean unique, boolean ems) {
    	
    	// Looked up lazily on first use, so the no-argument constructor needs no service.
    	if (service == null) {
    		service = ServiceFactory.get(IEventService.class);
    	}
    	List<AlarmCounts> c = service.getAlarmCounts(unique, ems);
        
    	return processAlarmTypeCounts(c);
    }

    /**
     * Results follow SeverityType order, not the input order. An entry is matched by equality with
     * AlarmCounts.resolve of the type, and a null input is returned as null.
     */
    private List<AlarmCounts> processAlarmTypeCounts(List<AlarmCounts> c) {
    	// Every severity except CLEARED gets an entry; severities missing from
    	// the results get a zero count.
    	if (c != null) {
    		List<AlarmCounts> results = new ArrayList<AlarmCounts>(7);
    		for (SeverityType sv : SeverityType.values()) {
	    			if (sv != SeverityType.CLEARED) {
	    			AlarmCounts key = AlarmCounts.resolve(sv);
	    			if (!c.contains(key)) {
	    				results.add(new AlarmCounts(sv.label(), sv, 0L));
	    			} else {
	    				results.add(c.get(c.indexOf(key)));
	    			}
    			}
    		}
    		return results;
    	} else {
    		return c;
    	}
	}

	@Override
	public void refresh() {
    	List<AlarmCounts> alarms = getAlarmCounts(unique, ems);
    	// Clearing before refilling means a null fetch leaves the map empty, so every cell shows
    	// no value.
    	notifyMap.clear();
    	doREfresh(alarms);
	}
	
	/**
	 * Pads the given counts and overwrites entries without clearing, so severities missing from
	 * the input are shown as zero.
	 */
	public void refresh(List<AlarmCounts> alarms) {
		List<AlarmCounts> allTypes = processAlarmTypeCounts(alarms);
		doREfresh(allTypes);
	}

	private void doREfresh(List<AlarmCounts> alarms) {
		if (alarms != null) {
    		for (AlarmCounts c : alarms) {
    			notifyMap.put(String.valueOf(c.getSeverity()), String.valueOf(c.getCount()));
    		}
    	}
	}
}
