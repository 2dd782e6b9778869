/*
 * Describes a serializable query made of three parts. A root condition is built from field,
 * operator and value triples and joined with and/or. Paging uses a page number and page size.
 * Sorting uses ordered fields. The parse methods build conditions and orders from map form, and
 * the and/or/setPage/orderBy methods return a Query so calls can be chained.
 */
package com.apps.lifecycle;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public interface Query extends Serializable {
	//查询条件
	interface Condition {
		/**
		 * Groups logical, comparison, regex, null/set and spatial operators, most with a twin
		 * whose name ends in an underscore.
		 */
		public enum Operator{
//			逻辑操作符
			AND,OR,
//			比较操作符
			EQ,EQ_,NEQ,NEQ_,GT,GT_,LT,LT_,GTE,GTE_,LTE,LTE_,LIKE,LIKE_,
//			正则操作符
			REGEXP,REGEXP_,NREGEXP,NREGEXP_,IREGEXP,IREGEXP_,NIREGEXP,NIREGEXP_,
//			集合操作符
			ISNULL,ISNOTNULL,IN,
//			空间操作符
			WITHIN,WITHIN_,EQUALS,EQUALS_,DISJOINT,DISJOINT_,INTERSECTS,INTERSECTS_,TOUCHES,TOUCHES_,
			CROSSES,CROSSES_,CONTAINS,CONTAINS_,OVERLAPS,OVERLAPS_
		}
		//字段表达式
		Object getLeft();
		//比较操作符
		Operator getOperator();
		//字段值表达式
		Object getRight();
		 //并且
		 Condition and(Condition condition);
		 //并且
		 Condition and(String field,Operator op,Object value);
		 //或者
		 Condition or(Condition condition);
		 //或者
		 Condition or(String field,Operator op,Object value);
	}
	//排序条件
	interface Order{
		public enum Direction { ASC, DESC}
		String getProperty();//排序字段表达式
		Direction getDirection();//排序方向
	}
	//查询条件
	Condition condition(Object field, Condition.Operator op, Object value);
	/**
	 * Builds a condition from its map form, which callers use when the condition arrives as data
	 * rather than as chained calls.
	 */
	Condition parseCondition(Map<String, Object> conditionMap);
//	逻辑条件
	//主条件（根条件）
	Condition getCondition();
	//并且
	Query and(Condition condition);
	//并且
	Query and(Object field,Condition.Operator op,Object value);
	//或者
	Query or(Condition condition);
	//或者
	Query or(Object field,Condition.Operator op,Object value);
//	分页、排序
	//页号
	Long getPage();
	Query setPage(Long page);
	//页大小
	Long getSize();
	Query setPageSize(Long page);
	//排序条件
	Collection<Order> getSortOrder();
	Query orderBy(String field, Order.Direction direction);
	/**
	 * Builds sort orders from a collection of maps, one map per order.
	 */
	Collection<Order> parseOrders(Collection<Map<String, Object>> order);
}
