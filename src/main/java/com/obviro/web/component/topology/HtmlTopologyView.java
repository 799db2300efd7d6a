/*
 * Defines a JSF component that holds the settings and data for a graph view drawn in the browser,
 * and routes client actions to a server-side listener. HtmlTopologyViewRenderer, which casts to
 * this class, turns the public model into a Dorado.topology.CreateHtml script and queues
 * TopologyActionEvent instances on decode. broadcast then forwards those events to the bound
 * action listener expression. The scalar settings carry over between requests through saveState
 * and restoreState, which must keep the same nine-slot order, and model is not among them.
 */
package com.obviro.web.component.topology;

import com.obviro.web.component.topology.events.TopologyActionEvent;
import com.obviro.web.component.util.JavaScriptUtil;
import com.google.gson.JsonObject;
import com.icesoft.faces.context.effects.JavascriptContext;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

import org.apache.commons.codec.binary.Base64;

public class HtmlTopologyView extends UIComponentBase{
	
	 /**
	  * The constructor sets the renderer type to this same string, while the family is shared with
	  * TopologyView.
	  */
	 public static final String COMPONENT_TYPE = "com.obviro.faces.HtmlTopologyView";
	 public static final String COMPONENT_FAMILY = "javax.faces.TopologyView";
	    
	    private MethodExpression actionListener;
	    String entityIds;
	    String entityType;
	    String host;
	    Long viewId;
	    String user;
	    String password;
	    boolean allowDefault;
	    public TopologyData model;
	    
		public HtmlTopologyView()
		{
			setRendererType("com.obviro.faces.HtmlTopologyView");
	        // Both scripts are requested through the current FacesContext while the component is
	        // being built, so construction needs an active faces request.
	        JavaScriptUtil.includeLib(FacesContext.getCurrentInstance(), "/support/js/jquery/jquery-1.7.1.min.js");
	        JavaScriptUtil.includeLib(FacesContext.getCurrentInstance(), "/support/js/jquery/jquery-ui.min.js");
	    }
	    
	      public MethodExpression getActionListener() {
	              return actionListener;
	          }

	      public void setActionListener(MethodExpression actionListener) {
	              this.actionListener = actionListener;
	          }
	      
	      public String getKey(){
	    	// For id 'topo' the key is 'topoName', which setContext sends as the JSON name.
	    	return getId() + "Name"; 
	      }
	      
	      public String getEntityType(){
	    	  // A value set locally wins over the entityType value expression; when neither
	    	  // exists, the result is the empty string rather than null.
	    	  if ( this.entityType != null ) {
	    	      return this.entityType;
	    	  }
	    	  ValueExpression ve = getValueExpression("entityType");
	    	    return ve != null ? (String)ve.getValue(getFacesContext().getELContext()) : "";
	      }
	      
	      public void setEntityType(String entityType){
	    	  this.entityType = entityType;
	      }
	      
	      public void setHost(String host){
	    	  this.host = host;
	      }
	      
	      public String getHost(){
	    	  return this.host;
	      }
			public TopologyData getModel() {
				return model;
			}
			public void setModel(TopologyData model) {
				this.model = model;
			}
			
		    public void setUser(String user){
		    	// What is stored is the Base64 form of the platform-default bytes, so 'ab' becomes
		    	// 'YWI=' and getUser returns 'YWI='; passing getUser's result back into setUser
		    	// would encode it twice.
		    	this.user = user != null ? Base64.encodeBase64String(user.getBytes()) : user;
		    }

		    public String getUser(){
		    	return this.user;
		    }
		    public void setAllowDefault(boolean allow){
		    	this.allowDefault = allow;
		    }

		    public boolean isDefaultAllowed(){
		    	return this.allowDefault;
		    }
		    public void setPassword(String password){
		    	// This uses the same encoding as setUser: getPassword returns the Base64 text, and
		    	// restoreState assigns it directly, so restored state is not encoded again.
		    	this.password = password != null ? Base64.encodeBase64String(password.getBytes()) : password;
		    }

		    public String getPassword(){
		    	return this.password;
		    }
		    

		    public void setViewId(long viewId){
		    	// The primitive is boxed here, so getViewId returns null only until a view id has
		    	// been set.
		    	this.viewId = viewId;
		    }

		    public Long getViewId(){
		    	return this.viewId;
		    }
		    
		      public String getEntityIds(){                                                              
			        // Same rule as getEntityType: the local value first, then the entityIds
			        // expression, then the empty string.
			        if ( entityIds != null ) {
			            return entityIds;
			        }
			        ValueExpression ve = getValueExpression("entityIds");
			        return ve != null ? (String)ve.getValue(getFacesContext().getELContext()) : "";
			    }
		      public void setContext(String entityType,String entityId){                                                              
				  // The options go into the JSON in insertion order: clientId 'f:topo', id 'topo',
				  // type 'host' and ids '7' give
				  // Dorado.topology.context({"topologyId":"f:topo","name":"topoName","entityType":"host","entities":"7"});
				  // with the topologyId key taken from TopologyViewRenderer.
				  JsonObject options = new JsonObject();
			      options.addProperty(TopologyViewRenderer.JS_TOPID, getClientId(FacesContext.getCurrentInstance()));
				  options.addProperty(HtmlTopologyViewRenderer.JS_NAME, getKey());
				  options.addProperty( HtmlTopologyViewRenderer.JS_ENTITY_TYPE, entityType);
		          options.addProperty( HtmlTopologyViewRenderer.JS_ENTITIES, entityId);
			 		 
		          JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(),String.format("Dorado.topology.context(%s);", options.toString()));		      
		      }
		      
		      public void setEntityIds(String entityIds){
		    	  this.entityIds = entityIds;
		      }
		      
	    @Override
	    public String getFamily() {
	        return COMPONENT_FAMILY;
	    }
	    
	    @Override
	    public void broadcast(FacesEvent event) throws AbortProcessingException {
	            // The base class notifies registered FacesListeners first; only a
	            // TopologyActionEvent is then also passed, as the single argument, to the
	            // actionListener expression, and nothing more happens when none is bound.
	            super.broadcast(event);
	             FacesContext facesContext = FacesContext.getCurrentInstance();
		         if (event instanceof TopologyActionEvent) {
		                    MethodExpression me = getActionListener();
		                    if (me != null) {
		                            me.invoke(facesContext.getELContext(), new Object[]{event});
		                        }
		                }
	           
	        }
	    
	    @Override
	    public Object saveState(FacesContext context) {
	        // The slot order is the contract with restoreState: each index must be read back as
	        // the same type, and allowDefault is boxed to Boolean here.
	        Object values[] = new Object[9];
	        values[0] = super.saveState(context);
	        values[1] = entityType;
	        values[2] = entityIds;
	        values[3] = host;
	        values[4] = actionListener;
	        values[5] = user;
	        values[6] = password;
	        values[7] = viewId;
	        values[8] = allowDefault;
	        return values;
	    }

	    @Override
	    public void restoreState(FacesContext context, Object state) {
	        Object values[] = (Object[]) state;
	        super.restoreState(context, values[0]);
	        entityType = (String) values[1];
	        entityIds = (String) values[2];
	        host = (String) values[3];
	        actionListener = (MethodExpression)values[4];
	        user = (String) values[5];
	        password = (String) values[6];
	        viewId = (Long) values[7];
	        // Unboxing needs slot 8 to hold the non-null Boolean that saveState always writes
	        // there.
	        allowDefault = (Boolean) values[8];
	    }

}
