/*
 * Orders entries by descending hits, then by ascending key; for example, (x,4), (a,2), (b,2) are
 * already in order.
 */
package com.selririx.citation.applet.data;

import java.util.Comparator;

public final class HitOrder implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        HitEntry h1 = (HitEntry)o1;
        HitEntry h2 = (HitEntry)o2;
        if (h1.getHits() < h2.getHits()) {
            return 1;
        } else {
            return h1.getHits() > h2.getHits() ? -1 : h1.getKey().compareTo(h2.getKey());
        }
    }
}
