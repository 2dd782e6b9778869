/*
 * Accumulates a query as a filter condition tree, a list of sort orders and optional paging, and
 * renders them as SQL-like text. and and or fold each new condition onto the existing filter, so
 * repeated calls build a left-nested tree, while orderBy appends orders in call order. The parse
 * methods turn map-shaped input into conditions and orders. toString joins the filter text with an
 * order by clause and a limit clause.
 */
package com.eldatec.aars.data;

import com.apps.lifecycle.ApiBinding;
import com.apps.lifecycle.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@ApiBinding(api = Query.class)
public class QueryBuilder implements Query {
    /**
     * Kept in the order orderBy added them, and formatSortOrder emits them in that sequence.
     */
    public final List<Order> sortOrders = new ArrayList<>();
    public Condition filter;
    public Long page;
    public Long size;

    @Override
    public Query and(Object left, Condition.Operator operator, Object right) {
        return and(new QueryCondition(left, operator, right));
    }

    @Override
    public Query or(Object left, Condition.Operator operator, Object right) {
        return or(new QueryCondition(left, operator, right));
    }

    @Override
    public Condition condition(Object left, Condition.Operator operator, Object right) {
        return new QueryCondition(left, operator, right);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Condition parseCondition(Map<String, Object> obj) {
        // A null map, or a map without an operator, yields null, so a missing side of an AND or OR
        // becomes a null operand rather than an error.
        if (obj == null) {
            return null;
        }
        Object operatorObj = obj.get("operator");
        if (operatorObj == null) {
            return null;
        }
        Object left = obj.get("left");
        Object right = obj.get("right");
        // An operator name that is not in Condition.Operator makes valueOf throw
        // IllegalArgumentException.
        Condition.Operator operator = Condition.Operator.valueOf(operatorObj.toString());
        if ((operator == Condition.Operator.AND) || (operator == Condition.Operator.OR)) {
            // AND and OR recurse into both sides, which must themselves be maps or the cast throws
            // ClassCastException; every other operator keeps left and right as raw values.
            return new QueryCondition(parseCondition((Map<String, Object>) left), operator, parseCondition((Map<String, Object>) right));
        }
        return new QueryCondition(left, operator, right);
    }

    @Override
    public Query setPage(Long page) {
        this.page = page;
        return this;
    }

    @Override
    public Query orderBy(String property, Order.Direction order) {
        sortOrders.add(new SortOrderItem(property, order));
        return this;
    }

    @Override
    public Collection<Order> parseOrders(Collection<Map<String, Object>> orders) {
        // Builds a separate list and leaves this builder's sortOrders untouched. Each map needs
        // both property and direction, and a missing one throws NullPointerException.
        ArrayList<Order> sortOrders = new ArrayList<>();
        for (Map<String, Object> m : orders) {
            String property = m.get("property").toString();
            String direction = m.get("direction").toString();
            sortOrders.add(new SortOrderItem(property, Order.Direction.valueOf(direction)));
        }
        return sortOrders;
    }

    @Override
    public Query setPageSize(Long size) {
        this.size = size;
        return this;
    }

    @Override
    public Condition getCondition() {
        return filter;
    }

    @Override
    public Long getPage() {
        return page;
    }

    @Override
    public Long getSize() {
        return size;
    }

    @Override
    public Collection<Order> getSortOrder() {
        return sortOrders;
    }

    public String formatSortOrder() {
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        // Writes each item as property, space, direction, with ' , ' between items and no leading
        // separator; an empty list gives an empty string.
        for (Order i : sortOrders) {
            if (first) {
                first = false;
            } else {
                stringBuilder.append(" , ");
            }
            stringBuilder.append(i.getProperty());
            stringBuilder.append(" ");
            stringBuilder.append(i.getDirection());
        }
        return stringBuilder.toString();
    }

    @Override
    public Query and(Condition condition) {
        // The first condition becomes the filter and later ones wrap it, so and(a), then and(b),
        // then or(c) yields ((a AND b) OR c).
        filter = filter != null ? filter.and(condition) : condition;
        return this;
    }

    @Override
    public Query or(Condition condition) {
        filter = filter != null ? filter.or(condition) : condition;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (filter != null) {
            stringBuilder.append(filter);
        }
        String sortStr = formatSortOrder();
        if (!sortStr.isEmpty()) {
            stringBuilder.append(" order by ").append(sortStr);
        }
        if (size != null) {
            stringBuilder.append(" limit ");
            // The offset is size times page, so pages count from zero: size 20 with page 2 gives '
            // limit 40,20'. Without a page only ' limit 20' is written, and a page without a size
            // is ignored.
            if (page != null) stringBuilder.append(size * page).append(",");
            stringBuilder.append(size);
        }
        return stringBuilder.toString();
    }

    public static class SortOrderItem implements Order {

        public final Direction direction;

        public final String property;

        public SortOrderItem(String property, Direction order) {
            this.direction = order;
            this.property = property;
        }

        @Override
        public String getProperty() {
            return this.property;
        }

        @Override
        public Direction getDirection() {
            return direction;
        }
    }
}
