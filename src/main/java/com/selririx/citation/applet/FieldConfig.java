package com.selririx.citation.applet;

/**
 * Label and numeric-sort flag for a configured field.
 */
public final class FieldConfig
{

    // FIELDS

    String label;
    /**
     * The numeric-sort flag from SRTS. It is false when the field is not listed.
     */
    boolean numericSort;

    // PROPERTIES

    public final String getLabel()
    {
        return this.label;
    }

}
