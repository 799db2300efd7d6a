package com.obviro.netview.ui.component.tooltip;

/**
 * Base class for the <code>ToolTipRenderer</code> used in {@link IToolTip}
 * renderings. Derived classes supply the body, title and style class of the
 * tooltip.
 */
public abstract class AbstractRendererTT<T extends IToolTipInfo> implements
        IToolTipRenderer<T> {
    protected T ttInfo;

    /**
     * Assigns the tooltip info object and invokes abstract method
     * {@link #init()}, intended as template method for derived classes to
     * perform initialization steps, e.g., to obtaining the necessary data
     * objects from which to build the tooltip display elements.
     * 
     */
    @Override
    public void initialize(T ttInfo) {
        // Stored before init() so subclasses can read it through getTTInfo during initialization.
        this.ttInfo = ttInfo;

        // Runs on every initialize call, so a reused renderer re-initializes with each new info.
        init();
    }

    /*
     * Intented as callback for derived classes to do initialization.
     */
    public abstract void init();

    /**
     * Returns a reference of the objected suppplied to the renderer by the
     * containing {@link IToolTip} component.
     * 
     * @return T
     */
    public T getTTInfo() {
        return ttInfo;
    }
}
