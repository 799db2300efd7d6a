/*
 * Builds the OS image section of the deploy form and holds the image the user selected. For image
 * deploys it shows an image picker with read-only attribute fields and a protocol combo, while
 * configlet deploys show read-only name, description and version plus a preview checkbox and a
 * label field. Every bound field resolves an EL path under the accessor, so that accessor must
 * lead back to this instance. Choosing an image through setSelectedOSImageForList looks it up in
 * the image map and reports it to the data handler, which refreshes targets, options and status.
 */
package com.obviro.netview.app.netrestore.deploy;

import com.obviro.netview.app.netrestore.backup.BackupGeneral;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.netrestore.IDeployType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.MapUtils;

public class DeployGeneralImage implements ICustomComponent<UIComponent> {

    /**
     * Message category for the section title and field labels.
     */
    private static final String VIEW_MSG_CAT = "deploy.osImage.image";

    /**
     * Messages for the NR_Archive type, used for the section title and field localization.
     */
    private IMessages msg = MessageFactory.loadByType("NR_Archive");

    private String accessor;
    private BeanEntity selectedOSImage;
    private Map<String, BeanEntity> osImageEntityMap;
    private DeployContext context;
    private IDeployImageDataHandler dataHandler;
    private IDeployType deployType;
    private boolean previewOnly;
    private String label;
    private String protocol;

    /**
     * Used only for chaining from the public constructor.
     */
    private DeployGeneralImage(IDeployType deployType) {
	setDeployType(deployType);
    }

    public DeployGeneralImage(IDeployType deployType, String accessor, DeployContext context,
	    BeanEntity selectedOSImage, Map<String, BeanEntity> osImageMap, String protocol,
	    IDeployImageDataHandler dataHandler) {
	this(deployType);
	this.accessor = accessor;
	this.context = context;
	this.selectedOSImage = selectedOSImage;
	this.protocol = protocol;
	this.osImageEntityMap = osImageMap;
	this.dataHandler = dataHandler;
    }

    @Override
    public UIComponent getComponent() {
	try {
	    // Routing a preselected image through the setter also notifies the handler, but only when
	    // that image's ID is in the map.
	    if ((context == DeployContext.PRE_SELECTED_IMAGE) && (selectedOSImage != null)) {
		// Start with the selected image
		setSelectedOSImageForList(selectedOSImage.getEntityID());
	    }

	    FormLayoutBuilder formPanel = Component.formLayout().id("imagePanel").hideHints(true)
		    .section(msg.get(VIEW_MSG_CAT, getTitleMsg())).localization(msg, VIEW_MSG_CAT)
		    .columnStyle(ColumnStyle.INLINE_LABELS_LEFT);
	    if (!isConfiglet()) {
		formPanel
			.column()
			.widthPercent(48)
			.addField(
				getOSImageCombo(),
				(context == DeployContext.PRE_SELECTED_IMAGE)
					|| (!hasAvailableContext()))
			.addField(
				Component.inputText("description").ve("value",
					getMapEL("com.obviro.redcell.netrestore.Archive_Description"), String.class), true)

			.addField(
				Component.inputText("version").ve("value",
					getMapEL("com.obviro.redcell.netrestore.Archive_Version"), String.class), true)
			.end()
			.column()
			.widthPercent(48)
			.addField(Component.comboSelection("protocol").ve("value", EL.get(accessor, "protocol"), String.class).partialSubmit(true)
				.addItems(getProtocolItems()))
			.addField(Component.inputText("deviceDriver").ve("value",
					getMapEL("com.obviro.redcell.netrestore.Archive_DriverName"), String.class), true)
			.addField(Component.inputText("imageType").ve("value",
					getMapEL("com.obviro.redcell.netrestore.Archive_ImageTypeName"), String.class), true)
			.end();
	    } else {
		// Configlet layout: fixed image attributes plus previewOnly and label, bound to this
		// panel's own properties.
		formPanel.column().widthPercent(100)
			.addField(Component.inputText("name").ve("value", getMapEL("com.obviro.redcell.netrestore.Archive_ArchiveName"), String.class), true)
			.addField(Component.inputText("description").ve("value", getMapEL("com.obviro.redcell.netrestore.Archive_Description"), String.class),
				true)
			.addField(Component.inputText("version").ve("value", getMapEL("com.obviro.redcell.netrestore.Archive_Version"), String.class), true)
			.addField(Component.checkbox("previewOnly").ve("value", getEL("previewOnly"), Boolean.class))
			.addField(Component.inputText("label").ve("value", getEL("label"), String.class)).end();
	    }
	    return formPanel.build();
	} catch (Throwable e) {
	    e.printStackTrace();
	}
	return null;
    }

    /***********************************************************************************
     * | Combo Selection ValueExpression Methods
     ***********************************************************************************/
    private List<SelectItem> getProtocolItems() {
	// Reuses the backup view's protocol list.
	return BackupGeneral.getProtocolItems();
    }

    public String getProtocol() {
	return protocol;
    }

    public void setProtocol(String protocol) {
	this.protocol = protocol;
    }

    /***********************************************************************************
     * | Internal Utility Methods
     ***********************************************************************************/
    private AbstractInputBuilder<?> getOSImageCombo() {
	// A combo is built only when there is an image or a map to pick from; otherwise a plain "name"
	// text input is returned.
	if (hasAvailableContext()) {
	    ComboSelectBuilder combo = Component.comboSelection("name").style().width(180).end()
		    .autoSort()
		    .immediate(true).partialSubmit(true);
	    // A preselected image is shown as a fixed value; otherwise the combo is bound to
	    // selectedOSImageForList, so a choice flows through the setter below.
	    if ((context == DeployContext.PRE_SELECTED_IMAGE) && (selectedOSImage != null)) {
		combo.value(selectedOSImage.getValue("com.obviro.redcell.netrestore.Archive_ArchiveName"));
	    } else {
		combo.ve("value", EL.get(accessor, "selectedOSImageForList"), String.class);
	    }

	    if (MapUtils.isNotEmpty(osImageEntityMap)) {
		for (BeanEntity bean : osImageEntityMap.values()) {
		    // Items are keyed by entity ID and labelled with the archive name.
		    combo.addItem(bean.getEntityID(), bean.getValue("com.obviro.redcell.netrestore.Archive_ArchiveName"));
		}
	    }
	    return combo;
	}
	return Component.inputText("name");
    }

    private boolean hasAvailableContext() {
	// True when an image is already chosen or at least one image is available.
	return (this.selectedOSImage != null) || MapUtils.isNotEmpty(osImageEntityMap);
    }

    private String getTitleMsg() {
	// Title key "title.pre" for a preselected image, "title.select" otherwise.
	return (context == DeployContext.PRE_SELECTED_IMAGE) ? "title.pre" : "title.select";
    }

    /***********************************************************************************
     * | EL Helper Methods
     ***********************************************************************************/
    private String getMapEL(String attributeName) {
	// Reads the "value" of the named entry in the selected image's attributes map, so these fields
	// follow whichever image is currently selected.
	return EL.mapValue(accessor + ".selectedOSImage.attributes", attributeName, "value");
    }

    private String getEL(String attributeName) {
	return EL.get(accessor, attributeName);
    }

    /***********************************************************************************
     * | Public Getter/Setter Methods
     ***********************************************************************************/
    public BeanEntity getSelectedOSImage() {
	return this.selectedOSImage;
    }

    public String getIcon() {
	return "/images/contextmenu/drive-disc-blue.png";
    }

    public String getSelectedOSImageForList() {
	// Entity ID of the selected image, or null when none is selected.
	return selectedOSImage == null ? null : selectedOSImage.getEntityID();
    }

    public void setSelectedOSImageForList(String oid) {
	// IDs that are null or absent from the map leave the selection unchanged and fire no callback.
	if (MapUtils.isNotEmpty(osImageEntityMap) && osImageEntityMap.containsKey(oid)) {
	    selectedOSImage = osImageEntityMap.get(oid);
	    // Handler may be null; the selection then changes silently.
	    if (dataHandler != null) {
		dataHandler.imageSelected(selectedOSImage);
	    }
	}
    }

    public IDeployType getDeployType() {
	return deployType;
    }

    public void setDeployType(IDeployType deployType) {
	this.deployType = deployType;
    }

    public boolean isPreviewOnly() {
	return this.previewOnly;
    }

    public void setPreviewOnly(boolean previewOnly) {
	this.previewOnly = previewOnly;
    }

    public String getLabel() {
	return this.label;
    }

    public void setLabel(String label) {
	this.label = label;
    }
    
    public boolean isConfiglet() {
	return (deployType == IDeployType.CONFIGLET);
    }
}
