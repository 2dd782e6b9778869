/*
 * One node of a binary condition tree with a left operand, an operator and a right operand, where
 * either operand may itself be a condition. The and and or methods never change this node; they
 * return a new node holding this one on the left. toString renders the whole tree.
 */
package com.eldatec.aars.data;

import com.apps.lifecycle.Query;

public class QueryCondition implements Query.Condition {
    public Object left;

    public Operator operator;

    public Object right;

    public QueryCondition(Object left, Operator operator, Object right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    @Override
    public Object getLeft() {
        return left;
    }

    @Override
    public Operator getOperator() {
        return operator;
    }

    @Override
    public Object getRight() {
        return right;
    }

    @Override
    public Query.Condition and(Query.Condition clause) {
        return new QueryCondition(this, Operator.AND, clause);
    }

    @Override
    public Query.Condition and(String name, Operator operator, Object value) {
        return new QueryCondition(this, Operator.AND, new QueryCondition(name, operator, value));
    }

    @Override
    public Query.Condition or(Query.Condition clause) {
        return new QueryCondition(this, Operator.OR, clause);
    }

    @Override
    public Query.Condition or(String name, Operator operator, Object value) {
        return new QueryCondition(this, Operator.OR, new QueryCondition(name, operator, value));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if ((left instanceof Query.Condition)) {
            // Nested conditions are bracketed so their grouping survives in the text: an OR node
            // over a and b, placed on the left of an AND with c, prints ( a OR b ) AND c.
            builder.append("( ").append(left).append(" )");
        } else {
            builder.append(left);
        }
        builder.append(" ").append(operator).append(" ");
        if ((right instanceof Query.Condition)) {
            builder.append("( ").append(right).append(" )");
        } else {
            builder.append(right);
        }
        return builder.toString();
    }
}
