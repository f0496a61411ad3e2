package com.selririx.citation.applet;

/**
 * Interface to monitor progress of an asynchronous load process.
 */
public interface LoadListener
{

    void onLoadStart();

    void onStructureLoaded();

    /**
     * Percentages span 0 to 100 across phases, with documents at 50 to 100.
     */
    void setProgress(String phaseName, int percentComplete);

    void setStatusMessage(String messageKey);

    void onLoadComplete();

}
