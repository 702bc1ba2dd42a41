/*
 * Combines a list of CriteriaBuilder parts into one ActiveObjects Query. getQuery joins each
 * part's WHERE fragment with AND and gathers their parameters in the same order. It then adds the
 * joins and aliases of every part that is a JoinCriteriaBuilder. Subclasses fill the protected
 * builders list before getQuery is called.
 */
package com.velvovan.jira.persistence;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.java.ao.Query;
import net.java.ao.RawEntity;

public class AbstractBuilder
{
    /**
     * List order sets the order of the WHERE fragments and, with it, the order of the positional
     * parameters.
     */
    protected List<CriteriaBuilder> builders = new ArrayList();

    public Query getQuery()
    {
        final StringBuilder where = new StringBuilder();
        final List<Object> params = new ArrayList();

        for (CriteriaBuilder builder : builders)
        {
            // AND is inserted only when text already exists and the new fragment is not empty. For
            // example, the fragments "A = ?", "" and "B = ?" give "A = ? AND B = ?".
            if (where.length() > 0 && StringUtils.isNotEmpty(builder.getWhere()))
            {
                where.append(" AND ");
            }
            where.append(builder.getWhere());
            params.addAll(builder.getParams());
        }

        final Query result = Query.select();
        for (CriteriaBuilder builder : builders)
        {
            if (builder instanceof JoinCriteriaBuilder)
            {
                mergeJoinCriteria(result, (JoinCriteriaBuilder) builder);
            }
        }

        // With no fragments at all, the query gets no where clause and selects without a filter.
        if (StringUtils.isNotEmpty(where.toString()))
        {
            result.where(where.toString(), params.toArray());
        }

        return result;
    }

    /**
     * A join is added only for an entity class the query has not joined yet, so two parts naming
     * the same class produce one join. An alias is set only when it differs from the class's
     * current alias.
     */
    private void mergeJoinCriteria(Query query, JoinCriteriaBuilder builder)
    {
        Map<Class<? extends RawEntity<?>>, String> existingJoins = query.getJoins();
        for (Map.Entry<Class<? extends RawEntity<?>>, String> entry : builder.getJoins().entrySet())
        {
            if (!existingJoins.containsKey(entry.getKey()))
            {
                query.join(entry.getKey(), entry.getValue());
            }
        }

        for (Map.Entry<String, Class<? extends RawEntity<?>>> entry : builder.getAliases().entrySet())
        {
            String alias = entry.getKey();
            Class<? extends RawEntity<?>> clazz = entry.getValue();
            if (!alias.equals(query.getAlias(clazz)))
            {
                query.alias(clazz, alias);
            }
        }
    }
}
