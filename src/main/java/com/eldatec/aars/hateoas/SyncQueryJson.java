/*
 * Turns query filters and sort orders into JSON strings, so that sync tasks can store them and
 * compare them by equality. The condition tree is written recursively, and sort orders are written
 * as an array of objects.
 */
package com.eldatec.aars.hateoas;

import com.apps.lifecycle.Query;
import com.apps.lifecycle.StringUtils4;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;

public final class SyncQueryJson {
    /**
     * Writes a condition as an object with left, operator and right. Any side that is itself a
     * Condition is nested recursively, and other values go through Jackson, so for example a
     * string becomes quoted JSON.
     */
    public static String filterToJson(ObjectMapper objectMapper, Query.Condition filter) throws JsonProcessingException {
        StringBuilder sb = StringUtils4.newBuilder('{');

        Object o = filter.getLeft();
        sb.append("\"left\":");
        if (o instanceof Query.Condition) {
            sb.append(filterToJson(objectMapper, (Query.Condition) o));
        } else {
            sb.append(objectMapper.writeValueAsString(o));
        }
        sb.append(",");

        Query.Condition.Operator operator = filter.getOperator();
        sb.append('"').append("operator").append('"').append(":").append(objectMapper.writeValueAsString(operator));

        sb.append(",");
        sb.append("\"right\":");
        o = filter.getRight();
        if (o instanceof Query.Condition) {
            sb.append(filterToJson(objectMapper, (Query.Condition) o));
        } else {
            sb.append(objectMapper.writeValueAsString(o));
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Example: orders by timestamp ASC and id DESC give
     * [{"direction":"ASC","property":"timestamp"},{"direction":"DESC","property":"id"}]; an empty
     * collection gives [].
     */
    public static String sortOrderToJson(Collection<Query.Order> orders) {
        int i = 0;
        int s = orders.size();
        StringBuilder sb = StringUtils4.newBuilder('[');
        for (Query.Order order : orders) {
            ++i;
            sb.append("{\"direction\":\"");
            sb.append(order.getDirection().name());
            sb.append("\",\"property\":\"");
            sb.append(order.getProperty());
            sb.append("\"}");
            // A comma goes only between elements, since i reaches s on the last one.
            if (i < s) {
                sb.append(',');
            }
        }
        sb.append(']');
        return sb.toString();
    }
}
