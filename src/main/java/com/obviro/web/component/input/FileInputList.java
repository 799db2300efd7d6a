/*
 * A panel group with the "MultiFileList" renderer type. It keeps the file state holder it was
 * built with and hands it back through getStateHolder.
 */
package com.obviro.web.component.input;

import com.obviro.web.component.ifw.html.HtmlPanelGroup;

public class FileInputList extends HtmlPanelGroup {
  public final static String COMPONENT_TYPE = "com.obviro.faces.MultiFileList";
  public final static String COMPONENT_FAMILY = "javax.faces.MultiFileList";

  IFileInputStateHolder holder = null;

  public FileInputList(IFileInputStateHolder holder, String id) {
    setRendererType("com.obviro.faces.MultiFileList");
    this.holder = holder;
    // A null id skips setId, so the component keeps its default id handling.
    if (id != null)
      setId(id);
  }

  public IFileInputStateHolder getStateHolder() {
    return holder;
  }

  public String getFamily() {
    return COMPONENT_FAMILY;
  }

}
