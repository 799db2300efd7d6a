/*
 * A select item that also carries an image URL. It exposes the fixed style class "imagebacked" and
 * an inline style that sets that URL as the background image.
 */
package com.obviro.web.component.input;

import javax.faces.model.SelectItem;

public class ImageSelectItem extends SelectItem {

  private static final long serialVersionUID = -3923976982300672127L;
  String image;

  public ImageSelectItem() {
    super();
  }

  /**
   * The image URL is stored as given, with no escaping, and getStyle later embeds it.
   */
  public ImageSelectItem(Object value, String label, String imageURL) {
    super(value, label);
    image = imageURL;
  }

  public ImageSelectItem(Object value, String label) {
    super(value, label);
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public String getStyleClass() {
    return "imagebacked";
  }

  public String getStyle() {
    // With no image set, String.format writes null into the string, giving "background-image:
    // url(null);".
    return String.format("background-image: url(%s);", image);
  }

}
