/*
 * Queues intents for background handling through JobIntentService under the fixed job ID 1, which
 * must stay the same on every enqueue for this class.
 */
package com.TelviLia.Android8;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class myjobService extends JobIntentService {

    public static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, myjobService.class, JOB_ID,work);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
    }
}
