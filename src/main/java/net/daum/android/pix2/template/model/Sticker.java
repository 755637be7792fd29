/*
 * Describes one sticker as read from JSON and turns its fields into what drawing needs: an asset
 * path for a base size, a colour int that is parsed lazily and kept after edits, and the opacity.
 * setColor and setOpacity change only the values in memory; colorCode is never rewritten.
 */
package net.daum.android.pix2.template.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A sticker image of a template. The JSON keeps the colour as "#RRGGBB" or "#AARRGGBB"; a missing
 * colour is opaque white and a missing opacity 1.
 */
public class Sticker extends AbstractTemplateModel {

    private String image;

    @SerializedName("color")
    private String colorCode;

    private float opacity = 1f;

    private boolean movable;

    @SerializedName("touch_down_check")
    private boolean touchDownCheck;

    @SerializedName("color_changable")
    private boolean colorChangable;

    /**
     * Parsed from colorCode on first use, then changed by the colour picker.
     */
    private transient Integer color;

    /**
     * The asset of this sticker drawn for the base size, e.g. "template/1280/heart.png".
     */
    public String getImagePath(int basePixel) {
        return "template/" + basePixel + "/" + image + ".png";
    }

    public int getColor() {
        if (color == null) {
            // An empty or missing code gives Color.WHITE. A code that Color.parseColor cannot read
            // throws IllegalArgumentException and leaves color null, so the next call tries to
            // parse again.
            color = TextUtils.isEmpty(colorCode) ? Color.WHITE : Color.parseColor(colorCode);
        }
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public boolean isMovable() {
        return movable;
    }

    public boolean isTouchDownCheck() {
        return touchDownCheck;
    }

    @Override
    public boolean isColorChangable() {
        return colorChangable;
    }
}
