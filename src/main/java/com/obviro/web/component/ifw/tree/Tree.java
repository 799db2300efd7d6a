/*
 * Tree component that pairs each render with client script. On encodeBegin it queues a click
 * handler that shows a loading image where a tree icon was clicked. On encodeEnd it queues a call
 * that removes that image. Both scripts are added to the current faces context after the parent
 * has encoded its part.
 */
package com.obviro.web.component.ifw.tree;

import com.icesoft.faces.context.effects.JavascriptContext;

import java.io.IOException;

import javax.faces.context.FacesContext;

/**
 * Ice Tree component that shows a loading animation when a tree icon is clicked.
 */
public class Tree extends com.icesoft.faces.component.tree.Tree {
    /**
     * True only when the parent reports the navigation event type "expand".
     */
    public boolean isNavigationTypeExpand() {
        return "expand".equals(getNavigationEventType());
    }
    
    public boolean isNavigationTypeCollapse() {
        return "collapse".equals(getNavigationEventType());
    }
    
    /**
     * The listener is registered in the capture phase and attaches only to the first element with
     * class iceTreeRow. Only clicks whose target is an IMG react. The first such click creates a
     * 14x14 image with class treeAnimation. Later clicks reuse that image, show it again and move
     * it. Offsetting by 7 pixels, half the image size, centers it on the pointer. For example, a
     * click at (100, 50) places it at left 93px, top 43px.
     */
    @Override
    public void encodeBegin(FacesContext fctx) throws IOException {
      super.encodeBegin(fctx);
      
      JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(),
        "var tree = document.querySelector('.iceTreeRow');\t\t"
        + "tree.addEventListener('click', function(e) { "
        +    "if (e.target.nodeName == 'IMG') {\t"
        +    "if (document.querySelector('.treeAnimation') == null) {\t\t"
        +        "var firstIcon = tree.childNodes[0];\t\t"
        +        "var loadingImg = document.createElement('img');\t\t"
        +        "loadingImg.src = '/netview/images/tree/loading.gif';\t\t"
        +        "loadingImg.width = '14';\t\t"
        +        "loadingImg.height = '14';\t\t"
        +        "loadingImg.style.display = 'block'; "
        + " loadingImg.style.position = 'absolute'; loadingImg.style.top = e.clientY-7+'px'; loadingImg.style.left = e.clientX-7+'px';\t"
        +        "loadingImg.style.backgroundColor = '#B7DEE0'; loadingImg.style.borderRadius = '30px';\t"
        +        "loadingImg.className = 'treeAnimation';\t\t"
        +        "tree.insertBefore(loadingImg, firstIcon);\t"
        +    "} else {\t\t"
        +        "document.querySelector('.treeAnimation').style.display = 'block'; "
        + " document.querySelector('.treeAnimation').style.top = e.clientY-7+'px'; document.querySelector('.treeAnimation').style.left = e.clientX-7+'px';\t"
        +    "} "
        + "}\t"
        + "}, true);");
    }
    
    @Override
    public void encodeEnd(FacesContext fctx) throws IOException {
      super.encodeEnd(fctx);
      
      // Runs after the parent has finished encoding, so the loading image is cleared when the tree
      // render completes.
      JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(), 
              "Dorado.removeTreeAnimation();");
    }
}
