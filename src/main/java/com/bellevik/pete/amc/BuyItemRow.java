package com.bellevik.pete.amc;

/**
 * One row of the store list: its title and the category that picks its icon.
 */
public class BuyItemRow {
    public enum Category { ONE,TWO }

    private String title;
    private Category category;

    public BuyItemRow(String title, Category category) {
        this.title = title;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    // ONE = Ad cleaner, TWO = AMC VIP
    public int getAssociatedDrawable() {
        if (category == Category.ONE) {
            return R.mipmap.ic_buy_adclearn;
        }
        return R.mipmap.ic_buy_adcvip;
    }
}
