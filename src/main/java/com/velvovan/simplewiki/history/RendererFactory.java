/*
 * Contract for picking the stream entry renderer that displays a given change.
 */
package com.velvovan.simplewiki.history;

import com.atlassian.streams.api.StreamsEntry;
import com.velvovan.simplewiki.dto.ChangeBean;

public interface RendererFactory {
   StreamsEntry.Renderer get(ChangeBean change);
}
