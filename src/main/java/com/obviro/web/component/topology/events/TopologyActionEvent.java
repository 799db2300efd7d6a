package com.obviro.web.component.topology.events;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Event used to store item click information.
 */

public class TopologyActionEvent extends FacesEvent {

    private static final long serialVersionUID = 1788751242159429382L;
    /**
     * Sentinel entity id; an event carrying it asks to store the current view as default rather
     * than select an entity.
     */
    static final String EVENT_SD = "STOREDEFAULT"; 
    
    private String entityId;
    private String entityType;
    /**
     * Construct a new event object wrapping the specified UIComponent
     * @param component UIComponent that is the source of this event 
     * @param entityId id of the selected entity, or STOREDEFAULT to store the current view as default
     * @param entityType type of the selected entity, also used as the view id
     */
    public TopologyActionEvent(UIComponent component, String entityId, String entityType) {
        super(component);
        this.entityId = entityId;
        this.entityType = entityType;
    }
    
    /**
     * True only for an exact, case-sensitive match; a null entity id gives false.
     */
    public boolean isSaveAsDefault(){
    	return EVENT_SD.equals(entityId);
    }
    
    /**
     * The view id is the entity type, so both getters return the same field.
     */
    public String getViewId(){ return entityType; }

    /**
     * Only TopologyActionListener instances receive this event, which keeps the cast in
     * processListener from failing.
     */
    public boolean isAppropriateListener(FacesListener faceslistener) {
        return faceslistener instanceof TopologyActionListener;
    }

    public void processListener(FacesListener faceslistener) {
        ((TopologyActionListener) faceslistener).processItemSelect(this);
    }
    
    public String getEntityType(){
    	return this.entityType;
    }
    
    public String getEntityId(){
    	return this.entityId;
    }	
    
    /**
     * Prints as the class name followed by the EntityID and EntityType values.
     */
    public String toString(){
    	ToStringBuilder ts = new ToStringBuilder(this);
    	ts.append("EntityID", entityId);
    	ts.append("EntityType", entityType);
    	return ts.toString();
    }
}
