/*
 * Query part that also supplies joins, keyed by entity class, and aliases, keyed by alias name.
 */
package com.velvovan.jira.persistence;

import java.util.Map;

import net.java.ao.RawEntity;

public interface JoinCriteriaBuilder extends CriteriaBuilder
{
    public Map<Class<? extends RawEntity<?>>, String> getJoins();

    public Map<String, Class<? extends RawEntity<?>>> getAliases();
}
