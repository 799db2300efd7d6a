/*
 * Exports the given entity OIDs through ImportExportService and shows either an error label or a
 * download link for the exported file inside a popup. The constructor registers the instance under
 * CONTROLLER, so the EL bindings built in getRootPanel resolve to this object's getters and its
 * closePopup listener. initDataModel runs the export and stores the single result field, and every
 * getter reads that field, returning null or false until it is set. The enclosing popup injects
 * itself through setPopupReference, which close relies on, and the data source handler is
 * refreshed whenever closing is checked.
 */
package com.obviro.netview.ui.component.popup.panels;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.tunnel.ServiceTunnelServlet;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.core.ImportExportService;
import com.obviro.nvsi.core.model.ImportExportResult;
import com.obviro.nvsi.core.model.ImportExportType;
import com.obviro.web.component.builders.core.OutputResourceBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.util.EL;
import com.icesoft.faces.context.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Popup that exports the given entities and offers the resulting file for download.
 * 
 * @param <T> data type of the source handler
 */
public class ExportItemsPopup<T> implements IAsyncComponent<UIComponent>, IPopupContext, IPopupCloseHook {
    /**
     * Name under which the instance is registered and which every EL.get call in getRootPanel
     * resolves against.
     */
    public static final String CONTROLLER = "exportItemCntrl";
    /**
     * Message category for the title (keyed by entityType) and for the success and download
     * labels.
     */
    public static final String MSG_CAT = "export.entities";

    IDataSourceHandler<T> handler;
    IPCViewSource<T, PanelPopup> vs;
    String entityType;
    List<String> oids;
    HtmlPanelGroup root;

    /**
     * Set only by initDataModel; every getter checks it for null first.
     */
    protected ImportExportResult result;
    /**
     * Built lazily on the first getResource call and reused afterwards, so later changes to result
     * do not rebuild it.
     */
    MyResource resource;

    ImportExportService service;

    // injected
    IPopupPanel<?, ?> popup;

    /**
     * Protected, so instances come from createPopup; the service is looked up once here and used
     * by initDataModel.
     */
    protected ExportItemsPopup(String entityType, IDataSourceHandler<T> handler, IPCViewSource<T, PanelPopup> vs,
            List<String> oids) {
        super();
        this.entityType = entityType;
        this.handler = handler;
        this.vs = vs;
        this.oids = oids;
        ComponentRegistry.register(CONTROLLER, this);
        service = ServiceFactory.get(ImportExportService.class);
    }

    public static <T> AsyncPopup createPopup(String entityType, IDataSourceHandler<T> handler,
            IPCViewSource<T, PanelPopup> vs, List<String> oids) {
        // Title comes from MSG_CAT keyed by entityType and the icon from entry 103 of
        // "menu.manager.all"; the export itself runs later in initDataModel.
        return new AsyncPopup(MessageFactory.get(MSG_CAT, entityType), MessageFactory.get("menu.manager.all",
                103), new ExportItemsPopup(entityType, handler, vs, oids));
    }

    /**
     * Which panel shows depends on result: the error panel's rendered attribute is bound to
     * isError and the download panel's to isDownloadAvailable.
     */
    public PanelBuilder getRootPanel() {
        return Component.panel().style().width(400).end()
            .add(Component.panel().hoverHighlightStyle().style().width(385).end()
                .add(Component.panel()// failure panel
                    .add(Component.label().error().ve("value", EL.get(CONTROLLER, "error"), String.class))
                    .ve("rendered", EL.get(CONTROLLER, "error"), Boolean.class))
                .add(Component.panel()// Success panel
                    .add(Component.panel().add(Component.label().value(MessageFactory.get(MSG_CAT, "success"))))
                    .add(Component.panel().add(
                        Component.resource("expfiledl").ve("resource",
                            EL.get(CONTROLLER, "resource"), Resource.class)
                                .ve("fileName", EL.get(CONTROLLER, "filename"), String.class)
                                .mimeType("application/text").label(MessageFactory.get(MSG_CAT, "download"))))
                    .ve("rendered", EL.get(CONTROLLER, "downloadAvailable"), Boolean.class)))
            .add(Component.buttonGroup().addButton(
                Component.button(ButtonType.CLOSE).actionListener(EL.get(CONTROLLER, "closePopup"))));
    }

    @Override
    public UIComponent getComponent() {
        return getRootPanel().build();
    }

    @Override
    public String getLoadingText() {
        return "Exporting.....";
    }

    @Override
    public void initDataModel() {
        // Looks up the ImportExportType registered for entityType and exports exactly the stored
        // OIDs.
        result = service.export(Registry.getValue(RegistryType.IMPORT_EXPORT, entityType), oids);
    }

    public List<String> getOIDs() {
        return oids;
    }

    public boolean isDownloadAvailable() {
        return (result != null) && result.isSuccess();
    }

    public boolean isError() {
        return (result != null) && result.hasError();
    }

    public String getFilename() {
        if (result != null && !result.hasError()) {
            // The filename is the text after the last '=' of the export URL, e.g.
            // "...?file=items.xml" gives "items.xml"; with no '=' lastIndexOf returns -1, so the
            // whole URL is returned.
            return result.getExportURL().substring(result.getExportURL().lastIndexOf("=") + 1);
        }
        return null;
    }

    public Resource getResource() {
        if (result != null && !result.hasError()) {
            if (resource == null) {
                // String.format fills the export URL's format specifiers with the full remote URL
                // from ServiceTunnelServlet, giving the address the resource later streams from.
                resource = new MyResource(getFilename(), String.format(result.getExportURL(),
                    ServiceTunnelServlet.buildFullURL(ServiceTunnelServlet.remoteURL(true, true))));
            }
            return resource;
        }
        return null;
    }

    public String getError() {
        if (result != null && result.hasError()) {
            return result.getResponse().getMessage();
        }
        // Fallback text for when there is no result or no error; the label only appears when
        // isError is true.
        return "Unknown error has occurred";
    }

    /**
     * Serves the exported file by opening its URL; calculateDigest returns the name, so two
     * resources with the same filename share a digest.
     */
    public static class MyResource implements Resource {
        /**
         * Fixed at construction, so lastModified never changes for one resource.
         */
        private Date lastModified = new Date();
        private String resourceName;
        private String resourceURL;

        MyResource(String resourceName, String resourceURL) {
            this.resourceName = resourceName;
            this.resourceURL = resourceURL;
        }

        public String calculateDigest() {
            return resourceName;
        }

        public Date lastModified() {
            return lastModified;
        }

        public InputStream open() throws IOException {
            URL url = new URL(resourceURL);
            // Each call opens a new connection, and the caller owns and must close the returned
            // stream.
            return url.openStream();
        }

        public void withOptions(Resource.Options options) throws IOException {
        }
    }

    public void closePopup(ActionEvent e) {
        // Bound as the close button's action listener; the event itself is ignored.
        close();
    }

    public void close() {
        // popup stays null until setPopupReference is called, and closing is then a no-op.
        if (popup != null) {
            popup.close();
        }
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    @Override
    public boolean isClosePermitted() {
        // Reloads the source handler's data on every close check, then always permits closing.
        handler.refresh();
        return Boolean.TRUE;
    }
}
