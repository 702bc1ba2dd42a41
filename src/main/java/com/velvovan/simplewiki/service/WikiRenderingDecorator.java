package com.velvovan.simplewiki.service;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WikiRenderingDecorator {

    public String preProcessMarkup(String markup) {
        return replaceEmbeddedImages(markup);
    }
   
    public String postProcessHtml(String html) {
        return html;
    }
    
    private String replaceEmbeddedImages(String markup) {
        if (markup == null) {
            return null;
        }
        // After '!' the first character may not be whitespace, '(', ')', '|' or '^'; the body then
        // runs lazily to the next '!' on the same line, never across a link's '[' or ']'.
        Pattern imagePattern = Pattern.compile("\\![^(\\s)|^(\\n)\\[\\]][^\\n\\[\\]]*?\\!", Pattern.DOTALL);
        Matcher matcher = imagePattern.matcher(markup);
        StringBuffer sb = new StringBuffer();
        
        // Matches whose body java.net.URL accepts are copied unchanged by the next append; others,
        // e.g. "!logo.png!", become "{wikiimage:filename=logo.png}", quoted so '$' and '\' stay
        // literal.
        while (matcher.find()) {
        	String image = markup.substring(matcher.start() + 1, matcher.end() - 1);
        	try {
        		new URL(image);
        	} catch (MalformedURLException e) {
        		// assume that image is filename
        		matcher.appendReplacement(sb, Matcher.quoteReplacement(String.format("{wikiimage:filename=%s}", image)));
        	}
        }
        matcher.appendTail(sb);
        
        return sb.toString();
    }    
    
    
}
