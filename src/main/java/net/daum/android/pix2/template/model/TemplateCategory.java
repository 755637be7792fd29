/*
 * Model of one template category. It holds an id, a name, a list of templates, a NEW flag, and the
 * global index of its first template, which the loader fills in. makeDefaultCategory builds the
 * category with the empty id that contains only the original template, and release passes on to
 * every template.
 */
package net.daum.android.pix2.template.model;

import java.util.ArrayList;

import net.daum.android.pix2.common.C;

/**
 * Template 목록 중 category 정보
 */
public class TemplateCategory {

    private String id;
    private String name;
    private ArrayList<Template> templates;
    private int startTemplateIndex;

    private boolean isNew;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns this so calls can be chained.
     */
    public TemplateCategory setName(String name) {
        this.name = name;
        return this;
    }

    public ArrayList<Template> getTemplates() {
        return templates;
    }

    public void setTemplates(ArrayList<Template> templates) {
        this.templates = templates;
    }

    /**
     * Reports 0 instead of failing when no template list was set.
     */
    public int size() {
        return templates != null ? templates.size() : 0;
    }

    public static TemplateCategory makeDefaultCategory() {
        TemplateCategory defaultCategory = new TemplateCategory();
        defaultCategory.id = C.TEMPLATE_CATEGORY_EMPTY_ID;
        defaultCategory.name = "";
        defaultCategory.templates = new ArrayList<>();
        // The category passed to makeOriginalTemplate already has its id, name and list set at
        // this point.
        defaultCategory.templates.add(Template.makeOriginalTemplate(defaultCategory));
        return defaultCategory;
    }

    public void release() {
        // Does nothing for a null or empty list.
        if (templates != null && templates.size() > 0) {
            for (Template template : templates) {
                template.release();
            }
        }
    }

    public int getStartTemplateIndex() {
        return startTemplateIndex;
    }

    public void setStartTemplateIndex(int startTemplateIndex) {
        this.startTemplateIndex = startTemplateIndex;
    }

    @Override
    public String toString() {
        return id + ":" + name;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }
}
