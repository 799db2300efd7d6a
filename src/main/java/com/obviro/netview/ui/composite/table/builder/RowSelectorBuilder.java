/*
 * Builds a RowSelector component with a fixed id, a selection mode, immediate processing,
 * automatic selection of a single row, and an optional listener given as an expression. The mode
 * is whichever of multi() or enhanceMulti() was called last. Unlike the table builders, build()
 * keeps no reference and creates a new component on every call.
 */
package com.obviro.netview.ui.composite.table.builder;

import com.obviro.netview.ui.component.IVECustomComponent;
import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.ifw.ui.RowSelector;
import com.obviro.web.component.util.ContextUtil;
import com.icesoft.faces.component.ext.RowSelectorEvent;

import javax.faces.component.UIComponent;

public class RowSelectorBuilder extends AbstractBuilder<RowSelectorBuilder, RowSelector> implements IVECustomComponent<RowSelectorBuilder>
{
    private static enum SelectionType
    {
        /**
         * When neither value is chosen, selectType stays null and both multiple flags are set
         * false.
         */
        ENH_MULTI, MULTI
    }

    private SelectionType selectType;
    private String id;
    private  String selectionListener;

    public RowSelectorBuilder(String id)
    {
        this.id = id;
    }

    public RowSelectorBuilder multi()
    {
        this.selectType = SelectionType.MULTI;
        return this;
    }

    public RowSelectorBuilder enhanceMulti()
    {
        this.selectType = SelectionType.ENH_MULTI;
        return this;
    }

    /**
     * Passing false keeps whatever mode was set before instead of clearing it.
     */
    public RowSelectorBuilder enhanceMulti(boolean expression)
    {
        if(expression)
        {
            return enhanceMulti();
        }
        return this;
    }

    public RowSelectorBuilder selectListener(String expression)
    {
        this.selectionListener = expression;
        return this;
    }

    @Override
    public RowSelectorBuilder styleClass(String styleClass)
    {
        super.styleClass(styleClass);
        return this;
    }

    @Override
    public <T extends UIComponent> T build()
    {
        RowSelector rowSelector = create(new RowSelector());
        rowSelector.setId(id);
        // At most one of the two flags can be true, since selectType holds a single value.
        rowSelector.setMultiple(selectType == SelectionType.MULTI);
        rowSelector.setEnhancedMultiple(selectType == SelectionType.ENH_MULTI);
        rowSelector.setImmediate(true);
        rowSelector.setSingleRowAutoSelect(true);

        if(selectionListener != null)
        {
            // The expression is bound as a method taking a RowSelectorEvent.
            rowSelector.setSelectionListener(ContextUtil.createMethodBinding(selectionListener, RowSelectorEvent.class));
        }

        // Applied last, after all the fixed settings above.
        setValueExpressions(rowSelector);
        return (T)rowSelector;
    }
}
