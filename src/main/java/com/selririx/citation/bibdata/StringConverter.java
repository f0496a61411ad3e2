package com.selririx.citation.bibdata;

/**
 * Implementations map one string value to another.
 */
public interface StringConverter {
    public abstract String convert(String value);
}
