/*
 * Mutable holder for one news entry: title, summary, link, source, publication time as text, a
 * read flag and a priority byte. Only the title has a getter.
 */
package com.evvevik.model;

public final class NewsItem
{
    private String title = null;
    private String summary = null;
    private String url = null;
    private String source = null;
    /**
     * Kept as a String, so no date parsing or validation happens when it is set.
     */
    private String publishedAt = null;
    private boolean read = false;
    /**
     * A byte, so priority ranges from -128 to 127; it starts at 0.
     */
    private byte priority = 0;

    public final String getTitle()
    {
        return this.title;
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    public final void setSummary(String summary)
    {
        this.summary = summary;
    }

    public final void setUrl(String url)
    {
        this.url = url;
    }

    public final void setSource(String source)
    {
        this.source = source;
    }

    public final void setPublishedAt(String publishedAt)
    {
        this.publishedAt = publishedAt;
    }

    public final void setRead(boolean read)
    {
        this.read = read;
    }

    public final void setPriority(byte priority)
    {
        this.priority = priority;
    }

}
