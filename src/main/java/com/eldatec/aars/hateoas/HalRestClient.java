/*
 * Reads and writes records and blobs on a HAL-style REST server, building every URL by appending
 * path segments such as schema, id, a fixed "blob" segment or an association name to a base url.
 * Each call sends its request through the shared httpClient. Calls that need a body pass it
 * through readBody, then parse it with the one configured mapper into a MapDataReader, a
 * PagedResultSet or a caller-chosen type. httpClient must be present before any request, set by
 * register or filled from the context. context must be set before the methods that log debug
 * output.
 */
package com.eldatec.aars.hateoas;

import android.net.Uri;

import com.apps.lifecycle.ApiException;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.DataStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ObjectMapperModule;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.ResultSource;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.springframework.hateoas.PagedResources;
import org.springframework.hateoas.hal.Jackson2HalModule;

@MenuButtonInfo(api = DataStore.class)
public class HalRestClient implements DataStore, ApiImplContextSetter {
    /**
     * Public and assignable from outside. register sets it, and setApiImplContext uses the
     * context's client only when this is still null.
     */
    public HttpClient httpClient;
    public ApiImplContext context;

    /**
     * The same mapper serializes request bodies and filter JSON, parses responses, and is handed
     * to MapDataReader and PagedResultSet, so any setting changed here also changes how those
     * readers work.
     */
    public final ObjectMapper mapper = new ObjectMapper();

    public HalRestClient() {
        // Dates are written in UTC with millisecond precision and a literal Z, so the epoch start
        // comes out as "1970-01-01T00:00:00.000Z" whatever the device's time zone.
        final SimpleDateFormat converter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        converter.setTimeZone(TimeZone.getTimeZone("UTC"));
        mapper.setDateFormat(converter);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        // Objects with no serializable properties are written as {} instead of raising an error.
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // Response fields that no Java type declares are skipped, so extra fields from the server
        // do not make reads fail.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
        mapper.registerModule(new ObjectMapperModule());
        // The HAL module understands the _links and _embedded layout, which toPagedResource needs
        // in order to fill PagedResources from a server response.
        mapper.registerModule(new Jackson2HalModule());
    }

    @Override
    public void register(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public String readBody(HttpClient.HttpResponse response) {
        String body = response.getBody();
        // An HTML page in place of JSON counts as a failure. The client's listeners are told the
        // url is unauthorized before throwing. The match is case-sensitive and only at
        // the very first character.
        if (body.startsWith("<!DOCTYPE html>")) {
            response.reportUnauthorized();
            throw new ApiException();
        }
        return body;
    }

    /**
     * Parses a single JSON object into a HashMap of String to Object, with nested values left as
     * Jackson's default maps and lists. A body that is not an object, such as an array, fails
     * parsing and is rethrown as ApiException with the original message and cause.
     */
    public DataAccess toResource(String json) {
        JavaType type = mapper.getTypeFactory().constructMapType(HashMap.class, String.class, Object.class);
        try {
            Map<String, Object> m = mapper.readValue(json, type);
            return new MapDataReader(m, mapper);
        } catch (IOException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    public ResultSource toPagedResource(String json) {
        final TypeFactory typeFactory = mapper.getTypeFactory();
        final MapType mapType = typeFactory.constructMapType(HashMap.class, String.class, Object.class);
        // The type PagedResources of HashMap makes each embedded item a plain map, while the
        // paging metadata is read into PagedResources itself.
        final JavaType type = typeFactory.constructParametricType(PagedResources.class, mapType);

        try {
            final PagedResources<Map<String, Object>> d = mapper.readValue(json, type);
            return new PagedResultSet(d, mapper);
        } catch (IOException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    @Override
    public ResultSource get(String url, String schema, Query query) {
        try {
            final Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendPath(schema);
            final Query.Condition f = query.getCondition();
            if (f != null) {
                final String json = SyncQueryJson.filterToJson(mapper, f);
                // The query parameter is skipped when the filter renders to null or to an empty
                // string.
                if (json != null && json.length() != 0) {
                    builder.appendQueryParameter("query", json);
                }
            }

            final Long page = query.getPage();
            if (page != null) {
                builder.appendQueryParameter("page", page + "");
            }

            final Long size = query.getSize();
            if (size != null) {
                builder.appendQueryParameter("size", size + "");
            }

            final Collection<Query.Order> sort = query.getSortOrder();
            if (sort != null) {
                // Each order adds its own repeated sort parameter, in the collection's iteration
                // order.
                for (Query.Order order : sort) {
                    builder.appendQueryParameter("sort", order.getProperty() + "," + order.getDirection());
                }
            }
            final HttpClient.HttpResponse response = httpClient.get(builder.build().toString());
            return toPagedResource(readBody(response));
        } catch (JsonProcessingException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    @Override
    public ResultSource getAssociation(String url, String schemaName, String recordId, String streamName, Query schemaSearch) {
        try {
            final Uri.Builder builder = Uri.parse(url).buildUpon();
            // Unlike get, the query, size and page parameters are always added, as empty strings
            // when absent. Size counts as absent when it is zero or less, so size 0 with no
            // condition and no page gives ?query=&size=&page= before any sort parameters.
            builder.appendPath(schemaName).appendPath(recordId).appendPath(streamName)
                    .appendQueryParameter("query", schemaSearch.getCondition() != null ? SyncQueryJson.filterToJson(mapper, schemaSearch.getCondition()) : "")
                    .appendQueryParameter("size", schemaSearch.getSize() != null && schemaSearch.getSize() > 0 ? schemaSearch.getSize() + "" : "")
                    .appendQueryParameter("page", schemaSearch.getPage() != null ? schemaSearch.getPage() + "" : "");
            final Collection<Query.Order> sort = schemaSearch.getSortOrder();
            if (sort != null) {
                for (Query.Order order : sort) {
                    builder.appendQueryParameter("sort", order.getProperty() + "," + order.getDirection());
                }
            }
            HttpClient.HttpResponse response = httpClient.get(builder.build().toString());
            return toPagedResource(readBody(response));

        } catch (JsonProcessingException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    @Override
    public void delete(String url, String schema, String id) {
        if (context.isDebugEnabled()) {
            context.debug("delete " + url + " : " + schema + "/" + id);
        }
        // The response is not read, so the HTML check in readBody does not apply to deletes.
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendPath(schema).appendPath(id);
        httpClient.request(builder.build().toString(), HttpClient.HttpMethod2.DELETE);
    }

    @Override
    public DataAccess patch(String url, String schema, String id, Map<String, Object> data) {
        if (context.isDebugEnabled()) {
            context.debug("patch " + url + " : " + schema + "/" + id + ": " + data);
        }
        try {
            // The map is sent as JSON with a HAL content type to url/schema/id, and the server's
            // reply is parsed as a single record.
            final Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendPath(schema).appendPath(id);
            HttpClient.HttpHeaders2 headers = httpClient.newHeaders();
            headers.add("Content-Type", "application/hal+json;charset=UTF-8");
            HttpClient.HttpResponse response = httpClient.requestWithBody(builder.build().toString(), HttpClient.HttpMethod2.PATCH, headers, mapper.writeValueAsString(data));
            return toResource(readBody(response));
        } catch (JsonProcessingException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    @Override
    public DataAccess post(String url, String schema, Map<String, Object> data) {
        try {
            // Targets url/schema with no id segment and, unlike patch and put, logs nothing, so it
            // does not need context to be set.
            final Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendPath(schema);
            HttpClient.HttpHeaders2 headers = httpClient.newHeaders();
            headers.add("Content-Type", "application/hal+json;charset=UTF-8");
            HttpClient.HttpResponse response = httpClient.requestWithBody(builder.build().toString(), HttpClient.HttpMethod2.POST, headers, mapper.writeValueAsString(data));
            return toResource(readBody(response));
        } catch (JsonProcessingException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    @Override
    public void put(String url, String schema, String id, String blob, File file) {
        if (context.isDebugEnabled()) {
            context.debug("put blob " + url + " : " + schema + "/" + id + "/" + blob + ": " + file.getName());
        }
        HttpClient.FileParams fileParam = httpClient.newFileParams();
        // The file goes out as a multipart part named "file". The response is not read, so no HTML
        // check happens.
        fileParam.add("file", file);
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        // Blob paths put a fixed "blob" segment between schema and id: url/schema/blob/id/<blob>.
        // Record paths are url/schema/id.
        builder.appendPath(schema).appendPath("blob").appendPath(id).appendPath(blob);
        httpClient.requestWithFiles(builder.build().toString(), HttpClient.HttpMethod2.PUT, null, null, fileParam);
    }

    @Override
    public long get(String url, String schema, String id, String blob, HttpClient.BodyWriter writer) {
        // Streams the blob into writer and returns whatever readInto reports. The body never
        // reaches readBody, so an HTML reply is not caught here.
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendPath(schema).appendPath("blob").appendPath(id).appendPath(blob);
        return httpClient.readInto(builder.build().toString(), writer);
    }

    /**
     * Parse errors are already wrapped in ApiException by toResource, so no catch is needed here.
     */
    public DataAccess get(String url, String schema, String id) {
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendPath(schema).appendPath(id);
        HttpClient.HttpResponse response = httpClient.get(builder.build().toString());
        return toResource(readBody(response));
    }

    @Override
    public <T> T get(String url, String schema, String id, String blob, Class<T> type) {
        try {
            final Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendPath(schema).appendPath("blob").appendPath(id).appendPath(blob);
            final HttpClient.HttpResponse response = httpClient.get(builder.build().toString());
            // The blob body must be JSON that maps to type. IOException covers both parsing and
            // mapping failures.
            return mapper.readValue(readBody(response), type);
        } catch (IOException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    @Override
    public DataAccess put(String url, String schema, String id, Map<String, Object> data) {
        if (context.isDebugEnabled()) {
            context.debug("put " + url + " : " + schema + "/" + id + ": " + data);
        }
        try {
            // Same path and headers as patch, sent with PUT. The reply is parsed as the updated
            // record.
            final Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendPath(schema).appendPath(id);
            HttpClient.HttpHeaders2 headers = httpClient.newHeaders();
            headers.add("Content-Type", "application/hal+json;charset=UTF-8");
            HttpClient.HttpResponse response = httpClient.requestWithBody(builder.build().toString(), HttpClient.HttpMethod2.PUT, headers, mapper.writeValueAsString(data));
            return toResource(readBody(response));
        } catch (JsonProcessingException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    // 关联
    public void put(String url, String schema, String id, String association, String... objectIds) {
        // The ids are sent as a JSON array, for example "1" and "2" give ["1","2"], and no ids
        // give []. The content type is plain JSON rather than HAL, and the response is ignored.
        try {
            final Uri.Builder builder = Uri.parse(url).buildUpon();
            // Association path is url/schema/id/association, with no "blob" segment.
            builder.appendPath(schema).appendPath(id).appendPath(association);
            final HttpClient.HttpHeaders2 headers = httpClient.newHeaders();
            headers.add("Content-Type", "application/json;charset=UTF-8");
            httpClient.requestWithBody(builder.build().toString(), HttpClient.HttpMethod2.PUT, headers, mapper.writeValueAsString(objectIds));
        } catch (JsonProcessingException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        this.context = context;
        // A client passed to register() is kept. The context's HttpClient is only a fallback. The
        // context must be set before delete, patch or either put with a data map, since
        // those read it for debug checks.
        if (this.httpClient == null) {
            this.httpClient = context.getApi(HttpClient.class);
        }
    }
}
