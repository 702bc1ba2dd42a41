package com.velvovan.simplewiki.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.Map;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;

/**
 * Store arbitrary data relating to a specific user as a key/value pair.
 */
@Preload
public interface UserSetting extends Entity {
    /**
     * The value column is text; each constant turns that text back into an object of its kind.
     */
    public static enum Type {
        STRING {
            @Override
            public Object parse(String value) {
                return value;
            }
        },
        BOOLEAN {
            @Override
            public Object parse(String value) {
                // Any value other than "true", ignoring case, parses to false, null included.
                return Boolean.parseBoolean(value);
            }
        },
        NUMBER {
            @Override
            public Object parse(String value) {
                // Non-numeric text throws NumberFormatException; "1.50" keeps its scale as 1.50.
                return new BigDecimal(value);
            }
        },
        JSON_OBJECT {
            @Override
            public Object parse(String value) {
                // A new Gson per call; numbers inside the map come back as Double.
                return new Gson().fromJson(value, new TypeToken<Map<String, Object>>(){}.getType());
            }
        },
        JSON_ARRAY {
            @Override
            public Object parse(String value) {
                return new Gson().fromJson(value, Object[].class);
            }
        },
        NULL {
            @Override
            public Object parse(String value) {
                // Ignores the stored value entirely.
                return null;
            }
        };

        public abstract Object parse(String value);
    }

    /**
     * The user that this setting is for.
     */
    @Indexed
    @NotNull
    public String getUser();

    /**
     * The key of this setting. It should describe what this setting is for.
     */
    @NotNull
    public String getKey();

    /**
     * The value of the setting, as a serialised object of some sort.
     */
    @StringLength(StringLength.UNLIMITED)
    public String getValue();

    /**
     * Get the type of the value, to know how to deserialise it.
     */
    @NotNull
    public String getType();
}
