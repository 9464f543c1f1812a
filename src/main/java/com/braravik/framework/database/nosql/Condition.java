/*
 * Builds a query tree in which each node is either a leaf with a field, a comparison and a value,
 * or a group whose children are added with add.
 */
package com.braravik.framework.database.nosql;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 名称：Condition.java
 * </p>
 * <p>
 * 描述：查询条件树。new Condition() 为并且（AND）组，new Condition(FactorType.OR)、
 * new Condition(FactorType.NOT) 为或、非组，new Condition(element, factor, value) 为一个条件；
 * add 把条件加入组中
 * </p>
 */
public class Condition {

	private final String element;
	private final FactorType factor;
	private final Object value;
	private final List<Condition> conditions = new ArrayList<Condition>();

	/**
	 * A null factor marks the AND group.
	 */
	public Condition() {
		this(null, null, null);
	}

	public Condition(FactorType factor) {
		this(null, factor, null);
	}

	public Condition(String element, FactorType factor, Object value) {
		this.element = element;
		this.factor = factor;
		this.value = value;
	}

	/**
	 * Returns this so calls chain, as in new Condition().add(a).add(b); the node kind is not
	 * checked, so a child added to a leaf is kept as well.
	 */
	public Condition add(Condition condition) {
		this.conditions.add(condition);
		return this;
	}

	public List<Condition> getConditions() {
		return conditions;
	}

	public String getElement() {
		return element;
	}

	public FactorType getFactor() {
		return factor;
	}

	public Object getValue() {
		return value;
	}

}
