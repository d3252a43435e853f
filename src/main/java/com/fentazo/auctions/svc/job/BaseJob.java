/*
 * Common superclass of the queue jobs; it only passes the priority, group and network settings in
 * Params on to Job.
 */
package com.fentazo.auctions.svc.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * Base of the app's jobs. Jobs are not persisted: they hold the application's services in
 * transient fields.
 */
public abstract class BaseJob extends Job {

    protected BaseJob(Params params) {
        super(params);
    }
}
