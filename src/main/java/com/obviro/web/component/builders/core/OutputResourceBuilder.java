/*
 * Builds an OutputResource that is rendered as a button and serves its content as an attachment.
 * The MIME type is given as a string or through the MimeTypes enum. The nested FileDownloadBuilder
 * takes the same settings but builds with a fixed inline-block style, marks the resource as not
 * shared and adds no children.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.icesoft.faces.component.outputresource.OutputResource;

import javax.faces.component.UIComponent;

public class OutputResourceBuilder extends AbstractBuilder<OutputResourceBuilder, OutputResource> {

  String mimeType;
  String label;

  /**
   * Maps each supported kind to the MIME string that is passed to the resource.
   */
  public static enum MimeTypes {
    PDF("application/pdf"), 
    IMAGE("image/png"), 
    TEXT("text/plain"), 
    HTML("text/html"),
    CSV("application/csv");

    final String mimeType;
    private MimeTypes(String mimeType) {
      this.mimeType = mimeType;
    }

    public String getMimeType() {
      return this.mimeType;
    }

  } 

  public OutputResourceBuilder(String id) {
    this.id = id;
  }

  public OutputResourceBuilder mimeType(String mimeType) {
    this.mimeType = mimeType;
    return this;
  }

  /**
   * Stores the enum's string, so a null argument throws NullPointerException here.
   */
  public OutputResourceBuilder mimeType(MimeTypes mimeType) {
    this.mimeType = mimeType.getMimeType();
    return this;
  }

  public OutputResourceBuilder label(String label) {
    this.label = label;
    return this;
  }

  public static class FileDownloadBuilder extends OutputResourceBuilder {
    public FileDownloadBuilder(String id) {
      super(id);
    }

    /**
     * Ignores the base builder's style and style class and builds no children.
     */
    @Override
    public <T extends UIComponent> T build() {
      OutputResource resource = create(new OutputResource());
      resource.setId(id);
      resource.setMimeType(mimeType);
      resource.setStyle("display: inline-block;");
      resource.setAttachment(true);
      resource.setShared(false);
      resource.setType("button");
      resource.setLabel(label);
      setValueExpressions(resource);
      return (T)resource;
    }
  }

  /**
   * Uses the base builder's style, style class and children, and leaves the shared flag at the
   * resource's default.
   */
  @Override
  public <T extends UIComponent> T build() {
    OutputResource resource = create(new OutputResource());
    resource.setId(id);
    resource.setStyle(getStyle());
    resource.setStyleClass(styleClass);
    resource.setMimeType(mimeType);
    resource.setAttachment(true);
    resource.setType("button");
    resource.setLabel(label);
    buildChildren(resource);
    setValueExpressions(resource);
    return (T)resource;
  }
}
