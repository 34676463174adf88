package com.bellevik.pete.amc;

// SKELETON: compile-only placeholder, replaced by its issue.
public class BuyItemRow {
    public enum Category { ONE,TWO }

    public BuyItemRow(String title, Category category) {
    }
}
