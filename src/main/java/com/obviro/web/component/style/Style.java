/*
 * Builds an inline CSS declaration string through chained setters that record properties on fields
 * and return this Style. asStyle() walks the fields in a fixed order: float, clear, width, height,
 * overflow, vertical-align, margins, paddings, border, shadow, background, line-height, color,
 * cursor, white-space and text-align. It skips nulls and appends each fragment with no separator,
 * so each fragment has to carry its own trailing semicolon. Margins and paddings each keep both a
 * list, filled by the object and corner setters, and a single value from the int varargs setter.
 */
package com.obviro.web.component.style;

import com.obviro.web.component.style.domain.ClearType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.Cursor;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.IWebColor;
import com.obviro.web.component.style.domain.IWebStyle;
import com.obviro.web.component.style.domain.Size;
import com.obviro.web.component.style.domain.TextAlign;
import com.obviro.web.component.style.domain.VAlignType;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.style.domain.WhiteSpace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;

public class Style implements IWebStyle  {

    /**
     * Sentinel that Size renders as auto: width(AUTO) and height(AUTO) yield auto, but size()
     * drops it because it only accepts positive values.
     */
    public static final int AUTO = Integer.MIN_VALUE;
    public static final String  CSS_DELIM = ";";
    public static final String CLEARFIX = "clearfix";

    public Style set (FloatType floatType) {
        this.floatType = floatType;
        return this;
    }

    public Style set (TextAlign textAlign) {
        this.textAlign = textAlign;
        return this;
    }

    public Style set(ClearType clearType) {
        this.clearType = clearType;
        return this;
    }

    /**
     * Only positive dimensions replace the stored value, so size(0, 50, unit) updates just the
     * height.
     */
    public Style size(int width, int height, ValueType unit) {
        if (width > 0) {
            this.width = Size.width(width, unit);
        }
        if (height > 0) {
            this.height = Size.height(height, unit);
        }
        return this;
    }

    public Style height(int pixels) {
        this.height = Size.height(pixels, ValueType.PIXELS);
        return this;
    }

    public Style height(int value, ValueType unit) {
        this.height = Size.height(value, unit);
        return this;
    }


    public Style width(int pixels) {
        this.width = Size.width(pixels, ValueType.PIXELS);
        return this;
    }

    public Style width(int value, ValueType unit) {
        this.width = Size.width(value, unit);
        return this;
    }



    public Style valign(VAlignType valign) {
        this.valign = valign;
        return this;
    }



    /**
     * Stores a percentage string, e.g. 120 becomes "120%". It shares the field with
     * lineHeightPixels, so the later call wins.
     */
    public Style lineHeight(int lineHeight) {
        this.lineHeight = lineHeight + "%";
        return this;
    }

    public Style lineHeightPixels(int lineHeight) {
        this.lineHeight = lineHeight + "px";
        return this;
    }

    public Style bgColor(IWebColor bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public Style color(IWebColor color) {
        this.color = color;
        return this;
    }

    public Style whiteSpace(WhiteSpace whiteSpace) {
        this.whiteSpace = whiteSpace;
        return this;
    }

    public Style cursor(Cursor cursor) {
        this.cursor = cursor;
        return this;
    }

    public Style border(Border border) {
        this.border = border;
        return this;
    }

    public Style shadow(Shadow shadow) {
        this.shadow = shadow;
        return this;
    }

    /**
     * Appends to the lazily created list, so repeated calls accumulate. Once the list exists, the
     * single value from padding(int...) is no longer emitted.
     */
    public Style padding(Padding... padding) {
        initPadding();
        paddings.addAll(Arrays.asList(padding));
        return this;
    }

    public Style padding(Corner corner, int value) {
        initPadding();
        paddings.add(Padding.of(corner, ValueType.PIXELS, value));
        return this;
    }

    /**
     * Replaces the single padding value, which is rendered only while no list-style padding call
     * has been made.
     */
    public Style padding(int... padding) {
        this.padding = Padding.of(padding);
        return this;
    }

    /**
    visible 	Default. Content is not clipped (cut off) and will be rendered outside the element box.
     hidden 	Content is clipped, and no scrolling mechanism is provided.
     scroll 	Content is clipped, but a scrolling mechanism is provided.
     auto 	    Depends on the user agent. If content fits inside the element box no clipping is applied. How content is clipped depends on the browser.

     */
    public Style overflow(String value) {
        // Stores into overflowX, the same field overflowX() writes. A null argument leaves the
        // previous value in place rather than clearing it.
        setOverflow(value, null);
        return this;
    }

    public Style overflowX(String value) {
        setOverflow(value, null);
        return this;
    }

    public Style overflowY(String value) {
        setOverflow(null, value);
        return this;
    }
    /**
     margin: 5px; //same value for all margins
     margin: 5px 10px; // vertical horizontal
     margin: 1em 1em 1em 1em; top, right, bottom, and left
     */

    public Style margin(Margin... margin) {
        // Follows the same list-versus-single rule as padding.
        initMargins();
        margins.addAll(Arrays.asList(margin));
        return this;
    }

    public Style margin(Corner corner, int value) {
        initMargins();
        margins.add(Margin.of(corner, ValueType.PIXELS, value));
        return this;
    }

    public Style margin(int... margin) {
        this.margin = Margin.of(margin);
        return this;
    }

    @Override
    public String asStyle() {
        // A Formatter with no destination writes into an internal StringBuilder. The finally
        // closes it after toString() has captured the text.
        Formatter f = new Formatter();
        if (floatType != null) {
            f.format("%s", floatType.value());
        }
        if (clearType != null) {
            f.format("%s", clearType.value());
        }

        if (width != null) {
            f.format("%s", width.asStyle());
        }

        if (height != null) {
            f.format("%s", height.asStyle());
        }
        // The stored overflow strings are emitted verbatim, with no property name added here.
        if ((overflowX != null) || (overflowY != null)) {
            f.format("%s", getOverflow());
        }
        if (valign != null) {
            f.format("%s", valign.value());
        }

        // A non-null list takes precedence even when empty, so a bare margin() call hides any
        // margin(int...) value.
        if (margins != null) {
            for (Margin m : margins) {
                f.format("%s", m.asStyle());
            }
        } else {
            if (margin != null) {
                f.format("%s", margin.asStyle());
            }
        }
        if (paddings != null) {
            for (Padding p : paddings) {
                f.format("%s", p.asStyle());
            }
        } else {
            if (padding != null) {
                f.format("%s", padding.asStyle());
            }
        }
        if (border != null) {
            f.format("%s", border.asStyle());
        }
        if (shadow != null) {
            f.format("%s", shadow.asStyle());
        }
        if (bgColor != null) {
            f.format("%s", bgColor.toStyleBGColor());
        }
        if (lineHeight != null) {
            // This is the only fragment whose property name and semicolon are added here, because
            // lineHeight holds just the number and unit.
            f.format("line-height:%s;", lineHeight);
        }
        if (color != null) {
            f.format("%s", color.toStyleColor());
        }
        if (cursor != null) {
            f.format("%s", cursor.asStyle());
        }
        if (whiteSpace != null) {
            f.format("%s", whiteSpace.asStyle());
        }
        if (textAlign != null) {
            f.format("%s", textAlign.asStyle());
        }

        try {
            return f.toString();
        } finally {
            f.close();
        }
    }

    @Override
    public String toString() {
        return asStyle();
    }


    /**
     * Appends the delimiter only when missing: "color:red" becomes "color:red;", while
     * "color:red;" is returned unchanged.
     */
    String get (String value) {
        return value.endsWith(CSS_DELIM) ? value:value.concat(CSS_DELIM);
    }


    /**
     * Starting from an empty string lets a lone overflowY come back as is. With both set,
     * overflowY directly follows overflowX.
     */
    String getOverflow() {
        String over = "";
        if (overflowX != null) {
            over = overflowX;
        }
        if (overflowY != null) {
            over = over + overflowY;
        }
        return over;
    }

    /**
     * Nulls leave the matching field untouched, so one axis can be set without clearing the other.
     */
    void setOverflow (String both_x, String y) {
        if (both_x != null) {
            overflowX = both_x;
        }

        if (y != null) {
            overflowY = y;
        }
    }

    /**
     * paddings stays null until a list-style call, which is what lets asStyle fall back to the
     * single padding.
     */
    void initPadding () {
        if (paddings == null) {
            paddings = new ArrayList<Padding>();
        }
    }

    void initMargins() {
        if (margins == null) {
            margins = new ArrayList<Margin>();
        }
    }

    private FloatType floatType;
    private ClearType clearType;

    /**
     * These are public, so callers can assign a Size directly without the setters.
     */
    public Size height;
    public Size width;

    private VAlignType valign;
    private List<Margin> margins;
    private List<Padding> paddings;
    private Margin margin;
    private Padding padding;
    private Border border;

    private Shadow shadow;
    private IWebColor bgColor;
    private String lineHeight;
    private IWebColor color;
    private WhiteSpace whiteSpace;
    private Cursor cursor;

    private TextAlign textAlign;

    private String overflowX;
    private String overflowY;



}
