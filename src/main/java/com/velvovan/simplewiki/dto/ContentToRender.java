/*
 * Carries markup to be rendered, along with the project id and page name it belongs to, as an
 * XML-bound body. The fields are annotated directly. A package-visible sample instance is filled
 * in the static block.
 */
package com.velvovan.simplewiki.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ContentToRender
{
    @XmlElement
    private String unrenderedMarkup;
    
    @XmlElement
    private String projectId;
    
    @XmlElement
    private String pagename;   
    
    /**
     * JAXB needs a no-argument constructor to create instances during unmarshalling.
     */
    public ContentToRender(){}
    
    public ContentToRender (String unrenderedMarkup, String projectId, String pagename)
    {
        this.unrenderedMarkup = unrenderedMarkup;
        this.projectId = projectId;
        this.pagename = pagename;
    }

    public String getUnrenderedMarkup()
    {
        return unrenderedMarkup;
    }

    public void setUnrenderedMarkup(String unrenderedMarkup)
    {
        this.unrenderedMarkup = unrenderedMarkup;
    }

    public String getProjectId()
    {
        return projectId;
    }

    public void setProjectId(String projectId)
    {
        this.projectId = projectId;
    }

    public String getPagename()
    {
        return pagename;
    }

    public void setPagename(String pagename)
    {
        this.pagename = pagename;
    }

    /**
     * The static block assigns the fields directly, bypassing the setters; the shared sample stays
     * mutable, so any change to it is seen by every later reader.
     */
    static final ContentToRender EXAMPLE = new ContentToRender();
    static
    {
        EXAMPLE.pagename = "The Page Name";
        EXAMPLE.projectId = "PRJCT";
        EXAMPLE.unrenderedMarkup = "{noformat}Some markup{noformat}";
    }    
}
