package com.selririx.citation.bibdata;

/**
 * Implementations map one string value to another.
 */
public interface StringConverter {
    String convert(String value);
}
