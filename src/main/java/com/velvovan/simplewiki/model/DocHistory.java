/*
 * One history row for a document, on top of the AbstractChange columns: the action taken, the
 * document type, and both the page id and the document id.
 */
package com.velvovan.simplewiki.model;

import net.java.ao.Preload;
import net.java.ao.schema.StringLength;

@Preload
public interface DocHistory extends AbstractChange {
    
    /**
     * UNLIMITED length lets this title exceed the default string length that getDocTitle keeps.
     */
    @StringLength(StringLength.UNLIMITED)
    public String getLongDocTitle();

    public void setLongDocTitle(String longDocTitle);

    public String getDocTitle();

    public void setDocTitle(String docTitle);

    public DocAction getDocAction();

    public void setDocAction(DocAction docAction);

    public int getPageId();

    public void setPageId(int pageId);

    public int getDocumentId();

    public void setDocumentId(int docId);

    public DocType getDocType();

    public void setDocType(DocType docType);

}
