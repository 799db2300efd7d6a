package com.obviro.netview.ui.builder.redcell;

import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.container.ContainerTree;

import javax.faces.component.UIComponent;

/**
 * A fluent interface to create an Container Tree Topology view.
 */
public class ContainerTreeBuilder extends RCAbstractBuilder<ContainerTreeBuilder> {

    /** The domain id. */
    long domainId;
    
    /** The id. */
    String id;

    /**
     * Domain.
     *
     * @param domainId the domain id
     * @return the container tree builder
     */
    public ContainerTreeBuilder domain(long domainId) {
        this.domainId = domainId;
        return this;
    }

    /**
     * Id.
     *
     * @param id the id
     * @return the container tree builder
     */
    public ContainerTreeBuilder id(String id) {
        this.id = id;
        return this;
    }

    /* (non-Javadoc)
	 * @see com.obviro.netview.ui.builder.redcell.IRCBuilder#build()
	 */
    @Override
    public <T extends UIComponent> T build() {
        // The tree's inner component is what gets placed on the page.
        return (T) this.<ContainerTree>container().getComponent();
    }

    /* (non-Javadoc)
	 * @see com.obviro.netview.ui.builder.redcell.IRCBuilder#container()
	 */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ICustomComponent<?>> T container() {
    	// A new tree is made on every call, unlike the other builders which reuse one instance; id
    	// is null and domain is 0 when not set.
    	ContainerTree ct = new ContainerTree(id, domainId);
        return (T) ct;
    }
}
