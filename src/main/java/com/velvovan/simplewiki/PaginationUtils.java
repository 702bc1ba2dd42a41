/*
 * Cuts one page of items out of a list and wraps it, together with the full list size, for JAXB
 * serialization.
 */
package com.velvovan.simplewiki;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

public class PaginationUtils {
    @XmlRootElement
    public static class PaginatedResponse<T> {
        @XmlElement
        private List<T> items;

        @XmlElement
        private int total;

        public PaginatedResponse(List<T> items, int total) {
            this.items = items;
            this.total = total;
        }
    }

    /**
     * A null offset means start at 0, and a null limit means all items. The total is always the
     * full size: 10 items with offset 8 and limit 5 give the items at indices 8 and 9, with total
     * 10.
     */
    public static <T> PaginatedResponse<T> doPagination(List<T> source, Integer offset, Integer limit) {
        if (offset == null) {
            offset = 0;
        }
        if (limit == null) {
            limit = source.size();
        }

        List<T> paginatedList = Lists.newArrayList(Iterables.limit(Iterables.skip(source, offset), limit));

        return new PaginatedResponse<T>(paginatedList, source.size());
    }
}
