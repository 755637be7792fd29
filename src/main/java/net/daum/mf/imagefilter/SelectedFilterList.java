/*
 * Collects an ordered list of filter ids, each with an optional alias, which getSelectedFilterList
 * passes on to the list loader.
 */
package net.daum.mf.imagefilter;

import java.util.ArrayList;

public class SelectedFilterList {

    /**
     * A non-static inner class, so each AliasInfo keeps a reference to its SelectedFilterList, and
     * creating one needs an enclosing instance.
     */
    public class AliasInfo {
        private String filterId;
        private String aliasName;

        public AliasInfo(String filterId, String aliasName) {
            this.filterId = filterId;
            this.aliasName = aliasName;
        }

        public String getFilterId() {
            return filterId;
        }

        public String getAliasName() {
            return aliasName;
        }
    }

    private ArrayList<AliasInfo> selectedList = new ArrayList<AliasInfo>();

    public void addFilter(String filterId) {
        addFilter(filterId, null);
    }

    /**
     * Duplicates are kept, and the alias is null when the one-argument form is used.
     */
    public void addFilter(String filterId, String aliasName) {
        AliasInfo info = new AliasInfo(filterId, aliasName);
        selectedList.add(info);
    }

    /**
     * Returns the live list rather than a copy, so later addFilter calls change what its holder
     * sees.
     */
    public ArrayList<AliasInfo> getSelectedList() {
        return selectedList;
    }
}
