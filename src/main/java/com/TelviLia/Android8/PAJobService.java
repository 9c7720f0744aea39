/*
 * Keeps SipService being started from a self-rescheduling JobScheduler job on Android 7.0 and
 * later. scheduleJob plants the first job, a periodic one carrying this class's own name in its
 * extras. Each onStartJob run loads the named class, starts SipService and calls scheduleRefresh.
 * scheduleRefresh replaces the pending job with a one-shot job under the same ID 1 that carries
 * the same name forward. Because both scheduling methods use ID 1, each schedule call replaces
 * whatever job is pending.
 */
package com.TelviLia.Android8;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.TelviLia.service.SipService;
import com.TelviLia.utils.Log;

public class PAJobService extends JobService{

    public int JOB_ID = 100008;

    @Override
    public boolean onStartJob(JobParameters params) {
        // Any exception lands in the catch, so SipService is not started, no follow-up job is
        // scheduled and false is returned. One example is ClassNotFoundException from loadClass
        // when the extras name a class that cannot be loaded.
        try {
            Log.d("PAJobService","start~~"+ System.currentTimeMillis());
            // Below Android 7.0 nothing runs and false is returned, which tells the system the job
            // has no work still in progress.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.d("PAJobService","7.0 handleMessage task running");

                final String servicename=params.getExtras().getString("servicename");
                Class<?> serviceass = getClassLoader()
                        .loadClass(servicename);
                if (serviceass != null) {
                    Log.d("PAJobService","7.0 handleMessage task running ~~2~~"+serviceass.hashCode());

                    isMyServiceRunning(serviceass);
                    // SipService is started whatever class was loaded, and the same startService
                    // call is made on every API level.
                    Intent intent = new Intent(getApplicationContext(),SipService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        getApplicationContext().startService(intent);
                    } else {
                        getApplicationContext().startService(intent);
                    }
                }
                // The next run is scheduled before this one is finished, passing the name from the
                // extras on unchanged, so every later run reuses the first run's value.
                scheduleRefresh(servicename);
                // False asks for no backoff retry of this run; further runs come only from the job
                // scheduleRefresh just placed.
                jobFinished(params, false);

                Log.d("PAJobService","7.0 handleMessage task end~~"+ System.currentTimeMillis()+" servicename:"+servicename);
                return true;
            }
        } catch (Exception e) {
            Log.d("PAJobService","e:"+e);
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("PAJobService","onStopJob~~"+ System.currentTimeMillis());

        // Returning false tells the system not to retry a run it had to stop.
        return false;
    }

    /**
     * Compares the fully qualified class name with each running service's component class name and
     * returns true at the first match. Integer.MAX_VALUE puts no practical cap on how many
     * services are listed.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void scheduleJob(Context context) {
        ComponentName serviceComponent = new ComponentName(context, PAJobService.class);
        // Nothing is scheduled below Android 7.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            JobInfo.Builder builder = null;
            // Both branches build the same job.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N&& Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                builder = new JobInfo.Builder(1,
                        new ComponentName(context.getPackageName(),
                                PAJobService.class.getName()));//Job ID
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                builder = new JobInfo.Builder(1,
                        new ComponentName(context.getPackageName(),
                                PAJobService.class.getName()));//Job ID
            }

            android.os.PersistableBundle persistableBundle=new android.os.PersistableBundle();
            // The extras name this job service itself, so onStartJob loads PAJobService rather
            // than SipService.
            persistableBundle.putString("servicename",PAJobService.class.getName());
            builder.setExtras(persistableBundle);
            // This is a two-minute period with one minute of flex.
            builder.setPeriodic(2*60000, 1*60000);

            JobScheduler scheduler = context.getSystemService(JobScheduler.class);
            // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0).
            int resultCode = scheduler.schedule(builder.build());
            if (resultCode == JobScheduler.RESULT_SUCCESS) {
                Log.d("PAJobService","Job scheduled successfully");
            } else {
                Log.d("PAJobService","Job scheduling failed");
            }
        }
    }

    /**
     * The job carries the service name in its extras for its next run.
     */
    public final void scheduleRefresh(String servicename) {

        JobScheduler mJobScheduler = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        JobInfo.Builder builder = null;
        // Below Android 8.0 the job carries only the extras, with no delay or network requirement.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            builder = new JobInfo.Builder(1, new ComponentName(getPackageName(), PAJobService.class.getName()));//Job ID,Service Class ID
            android.os.PersistableBundle persistableBundle=new android.os.PersistableBundle();
            persistableBundle.putString("servicename",servicename);
            builder.setExtras(persistableBundle);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder = new JobInfo.Builder(1, new ComponentName(getPackageName(), PAJobService.class.getName()));//Job ID,Service Class ID
            // From Android 8.0 the job needs some network connection and waits at least 10*1000 =
            // 10,000 ms, about ten seconds, before it can run.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setMinimumLatency(10*1000);//延迟执行

            android.os.PersistableBundle persistableBundle=new android.os.PersistableBundle();
            persistableBundle.putString("servicename",servicename);
            builder.setExtras(persistableBundle);
        }

        // A result of 0 or less counts as failure, since RESULT_SUCCESS is 1.
        if (mJobScheduler != null && mJobScheduler.schedule(builder.build()) <= 0) {
            Log.d("PAJobService","7.0 Unable to schedule the service FAILURE!");
        }else{
            Log.d("PAJobService","7.0 schedule the service SUCCESS!");
        }
    }
}
