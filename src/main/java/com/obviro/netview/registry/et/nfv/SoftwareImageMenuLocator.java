/*
 * Builds the menu entries for NFV software images. The constructor registers
 * SoftwareImageActionImpl under the key nfvImageMenuAction. locate() returns a new list of
 * MenuItem descriptors whose check and handler strings (createEnabled, onNew and so on) refer by
 * name to that module. Each entry pairs a label and icon with a priority and, apart from audit, a
 * Perm grant on an NFV resource. A shared instance is created when the class loads and handed out
 * by getInstance().
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.DefaultMenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuCommonType;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class SoftwareImageMenuLocator extends AbstractMenuLocator {

    public static final String MSG_CAT = "menu.nfv.image.action";

    public static final String DETAILS_ACTION_ID = "nfvImageDetails";
    public static final String NEW_ACTION_ID = "newNfvImageId";
    public static final String DEL_ACTION_ID = "delNfvImageResource";

    /**
     * These ids go through uniqueId() in locate() before use; AUDIT_ID is the exception and is
     * passed unchanged to createDefault.
     */
    public static final String EDIT_ID = "editNfvImageRes";
    public static final String DOWNLOAD_ID = "dwnldNfvImageRes";
    public static final String MANAGE_ID = "mngNfvImageRes";
    public static final String DEPLOY_ID = "dplyNfvImageRes";
    public static final String UNDEPLOY_ID = "undplyNfvImageRes";

    public static final String AUDIT_ID = "auditNfvImage";

    /**
     * Created eagerly at class initialization. The constructor is public, so other instances can
     * still be made, and each one calls addModule again.
     */
    static final SoftwareImageMenuLocator instance = new SoftwareImageMenuLocator();

    public SoftwareImageMenuLocator() {
        super(MSG_CAT, "NFV-SoftwareImage", "localization.nfv_messages");
        // This key must match the second argument of every MenuItem.create call in locate();
        // renaming one side alone leaves those items naming a key that this constructor never
        // registers.
        addModule("nfvImageMenuAction", SoftwareImageActionImpl.class);
    }

    public static SoftwareImageMenuLocator getInstance() {
        return instance;
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        // A new list is built on every call, so a caller that changes it does not affect later
        // calls.
        List<BaseMenuDescriptor<?>> items = new ArrayList<>();

        // Label and icon keys follow a pattern of label n with icon n+100: 4 and 104 here, 5 and
        // 105 for edit, up to 10 and 110 for manage. Keep each pair aligned when adding entries.
        items.add(
                MenuItem
                        .create(uniqueId(NEW_ACTION_ID), "nfvImageMenuAction",
                                msg(4)
                        )
                        .icon(msg(104))
                        .renderMethodResultsTrue("createEnabled")
                        .actionNew("onNew")
                        .priority(-10)
                        .grant(Perm.ADD( "NFV:SoftwareImage" ))
        );

        items.add(MenuItem
                .create(uniqueId(EDIT_ID), "nfvImageMenuAction"
                        ,msg(5))
                .priority(-1)
                .icon(msg(105))
                .renderMethodResultsTrue("editEnabled")
                .actionEdit("onEdit")
                .grant(Perm.READ( "NFV:SoftwareImage" ))
        );

        // Download, manage, deploy and undeploy are all placed with middle() at priorities 2 to 5,
        // and each has its own check and handler. Download, deploy and undeploy each require their
        // own EXECUTE permission, while manage reuses ADD on NFV:SoftwareImage.
        items.add((MenuItem
                .create(uniqueId(DOWNLOAD_ID), "nfvImageMenuAction"
                        ,msg(9)).middle()
                .priority(3)
                .icon(msg(109))
                .renderMethodResultsTrue("downloadEnabled")
                .actionEdit("onDownload"))
                .grant(Perm.EXECUTE("NFV:ImageDownload"))
        );

        items.add((MenuItem
                .create(uniqueId(MANAGE_ID), "nfvImageMenuAction"
                        ,msg(10)).middle()
                .priority(2)
                .icon(msg(110))
                .renderMethodResultsTrue("manageEnabled")
                .actionEdit("onManage"))
                .grant(Perm.ADD("NFV:SoftwareImage"))
        );

        items.add((MenuItem
                .create(uniqueId(DEPLOY_ID), "nfvImageMenuAction"
                        ,msg(6)).middle()
                .priority(4)
                .icon(msg(106))
                .renderMethodResultsTrue("deployEnabled")
                .actionEdit("onDeploy"))
                .grant(Perm.EXECUTE("NFV:ImageDeploy"))
        );

        items.add((MenuItem
                .create(uniqueId(UNDEPLOY_ID), "nfvImageMenuAction"
                        ,msg(7)).middle()
                .priority(5)
                .icon(msg(107))
                .renderMethodResultsTrue("undeployEnabled")
                .actionEdit("onUndeploy"))
                .grant(Perm.EXECUTE("NFV:ImageUndeploy"))
        );

        // Delete takes the shared DELETE label and icon instead of numbered msg keys. It uses
        // actionConfirm with a RESTRICTED alert, the delete.confirm text and localized delete and
        // cancel button labels.
        items.add((MenuItem
                .create(uniqueId(DEL_ACTION_ID), "nfvImageMenuAction"
                        ,MenuCommonType.DELETE.label()).lower()
                .priority(1)
                .icon(MenuCommonType.DELETE.icon())
                .renderMethodResultsTrue("deleteEnabled"))
                .actionConfirm("onDelete", AlertType.RESTRICTED, msg("delete.confirm")
                        , MessageFactory.get("button.delete", 1), MessageFactory.get("button.cancel", 1))
                .grant(Perm.DELETE("NFV:SoftwareImage")));

        // Audit is built with createDefault and the raw AUDIT_ID. It has no module key, render
        // check or grant, and sits in the lower group at priority 6.
        items.add(MenuItem
                .createDefault(AUDIT_ID).lower()
                .actionAudit()
                .priority(6)
        );

        return items;
    }
}
