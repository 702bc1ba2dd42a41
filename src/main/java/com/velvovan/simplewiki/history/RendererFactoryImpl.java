/*
 * Chooses the activity stream renderer for a ChangeBean from its type and action strings. It
 * returns one shared instance per renderer kind, built once at construction from the template
 * renderer and i18n resolver.
 */
package com.velvovan.simplewiki.history;

import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.streams.api.StreamsEntry;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.google.common.collect.ImmutableMap;
import com.velvovan.simplewiki.dto.ChangeBean;
import com.velvovan.simplewiki.history.renderers.CommentRenderer;
import com.velvovan.simplewiki.history.renderers.DefaultRenderer;
import com.velvovan.simplewiki.history.renderers.FileRenderer;
import com.velvovan.simplewiki.history.renderers.PageActionRenderer;
import com.velvovan.simplewiki.history.renderers.PageChangeRenderer;
import com.velvovan.simplewiki.history.renderers.TagRenderer;

import java.util.Map;

/**
 * RendererFactory implementation
 *
 */
public class RendererFactoryImpl implements RendererFactory {
   /**
    * Keys for the renderer map, each bound to a single renderer instance.
    */
   private enum RenderType {
      PAGE_CHANGE, PAGE_ACTION, FILE, TAG, DEFAULT, COMMENT
   }

   private TemplateRenderer templateRenderer;
   private I18nResolver i18nResolver;
   private Map<RenderType, StreamsEntry.Renderer> renderers;

   public RendererFactoryImpl(TemplateRenderer templateRenderer, I18nResolver i18nResolver) {
      this.templateRenderer = templateRenderer;
      this.i18nResolver = i18nResolver;
      initializeRenderers();
   }

   /**
    * The map is immutable and built once, so get never creates renderers and every call for the
    * same key returns the same object.
    */
   private void initializeRenderers() {
      renderers = ImmutableMap.<RenderType, StreamsEntry.Renderer>builder()
              .put(RenderType.PAGE_CHANGE, new PageChangeRenderer(templateRenderer, i18nResolver))
              .put(RenderType.PAGE_ACTION, new PageActionRenderer(templateRenderer, i18nResolver))
              .put(RenderType.FILE, new FileRenderer(templateRenderer, i18nResolver))
              .put(RenderType.TAG, new TagRenderer(templateRenderer, i18nResolver))
              .put(RenderType.COMMENT, new CommentRenderer(templateRenderer, i18nResolver))
              .put(RenderType.DEFAULT, new DefaultRenderer(templateRenderer, i18nResolver))
              .build();
   }

   @Override
   public StreamsEntry.Renderer get(ChangeBean change) {
      // Any type not matched below, including a null type, falls back to DEFAULT, since the
      // literal-first equals calls do not throw on null.
      RenderType key = RenderType.DEFAULT;
      if ("PAGE".equals(change.getType())) {
         // A PAGE change with action "update" gets the change renderer, and any other PAGE action
         // gets the page action renderer.
         if ("update".equals(change.getAction())) {
            key = RenderType.PAGE_CHANGE;
         } else {
            key = RenderType.PAGE_ACTION;
         }
      } else if ("TAG".equals(change.getType())) {
         key = RenderType.TAG;
      } else if ("ATTACHMENT".equals(change.getType())) {
         key = RenderType.FILE;
      } else if ("COMMENT".equals(change.getType())) {
         key = RenderType.COMMENT;
      }
      return renderers.get(key);
   }
}
