/* Stand-in for the host's multipart FilePart (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.plugins.rest.common.multipart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface FilePart {

    String getName();

    InputStream getInputStream() throws IOException;

    void write(File file) throws IOException;
}
