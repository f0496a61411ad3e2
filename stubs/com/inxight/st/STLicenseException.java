// Stand-in for the star-tree view component's licence failure.
package com.inxight.st;

public class STLicenseException extends Exception {
    private static final long serialVersionUID = 1L;

    public STLicenseException(String message) {
        super(message);
    }
}
