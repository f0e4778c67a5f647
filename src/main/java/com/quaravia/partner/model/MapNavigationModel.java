package com.quaravia.partner.model;

/**
 * One row of a choice list in Settings (navigation app, ring): its title, and its own position
 * when it is the selected row (-1 otherwise).
 */
public class MapNavigationModel {

    private String title;
    private int selectedIndex = -1;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
