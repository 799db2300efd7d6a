/*
 * Provides the base state for snapin widgets: the web context passed to setContext and a set of
 * supported snapin types. The set is created on demand with only DEFAULT in it. getSupportedTypes
 * returns that same live set, so subclasses add types by changing it, as
 * AbstractEntityDetailsGridSnapin does with EXTENDED. isTypeSupported and getSupportedSnapinTypes
 * read the same set.
 */
package com.obviro.netview.ui.component.rc.snapin.generic;

import com.obviro.common.collections.Tuples;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.snapin.ISnapinWidget;
import com.obviro.nvcore.config.manager.snapin.SnapinType;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;

public abstract class AbstractSnapinWidget implements ISnapinWidget {

    /**
     * This stays null until getSupportedTypes or isTypeSupported first creates it.
     */
    Set<SnapinType> snapinTypes;
    protected IWebContext context;

    public AbstractSnapinWidget() {
    }

    @Override
    public abstract UIComponent create(String instanceNum, BeanInfo entityInfo, IDataSourceHandler<List<BeanEntity>> dsHandler);

    @Override
    public Tuples.T2<Integer, Integer> getPreferredSize() {
        // The default size is one by one; subclasses override this to ask for more space.
        return Tuples.t(1, 1);
    }

    @Override
    public abstract String getTitle();

    @Override
    public abstract void refresh();

    @Override
    public void setContext(IWebContext context) {
        this.context = context;
    }

    public Set<SnapinType> getSupportedTypes() {
        if (snapinTypes == null) {
            snapinTypes = Sets.newHashSet(SnapinType.DEFAULT);
        }
        return snapinTypes;
    }

    public Set<SnapinType> getSupportedSnapinTypes() {
        return getSupportedTypes();
    }

    @Override
    public boolean isTypeSupported(SnapinType snapType) {
        // Before getSupportedTypes has ever been called, the default set is created on demand.
        if (snapinTypes != null) {
            return snapinTypes.contains(snapType);
        }
        return getSupportedTypes().contains(snapType);
    }

}
