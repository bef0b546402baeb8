/*
 * Handles job 20 by passing its JobParameters to a Handler on the main thread. The Handler starts
 * WifiRemoteService and finishes the job with a reschedule request. If that throws, it opens
 * SupportLaunchActivity in a new task instead. onStopJob removes the pending message for job 20.
 */
package com.fentedex.netmaster.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.activity.SupportLaunchActivity;

public class MyJobService extends JobService {

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            try {
                JobParameters params = (JobParameters) msg.obj;
                Intent serviceIntent = new Intent(getApplicationContext(), WifiRemoteService.class);
                startService(serviceIntent);
                // Passing true asks the scheduler to run the job again according to its backoff
                // policy.
                jobFinished(params, true);
            } catch (Exception e) {

                try {
                    Intent intent = new Intent(ApplicationEx.getInstance().getApplicationContext(), SupportLaunchActivity.class);
                    // NEW_TASK is required when starting an activity from a context that is not an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e1) {

                }
            }
            return true;
        }
    });

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        switch (jobParameters.getJobId()) {
            case 20:
                Message message = Message.obtain();
                message.obj = jobParameters;
                handler.sendMessage(message);

                break;
        }
        // Returns true for every job id, which tells the scheduler work is still in progress; only
        // job 20 reaches jobFinished, through the handler.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (jobParameters.getJobId() == 20) {
            // Discards the queued message so the job does no work after being stopped, and returns
            // true to request a reschedule.
            handler.removeCallbacksAndMessages(null);
            return true;
        }
        return false;
    }

}
