package com.bellevik.pete.amc;

/**
 * One row of the support list: its title and the category that picks its icon.
 */
public class ConfigSupportRow {
    public enum Category { ONE,TWO,THREE }

    private String title;
    private Category category;

    public ConfigSupportRow(String title, Category category) {
        this.title = title;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    // ONE = about us, TWO = Facebook, THREE = email support
    public int getAssociatedDrawable() {
        switch (category) {
            case ONE:
                return R.mipmap.ic_question_answer_black_24dp;
            case TWO:
                return R.mipmap.ic_stars_black_24dp;
            default:
                return R.mipmap.ic_email_black_24dp;
        }
    }
}
