/*
 * Pairs a date comparison operator from HistoryRegistrationService with the dates it applies to. A
 * no-argument constructor plus setters let a binder fill it field by field.
 */
package com.velvovan.simplewiki.dto;

import com.velvovan.simplewiki.history.HistoryRegistrationService;

import java.util.Date;
import java.util.List;

/**
 * Rest object which represents date condition.
 *
 */
public class DateCondition
{
    private HistoryRegistrationService.DateComparationOperator operator;
    private List<Date> values;

    public DateCondition(HistoryRegistrationService.DateComparationOperator operator, List<Date> values)
    {
        this.operator = operator;
        // The list is stored as given, so later changes made by the caller through its own
        // reference show up here.
        this.values = values;
    }

    public DateCondition()
    {
    }

    public HistoryRegistrationService.DateComparationOperator getOperator()
    {
        return operator;
    }

    public void setOperator(HistoryRegistrationService.DateComparationOperator operator)
    {
        this.operator = operator;
    }

    public List<Date> getValues()
    {
        return values;
    }

    public void setValues(List<Date> values)
    {
        this.values = values;
    }
}
