package com.velvotia.serveturelibrary.provider.model;

/**
 * An extra entry of the provider's "more" menu that opens link in the flyover web view. Items
 * come from the "app_more_links" general data or from the employee portal partner.
 * replaceReferral 1 means the item takes the place of the refer-a-colleague entry.
 */
public class MoreMenuItem {

    public enum MoreMenuType {
        Link,
        EmployeePortal
    }

    private String title;
    private String link;
    private int replaceReferral;
    private MoreMenuType type = MoreMenuType.Link;
    // Index of the item's row in the menu, set when the row is added
    private transient int currentPosition;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int isReplaceReferral() {
        return replaceReferral;
    }

    public MoreMenuType getType() {
        return type;
    }

    public void setType(MoreMenuType type) {
        this.type = type;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
