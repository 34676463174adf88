package com.bellevik.pete.amc;

// SKELETON: compile-only placeholder, replaced by its issue.
public class ConfigSupportRow {
    public enum Category { ONE,TWO,THREE }

    public ConfigSupportRow(String title, Category category) {
    }
}
