/*
 * Holds one template that Gson read from the JSON asset, or the synthetic "no template" page built
 * by makeOriginalTemplate. Gson fills the serialized fields. The transient flags and the category
 * id are filled afterwards, either by the factory or through setGenerated and setCategoryId.
 */
package net.daum.android.pix2.template.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import net.daum.android.pix2.common.C;

/**
 * One template of the JSON asset. original, generated and categoryId are run-time state and are
 * not read from JSON.
 */
public class Template {

    private String id;
    private String name;
    private String hashtag;
    private int base_pixel;
    /**
     * Null when the JSON has no stickers key, and always null for the template made by
     * makeOriginalTemplate, so callers of getStickers must allow for null.
     */
    private ArrayList<Sticker> stickers;

    @SerializedName("is_new")
    private boolean isNew;

    /**
     * True only for the template made by makeOriginalTemplate; templates read by Gson keep false.
     */
    private transient boolean original;
    private transient boolean generated;
    private transient String categoryId;

    /**
     * The "no template" page: no stickers, drawn at C.TEMPLATE_SIZE.
     */
    public static Template makeOriginalTemplate(TemplateCategory category) {
        Template template = new Template();
        template.id = C.TEMPLATE_ORIGINAL_ID;
        template.name = C.TEMPLATE_ORIGINAL_NAME;
        template.hashtag = C.TEMPLATE_ORIGINAL_HASHTAG;
        template.base_pixel = C.TEMPLATE_SIZE;
        template.original = true;
        // category must not be null, since its id is read here.
        template.categoryId = category.getId();
        return template;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHashtag() {
        return hashtag;
    }

    public int getBase_pixel() {
        return base_pixel;
    }

    public ArrayList<Sticker> getStickers() {
        return stickers;
    }

    public boolean isOriginal() {
        return original;
    }

    public boolean isGenerated() {
        return generated;
    }

    public void setGenerated(boolean generated) {
        this.generated = generated;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Called for every page that leaves the pager. The model holds no bitmaps (StickerView and
     * TemplateGenerator free their own), and the sticker geometry and edits must survive, so
     * there is nothing to drop and the template stays usable.
     */
    public void release() {
    }
}
