/*
 * Keeps a web resource's content only while JS error logging is enabled and serves it empty
 * otherwise, so the resource stays registered but delivers no script.
 */
package com.velvovan.simplewiki;

import com.atlassian.plugin.elements.ResourceLocation;
import com.atlassian.plugin.servlet.DownloadableResource;
import com.atlassian.plugin.webresource.transformer.CharSequenceDownloadableResource;
import com.atlassian.plugin.webresource.transformer.WebResourceTransformer;

import org.dom4j.Element;

/**
 * Transforms resources into empty resources if JS error logging
 * is not enabled
 */
public class EmptyResourceTransformer implements WebResourceTransformer {
    private final WikiPluginProperties wikiPluginProperties;

    public EmptyResourceTransformer(WikiPluginProperties wikiPluginProperties) {
        this.wikiPluginProperties = wikiPluginProperties;
    }

    @Override
    public DownloadableResource transform(Element element, ResourceLocation resourceLocation, String filePath,
                                          DownloadableResource downloadableResource) {
        return new CharSequenceDownloadableResource(downloadableResource) {
            @Override
            public CharSequence transform(CharSequence originalContent) {
                // The setting is read each time content is transformed, not when the transformer
                // is built.
                if (wikiPluginProperties.isJsErrorLoggingEnabled()) {
                    return originalContent;
                } else {
                    return "";
                }
            }
        };
    }

}
