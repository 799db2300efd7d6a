/*
 * Carries the data an entity tooltip shows and picks the renderer that draws it. One family of
 * constructors takes an entity type, an attribute name and a raw value, and leaves the context to
 * be looked up lazily from the registry. The other wraps bean metadata and data in a GridInfo and
 * fixes the context to USER_DATASOURCE. getRenderer maps USER_DATASOURCE to BeanEntityTT and every
 * other context to StateFullTT, then initializes the renderer with this info. Equality and hashing
 * use attribute name, entity type and value only.
 */
package com.obviro.netview.ui.component.rc.tooltip;

import com.obviro.netview.ui.component.rc.tooltip.support.BeanEntityTT;
import com.obviro.netview.ui.component.rc.tooltip.support.StateFullTT;
import com.obviro.netview.ui.component.tooltip.IToolTipInfo;
import com.obviro.netview.ui.component.tooltip.IToolTipRenderer;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ToolTipContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

import java.io.Serializable;
import java.util.List;

public class EntityToolTipInfo implements Serializable, IToolTipInfo {
    private static final long serialVersionUID = 3530608814339955808L;
    
    public enum HeaderStyle {
        NONE, BLUE, RED, GREEN, YELLOW
    }
    
    /**
     * Inner grid payload read by BeanEntityTT. A null title forces the style to NONE, so new
     * GridInfo(m, d, null, null, RED) ends up with style NONE.
     */
    public class GridInfo {
        public BeanInfo meta;
        public BeanEntity data;
        public List<String> attributes;
        public String title;
        public HeaderStyle style;

        public GridInfo(BeanInfo meta, BeanEntity data, List<String> attributes, String title, HeaderStyle style) {
            this.meta = meta;
            this.data = data;
            this.attributes = attributes;
            this.title = title;
            this.style = title != null ? style : HeaderStyle.NONE;
        }
    }
    
    /**
     * Either supplied by the caller or chosen on the first getRenderer call, then kept and reused
     * on later calls.
     */
    IToolTipRenderer<EntityToolTipInfo> renderer;

    private final String entityType;
    private String attributeName;
    private final Object value;
    
    private ToolTipContext context;

    /**
     * The context stays null here and is resolved from the registry on the first getRenderer call,
     * provided an attribute name is set.
     */
    public EntityToolTipInfo(String entityType, String attributeName, Object value) {
        this.entityType = entityType;
        this.attributeName = attributeName;
        this.value = value;
    }

    public EntityToolTipInfo(String entityType, String attributeName, Object value,
            IToolTipRenderer<EntityToolTipInfo> renderer) {
        this(entityType, attributeName, value);
        this.renderer = renderer;
    }
    
    /**
     * attributeName stays null and the context is already set, so getRenderer skips the registry
     * lookup. The attribute list passed to GridInfo is null.
     */
    public EntityToolTipInfo(BeanInfo entityMeta, BeanEntity entityData, String title, HeaderStyle style){
        this.entityType = entityMeta.getEntityType();
        this.value = new GridInfo(entityMeta, entityData, null, title, style);
        this.context = ToolTipContext.USER_DATASOURCE;
    }
    
    public EntityToolTipInfo(BeanInfo entityMeta, BeanEntity entityData, List<String> attributes, String title, HeaderStyle style){
        this.entityType = entityMeta.getEntityType();
        this.value = new GridInfo(entityMeta, entityData, attributes, title, style);
        this.context = ToolTipContext.USER_DATASOURCE;
    }

    @Override
    public IToolTipRenderer<EntityToolTipInfo> getRenderer() {
        // An existing renderer is re-initialized with this info on every call, so repeated calls
        // share one renderer instance.
        if (renderer != null) {
            renderer.initialize(this);
            return renderer;
        }
        
        // The registry result is cached in context, so the lookup runs at most once per info.
        if (context == null && attributeName != null){
            context = Registry.getToolTipContext(entityType, attributeName);
        }
        
        // Any context other than USER_DATASOURCE selects StateFullTT, which reads the value as an
        // IP string. BeanEntityTT reads the value as a GridInfo.
        switch (context){
        case USER_DATASOURCE:
            renderer = new BeanEntityTT();
            break;
        default:
            renderer = new StateFullTT();
        }
        
        renderer.initialize(this);
        return renderer;
    }
    
    public ToolTipContext getContext() {
        return context;
    }

    public String getEntityType() {
        return entityType;
    }
    
    public String getAttributeName() {
        return attributeName;
    }
    
    /**
     * Changing the attribute name changes hashCode and equals, so an info should not be renamed
     * while it is held as a key in a hash-based collection.
     */
    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    /**
     * The cast is unchecked. If the caller's target type does not match the stored value, the
     * mismatch shows up as a ClassCastException at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        return (T) value;
    }

    @Override
    public String toString() {
        return "EntityToolTipInfo [attributeName=" + attributeName + ", entityType=" + entityType + ", value=" + value
                + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((attributeName == null) ? 0 : attributeName.hashCode());
        result = prime * result + ((entityType == null) ? 0 : entityType.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EntityToolTipInfo other = (EntityToolTipInfo) obj;
        if (attributeName == null) {
            if (other.attributeName != null)
                return false;
        } else if (!attributeName.equals(other.attributeName))
            return false;
        if (entityType == null) {
            if (other.entityType != null)
                return false;
        } else if (!entityType.equals(other.entityType))
            return false;
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }

}
