/*
 * Base of the things placed on a template. x and y have no setters, so only deserialization sets
 * them. The transient size and point fields stay 0 until layout code stores them through the
 * setters.
 */
package net.daum.android.pix2.template.model;

/**
 * A model placed on a template. x and y come from the JSON as fractions (0..1) of the free space;
 * width, height and the point are worked out at run time in base pixels and never read from JSON.
 */
public abstract class AbstractTemplateModel {

    private float x;
    private float y;

    private transient int width;
    private transient int height;
    private transient int pointX;
    private transient int pointY;

    /**
     * Each subclass decides whether its colour may be changed; Sticker takes the answer from its
     * JSON flag.
     */
    public abstract boolean isColorChangable();

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPointX() {
        return pointX;
    }

    public void setPointX(int pointX) {
        this.pointX = pointX;
    }

    public int getPointY() {
        return pointY;
    }

    public void setPointY(int pointY) {
        this.pointY = pointY;
    }
}
