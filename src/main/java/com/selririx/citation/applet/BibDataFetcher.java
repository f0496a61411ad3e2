/*
 * Fetches one batch of bibliographic records on a pool thread. It asks the loader for the batch
 * URL and a text setter, reads the response line by line, and passes each line to the loader as
 * one JSON record. It then reports the line count and its completion to the shared FetchProgress.
 */
package com.selririx.citation.applet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Runnable that fetches one batch of bibliographic data.
 */
final class BibDataFetcher
    implements Runnable
{

    private int startOffset;
    private int batchSize;
    private FetchProgress progress;
    private BibDataLoader loader;

    public BibDataFetcher(BibDataLoader loader, int startOffset, int batchSize, FetchProgress progress)
    {
        this.loader = loader;
        this.startOffset = startOffset;
        this.batchSize = batchSize;
        this.progress = progress;
    }


    public final void run()
    {
        // The logged range is inclusive: offset 200 with batch size 100 prints 200,299.
        System.out.println("ENTER: BibDataFetcher.run(" + startOffset + "," + (startOffset + batchSize - 1) +
        		") - Thread: " + Thread.currentThread().getId());

        long startTime = System.currentTimeMillis();

        InputStream inStream = null;
        try
        {
            URL url = loader.buildBibUrl(startOffset, batchSize);
            NodeTextSetter setter = loader.createFieldSetter();
            inStream = url.openStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(inStream));
            String json = r.readLine();
            int count = 0 ;
            // count is the number of lines read, including records that loadBibRecord skips
            // because no node matches. If a record throws, the loop stops and addFetched is
            // skipped.
            for (count = 0 ; json != null; json = r.readLine(), ++count)
                loader.loadBibRecord(json, setter);
            if (progress != null)
                progress.addFetched(count);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
        finally
        {
            try
            {
                if (inStream != null)
                    inStream.close();
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
            }
            // This runs in finally so a failed batch still counts as finished. The loader polls
            // isAllDone until every submitted fetch has marked itself done.
            if (progress != null)
                progress.markFetchDone();
        }
        
        long endTime = System.currentTimeMillis();
        long seconds = (endTime - startTime)/1000;
        System.out.println("EXIT: BibDataFetcher.run(" + startOffset + "," + (startOffset + batchSize - 1) +
        		") " + " Thread: " + Thread.currentThread().getId()                 
        		 + "   Duration: " + seconds + " seconds");
    }

}
