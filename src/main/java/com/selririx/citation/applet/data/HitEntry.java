/*
 * A key and its hit count, which starts at 0; only code in this package can create or increment
 * it, as HitCounter does.
 */
package com.selririx.citation.applet.data;

public final class HitEntry {
    private String key;
    private int hits = 0;

    HitEntry(String key) {
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }

    public final int getHits() {
        return this.hits;
    }

    final void increment() {
        ++this.hits;
    }
}
