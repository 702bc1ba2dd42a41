/*
 * History result for a project: the list of changes plus a total count, on top of what
 * ProjectBeanWrapper carries.
 */
package com.velvovan.simplewiki.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement (name = "history")
public class HistoryBean extends ProjectBeanWrapper
{
    // total is set on its own; nothing here ties it to the size of changes.
    @XmlElement
    private Long total;
    private List<ChangeBean> changes;

    @XmlElement
    public List<ChangeBean> getChanges()
    {
        return changes;
    }

    public void setChanges(List<ChangeBean> changes)
    {
        this.changes = changes;
    }

    public Long getTotal()
    {
        return total;
    }

    public void setTotal(Long total)
    {
        this.total = total;
    }
}
