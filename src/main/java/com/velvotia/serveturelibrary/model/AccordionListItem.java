package com.velvotia.serveturelibrary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a multi-level (accordion) choice list. level is the depth, 0 for top rows; children are
 * the rows shown when this one is expanded.
 */
public class AccordionListItem {

    private final int level;
    private String text;
    private boolean selected;
    private boolean expanded;
    private AccordionListItem parent;
    private List<AccordionListItem> children;

    public AccordionListItem(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public AccordionListItem getParent() {
        return parent;
    }

    public List<AccordionListItem> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public void addChild(AccordionListItem child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        child.parent = this;
        children.add(child);
    }
}
