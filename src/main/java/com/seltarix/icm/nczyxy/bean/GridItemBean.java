package com.seltarix.icm.nczyxy.bean;

/** A menu item of the home grid: its label, icon and the screen it opens. */
public class GridItemBean {
    private final String itemName;
    private final int itemIcon;
    private final Class<?> itemClass;

    public GridItemBean(String itemName, int itemIcon, Class<?> itemClass) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
        this.itemClass = itemClass;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemIcon() {
        return itemIcon;
    }

    public Class<?> getItemClass() {
        return itemClass;
    }
}
