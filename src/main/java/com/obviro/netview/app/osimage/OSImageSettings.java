/*
 * Setup-task panel that wraps an OSImageView in IMAGE deploy mode with its buttons hidden, and
 * saves that view's model through the IOSImage service when applied. isConfigured is set from the
 * service's hasValidOSImages check in initialize and becomes true after a successful save.
 * getComponent must run before apply, because apply reads the view that getComponent creates.
 */
package com.obviro.netview.app.osimage;

import com.obviro.netview.app.core.domain.SetupTaskPanel;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.netrestore.IDeployType;
import com.obviro.nvsi.netrestore.IOSImage;
import com.obviro.nvsi.netrestore.model.OSImageData;
import com.obviro.nvsi.transport.ModificationParams;

import javax.faces.component.UIComponent;

public class OSImageSettings implements SetupTaskPanel<UIComponent> {
    private static final String CONTROLLER = "osImageView";
    private static final String VIEW_MSG_CAT = "edit.osimage";

    public static final String PREF_KEY = "osimage.settings";

    // INSTANCES
    private IMessages msg = MessageFactory.loadByType("NR_Archive");
    private boolean isConfigured;
    private OSImageView view;

    // METHODS
    public OSImageSettings() {
        // Each instance registers itself under "osImageView" as soon as it is constructed.
        ComponentRegistry.register(CONTROLLER, this);
    }

    @Override
    public UIComponent getComponent() {
        try {
            // A new view is created on every call, replacing any earlier one.
            view = new OSImageView(IDeployType.IMAGE);
            view.showButtons(false);
            view.initDataModel();
            return view.getComponent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If building the view fails, an empty panel is shown instead of null.
        return Component.panel().build();
    }

    @Override
    public boolean apply() {
        if (!isValid()) {
            return false;
        }
        try {
            OSImageData model = view.getModel();
            IOSImage service = ServiceFactory.get(IOSImage.class);

            // On success the user is notified with the image name and the panel is marked
            // configured. A failed result or any Throwable is reported through Notify, and the
            // method returns false.
            ModificationParams result = service.saveOSImage(model, null);
            if (result.isSuccess()) {
                Notify.getInstance().success(msg.fetch(VIEW_MSG_CAT + ".save", model.getImageName()));
                isConfigured = true;
                return true;
            }
            Notify.getInstance().error("Unable to save OS Image: " + result.getResponse().getMessage());
        } catch (Throwable th) {
            Notify.getInstance().error(th.getMessage());
        }
        return false;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    @Override
    public String getTitle() {
        return msg.get(VIEW_MSG_CAT, "title");
    }

    @Override
    public String getIcon() {
        return "/images/application/disc-blue.png";
    }

    @Override
    public boolean isConfigured() {
        return isConfigured;
    }

    @Override
    public void initDataModel() {
    }

    @Override
    public void initialize(String referenceCode) {
        // The service is queried only while the panel is not yet configured; once true, the flag
        // stays true.
        if (!isConfigured) {
            IOSImage service = ServiceFactory.get(IOSImage.class);
            isConfigured = service.hasValidOSImages();
        }
    }

    private boolean isValid() {
        return view.isValid();
    }

    @Override
    public String getPrefKey() {
        return PREF_KEY;
    }

    @Override
    public String getLoadingText() {
        return null;
    }
}
