package com.evvevik.gui.streamer.toprank.activity;

/**
 * Runnable job to fire top rank more button
 */
final class MoreButtonClicker implements Runnable
{
    /**
     * Store the activity instance
     */
    final StreamingTopRankPageActivity activity;

    /**
     * @param streamingTopRankPageActivity
     *            Activity instance
     */
    MoreButtonClicker(StreamingTopRankPageActivity streamingTopRankPageActivity)
    {
        activity = streamingTopRankPageActivity;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run()
    {
        // moreButton stays null until refreshData has built the header, and then this click does
        // nothing.
        if(activity.moreButton != null)
        {
            activity.moreButton.performClick();
        }
    }
}
