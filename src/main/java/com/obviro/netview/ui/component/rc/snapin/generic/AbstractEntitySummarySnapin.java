package com.obviro.netview.ui.component.rc.snapin.generic;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Extend this class to define your own summary widgets for entities. This allows for default behavior for title derivation
 * based on entity type and snapin size etc.
 */
public abstract class AbstractEntitySummarySnapin extends AbstractSnapinWidget {

    /**
     * Message category for titles; getTitle adds "." and the number to detect a missing message.
     */
    protected static final String SNAP_MSG_CAT = "view.entitySummary.snapin.title";

    protected IMessages msg;

    public AbstractEntitySummarySnapin() {
    }

    @Override
    public abstract UIComponent create(String accessor, BeanInfo entityInfo, IDataSourceHandler<List<BeanEntity>> dsHandler);

    public boolean isWidgetBorderHidden() {
        return false;
    }

    public boolean isAuthorizedForUser() {
        return true;
    }

    public boolean isUseContextWithFilter() {
        return false;
    }

    @Override
    public String getTitle() {
        initMessageBundle();
        String title;
        // The loaded bundle returns the key itself for a message it does not have, so matching the
        // key means not found.
        if (msg != null) {
            title = msg.get(SNAP_MSG_CAT, getTitleMessageNumber());
            // found
            if (!title.equals(SNAP_MSG_CAT + "." + getTitleMessageNumber())) {
                return title;
            }
        }
        // Used when no type bundle loaded or it has no title message.
        IMessages defaultMsg = MessageFactory.loadAppBundle();
        title = defaultMsg.get("view.entitySummary", 0);
        return title;
    }

    public boolean hasData() {
        return true;
    }

    @Override
    public abstract void refresh();

    public abstract String getEntityType();

    /**
     * Extend this to change which message number will be displayed as the "short" name. Defaults to message position of zero (e.g. view.entitySummary.snapin.title.0)
     */
    public int getTitleMessageNumber() {
        // Message number used in getTitle, for example 0 gives view.entitySummary.snapin.title.0.
        return 0;
    }

    @Override
    public void setContext(IWebContext context) {
        this.context = context;
    }

    public String getAttributeEL(String accessor, String attribute) {
        return EL.get(accessor, attribute);
    }

    protected void initMessageBundle() {
        // Loads only once, and only when an entity type is known; with a null type msg stays null.
        if (msg == null && getEntityType() != null) {
            msg = MessageFactory.loadByType(getEntityType());
        }
    }
}
