/*
 * Maps job tags to job instances for the job library. Only ShowNotificationJob's tag yields a job,
 * and any other tag yields null.
 */
package dalrazo.com.br.packdememes.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class NotificationJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case ShowNotificationJob.TAG:
                return new ShowNotificationJob();
            default:
                return null;
        }
    }
}
