/*
 * Page fields a WikiChange can record, each naming its property and whether its value is markdown.
 */
package com.velvovan.simplewiki.model;

public enum FieldType {
    PAGE_CONTENT("body", true), PAGE_TITLE("title"), PAGE_ARCHIVED("archived"), TAG("tag");

    private String property;
    private boolean markdown;

    /**
     * This constructor leaves markdown at false, so of the four constants only PAGE_CONTENT
     * reports isMarkDown as true.
     */
    private FieldType(String property){
      this.property = property;
    }
    
    private FieldType(String property, boolean isMarkdown) {
        this.property = property;
        this.markdown = isMarkdown;
    }

    public String getProperty() {
        return property;
    }

    public boolean isMarkDown() {
      return markdown;
    }
    
   
}
