package com.evvevik.f.listeners;

/**
 * Interface which may be implemented by components which wish to listen to the state of the session.
 *
 */
public interface StateListener
{
    /**
     * On success callback.
     */
    void onSuccess();

    /**
     * On failure callback.
     */
    void onFailure();
}
