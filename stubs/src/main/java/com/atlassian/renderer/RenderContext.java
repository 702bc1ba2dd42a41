/* Stand-in for the host's RenderContext (the host is not served by any registry): holds the parameters of one rendering. */
package com.atlassian.renderer;

import java.util.HashMap;
import java.util.Map;

public class RenderContext {

    private final Map<Object, Object> params = new HashMap<>();

    public Object getParam(Object key) {
        return params.get(key);
    }

    public void addParam(Object key, Object value) {
        params.put(key, value);
    }
}
