package com.selririx.citation.applet;

import com.inxight.st.NodeData2;
import com.inxight.st.io.stc.STCReader;
import com.selririx.citation.applet.data.ClientData;
import com.selririx.citation.applet.data.ClientDataJson;
import com.selririx.citation.bibdata.BibDataJsonHelper;
import com.selririx.citation.tree.CiteController;
import com.selririx.citation.tree.CiteNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Background class to asynchronously load bibliographic document data into the star tree.
 */
public final class BibDataLoader
    implements Runnable
{

    // FIELDS

    private boolean cancelled;              // cancellation state for background load
    private LoadListener listener;          // client for transient phases of load

    private AppletTree dataSource;          // interface for accessing the tree
    private ClientData facade;              // facade bean for parameters of highlighting
    private URL treeUrl;                    // url for node data (structure and identity)
    private URL clientDataUrl;              // url for client data
    private URL bibDataUrl;                 // url for bibliographic data (all attrs)

    private CiteController appletHost;      // host controller
    private int batchSize;                  // number of records to load at one time
    private int threadCount;                // number of threads to create to handle load action

    // CONSTRUCTORS

    public BibDataLoader(CiteController host, AppletTree source, ClientData clientData, LoadListener loadListener)
    {
        this.cancelled = false;
        this.batchSize = 100;
        this.threadCount = 8;
        this.appletHost = host;
        this.listener = loadListener;
        this.dataSource = source;
        this.facade = clientData;
    }


    public synchronized void cancel()
    {
        this.cancelled = true;
    }


    private synchronized boolean isCancelled()
    {
        return this.cancelled;
    }


    /**
     * The background loading task.
     * Stages consist of:
     * <ol>
     * <li>Wait for short period.</li>
     * <li>Load document structure from STC file.</li>
     * <li>Load client data, if any.</li>
     * <li>Load bibliographic data for tree nodes.</li>
     * <li>Notify listener that loading has completed.</li>
     * </ol>
     */
    public final void run()
    {
        try
        {
            // The stages run in a fixed order: structure, then client data, then bibliographic
            // data.
            Thread.sleep(100);
            // load tree data
            int loadCount = loadStructure();
            listener.onLoadStart();
            // Cancellation is checked only between stages. Fetches already submitted keep running.
            if (isCancelled())
                return;
            if (clientDataUrl != null)
            {
                listener.setProgress("progress_user", 40);
                System.out.println("Fetching client data: " + clientDataUrl);
                InputStream inStream = clientDataUrl.openStream();
                try
                {
                    BufferedReader r = new BufferedReader(new InputStreamReader(inStream));
                    // Only the first line of the client data is read, and a blank line or an empty
                    // response leaves the facade unchanged.
                    String json = Objects.toString(r.readLine(), "").trim();
                    System.out.println("CLIENTDATA: " + json);
                    if (json.length() > 0)
                    {
                        ClientDataJson clientJSON = new ClientDataJson(facade);
                        clientJSON.fromJson(json);
                    }
                }
                finally
                {
                    inStream.close();
                }

                // onStructureLoaded fires after client data, whether or not any was fetched.
                listener.onStructureLoaded();
            }
            else
            {
                listener.onStructureLoaded();
            }
            if (isCancelled())
                return;
            if (bibDataUrl != null)
            {
                long startTime = System.currentTimeMillis();
                loadBibDataViaThreads(batchSize, loadCount, threadCount);
                long endTime = System.currentTimeMillis();
                long seconds = (endTime - startTime)/1000;
                System.out.println("It took " + seconds + " seconds to load the bib data");
            }
            listener.onLoadComplete();
            Thread.sleep(100);
        }
        catch (MalformedURLException exc)
        {
            // Errors raised after cancel() are swallowed without a status message.
            if (!isCancelled())
            {
                listener.setStatusMessage("loaderror_location");
                exc.printStackTrace();
            }
        }
        catch (IOException exc)
        {
            if (!isCancelled())
            {
                listener.setStatusMessage("loaderror_read");
                exc.printStackTrace();
            }
        }
        catch (InterruptedException exc)
        {
            if (!isCancelled())
            {
                listener.setStatusMessage("loaderror_interrupted");
                exc.printStackTrace();
            }
        }
        catch (Throwable exc)
        {
            if (!isCancelled())
            {
                listener.setStatusMessage("loaderror_failed");
                exc.printStackTrace();
            }
        }
    }


    /**
     * Load structure (nodeID, parentID) from a STC file.
     * @return the number of nodes in the tree
     */
    private int loadStructure()
            throws IOException
    {
        System.out.println("Fetching tree data: " + treeUrl);
        this.listener.setProgress("progress_structure", 0);
        STCReader reader = new STCReader();
        // The progress bar runs from 0 to 20 for structure, hits 40 for client data, then 50 to
        // 100 for documents.
        reader.setStreamingData(true);
        InputStream inStream = treeUrl.openStream();
        try
        {
            reader.read(inStream, this.appletHost.getStarTree(),
                        this.dataSource.getDataModel().getRoot());
            int loadCount = this.dataSource.getNodeCount();
            this.listener.setProgress("progress_structure", 20);
            return loadCount;
        }
        finally
        {
            inStream.close();
        }
    }

    final URL buildBibUrl(int offset, int requestLimit)
        throws MalformedURLException
    {
        URL url = null;
        // For non-file URLs the batch goes in the query. Offset 200 with count 100 appends
        // "?offset=200&count=100", or "&offset=…" if a query already exists. File URLs return the
        // whole file for every batch.
        if (!this.bibDataUrl.getProtocol().equals("file"))
        {
            if (this.bibDataUrl.getQuery() == null)
                url = new URL(this.bibDataUrl.toString() +
                              "?offset=" + offset + "&count=" + requestLimit);
            else
                url = new URL(this.bibDataUrl.toString() +
                              "&offset=" + offset + "&count=" + requestLimit);
        }
        else
            url = this.bibDataUrl;
        return url;
    }

    /**
     * Label fields are the title first, then the node keys, the same order refreshFieldColumns
     * uses. Each fetch builds its own setter.
     */
    final NodeTextSetter createFieldSetter()
    {
        NodeTextSetter setter = new NodeTextSetter();
        setter.setDefaultText(appletHost.getDefaultText());
        List fieldList = new ArrayList();
        fieldList.add(facade.getTitle());
        if (appletHost.getNodeKeys() != null)
        {
            String[] defaultFields = this.appletHost.getNodeKeys();
            for (String fieldId : defaultFields)
                fieldList.add(fieldId);
        }
        setter.setFieldNames((String[])fieldList.toArray(new String[fieldList.size()]));
        return setter;
    }

    /**
     * Each call handles one JSON record. A record whose ID has no node is logged and dropped.
     */
    final void loadBibRecord(String json, NodeTextSetter setter)
    {
        // deserialize the bibliographic attribute information
        Map attrMap = new HashMap();
        String docID = BibDataJsonHelper.fromJSON(json, attrMap);
        // locate the node for the attribute information
        final Object node = this.dataSource.findNodeById(docID);
        if (node == null)
        {
            System.out.println("WARNING: Node could not be located in map for data: " + json);
            return;
        }

        // assign the attribute information to the correct node
        NodeData2 nodeData = (NodeData2)this.dataSource.getNodeData(node);
        CiteNode cnode = (CiteNode)nodeData;
        // The new attributes are stored before the label is set, so the setter sees them.
        cnode.setAttributes(attrMap);

        setter.applyText(nodeData);
    }

    /**
     * Load bibliographic data using a pool of fetching threads.
     * @param batchSize number of documents to load in each fetch
     * @param total total number of documents
     * @param threadCount number of threads
     */
	private void loadBibDataViaThreads(final int batchSize, final int total, final int threadCount)
	{
		System.out.println("ENTER: loadBibDataViaThreads()");

		listener.setProgress("progress_doc", 50);

		try {

			// create a fixed-size thread pool
			ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount);

			// let idle threads time out after 3 seconds
			threadPool.setKeepAliveTime(3, TimeUnit.SECONDS);
			try {
				// Core threads may time out, so idle pool threads end without an explicit
				// shutdown. Runtimes lacking this method just keep them.
				threadPool.allowCoreThreadTimeOut(true);
			}
			catch(NoSuchMethodError ex) {
				System.out.print("Non-fatal issue: ThreadPoolExecutor.allowCoreThreadTimeOut() does not exist - must be Java 1.5.");
			}

			final FetchProgress fetchProgress = new FetchProgress(total, listener);


			// There is one fetch per batch. 250 nodes in batches of 100 gives offsets 0, 100 and
			// 200, so 3 fetches. A total of 0 submits none.
			int offset = 0;
			int pending = 0;
			while (offset < total)
			{
				Runnable thread = new BibDataFetcher(this, offset, batchSize, fetchProgress);
				threadPool.execute(thread);
				offset += batchSize;
				pending++;
			}

			// The expected count is set only after every fetch is submitted. isAllDone compares it
			// with the finished count.
			fetchProgress.setExpectedCount(pending);

			// wait for all fetches to finish
			while(true)
			{
				if (fetchProgress.isAllDone())
				{
					break;
				}

				// The loop polls completion once a second. There is no timeout, so it returns only
				// when every fetch reports done.
				Thread.sleep(1000);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.out.println("EXIT: loadBibDataViaThreads()");

	}

    public final void setTreeUrl(URL treeUrl)
    {
        this.treeUrl = treeUrl;
    }


    public final void setClientDataUrl(URL clientDataUrl)
    {
        this.clientDataUrl = clientDataUrl;
    }


    public final void setBibDataUrl(URL bibDataUrl)
    {
        this.bibDataUrl = bibDataUrl;
    }

}
