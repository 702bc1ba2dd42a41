/* Stand-in for the host's RenderMode (the host is not served by any registry): only the constants the plug-in returns. */
package com.atlassian.renderer.v2;

public final class RenderMode {

    public static final RenderMode ALL = new RenderMode();
    public static final RenderMode INLINE = new RenderMode();
    public static final RenderMode NO_RENDER = new RenderMode();

    private RenderMode() {
    }
}
