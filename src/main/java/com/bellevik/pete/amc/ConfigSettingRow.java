package com.bellevik.pete.amc;

/**
 * One row of the settings list: its title and the category that picks its icon.
 */
public class ConfigSettingRow {
    public enum Category { ONE }

    private String title;
    private Category category;

    public ConfigSettingRow(String title, Category category) {
        this.title = title;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    // ONE = language switch
    public int getAssociatedDrawable() {
        return R.mipmap.ic_translate_black_24dp;
    }
}
