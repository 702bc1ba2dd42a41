/*
 * One query part: a WHERE fragment plus its positional parameters, in order.
 */
package com.velvovan.jira.persistence;

import java.util.Collection;

public interface CriteriaBuilder
{
    public String getWhere();
    public Collection<? extends Object> getParams();
}
