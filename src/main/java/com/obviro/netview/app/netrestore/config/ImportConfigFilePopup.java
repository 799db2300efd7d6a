/*
 * Uploads a file of any type and passes its import URL, with a target equipment OID, to the
 * net-restore service's config import. setEquipmentTarget must run before makeServiceCall;
 * otherwise the import is sent with a null target.
 */
package com.obviro.netview.app.netrestore.config;

import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.panels.ImportItemsPopup;
import com.obviro.netview.ui.composite.file.InputFileUpload;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvsi.core.model.ImportExportResult;
import com.obviro.nvsi.netrestore.INetRestore;
import com.obviro.web.component.layout.popup.PanelPopup;

public class ImportConfigFilePopup<T> extends ImportItemsPopup<T> {

    private static final long serialVersionUID = 7377734303568244641L;

    private String equipmentTargetOID;

    public ImportConfigFilePopup(String name, IDataSourceHandler<T> filter,
            IPCViewSource<T, PanelPopup> parent) {
        super(name, filter, parent);
        // The upload widget accepts every file type instead of a restricted list.
        setFileType(InputFileUpload.FileTypes.ANY);
    }

    @Override
    public ImportExportResult makeServiceCall() {
        INetRestore service = ServiceFactory.get(INetRestore.class);
        String url = getImportFileURL();
        // The service's result is returned unchanged; getImportFileURL comes from the inherited
        // popup and locates the uploaded file.
        ImportExportResult result = service.importConfigFile(equipmentTargetOID, url);
        return result;
    }

    public void setEquipmentTarget(String eqOid) {
        this.equipmentTargetOID = eqOid;
    }
}
