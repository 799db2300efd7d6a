/*
 * Shows a read-only, paginated table of an RCUser's effective functional permissions, under a
 * heading whose subtitle depends on whether the user has any assigned group. create registers a
 * new instance under the same controller name its EL bindings use, then stores the user, loads the
 * permission list and the message bundle. getComponent later builds the panel tree from that
 * state. The table reads its rows through the effectivePerms property and uses this class as its
 * sort provider. The subtitle is read through getAdditionalTitle.
 */
package com.obviro.netview.ui.component.rc.usermgmt;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.usermgmt.RCUser;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;

public class EffectivePermissionsPanel implements ICustomComponent<UIComponent>, IController,
        ITableSortProvider<FunctionalPerm> {
    /**
     * EL name under which the instance is registered; every binding in this view reaches its
     * getters through it.
     */
    static final String CONTROLLER = "EffectivePermissionsView";
    /**
     * Message category for all headings and column labels of this view.
     */
    static final String VIEW_MSG_CAT = "view.user.effectivePermissions";

    private IMessages msg;

    private RCUser userData;
    private PanelBuilder permissionsPanel;

    /**
     * Loaded once in initialize; the same list is the table's model and the sort provider's model.
     */
    private List<FunctionalPerm> effectivePerms;

    private BeanTableBuilder permsTable;
    private String additionalTitle;

    private PanelBuilder rootPanel;

    /**
     * Registration happens before initialize, so the registered instance is the one that receives
     * the user data.
     */
    public static EffectivePermissionsPanel create(IAuthentication domainAuth, RCUser rcUser) {
        EffectivePermissionsPanel view = ComponentRegistry.register(CONTROLLER, new EffectivePermissionsPanel());
        view.initialize(domainAuth, rcUser);
        return view;
    }

    /**
     * An exception here is only printed and leaves later fields null. A null bundle then makes
     * getComponent fail inside its own try, and the view shows the error label instead of the
     * table.
     */
    private void initialize(IAuthentication domainAuth, RCUser rcUser) {
        try {
            userData = rcUser;
            effectivePerms = userData.getEffectivePermissions();
            msg = MessageFactory.loadByType("RC_USER");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public UIComponent getComponent() {
        // The builder tree is made once and cached; later calls only build the component again
        // from the cached root.
        if (rootPanel == null) {
            try {

                // Sort provider id 0 comes back in currentModelFor. Rows are read from the
                // effectivePerms EL property, 15 per page, and are first sorted on displayName.
                permsTable = Component.table().bean("effectivePermsTable")
                        .sortProvider(this, 0)
                        .defaultSortColumn("displayName")
                        .column("displayName", msg.get(VIEW_MSG_CAT, "tableColumn1"))
                        .column("permissions", msg.get(VIEW_MSG_CAT, "tableColumn2"))
                        .modelEL(EL.get(CONTROLLER, "effectivePerms"))
                        .paginated(15)
                        .style(SkinType.DEFAULT);

                // A two-column grid puts the fixed h3 title on the left and the subtitle, bound to
                // additionalTitle, beside it, above the table in a panel 410 high.
                permissionsPanel = Component.panel()
                        .add(Component.panel()
                                .style().height(410).end()
                                .add(Component.grid().cols(2)
                                        .style().margin(Corner.TOP, 10).margin(Corner.BOTTOM, 10).end()
                                        .widthPercent(100)
                                        .colAlignLeft()
                                        .on(0, 1)
                                        .add(Component.text().h3().value(msg.get(VIEW_MSG_CAT, "title")))
                                        .add(Component.text().ve("value", getAttributeEL("additionalTitle"), String.class))
                                )
                                .add(permsTable)
                                .<UIComponent>build()
                        );

                rootPanel = Component.panel()
                        .add(Component.panel().add(permissionsPanel))
                        .retain();

            } catch (Throwable e) {
                // Any failure while building, including a null message bundle, leaves a root that
                // holds only an error label with the exception message, so the view still renders.
                e.printStackTrace();
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }

        }
        return rootPanel.build();
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    public String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    //Method to set the correct title based on the user's groups
    public String getAdditionalTitle() {
        // The subtitle is recomputed on each EL read. An empty group list selects titleSub2; one
        // or more groups select titleSub1.
        if (userData.getAssignedGroups().isEmpty()) {
            additionalTitle = msg.get(VIEW_MSG_CAT, "titleSub2");
        } else {
            additionalTitle = msg.get(VIEW_MSG_CAT, "titleSub1");
        }

        return additionalTitle;
    }

    public List<FunctionalPerm> getEffectivePerms() {
        return effectivePerms;
    }

    @Override
    public List<FunctionalPerm> currentModelFor(int sortProviderId) {
        // This class registers one table with provider id 0, so the id is not checked and the
        // whole list is returned.
        return effectivePerms;
    }

    @Override
    public Comparable<?> valueFor(FunctionalPerm model, String columnName) {
        // The sort key is the display name whatever column name is passed in.
        return model.getDisplayName();
    }
}
