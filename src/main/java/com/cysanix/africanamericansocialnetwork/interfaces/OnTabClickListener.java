/*
 * Callback contract that receives the index of a tab to change to.
 */
package com.cysanix.africanamericansocialnetwork.interfaces;

public interface OnTabClickListener {
    public void changeTab(int indexTab);
}
