/*
 * Contract a host screen offers so other code can set its title and reach its toolbar.
 */
package com.cyvibex.core.interfaces;

import androidx.appcompat.widget.Toolbar;

public interface MainActivityInterface {
    void setTitle(String title);
    Toolbar getToolbar();
}
