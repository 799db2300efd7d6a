/*
 * Popup showing a JobViewer for one job ID, with a close button below it. The viewer is created on
 * the first getBody call and reused afterwards, with its job reset to jobID each time. The close
 * button's disabled binding calls isCloseDisabled, which here centers the popup on its first
 * evaluation and never disables; subclasses override it.
 */
package com.obviro.netview.ui.component.popup.panels;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.popup.AbstractPopupPanel;
import com.obviro.netview.ui.component.popup.IPopupStyle;
import com.obviro.netview.ui.component.popup.PopupStyle;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

public class JobPopup extends AbstractPopupPanel {

    private static final long serialVersionUID = 6622124514561815923L;
    private static final String MSG_CAT = "jobview.popup";

    protected JobViewer jobViewer;
    protected String jobID;
    /**
     * Passed to the JobViewer constructor when the viewer is first created; false unless given.
     */
    boolean isInfoEnabled;

    /**
     * Makes sure resetToCenterPosition runs only once per popup.
     */
    boolean hasCentered;

    public JobPopup(String jobID) {
        this.jobID = jobID;
        // The one-argument constructor uses title entry 1; the others use entry 2 with the job
        // name, or "Current" when the name is null.
        this.title = MessageFactory.get(MSG_CAT, 1);
    }

    public JobPopup(String jobID, String jobName) {
        this(jobID, jobName, false);
    }

    public JobPopup(String jobID, String jobName, boolean isInfoEnabled) {
        this.jobID = jobID;
        this.title = MessageFactory.get(MSG_CAT, 2, jobName != null ? jobName
                : "Current");
        this.isInfoEnabled = isInfoEnabled;
    }

    @Override
    public String getId() {
        return "jobViewerPU";
    }

    @Override
    public IPopupStyle getStyle() {
        return PopupStyle.DEFAULT;
    }

    @Override
    public UIComponent getBody() {
        // Reusing the viewer keeps it across body rebuilds; setJob points it at the current jobID.
        if (jobViewer == null) {
            jobViewer = new JobViewer(jobID, isInfoEnabled);
        }
        else {
            jobViewer.setJob(jobID);
        }

        return Component
            .panel()
            .size(600, 535).style()
            .padding(new int[] { 5 }).end()
            .id("rootPanel")
            .add(Component
                .panel()
                .size(600, 500)
                .id("jobPanel")
                .add(jobViewer.getComponent()))
            .add(Component
                .panel()
                .style()
                .size(600, 20).end()
                .id("butonPanel")
                .style().margin(Corner.TOP, 10).end()
                .add(Component
                    .button(ButtonType.CLOSE)
                    .ve("disabled", EL.get(getContextPath(), "closeDisabled"), Boolean.class)
                    .actionListener(EL.get(getContextPath(), "closePopup"))))
            .build();
    }

    public boolean isCloseDisabled() {
        // The getter has a side effect: the first evaluation of the disabled binding centers the
        // popup, and later ones only return false.
        if (!hasCentered) {
            hasCentered = Boolean.TRUE;
            this.resetToCenterPosition();
        }

        return Boolean.FALSE;
    }

    @Override
    public String getIcon() {
        return MessageFactory.get(MSG_CAT, 3);
    }

    @Override
    public String getTitle() {
        return title;
    }

}
