/*
 * Queues a SaveSearchJob for a saved search entry on the injected JobManager. No pending state is
 * kept, so each call queues its own job.
 */
package com.fentazo.auctions.controller;

import com.fentazo.auctions.svc.job.search.SaveSearchJob;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.path.android.jobqueue.JobManager;

public final class SavedSearchController
{

    public JobManager jobManager;

    public SavedSearchController(
            JobManager jobManager)
    {
        this.jobManager = jobManager;
    }

    //===============================================================================================
    // Public Methods
    //===============================================================================================

    public void saveSearch(SavedSearchEntry savedSearch)
    {
        SaveSearchJob saveSearchJob = new SaveSearchJob(savedSearch);
        // The call returns before the job runs. This controller is not on the EventBus, so the
        // job's outcome never reaches it.
        jobManager.addJobInBackground(saveSearchJob);
    }
}
