// Stand-in for Cling 1.x (org.teleal.cling.support.model.SortCriterion): one sort key of a
// Browse, written "+property" (ascending) or "-property".
package org.teleal.cling.support.model;

public class SortCriterion {

    private final boolean ascending;
    private final String propertyName;

    public SortCriterion(boolean ascending, String propertyName) {
        this.ascending = ascending;
        this.propertyName = propertyName;
    }

    /** Parses "+dc:title" or "-dc:title"; no sign means ascending. */
    public SortCriterion(String criterion) {
        if (criterion.startsWith("-")) {
            ascending = false;
            propertyName = criterion.substring(1);
        } else {
            ascending = true;
            propertyName = criterion.startsWith("+") ? criterion.substring(1) : criterion;
        }
    }

    public boolean isAscending() {
        return ascending;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /** The criteria joined by commas, as the SortCriteria argument takes them. */
    public static String toString(SortCriterion[] criteria) {
        StringBuilder sb = new StringBuilder();
        if (criteria != null) {
            for (SortCriterion criterion : criteria) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(criterion);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return (ascending ? "+" : "-") + propertyName;
    }
}
