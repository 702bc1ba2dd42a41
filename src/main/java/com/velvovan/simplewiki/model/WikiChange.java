/*
 * One recorded field change on a document, on top of the AbstractChange columns: which field and
 * document type changed, and the old and new values.
 */
package com.velvovan.simplewiki.model;

import net.java.ao.Preload;
import net.java.ao.schema.StringLength;

@Preload
public interface WikiChange extends AbstractChange {

    public String getDocTitle();

    public void setDocTitle(String docTitle);

    @StringLength(StringLength.UNLIMITED)
    public String getOldValue();

    public void setOldValue(String oldValue);

    @StringLength(StringLength.UNLIMITED)
    public String getNewValue();

    public void setNewValue(String newValue);

    /**
     * The document id is a String here, whereas DocHistory stores it as an int.
     */
    public String getDocumentId();

    public void setDocumentId(String documentId);

    public FieldType getFieldType();

    public void setFieldType(FieldType fieldType);

    public DocType getDocType();

    public void setDocType(DocType docType);
}
