/* Stand-in for the host's WebResourceTransformer (the host is not served by any registry): the member the plug-in implements. */
package com.atlassian.plugin.webresource.transformer;

import com.atlassian.plugin.elements.ResourceLocation;
import com.atlassian.plugin.servlet.DownloadableResource;

import org.dom4j.Element;

public interface WebResourceTransformer {

    DownloadableResource transform(Element configElement, ResourceLocation location, String filePath,
                                   DownloadableResource nextResource);
}
