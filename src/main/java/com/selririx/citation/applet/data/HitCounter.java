/*
 * Counts how often each string key is recorded, keeping one HitEntry per key. writeRules and
 * RuleComparator read single counts, and topEntries returns the most frequent keys, ranked by
 * HitOrder.
 */
package com.selririx.citation.applet.data;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class HitCounter {
    private Map counts = new HashMap();

    public final boolean contains(String key) {
        return this.counts.containsKey(key);
    }

    public final HitEntry getEntry(String key) {
        return (HitEntry)this.counts.get(key);
    }

    public final void record(String key) {
        // Null or empty keys are ignored; the first record of a key creates an entry at 0 and then
        // raises it to 1.
        if (key != null && key.length() > 0) {
            if (!this.counts.containsKey(key)) {
                HitEntry ent = new HitEntry(key);
                this.counts.put(key, ent);
            }

            ((HitEntry)this.counts.get(key)).increment();
        }

    }

    /**
     * Returns entries by descending hits, with ties ordered by key. The result holds at most num
     * entries, and never more than 10000.
     */
    public final HitEntry[] topEntries(int num, boolean sort) {
        // For example, with counts {a=3, b=5, c=3} and num 2 the result is [b, a]; num must not be
        // negative, or the array allocation throws.
        HitEntry[] cp = (HitEntry[])this.counts.values().toArray(new HitEntry[this.counts.size()]);
        Arrays.sort(cp, new HitOrder());
        num = Math.min(cp.length,Math.min(num,10000));
        HitEntry[] ret = new HitEntry[num];
        System.arraycopy(cp, 0, ret, 0, num);
        return ret;
    }
}
