/*
 * Renders a tooltip from a GridInfo. The body is a 350-pixel panel holding a label/value grid of
 * the bean's attributes, the title is the grid's title, and the header style maps to a CSS class.
 * initialize must run before any render method, because it unpacks the info's value.
 */
package com.obviro.netview.ui.component.rc.tooltip.support;

import com.obviro.netview.common.view.GridPresenter;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTipInfo;
import com.obviro.netview.ui.component.tooltip.IToolTipRenderer;
import com.obviro.web.component.builders.core.PanelBuilder;

import javax.faces.component.UIComponent;

public class BeanEntityTT implements IToolTipRenderer<EntityToolTipInfo> {
    EntityToolTipInfo.GridInfo gridInfo;
    EntityToolTipInfo ttInfo;
    
    @Override
    public void initialize(EntityToolTipInfo ttInfo) {
        this.ttInfo = ttInfo;
        // The info's value must be a GridInfo. Any other type fails here with a
        // ClassCastException.
        this.gridInfo = ttInfo.getValue();
    }

    @Override
    public UIComponent renderBody() {
        GridPresenter grid = GridPresenter.create(true);
        // attributes may be null when the info was built without a list. Empty values are left out
        // of the grid.
        grid.add(gridInfo.data, gridInfo.meta, gridInfo.attributes, true)
        .labelWidth(GridPresenter.LabelStyle.WIDTH_120)
        .policy(GridPresenter.Policy.SKIP_EMPTY_VALUES);
    
        return Component.panel()
                .style().width(350).end()
                .add(grid.render()).build();
    }

    @Override
    public String renderTitle() {
        return gridInfo.title;
    }

    @Override
    public String styleClass() {
        // NONE, which GridInfo sets whenever the title is null, falls through to the blank class.
        switch(gridInfo.style){
        case BLUE: return "ttStateBlue";
        case RED: return "ttStateRed";
        case GREEN: return "ttStateGreen";
        case YELLOW: return "ttStateYellow";
        default: return "ttStateBlank";
        }
    }

}
