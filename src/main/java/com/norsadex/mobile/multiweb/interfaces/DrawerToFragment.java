/*
 * WebFragment implements this callback, and its implementation loads the given URL.
 */
package com.norsadex.mobile.multiweb.interfaces;

/**
 * Hands a URL picked in the navigation drawer to the fragment that shows it.
 */
public interface DrawerToFragment {
    void navActionClicked(String Url);
}
