/*
 * Orders ColorRules by descending hit count of their values. Equal counts compare as 0, and since
 * Arrays.sort on objects is stable, tied rules keep their earlier order.
 */
package com.selririx.citation.applet.data;

import java.util.Comparator;

final class RuleComparator implements Comparator {
    private HitCounter hits;

    public RuleComparator(HitCounter hits) {
        this.hits = hits;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        ColorRule rule1 = (ColorRule)o1;
        ColorRule rule2 = (ColorRule)o2;
        int hits1 = this.hits.getEntry(rule1.getValue()).getHits();
        int hits2 = this.hits.getEntry(rule2.getValue()).getHits();
        if (hits1 < hits2) {
            return 1;
        } else {
            return hits1 > hits2 ? -1 : 0;
        }
    }
}
