/*
 * Builds a tooltip panel once at construction, with an empty body group and header text, and binds
 * its display listener by EL to the object named uniqueId. Each time the tooltip is shown, it asks
 * the data source for info keyed by the target id and context value. It skips rendering when the
 * info equals the last shown one, and otherwise passes the info's renderer to ToolTipFactory,
 * which rebuilds the body, title and style. Hiding forgets the last info, so the next show renders
 * again.
 */
package com.obviro.netview.ui.component.tooltip;

import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.web.component.ifw.html.HtmlOutputText;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.popup.tooltip.PanelTooltip;
import com.obviro.web.component.util.ContextUtil;
import com.icesoft.faces.component.DisplayEvent;
import com.icesoft.faces.context.DisposableBean;

@SuppressWarnings("restriction")
public abstract class AbstractToolTip<T extends IToolTipInfo> implements ICustomComponent<PanelTooltip>,
        IToolTip, DisposableBean {
    final ITTDataSource<T> dataSource;
    final String uniqueId;
    ToolTipFactory ttFactory;
    private PanelTooltip pt;
    private T prevTTI;

    public AbstractToolTip(String uniqueId, ITTDataSource<T> dataSource) {
        this.uniqueId = uniqueId;
        this.dataSource = dataSource;
        initToolTip();
    }

    private void initToolTip() {
        pt = new PanelTooltip();
        ttFactory = new ToolTipFactory(pt);

        HtmlPanelGroup shadow = new HtmlPanelGroup();
        shadow.setStyle("left: 1px; top: 1px; opacity: 0.1; width: 256px; "
                + "height:100%; background-color: black; "
                + "position: absolute; z-index:-100;");

        pt.setId(uniqueId);
        // The expression #{uniqueId.displayListener} resolves only if this object is reachable
        // under uniqueId, which ToolTip.create does by registering it.
        pt.setDisplayListener(ContextUtil.createMethodBinding(
                String.format("#{%s.displayListener}", uniqueId),
                DisplayEvent.class));

        HtmlPanelGroup bodyGrp = new HtmlPanelGroup();
        HtmlOutputText txt = new HtmlOutputText();
        txt.setValue("");
        // ToolTipFactory casts the body facet to HtmlPanelGroup and the header to HtmlOutputText,
        // so these facet types must stay.
        pt.getFacets().put("body", bodyGrp);

        HtmlOutputText txt2 = new HtmlOutputText();
        txt2.setValue("");
        pt.getFacets().put("header", txt2);
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    ToolTipFactory getFactory() {
        return ttFactory;
    }

    @Override
    public PanelTooltip getComponent() {
        return pt;
    }

    public void displayListener(DisplayEvent event) {
        if (event.isVisible()) {
            T tti = dataSource.getToolTipValue(event.getTarget().getId(),
                    ((HtmlPanelGroup) event.getTarget()).getContextValue());

            if (prevTTI != null && prevTTI.equals(tti)) {
                return;
            }

            if (tti != null) {
                prevTTI = tti;
                ttFactory.render(tti.getRenderer());
            }
            else {
                ttFactory.render(null);
            }
        }
        else {
            prevTTI = null;
        }
    }

    @Override
    public void dispose() throws Exception {
    }
}
