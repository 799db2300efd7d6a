package com.obviro.netview.app.service.editor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.sc.ISCServiceReview;
import com.obviro.redcell.service.adaptive.api.model.ReviewStatus;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.ifw.tree.IUserObject;
import com.icesoft.faces.component.DisplayEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;

/**
 * The review of a submitted service shows a reviewer who may approve (the admin) its text and
 * offers Approve and Reject; approving it changes its review state.
 */
public class ServiceReviewTreeTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void permittedReviewerSeesTheTextAndApproves() throws Exception {
        BeanEntity gold = Screen.save("SC_Service", "com.obviro.redcell.service.Service_Name", "Gold Review VPN");
        // The service is submitted, so its review offers the review actions.
        server.service(ISCServiceReview.class).submitService(Collections.singletonList(gold.getEntityID()));

        ServiceReviewTree tree = ServiceReviewTree.create(new Screen("SC_Service").select(gold), null);
        tree.initDataModel();
        tree.getContentView();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        MenuPopup menu = new MenuPopup();
        // The display event carries the root's unique id, so the menu is built for the root node.
        tree.displayMenu(new DisplayEvent(menu, menu, ((IUserObject) root.getUserObject()).getUniqueId(root)));
        List<String> items = new ArrayList<String>();
        for (UIComponent item : menu.getChildren())
            items.add(item.getId());
        // The order matters: Approve comes first and is used below as child 0.
        assertEquals(Arrays.asList("MIactApprove", "MIactReject", "MIactActionItem"), items);
        // Waits at most 50 × 100 ms, about 5 s.
        for (int i = 0; i < 50 && tree.getDataDetails() == null; i++)
            Thread.sleep(100); // the preview text follows as a message
        assertTrue(tree.getDataDetails(), tree.getDataDetails().contains("Gold Review VPN"));

        // With confirmation off, the review action is expected to take effect within the call
        // itself, as the assertion after it checks.
        tree.setConfirmEnabled(false);
        // Child 0 is Approve, as the item order above shows.
        tree.onReviewAction(new ActionEvent(menu.getChildren().get(0)));
        assertEquals(ReviewStatus.APPROVED,
            server.service(ISCService.class).getServiceTree(gold.getEntityID()).service().getReviewStatus());
    }
}
