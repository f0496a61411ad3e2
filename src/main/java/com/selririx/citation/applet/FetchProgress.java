package com.selririx.citation.applet;

/**
 * Tracks fetched documents for the progress bar and finished batch fetches for completion. All
 * methods synchronize on the instance.
 */
final class FetchProgress
{

    private int total;                  // the total number of docs to retrieve
    private int fetched;                // the number of docs retrieved
    private LoadListener listener;      // the client to notify of action
    /**
     * These count batch fetches, not documents.
     */
    private int expectedFetches;
    private int finishedFetches;


    public FetchProgress(int total, LoadListener listener)
    {
        this.fetched = 0;
        this.total = total;
        this.listener = listener;
        this.expectedFetches = 0;
        this.finishedFetches = 0;
    }


    /**
     * Add to counter of retrieved docs.
     * Note that the "doc" phase covers 50-100% of progress bar.
     */
    public final synchronized void addFetched(int count)
    {
        this.fetched += count;
        if (this.listener != null)
        {
            // This maps fetched documents onto 50 to 100. With 100 of 400 fetched, 50 + 12 gives
            // 62.
            int nextPoint = 50 + (int)(fetched * 50.0 / total);
            listener.setProgress("progress_doc", nextPoint);
        }
    }
    
    public final synchronized void setExpectedCount(int count)
    {
        this.expectedFetches = count;
    }

    public final synchronized void markFetchDone()
    {
        this.finishedFetches++;
    }
    
    public final synchronized boolean isAllDone()
    {
    	if (expectedFetches == finishedFetches)
        {
        	return true;
        }
        else
        	return false;
    }


}
