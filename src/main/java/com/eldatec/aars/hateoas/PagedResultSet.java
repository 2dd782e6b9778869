/*
 * Adapts one page of a Spring HATEOAS PagedResources of map rows to ResultSource. It reports the
 * total page count from the page metadata, and replays each row to a callback as a MapDataReader
 * built with the shared ObjectMapper.
 */
package com.eldatec.aars.hateoas;

import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.ResultSource;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.springframework.hateoas.PagedResources;

public class PagedResultSet
        implements ResultSource
{
    public final PagedResources<Map<String, Object>> pagedResources;
    public final ObjectMapper mapper;

    public PagedResultSet(PagedResources<Map<String, Object>> pagedResources, ObjectMapper mapper)
    {
        this.pagedResources = pagedResources;
        this.mapper = mapper;
    }

    @Override
    public long getPageCount()
    {
        PagedResources.PageMetadata metadata = pagedResources.getMetadata();
        // Missing page metadata reports 0 pages.
        return metadata == null ? 0 : metadata.getTotalPages();
    }

    @Override
    public void addCallback(Callback<? super DataAccess> consumer)
    {
        // A null consumer throws before any row is read. Otherwise rows are delivered in content
        // order, with one new reader per map.
        if (consumer == null) {
            throw new NullPointerException();
        }
        for (Map<String, Object> v : pagedResources.getContent()) {
            consumer.accept(new MapDataReader(v, mapper));
        }
    }
}
