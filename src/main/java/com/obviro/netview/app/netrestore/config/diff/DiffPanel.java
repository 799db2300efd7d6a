/*
 * Shows a diff of two stored configuration files and, when a config history list is available,
 * lets the user step through neighbouring pairs in it. Constructors turn each file's project name,
 * version and file name into a download URL, and setURLs also builds a combined diff URL;
 * getDiffPanel wraps the three URLs in a new FileDiff. With a single selected config,
 * initializeLinkModel loads and sorts the list once, and linkIndex marks the pair shown. previous
 * and next move that index, rebuild the URLs and refresh the diff panel in place, while the link
 * bar reads its disabled flags and position text back through EL.
 */
package com.obviro.netview.app.netrestore.config.diff;

import com.obviro.netview.app.netrestore.config.ConfigFileBeanComparator;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.tunnel.ServiceTunnelServlet;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.el.IController;
import com.obviro.nvsi.netrestore.INetRestore;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.diff.FileDiff;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.VAlignType;
import com.obviro.web.component.util.EL;

import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class DiffPanel implements ICustomComponent<UIComponent>, IController {

    private static final String IMAGE_CLEAR = "/images/clear.gif";

    private static final String IMAGE_NEXT = "/images/buttons/control-000-small.png";

    private static final String IMAGE_PREVIOUS = "/images/buttons/control-180-small.png";

    /**
     * Registry key and EL name; the link bar's expressions for previous, next and the disabled
     * flags are built on it.
     */
    static final String CONTROLLER = "diffPanel";

    protected static final Log LOG = LogFactory.getLog(DiffPanel.class);

    /**
     * Default panel width; it also sets the default height (750 - 175 = 575) and the link bar
     * width (750 - 23 = 727).
     */
    private static final int MAX_WIDTH = 750;

    private String url1;

    private String url2;

    /**
     * Resource URL that requests the diff of both files at once; setURLs builds it together with
     * url1 and url2.
     */
    private String diffURL;

    /**
     * Set only when the selected config is in the list and has a successor; it decides whether the
     * link bar is shown and whether the panel grows by 25 pixels.
     */
    private boolean showLinks;

    private HtmlPanelGroup diffPanel;

    /**
     * Config beans for the project, sorted after loading; null or empty when the service call
     * fails or returns nothing.
     */
    private List<BeanEntity> linkBeans;

    /**
     * While links are shown, url2 comes from the entry at linkIndex and url1 from the entry at
     * linkIndex + 1.
     */
    private int linkIndex;

    /**
     * Taken from the list size when the list loads; stays 0 when the list is empty or could not be
     * loaded.
     */
    private int linkSize;

    /**
     * -1 means unset; getComponent treats any value of zero or less as unset and uses the
     * defaults.
     */
    private int width = -1;

    private int height = -1;

    public DiffPanel() {
        // Registers under CONTROLLER, the same name that getELName returns and that the link bar's
        // EL expressions use.
        ComponentRegistry.register(CONTROLLER, this);
    }

    /**
     * The selected config is compared with the bean after it in the sorted list. If the list has
     * no more than two entries, does not contain the selected config, or has it as the last entry,
     * it is compared with version-1 of the same file instead.
     */
    public DiffPanel(BeanEntity context) {
        // Chaining to this() registers the controller before any URL is built.
        this();
        String project1 = context.getValue("NR_Config_ProjectName");
        // Integer.valueOf throws NumberFormatException if the version attribute is not a number.
        int version1 = Integer.valueOf(context
                .getValue("NR_Config_Version"));
        String fName1 = context.getValue("NR_Config_FileName");
        // After this call linkBeans may be null, for example when loading failed, and the checks
        // below then choose the fallback.
        initializeLinkModel(project1);
        // The index check requires a successor to compare against; for example, with five beans
        // and the selection at index 4, the fallback branch is taken.
        if (isValidLinkList() && isSelectedConfigInList(context)
                && indexOfBean(context) + 1 < linkBeans.size()) {
            showLinks = true;
            linkIndex = indexOfBean(context);
            BeanEntity context2 = linkBeans.get(linkIndex + 1);
            String project2 = context2.getValue("NR_Config_ProjectName");
            int version2 = Integer.valueOf(context2
                    .getValue("NR_Config_Version"));
            String fName2 = context2.getValue("NR_Config_FileName");
            // The successor becomes the left file and the selection the right file; previous and
            // next keep this orientation.
            setURLs(project2, version2, fName2, project1, version1, fName1);
        } else {
            // The previous version number of the same file is computed without checking that it
            // exists, so version 1 compares against version 0.
            setURLs(project1, version1 - 1, fName1, project1, version1, fName1);
        }
    }

    private boolean isValidLinkList() {
        // Needs at least three entries; isNotEmpty runs first, so a null list returns false
        // instead of throwing.
        return CollectionUtils.isNotEmpty(linkBeans) && linkBeans.size() > 2;
    }

    private boolean isSelectedConfigInList(BeanEntity context) {
        // contains and indexOf rely on BeanEntity equality, so the selected bean must equal an
        // entry in the fetched list.
        if (CollectionUtils.isNotEmpty(linkBeans) && linkBeans.contains(context)) {
            return true;
        }
        return false;
    }

    private int indexOfBean(BeanEntity context) {
        if (CollectionUtils.isNotEmpty(linkBeans)) {
            return linkBeans.indexOf(context);
        }
        return -1;
    }

    private void initializeLinkModel(String devOID) {
        // Any exception from the service lookup or call is logged and swallowed, so the
        // constructor continues with whatever linkBeans holds.
        try {
            INetRestore service = ServiceFactory.get(INetRestore.class);
            linkBeans = service.getConfigs(20, devOID);
            if (CollectionUtils.isNotEmpty(linkBeans)) {
                // linkSize is set only here, so it stays 0 when nothing is returned.
                linkSize = linkBeans.size();
                try {
                    // A failing comparator is only logged, and navigation then uses the list in
                    // whatever order it is left.
                    Collections.sort(linkBeans, new ConfigFileBeanComparator());
                } catch (Exception e) {
                    LOG.warn("Exception thrown during sorting of config beans: "
                            + e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            LOG.error("Exception:", e);
        }
    }

    public DiffPanel(BeanEntity context1, BeanEntity context2) {
        this();
        String project1 = context1.getValue("NR_Config_ProjectName");
        int version1 = Integer.valueOf(context1
                .getValue("NR_Config_Version"));
        String fName1 = context1.getValue("NR_Config_FileName");
        String project2 = context2.getValue("NR_Config_ProjectName");
        int version2 = Integer.valueOf(context2
                .getValue("NR_Config_Version"));
        String fName2 = context2.getValue("NR_Config_FileName");
        // No list is loaded here, so showLinks stays false and only this one pair is shown.
        setURLs(project1, version1, fName1, project2, version2, fName2);
    }

    /**
     * Builds both single-file URLs and the diff URL from the same arguments; each project goes
     * through oidToURL and is wrapped as "/netrestore/<oid>/". For example, project P with
     * versions 3 and 4 gives name1 and name2 equal to that path, version1=3 and version2=4.
     */
    private void setURLs(String project1, int version1, String fName1, String project2,
            int version2, String fName2) {
        this.url1 = getConfigURL(project1, version1, fName1);
        this.url2 = getConfigURL(project2, version2, fName2);
        this.diffURL = String.format(
                "%s/NetViewFactory/Resource?type=config&name1=%s&name2=%s&version1=%d&version2=%d&"
                        + "filename1=%s&filename2=%s", ServiceTunnelServlet.remoteURL(true),
                "/netrestore/" + EntityFunctions.oidToURL(project1)
                        + "/", "/netrestore/"
                        + EntityFunctions.oidToURL(project2) + "/", version1, version2,
                fName1, fName2);
    }

    private UIComponent getDiffPanel() {
        // The wrapper is created on first use and reused afterwards, so previous and next refresh
        // the same panel object instead of building a new one.
        if (this.diffPanel == null || this.diffPanel.getChildren() == null) {
            this.diffPanel = (HtmlPanelGroup) Component
                    .panel()
                    .hoverHighlightStyle()
                    .styleClass("clearfix")
                    .style()
                    .height(550)
                    .widthPercent(100)
                    .end()
                    .add(Component.panel())
                    .retain()
                    .build();

        }
        // Clearing removes the placeholder child and any earlier FileDiff, so only one diff is
        // present at a time.
        this.diffPanel.getChildren().clear();
        FileDiff diff = new FileDiff();
        diff.setFile1(this.url1);
        diff.setFile2(this.url2);
        diff.setDiffURL(this.diffURL);
        this.diffPanel.getChildren().add(diff);
        return this.diffPanel;
    }

    /**
     * The label text is fixed when the bar is built, while the disabled flags and the position
     * text are EL bindings read back from this controller.
     */
    private UIComponent getLinkPanel() {
        return Component.panel()
                .size(MAX_WIDTH - 23, 20)
                .hoverHighlightStyle()
                .style()
                .bgColor(WebColor.LIGHTMED_GRAY)
                .padding(Corner.LEFT, 5)
                .margin(Corner.TOP, 5)
                .end()
                .add(Component.text().value(getLinkLabelText()))
                .add(Component.image().imagePath(IMAGE_CLEAR).style().width(5).end())
                .add(Component.link()
                        .id("linkDiffPrevious")
                        .ve("disabled", EL.get(getELName(), "previousLinkDisabled"),
                                Boolean.class)
                        .action(EL.get(getELName(), "previous"))
                        .add(Component.image().imagePath(IMAGE_PREVIOUS).style()
                                .valign(VAlignType.BOTTOM).end()
                        )
                        .add(Component.label().noLineHeight().value("Prev")
                                .styleClass("txtEdit")))
                .add(Component.image().imagePath(IMAGE_CLEAR).style().width(5).end())
                .add(Component.link()
                        .id("linkDiffNext")
                        .action(EL.get(getELName(), "next"))
                        .ve("disabled", EL.get(getELName(), "nextLinkDisabled"),
                                Boolean.class)
                        .add(Component.label().noLineHeight().value("Next")
                                .styleClass("txtEdit")))
                .add(Component.image().imagePath(IMAGE_NEXT).style()
                        .valign(VAlignType.BOTTOM).end()
                )
                .add(Component.image().imagePath(IMAGE_CLEAR).style().width(5).end())
                .add(Component.text().ve("value",
                        EL.get(getELName(), "linkPositionText"), String.class)).build();
    }

    public boolean isPreviousLinkDisabled() {
        // previous would read linkIndex + 2, so it is disabled once linkIndex + 1 is the last
        // index; for example, size 5 with linkIndex 3.
        return (linkIndex + 2 == linkSize);
    }

    public boolean isNextLinkDisabled() {
        // next decrements before reading linkIndex, so it is disabled at 0 to avoid index -1.
        return (linkIndex == 0);
    }

    public String getLinkLabelText() {
        return "Navigate between the last " + linkSize
                + " configuration files: ";
    }

    public String getLinkPositionText() {
        // Positions count from the end of the list: with linkSize 5, linkIndex 0 gives
        // comparingIndex 5 and "( currently comparing 4 and 5 )", and linkIndex 3 gives "1 and 2".
        int comparingIndex = linkSize - linkIndex;
        StringBuffer buffer = new StringBuffer("( currently comparing ");
        buffer.append(comparingIndex - 1).append(" and ").append(comparingIndex).append(
                " )");
        return buffer.toString();
    }

    public void previous(ActionEvent event) {
        // Moves toward the end of the sorted list; the disabled flag keeps linkIndex + 1 within
        // bounds.
        linkIndex++;
        BeanEntity context1 = linkBeans.get(linkIndex + 1);
        BeanEntity context2 = linkBeans.get(linkIndex);
        String p1 = context1.getValue("NR_Config_ProjectName");
        int v1 = Integer
                .valueOf(context1.getValue("NR_Config_Version"));
        String f1 = context1.getValue("NR_Config_FileName");
        String p2 = context2.getValue("NR_Config_ProjectName");
        int v2 = Integer
                .valueOf(context2.getValue("NR_Config_Version"));
        String f2 = context2.getValue("NR_Config_FileName");
        setURLs(p1, v1, f1, p2, v2, f2);
        // Refreshes the existing diff panel in place; the returned component is not needed.
        getDiffPanel();
    }

    public void next(ActionEvent event) {
        // Moves toward the head of the list; the disabled flag stops the index at 0.
        linkIndex--;
        BeanEntity context1 = linkBeans.get(linkIndex);
        BeanEntity context2 = linkBeans.get(linkIndex + 1);
        String p1 = context1.getValue("NR_Config_ProjectName");
        int v1 = Integer
                .valueOf(context1.getValue("NR_Config_Version"));
        String f1 = context1.getValue("NR_Config_FileName");
        String p2 = context2.getValue("NR_Config_ProjectName");
        int v2 = Integer
                .valueOf(context2.getValue("NR_Config_Version"));
        String f2 = context2.getValue("NR_Config_FileName");
        // The arguments are swapped so the entry at linkIndex + 1 stays the left file, matching
        // previous.
        setURLs(p2, v2, f2, p1, v1, f1);
        getDiffPanel();
    }

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    private String getConfigURL(String projectOID, int version, String fName) {
        // Single-file resource URL built from the remote base, "/netrestore/<oid>/", the version
        // and the file name.
        return String.format(
                "%s/NetViewFactory/Resource?type=config&name=%s&version=%d&filename=%s",
                ServiceTunnelServlet.remoteURL(true), "/netrestore/"
                        + EntityFunctions.oidToURL(projectOID) + "/", version,
                fName);
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    @Override
    public UIComponent getComponent() {
        // The default height is 750 - 175 = 575 pixels; showing links adds 25, giving 600.
        int panelHeight =  (height > 0) ? height : (MAX_WIDTH - 175); 
        if(showLinks) {
            panelHeight += 25; 
        }
        int panelWidth = (width > 0) ? width : MAX_WIDTH; 
        // getLinkPanel is evaluated as an argument even when showLinks is false; the flag is
        // passed alongside it.
        return Component.panel()
                .style()
                .size(panelWidth, panelHeight)
                .end()
                .add(getDiffPanel())
                .add(showLinks, getLinkPanel())
                .build();
    }

    /**
     * Must be called before getComponent to take effect; values of zero or less keep the defaults.
     */
    public void size(int w, int h) {
        this.width = w;
        this.height = h;
    }
}
