/* Stand-in for the host's renderer TokenType (the host is not served by any registry): only the constants the plug-in returns. */
package com.atlassian.renderer;

public enum TokenType {
    INLINE,
    BLOCK
}
