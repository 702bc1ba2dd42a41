/* Stand-in for the host's MacroException (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.renderer.v2.macro;

public class MacroException extends Exception {

    public MacroException(String message) {
        super(message);
    }

    public MacroException(Throwable cause) {
        super(cause);
    }
}
