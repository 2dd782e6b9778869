/*
 * Wraps one JSON object as an EntityStore2 entity: the constructor parses the text once into a
 * string-keyed map, and each getter converts the named field on demand through ValueConverter with
 * the same mapper.
 */
package com.eldatec.aars.messaging;

import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.ObjectMapperModule;
import com.apps.lifecycle.ValueConverter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AjaxMessage implements EntityStore2.Entity {

    public final ObjectMapper mapper;
    public final Map<String, Object> fields;

    public AjaxMessage(ObjectMapper mapper, String json) {

        // Without a supplied mapper, it builds one that skips empty values on output and tolerates
        // unknown or ignored properties on input.
        if (mapper == null) {
            this.mapper = new ObjectMapper();
            this.mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
            this.mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            this.mapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
            this.mapper.registerModule(new ObjectMapperModule());

        } else {
            this.mapper = mapper;
        }

        MapType type = this.mapper.getTypeFactory().constructMapType(HashMap.class, String.class, Object.class);

        try {

            // Any parse failure becomes an unchecked RuntimeException wrapping the IOException, so
            // bad JSON fails construction.
            this.fields = this.mapper.readValue(json, type);

        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        return ValueConverter.convert(this.fields.get(key), type, this.mapper);
    }

    @Override
    public UUID getId() {
        // id and type are the fields of those names; a missing key passes null to ValueConverter.
        return ValueConverter.convert(this.fields.get("id"), UUID.class, this.mapper);
    }

    @Override
    public String getType() {
        return ValueConverter.convert(this.fields.get("type"), String.class, this.mapper);
    }

    @Override
    public String toString() {
        return this.fields.toString();
    }
}
