/*
 * Fills in a missing second or third slash-separated part of a document ID with "PATENT" or "T3"
 * respectively.
 */
package com.selririx.citation.applet;

public class DocIdNormalizer
{

    public static String normalizeDocId(String basicDocId)
    {
        assert(basicDocId != null);
        assert(basicDocId.length() > 0);
        String[] docParts = basicDocId.split("/");
        assert(docParts.length > 0 && docParts.length <= 3);
        assert(docParts[0].length() > 0);
        // IDs with three non-empty parts, such as A/B/C, are returned as they are. A becomes
        // A/PATENT/T3, A//X becomes A/PATENT/X, and A/B/ becomes A/B/T3, because split drops
        // trailing empty parts.
        if (docParts.length == 3 && docParts[1].length() > 0 && docParts[2].length() > 0)
            return basicDocId;
        StringBuilder docIdBuf = new StringBuilder();
        docIdBuf.append(docParts[0]).append("/");
        if (docParts.length > 1 && docParts[1].length() > 0)
            docIdBuf.append(docParts[1]).append("/");
        else
            docIdBuf.append("PATENT/");
        if (docParts.length > 2 && docParts[2].length() > 0)
            docIdBuf.append(docParts[2]);
        else
            docIdBuf.append("T3");
        System.out.println("docId: " + basicDocId + "   normalizedDocId: " + docIdBuf.toString());
        return docIdBuf.toString();
    }

}
