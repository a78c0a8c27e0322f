package com.welrovan.smart.android.news;

/**
 * What the host of a NewsLayout answers and handles.
 */
public interface IOnNewsLayoutListener {

    /** Pro users never see the recommendation widget. */
    boolean isProInstalled();

    /** The game button was tapped. */
    void onSwitchToGameClicked();

    /** The search bar was tapped. */
    void onSearchClicked();

    /** The feed's customise row was tapped. */
    void onSearchSetting();
}
