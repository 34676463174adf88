package com.bellevik.pete.amc;

// SKELETON: compile-only placeholder, replaced by its issue.
public class ConfigSettingRow {
    public enum Category { ONE }

    public ConfigSettingRow(String title, Category category) {
    }
}
