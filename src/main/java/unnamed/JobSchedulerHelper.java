/*
 * Schedules MyJobService with JobScheduler, using a JobInfo built according to the API level. On N
 * and later the job runs once, no earlier and no later than intervalMillis; below N it is a
 * periodic job. In both cases it retries with linear backoff, needs any network and persists
 * across reboots. Scheduling errors are swallowed.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.service.MyJobService;

public class JobSchedulerHelper {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleMyJobService(int jobServiceId, long intervalMillis) {
        try {
            Context context = ApplicationEx.getInstance().getApplicationContext();

            ComponentName componentName = new ComponentName(context, MyJobService.class);
            JobInfo jobInfo = buildJobInfo(jobServiceId, componentName, intervalMillis);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(jobInfo);
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static JobInfo buildJobInfo(int jobId, ComponentName componentName, long intervalMillis) {
        JobInfo.Builder jobInfoBuilder;
        // Minimum latency and override deadline are equal, so the job runs once at the interval;
        // repeating it needs another scheduling call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            jobInfoBuilder = new JobInfo.Builder(jobId, componentName)
                    .setBackoffCriteria(intervalMillis, JobInfo.BACKOFF_POLICY_LINEAR)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(intervalMillis)
                    .setOverrideDeadline(intervalMillis)
                    .setPersisted(true);
        } else {
            jobInfoBuilder = new JobInfo.Builder(jobId, componentName)
                    .setBackoffCriteria(intervalMillis, JobInfo.BACKOFF_POLICY_LINEAR)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(intervalMillis)
                    .setPersisted(true);
        }
        return jobInfoBuilder.build();
    }
}
