/*
 * Builds an HtmlGraphicImage from options gathered by the chained setters, and applies them only
 * when build runs. The preset methods pair an image with a style choice. The loading preset only
 * sets a flag, which build turns into the loading image path, while the info and spinner presets
 * store their path in imagePath. Vertical alignment and floating go into the shared style, which
 * build copies onto the image.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.ifw.html.HtmlGraphicImage;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.VAlignType;

import javax.faces.component.UIComponent;

public class ImageBuilder extends AbstractBuilder<ImageBuilder, HtmlGraphicImage> {

    private static final String LOADING = "/css/css-images/loading.gif";
    private static final String SPINNER = "/css/css-images/loading2.gif";
    private static final String INFO = "/images/job/info.png";
    String alt;
    String imagePath;
    boolean appendResource;
    boolean isLoading;
    boolean labelRight;

    public ImageBuilder imagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    /**
     * Sets only a flag, and in build that flag wins, so imagePath, alt and any style class on this
     * builder are ignored for loading images.
     */
    public ImageBuilder loadingImage() {
        this.isLoading = true;
        this.vertAlignMiddle();
        return this;
    }

    public ImageBuilder infoImage() {
        this.imagePath(INFO);
        this.textRight();
        return this;
    }

    public ImageBuilder spinningImage() {
        this.imagePath(SPINNER);
        this.vertAlignMiddle();
        return this;
    }

    public ImageBuilder alt(String alt) {
        this.alt = alt;
        return this;
    }

    public ImageBuilder appendResource() {
        this.appendResource = true;
        return this;
    }

    public ImageBuilder textRight() {
        this.labelRight = true;
        return this;
    }

    public ImageBuilder vertAlignMiddle() {
        this.style().valign(VAlignType.MIDDLE);
        return this;
    }

    public ImageBuilder align(FloatType floatType) {
        this.style().floating(floatType);
        return this;
    }

    @Override
    public <T extends UIComponent> T build() {
        final HtmlGraphicImage image = create(new HtmlGraphicImage());
        image.setStyle(getStyle());
        // The loading branch skips the class, title and path handling below.
        if (isLoading) {
            image.setValue(LOADING);
        } else {
            if (labelRight) {
                // With the label flag set, the "imgwlbl" class is put first. For example,
                // styleClass "big" gives "imgwlbl big", and with no styleClass "imgwlbl" is used
                // alone.
                if (styleClass != null) {
                    image.setStyleClass("imgwlbl " + styleClass);
                } else {
                    image.setStyleClass("imgwlbl");
                }
            } else {
                image.setStyleClass(styleClass);
            }
            if (alt != null) {
                image.setTitle(alt);
            }
            if (imagePath != null) {
                image.setValue(imagePath);
            }
        }
        setValueExpressions(image);
        return (T) image;
    }


}
