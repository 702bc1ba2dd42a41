/* Stand-in for the host's GenericValue (the host is not served by any registry): a holder of entity fields by name. */
package org.ofbiz.core.entity;

import java.util.HashMap;
import java.util.Map;

public class GenericValue {

    private final Map<String, Object> fields;

    public GenericValue(Map<String, Object> fields) {
        this.fields = new HashMap<>(fields);
    }

    public Long getLong(String name) {
        Number value = (Number) fields.get(name);
        return value == null ? null : value.longValue();
    }
}
