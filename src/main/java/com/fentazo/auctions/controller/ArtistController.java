/*
 * Queues a background WatchArtistJob for an artist summary on the injected JobManager. The
 * controller keeps no state of its own and never sees the job's result.
 */
package com.fentazo.auctions.controller;

import com.fentazo.auctions.svc.job.artist.WatchArtistJob;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.path.android.jobqueue.JobManager;

public final class ArtistController
{
    public JobManager jobManager;

    public ArtistController(
            JobManager jobManager)
    {
        this.jobManager = jobManager;
    }

    //===============================================================================================
    // Public Methods
    //===============================================================================================
    public void unwatchArtist(ArtistSummaryEntry artistSummary)
    {
        // The job gets false as its first argument. Nothing checks for duplicates, so repeated
        // calls queue repeated jobs.
        WatchArtistJob watchArtistJob = new WatchArtistJob(false, artistSummary);
        jobManager.addJobInBackground(watchArtistJob);
    }
}
