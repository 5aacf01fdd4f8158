/*
 * Mutable bean for an item with a code, name, description and enabled state; code and name can be
 * read back, while description and enabled are only written here.
 */
package com.evvevik.g.model;

/**
 * Represents an item
 */
public final class Item
{
    //Attributes
    private int code = -1;
    /**
     * Null until setName is called; code starts at -1 and enabled at false.
     */
    private String name = null;
    private String description = null;
    private boolean enabled = false;

    public Item()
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

    public final void setDescription(String description)
    {
        this.description = description;
    }

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

}
