/*
 * Wraps one JobManager in a public, reassignable field so it can be passed around.
 */
package com.fentazo.auctions.controller;

import com.path.android.jobqueue.JobManager;

public final class JobManagerHolder
{
    public JobManager jobManager;

    public JobManagerHolder(
            JobManager jobManager)
    {
        this.jobManager = jobManager;
    }
}
