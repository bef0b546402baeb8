/*
 * Runs as a scheduled job that starts the VPN with the default callback and reports the job as
 * done right away.
 */
package com.anchorfree.hydrasdk.vpnservice.connectivity;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.StartCallback;
import com.anchorfree.hydrasdk.utils.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class StartVpnJobService extends JobService
{
    private final Logger logger = Logger.create(StartVpnJobService.class);

    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {

        logger.debug("Job service triggered, so start vpn");

        HydraSdk.startVPN(
                StartCallback.DEFAULT
        );
        // jobFinished with reschedule false, plus returning false, tells the system no background
        // work remains and the job should not be retried.
        jobFinished(jobParameters, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        logger.debug("Job service stoped, so start vpn");
        // Returning false asks the system not to reschedule the job when it is stopped early.
        return false;
    }
}
