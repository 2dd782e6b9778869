package com.apps.lifecycle;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.geojson.GeoJsonReader;
import org.locationtech.jts.io.geojson.GeoJsonWriter;

import java.io.IOException;

/**
 * Jackson module for JTS geometries: a Geometry is written as a GeoJSON object and read back from
 * a GeoJSON object or from a string holding one.
 */
public class ObjectMapperModule extends SimpleModule {
    public ObjectMapperModule() {
        super("ObjectMapperModule");
        addSerializer(Geometry.class, new JsonSerializer<Geometry>() {
            @Override
            public void serialize(Geometry value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
                GeoJsonWriter writer = new GeoJsonWriter();
                writer.setEncodeCRS(false);
                gen.writeRawValue(writer.write(value));
            }
        });
        addDeserializer(Geometry.class, new JsonDeserializer<Geometry>() {
            @Override
            public Geometry deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                String json = p.getCurrentToken() == JsonToken.VALUE_STRING ? p.getText() : p.readValueAsTree().toString();
                try {
                    return new GeoJsonReader().read(json);
                } catch (ParseException e) {
                    throw new IOException(e.getMessage(), e);
                }
            }
        });
    }
}
