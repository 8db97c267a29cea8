package com.valnezo.store.page;

/**
 * A page of the store's keyboard, told when it is shown and hidden.
 */
public interface StorePage {
    void onPageShown();

    void onPageHidden();

    String getPageTitle();

    void reportExposure();
}
