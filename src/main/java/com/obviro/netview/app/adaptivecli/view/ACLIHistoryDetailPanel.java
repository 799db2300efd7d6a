/*
 * Shows one AdaptiveCLI run in detail, with result, sent-command and script/parameter tabs, or a
 * diff between two runs; singleDetailsSelected decides which half renders. There are two ways to
 * construct it. One takes a caller-supplied EL accessor and registers nothing. The other takes a
 * BeanEntity: it registers under CID, loads that run immediately, and adds a fixed width and a
 * close button for popup use. loadHistoryModel fetches the run through the AdaptiveCLI service
 * with a per-instance cache, then flattens its values and extractions into name/value row maps for
 * the two tables. compareResults drops the single model and rebuilds the diff URLs.
 */
package com.obviro.netview.app.adaptivecli.view;

import com.obviro.activeconfig.interfaces.dto.ACLIHistoryDTO;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.tunnel.ServiceTunnelServlet;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.composite.table.builder.MapTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.diff.FileDiff;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.model.SyntaxMode;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.MapUtils;

public class ACLIHistoryDetailPanel implements ICustomComponent<UIComponent>, IPopupContext {

    /**
     * Column keys of the row maps; the refresh methods write the literals "name" and "value",
     * which must stay equal to these.
     */
    private static final String MAP_VALUE = "value";
    private static final String MAP_NAME = "name";

    static final String MSG_CAT = "popup.history.detail";
    static final String MSG_CAT_HIST = "popup.history";
    
    static final String CID = "acliHistoryDetailPnlViewerId";

    private static final String acDHistFile = "AC_RunHistory";

    private ACLIHistoryDTO model;
    private IAdaptiveCLIService service;
    private IPopupPanel<?, ?> popup;
    private boolean isPopup;
    /**
     * Keyed by entity ID and held per instance, so reopening the same run through this panel skips
     * the service call.
     */
    private Map<String, ACLIHistoryDTO> cache = new HashMap<String, ACLIHistoryDTO>();

    private List<Map<String, Comparable<?>>> scriptValueModel;
    private List<Map<String, Comparable<?>>> extractionModel;
    private String accessor;
    private BeanEntity compareModel1;
    private BeanEntity compareModel2;

    private HtmlPanelGroup diffPanel;
    private String url1;
    private String url2;
    private String diffURL;
    private MapTableBuilder scriptValueTable;
    private MapTableBuilder extractionTable;
    private IMessages msg;
    
    /**
     * Embedded use: the caller chooses the EL name. Unlike the BeanEntity constructor, this path
     * does not register the instance under it.
     */
    public static ACLIHistoryDetailPanel create(String AELExpressionAccessor) {
        return new ACLIHistoryDetailPanel( AELExpressionAccessor );
    }
    
    public static ACLIHistoryDetailPanel create(BeanEntity be) {
        return new ACLIHistoryDetailPanel( be );
    }
    
    /**
     * The title combines the organization's summary name with the formatted run date. The
     * organization OID must be present in the manager's summary map, or summary.getName() throws
     * NullPointerException.
     */
    public static GenericPopup createPopup(IMessages msg, BeanEntity be) {
        
        String organizationOid = (String) be.getTypedValue("AC_RunHistory_ActiveConfigOID");
        String startDate       = IDSIService.DATE_STANDARD.format( (Date) be.getTypedValue("AC_RunHistory_RunDate") );
        BeanSummary summary    = NVManager.getInstance().getSummary().get(organizationOid);
        
        return new GenericPopup(
            msg.fetch(MSG_CAT, new String[]{ summary.getName(), startDate }),
            msg.get( MSG_CAT, 1 ), 
            create( be )
        );
    }
    
    ACLIHistoryDetailPanel(String AELExpressionAccessor) {
        super();
        msg = MessageFactory.load("localization.acli_messages");
        accessor = AELExpressionAccessor;
    }
    
    /**
     * Popup mode: registers under CID so the close button's "onClose" binding and the editors'
     * bindings resolve here, then loads the run at once.
     */
    ACLIHistoryDetailPanel(BeanEntity be) {
        ComponentRegistry.register(CID, this);
        msg = MessageFactory.load("localization.acli_messages");
        accessor = CID;
        isPopup = true;
        loadHistoryModel(be);
    }
    
    /**
     * Returns an empty string when no run is loaded, so the bound editor shows nothing instead of
     * failing on null.
     */
    public String getCommand() {
        return model == null ? "" : model.getCommand();
    }
    
    private PanelBuilder getCommandPanel() {
        return Component.panel().
            add( 
                Component.inputEditor()
                    .readonly( true )
                    .langSyntax( SyntaxMode.TEXT ).toolbar(false)
                    .height(246)
                    .ve( "value", EL.get(accessor,"command"), String.class )
            );
    }

    @Override
    public UIComponent getComponent() {
        
        PanelBuilder root = Component.panel();
        
        // Both halves are always built; the rendered expressions on singleDetailsSelected show
        // exactly one, and the script tab additionally depends on showingAttributes.
        root.add(
            Component.panelSection().heading( msg.get(MSG_CAT_HIST, "executionDetails") )
            .add(
Component.panel().styleCSS("height:300px;")
                    .ve( "rendered", EL.get(accessor, "singleDetailsSelected"), Boolean.class )
                    .add(
Component.tabset().tabsTop().selected(0)
                                .add(
                                    Component.tab()
                                        .label(msg.get(MSG_CAT_HIST, "results"))
                                        .add(getResultPanel())
                                    )
                                .add(
                                    Component.tab()
                                        .label(msg.get(MSG_CAT_HIST, "sentCommands"))
                                        .add(getCommandPanel())
                                )
                            .add( Component.tab().ve( "rendered", EL.get(accessor, "showingAttributes"), Boolean.class)
                                .label(msg.get(MSG_CAT_HIST, "scriptAndParams")).add(getScriptPanel())
                            )
                    )
                )
                .add(
Component.panel().styleCSS("height:300px;")
                        .ve( "rendered", EL.not(accessor,"singleDetailsSelected"), Boolean.class)
                        .add(getDiffPanel())
                )
            );
        
        // Only the BeanEntity constructor sets isPopup, so the width and close button appear only
        // in popup mode.
        if( isPopup ) {
            root.styleCSS("width:800px;");
            root.add(
                Component.buttonGroup()
                    .addCloseButton( EL.get(accessor,"onClose") )
            );
        }
        
        return root.build();
    }
    
    /**
     * False only when no single model is loaded and at least one compare entity is set, which is
     * the state compareResults leaves. After clearDetails, both compare entities are null, so this
     * returns true and the empty detail tabs show.
     */
    public boolean isSingleDetailsSelected() {
        return model != null || (compareModel1 == null && compareModel2 == null);
    }

    private UIComponent getDiffPanel() {
        
        // Same reuse-and-replace scheme as the diff panel elsewhere, but at full height so it
        // fills the 300px section.
        if( diffPanel == null || diffPanel.getChildren() == null ) {
            diffPanel = (HtmlPanelGroup) Component.panel().hoverHighlightStyle().
                            styleClass("clearfix").style().heightPercent(100).widthPercent(100).end()
                            .add(Component.panel()).retain().build();
        }
        // Clearing before adding keeps a single FileDiff built from the latest url1, url2 and
        // diffURL.
        diffPanel.getChildren().clear();
        FileDiff diff = new FileDiff();
        diff.setFile1(url1);
        diff.setFile2(url2);
        diff.setDiffURL(diffURL);
        diffPanel.getChildren().add(diff);
        
        return diffPanel;
    }
    
    private void refreshComparePanel() {
        
        // Called only for its side effect of replacing the FileDiff; the returned panel is ignored
        // because the retained instance is already in the tree.
        getDiffPanel();
    }

    public String getResult() {
        return model == null ? "" : model.getResult();
    }
    
    /**
     * Two alternative layouts toggled by showingExtractions: the result editor alone, or the
     * result beside the extraction table. The table builder is stored so refreshExtractionValueMap
     * can push new rows into it.
     */
    private PanelBuilder getResultPanel() {
        
        return Component.panel().add(
            Component.panel().
                ve("rendered", EL.not(accessor,"showingExtractions"), Boolean.class)
                .add(
                    Component.inputEditor()
                        .readonly( true )
                        .langSyntax( SyntaxMode.TEXT ).toolbar( true )
                        .height( 219 )
                        .ve( "value", EL.get(accessor,"result"), String.class )
                )
        )
        .add(
            Component.panel().
                ve("rendered", EL.get(accessor,"showingExtractions"), Boolean.class)
                .add(
                    Component.panel().style()
                        .floating(FloatType.LEFT).widthPercent(60)
                        .end()
                        .add(
                            Component.inputEditor()
                                .readonly( true )
                                .langSyntax( SyntaxMode.TEXT ).toolbar( true )
                                .height( 219 )
                                .ve( "value", EL.get(accessor,"result"), String.class )
                        )
                )
                .add(
                    Component.panel().style()
                        .floating(FloatType.RIGHT).widthPercent(39)
                        .end()
                        .add(
                            extractionTable = Component.table().map("extractionDataTable").style()
                                        .padding(Corner.LEFT, 4).padding(Corner.RIGHT, 4).end()
                                    .paginated(8).sort(true)
                                    .style(SkinType.SIMPLE_CLEAN_NO_HEADER)
                                    .column(MAP_NAME, "Parameter Name")
                                    .column(MAP_VALUE, "Value")
                                    .dataModel(extractionModel)
                        )
                )
        )
        ;
    }

    public boolean isShowingExtractions() {
        // True only with a loaded model whose extractions map is non-null and non-empty.
        return model != null && MapUtils.isNotEmpty(model.getExtractions());
    }

    public String getScript() {
        return model == null ? "" : model.getScript();
    }
    
    private PanelBuilder getScriptPanel() {

        return Component.panel().add(
            Component.panel().style()
                .floating(FloatType.LEFT).widthPercent(60)
                .end()
            .add(
                Component.inputEditor()
                    .readonly(true)
                    .langSyntax( SyntaxMode.TEXT ).toolbar( false )
                    .height(246)
                    .ve("value", EL.get(accessor,"script"), String.class)
            )
        )
        .add(
            Component.panel().style()
                .floating(FloatType.RIGHT).widthPercent(39)
                .end()
                .add(
                    scriptValueTable = Component.table().map( "scriptDataTable").style()
                                .padding(Corner.LEFT, 4).padding(Corner.RIGHT, 4).end()
                            .paginated(8).sort(true)
                            .style(SkinType.SIMPLE_CLEAN_NO_HEADER)
                            .column(MAP_NAME, "Parameter Name")
                            .column(MAP_VALUE, "Value")
                            .dataModel( scriptValueModel )
                )
        )
        ;
    }

    /**
     * Mirrors isShowingExtractions for the script values; it hides the whole script tab when there
     * are no parameters.
     */
    public boolean isShowingAttributes() {

        if (model != null) {
            return MapUtils.isNotEmpty(model.getValues());
        }
        return false;
    }

    private IAdaptiveCLIService getService() {

        // Lazily looked up on the first load and reused afterwards.
        if (service == null) {
            service = ServiceFactory.get(IAdaptiveCLIService.class);
        }
        return service;
    }
    
    private void loadHistoryModel( BeanEntity be ) {

        // A cache hit reuses the stored DTO, but both row lists are still rebuilt below.
        if (cache.containsKey(be.getEntityID())) {
            model = cache.get(be.getEntityID());
        } else {

            SimpleModelParams<ACLIHistoryDTO> modelParams = getService().getHistory(be.getEntityID());
            if (modelParams.isSuccess()) {
                // Only the first model in the response is used.
                model = modelParams.getModel().get(0);
                // Null results are not cached, so the next request for that entity asks the
                // service again.
                if (model != null) {
                    cache.put(be.getEntityID(), model);
                }
            } else {
                // On failure the model field is left untouched, so whatever run was shown before
                // stays on screen alongside the error.
                Notify.getInstance().error("Unable to get history data: " + modelParams.getResponse().getMessage());
            }
        }
        // Runs on both the hit and miss paths, so the tables always reflect the current model, or
        // become empty when it is null.
        refreshScriptValueMap();
        refreshExtractionValueMap();
    }

    private void refreshExtractionValueMap() {

        // The same list instance is reused and cleared rather than replaced, so a table already
        // bound to it sees the new rows.
        if (extractionModel == null) {
            extractionModel = Lists.newArrayList();
        } else {
            extractionModel.clear();
        }

        if (model != null && MapUtils.isNotEmpty(model.getExtractions())) {

            for (Map.Entry<String, Object> e : model.getExtractions().entrySet()) {
                Map<String, Comparable<?>> map = new HashMap<String, Comparable<?>>();
                map.put("name", e.getKey());
                // Each value is cast to Comparable for sorting; a value of another type throws
                // ClassCastException here.
                map.put("value", (Comparable<?>) e.getValue());
                extractionModel.add(map);
            }
        }
        // The table exists only after getResultPanel has run; before that, the list is simply
        // ready for the builder to pick up.
        if (extractionTable != null) {
            extractionTable.dataModel(extractionModel);
        }
    }

    private void refreshScriptValueMap() {

        if (scriptValueModel == null) {
            scriptValueModel = Lists.newArrayList();
        } else {
            scriptValueModel.clear();
        }

        if (model != null && MapUtils.isNotEmpty(model.getValues())) {

            for (Map.Entry<String, Object> e : model.getValues().entrySet()) {
                Map<String, Comparable<?>> map = new HashMap<String, Comparable<?>>();
                map.put("name", e.getKey());
                // Lists are not Comparable, so they are shown as their string form; for example, a
                // list of a and b becomes "[a, b]".
                if (e.getValue() instanceof List<?>) {
                    map.put("value", e.getValue().toString());
                } else {
                    map.put("value", (Comparable<?>) e.getValue());
                }
                scriptValueModel.add(map);
            }
        }
        if (scriptValueTable != null) {
            scriptValueTable.dataModel(scriptValueModel);
        }
    }
    
    public void onClose(ActionEvent e) {
        if( popup != null ) { popup.close(); }
    }
    
    // The editors are read-only; submitted values are ignored.
    public void setCommand( String s ) {}

    /**
     * With null, the model is cleared but the row tables are not refreshed, so they keep their
     * previous rows.
     */
    public void setDetails(BeanEntity be) {
        if (be != null) {
            loadHistoryModel(be);
        } else {
            model = null;
            Notify.getInstance().error("Details passed null model");
        }
    }
    
    public void compareResults( BeanEntity be1, BeanEntity be2 ) {
        
        // Clearing the model first makes isSingleDetailsSelected false, which switches the view to
        // the diff half.
        model = null;
        
        compareModel1 = be1;
        compareModel2 = be2;
        
        String org1 = (String) compareModel1.getTypedValue("AC_RunHistory_ACDevHistoryOID");
        String org2 = (String) compareModel2.getTypedValue("AC_RunHistory_ACDevHistoryOID");
        
        // These casts require the typed values to be Integer; a missing version unboxes null and
        // throws NullPointerException.
        int version1 = (Integer) compareModel1.getTypedValue("AC_RunHistory_ResultVersion");
        int version2 = (Integer) compareModel2.getTypedValue("AC_RunHistory_ResultVersion");
        
        setURLs(org1, version1, org2, version2);
        
        refreshComparePanel();
    }
    
   
    /**
     * Only resets state. The tables and diff are not rebuilt, and isSingleDetailsSelected becomes
     * true.
     */
    public void clearDetails() {
        model = null;
        compareModel1 = null;
        compareModel2 = null;
    }
    
    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    public void setResult( String s ) {}

    public void setScript( String s ) {}
    
    
    
    private String getConfigURL(String orgOid, int version, String filename ) {
        
        // Example: OID X, version 2 and acDHistFile give
        // "<remote>/NetViewFactory/Resource?type=config&name=<oidToURL(X)>&version=2&filename=AC_RunHistory".
        String url = String.format("%s/NetViewFactory/Resource?type=config&name=%s&version=%d&filename=%s", 
                ServiceTunnelServlet.remoteURL(true), EntityFunctions.oidToURL(orgOid), version, filename);

        return url;
    }
    
    private void setURLs(String orgOid1, int version1, String orgOid2, int version2) {
        url1 = getConfigURL(orgOid1, version1, acDHistFile);
        url2 = getConfigURL(orgOid2, version2, acDHistFile);
        // Both runs go into one request as paired name, version and filename parameters; the file
        // name is always acDHistFile.
        diffURL = String.format("%s/NetViewFactory/Resource?type=config&name1=%s&name2=%s&version1=%d&version2=%d&filename1=%s&filename2=%s",
                ServiceTunnelServlet.remoteURL(true),
                EntityFunctions.oidToURL(orgOid1), EntityFunctions.oidToURL(orgOid2), 
                version1, version2,
                acDHistFile, acDHistFile);
    }
}
