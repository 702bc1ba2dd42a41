/*
 * Declares the tag operations for wiki pages: suggestions for a query, reading a page's tags,
 * adding and removing sets of tags, and per-project tag statistics. Every method may throw
 * WikiOperationException.
 */
package com.velvovan.simplewiki.service;

import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.TagStats;

import java.util.Set;

public interface TagService {

	Set<String> getSuggestions(String projectKey, String page, String query) throws WikiOperationException;

	Set<String> getPageTags(String projectKey, String page) throws WikiOperationException;

	void addPageTag(String projectKey, String page, Set<String> tags) throws WikiOperationException;

	void removePageTag(String projectKey, String page, Set<String> tags) throws WikiOperationException;
	
	TagStats getTagStats(String projectKey) throws WikiOperationException;

}
