/*
 * Builds the file section of the OS image editor. A new model gets two tabs (local upload or
 * remote URL) above a queue of files. An existing model gets a sorted multi-select list of its
 * stored local file names. Components bind back to this object through EL expressions built from
 * the accessor, which covers uploadAction, addFileAction, addDisabled and model.remoteImageURL.
 * The upload builder fu is created while the new panel is built, and it is then shared by
 * setMultiFile, addFileAction, isValid and hasFiles. isValid copies the queued files' URLs into
 * the model before saving.
 */
package com.obviro.netview.app.osimage;

import com.obviro.netview.app.osimage.functions.OSImageFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.composite.file.InputFileUpload;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.netrestore.model.OSImageData;
import com.obviro.web.component.input.events.FileActionEvent;
import com.obviro.web.component.input.model.InputFileData;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.OverFlowType;
import com.obviro.web.component.style.domain.VAlignType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class OSImageFiles implements ICustomComponent<UIComponent> {
    
    private static final String VIEW_NEW_MSG_CAT = "edit.osimages.files.new";
    
    private static final String VIEW_EDIT_MSG_CAT = "edit.osimages.files.edit";
    
    /**
     * Base expression passed with a member name to EL.get, so that components can bind to this
     * object's properties and actions.
     */
    private String accessor;
    
    private OSImageData model;
    
    private IMessages msg = MessageFactory.loadByType("NR_Archive");
    
    /**
     * Set only inside getNewPanel; it stays null until that method has run.
     */
    private InputFileUpload.FileUploadBuilder fu;
    
    /**
     * Single-file upload by default; setMultiFile can change this before or after the panel is
     * built.
     */
    private boolean supportsMultiFile = false;
    
    public OSImageFiles() {
       
    }
    
    public OSImageFiles(String accessor, OSImageData model) {
        this();
        this.accessor = accessor;
        this.model = model;
    }

    /**
     * Java evaluates both add arguments, so getNewPanel (and therefore fu) runs even for an
     * existing model; the boolean only picks which panel is added.
     */
    @Override
    public UIComponent getComponent() {
        try {
            return Component.panel()
                    .style()
                        .height(555)
                        .end()
                    .add(model.isNew(),getNewPanel())
                    .add(! model.isNew(), getEditPanel())
                    .build();
        }  catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The list items come from the model's local image file names, mapped through
     * OSImageFunctions.files().
     */
    private UIComponent getEditPanel() {
        try {
            return Component.panelSection()
                    .heading(msg.get(VIEW_EDIT_MSG_CAT + ".title"))
                    .add(Component.selectMany("imageFilesEditList")
                            .autoSort()
                            .style()
                                .size(350, 350)
                            .end()
                            .addItems(OSImageFunctions.files()
                                    .apply(model.getLocalImageFileNames())
                                    )
                            )
                    .build();
        } catch(Exception e) {
            e.printStackTrace();
            return Component.panel()
                    .add(Component.label().value("Error: " + e.getMessage()))
                    .build();
        }
    }

    public OSImageData getModel() {
        return model;
    }

    private UIComponent getNewPanel() {
        try {
            // autoStart uploads files as soon as they are chosen, and each upload event goes to
            // uploadAction through EL.
            this.fu = Component.fileUpload("fUploadLocalFiles")
                    .multipleFiles(supportsMultiFile)
                    .autoStart(true)
                    .actionListener(EL.get(accessor,"uploadAction"))
                    .buttonLabel(msg.get(VIEW_NEW_MSG_CAT + ".local.button"));
            
            // The same builder fu supplies both the upload control in the first tab and the queue
            // list in the lower section. The lower section is 393 high and its inner panel 365,
            // and the inner panel scrolls vertically within the outer height of 555.
            return Component.panel()
                    .add(Component.panelSection()
                            .heading(msg.get(VIEW_NEW_MSG_CAT + ".select.label"))
                            .add(Component.tabset()
                                    .id("osimgUpType")
                                    .add(Component.tab()
                                            .label(msg.get(VIEW_NEW_MSG_CAT, "type.disk"))
                                            .add(Component.panel()
                                                    .add(Component.label()
                                                            .value(msg.get(VIEW_NEW_MSG_CAT + ".local.label"))
                                                            .style()
                                                                .valign(VAlignType.TOP)
                                                                .lineHeight(200)
                                                                .end())
                                                    .add(fu)
                                                )
                                            )
                                    .add(Component.tab()
                                            .label(msg.get(VIEW_NEW_MSG_CAT, "type.url"))
                                            .add(Component.panel()
                                                    .add(Component.label()
                                                            .value(msg.get(VIEW_NEW_MSG_CAT + ".radio.remote.label")))
                                                    .add(getRemoteFileComponent())
                                                )
                                            )
                                    )
                            )
                    .add(Component.panelSection()
                            .heading(msg.get(VIEW_NEW_MSG_CAT + ".file.queue"))
                            .style()
                                .height(393)
                                .margin(Corner.TOP, 10)
                                .end()
                            .add(Component.panel()
                                    .style()
                                        .height(365)
                                        .overflow()
                                            .Y(OverFlowType.AUTO)
                                        .end()
                                    .add(fu.<UIComponent>getInputListComponent())
                                    )
                            )
                    .build();
        }  catch(Exception e) {
            e.printStackTrace();
            return Component.panel()
                    .add(Component.label().value("Error: " + e.getMessage()))
                    .build();
        }
    }
    
    /**
     * Keeps the flag and an already built upload control in step; before the build, only the flag
     * changes.
     */
    public void setMultiFile(boolean supportMultiFile) {
        this.supportsMultiFile = supportMultiFile;
        if (fu != null) {
            fu.multipleFiles(supportsMultiFile);
        }
    }
    
    private UIComponent getRemoteFileComponent() {
        try {
            // The text field submits partially and writes into model.remoteImageURL. The add
            // button is disabled through addDisabled until the field is non-empty.
            return Component.panel()
                    .add(Component.inputText("remLinkURL")
                            .partialSubmit(true)
                            .style()
                                .width(365)
                                .margin(Corner.RIGHT, 5)
                            .end()
                            .onChangeEmptyOrValue(true)
                            .ve("value", EL.get(accessor, "model.remoteImageURL"),String.class)
                            )
                    .add(Component.button()
                            .id("remLinkAddBtn")
                            .title(msg.get(VIEW_NEW_MSG_CAT+ ".remote.button"))
                            .actionListener(EL.get(accessor, "addFileAction"))
                            .ve("disabled",EL.get(accessor, "addDisabled"), Boolean.class)
                        )
                    .build();
        } catch(Exception e) {
            e.printStackTrace();
            return Component.panel()
                    .add(Component.label().value("Error: " + e.getMessage()))
                    .build();
        }
    }
    
    /**
     * Fetches a remote file into the upload queue. The file name is the last path segment with
     * "%20" replaced by "_", so the path "/fw/my%20image.bin" gives "my_image.bin". Any failure,
     * including a malformed URL or a rejected protocol, is shown through Notify.
     */
    public void addFileAction(ActionEvent e) {
        try {
            URL url = new URL(model.getRemoteImageURL());
            checkRemoteURL(url);
            String path = url.getPath();
            if (path.indexOf("/") > -1 ) {
                path = path.substring(path.lastIndexOf("/") + 1);
            }
            if (path.indexOf("%20") > -1) {
                path = path.replace("%20", "_");
            }
            // The directory comes from InputFileData.pathForFile for the name and is created if it
            // is missing; the file is written inside it under the same name.
            File outputDir = new File(InputFileData.pathForFile(path));
            FileUtils.forceMkdir(outputDir);
            File outputFile = new File(outputDir, path);
            // try-with-resources closes both streams even when the copy throws.
            try (InputStream in = url.openStream(); FileOutputStream out = new FileOutputStream(outputFile)) {
                IOUtils.copy(in, out);
            }
            // The item is added already COMPLETE, so it sits in the queue like a finished local
            // upload.
            InputFileData item = new InputFileData(path, path, InputFileData.State.COMPLETE);
            item.setFile(outputFile);
            fu.addItem(item);
            // Clearing the URL disables the add button again through isAddDisabled.
            model.setRemoteImageURL(null);
       } catch(Throwable t) {
           Notify.getInstance().error(t.getMessage());
       }    
    }

    public boolean isAddDisabled() {
        return StringUtils.isEmpty(model.getRemoteImageURL());
    }

    /**
     * Accepts only http, https and ftp, ignoring case; any other protocol, such as file, throws an
     * IOException, which addFileAction reports.
     */
    private static void checkRemoteURL(URL url) throws IOException {
        String protocol = url.getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)
                && !"ftp".equalsIgnoreCase(protocol)) {
            throw new IOException("Unsupported URL protocol: " + protocol);
        }
    }

    public void uploadAction(FileActionEvent e) {
        if (e.getCurrentQueue().size() > 0) {
            for (InputFileData fileData : e.getCurrentQueue()) {
                if (fileData.getState() == InputFileData.State.COMPLETE) {
                }
            }
        }
    }
    
    /**
     * A new model needs at least one queued file; otherwise a warning shows for 10 and the method
     * returns false. If files are queued, each item's URL is copied, in queue order, into the
     * model's local image file names. Existing models are always valid.
     */
    protected boolean isValid() {
        if (model.isNew()) {
            if (CollectionUtils.isEmpty(fu.getValue())) {
                Notify.getInstance().show(AlertType.WARN, 
                        "Missing OS Image files", 
                        "Please select the required number of OS Image files and try to save again.", 
                        10);
                return false;
            }
            List<String> urls = Lists.newArrayList();
            for(InputFileData fd : fu.getValue()) {
                urls.add(fd.getURL());
            }
            model.setLocalImageFileNames(urls);
        }
        return true;
    }
    
    /**
     * Reads the queue from fu, so the new panel must already have been built.
     */
    public boolean hasFiles() {
        return CollectionUtils.isNotEmpty(fu.getValue());
    }
    
}
