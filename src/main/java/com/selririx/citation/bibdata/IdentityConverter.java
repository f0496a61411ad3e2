package com.selririx.citation.bibdata;

/**
 * Returns the value unchanged, null included.
 */
public final class IdentityConverter implements StringConverter {
    @Override
    public final String convert(String value) {
        return value;
    }
}
