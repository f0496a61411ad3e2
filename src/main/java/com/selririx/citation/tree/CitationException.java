package com.selririx.citation.tree;

/**
 * Unchecked wrapper for citation view failures, so callers need not declare them.
 */
public final class CitationException extends RuntimeException {
    
    /**
     * Creates a new instance
     * @param cause Cause for the exception
     */
    public CitationException(Throwable cause) {
        super(cause);
    }

    /**
     * @param message exception message
     */
    public CitationException(String message) {
        super(message);
    }
}
