/*
 * Callbacks through which the panel reports a selection change or a record request.
 */
package com.selririx.citation.listener;

public interface CitationListener {
    public void documentStateChanged2(); 
    public void displayRecordView2(String docId);
}
