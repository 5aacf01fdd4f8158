/*
 * Mutable holder for one entry: an integer code, a name, a description and two boolean states,
 * each read and written through its own accessor pair with no checks or side effects.
 */
package com.evvevik.g.model;

/**
 * Represents a lightweight detail object
 */
public final class Detail
{
    /**
     * Defaults to -1 until setCode is called; name and description stay null and both flags false
     * until set.
     */
    private int code = -1;
    private String name = null;
    private String description = null;
    private boolean flagged = false;
    private boolean visible = false;


    public Detail()
    {
    }

    public final int getCode()
    {
        return this.code;
    }

    public final void setCode(int code)
    {
        this.code = code;
    }

    public final String getName()
    {
        return this.name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final String getDescription()
    {
        return this.description;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    public final boolean isFlagged()
    {
        return this.flagged;
    }

    public final void setFlagged(boolean favorite)
    {
        this.flagged = favorite;
    }

    public final boolean isVisible()
    {
        return this.visible;
    }

    public final void setVisible(boolean visible)
    {
        this.visible = visible;
    }

}
