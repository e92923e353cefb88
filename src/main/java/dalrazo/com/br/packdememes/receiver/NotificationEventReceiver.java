/*
 * Schedules a repeating wake-up alarm that broadcasts back to this receiver, which then starts the
 * notification service through a wakeful start. setupAlarm must be called once for the cycle to
 * begin. The alarm fires at once and then every interval, and each firing carries the action
 * string that onReceive filters on.
 */
package dalrazo.com.br.packdememes.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import dalrazo.com.br.packdememes.services.NotificationIntentService;

public class NotificationEventReceiver extends WakefulBroadcastReceiver {

    private static final String ACTION_START_NOTIFICATION_SERVICE = "ACTION_START_NOTIFICATION_SERVICE";
    // NotificationIntentService conta 96 execuções por dia: uma a cada 15 minutos
    private static final int INTERVALO_MINUTOS = 15;

    public static void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device when the alarm is due. The interval 15 * 60 * 1000 comes to
        // 900000 ms, and a first trigger at the current time makes the first run happen
        // immediately.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                INTERVALO_MINUTOS * 60 * 1000, getStartPendingIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_START_NOTIFICATION_SERVICE.equals(intent.getAction())) {
            // startWakefulService takes a wake lock before starting the service, so the device
            // does not fall asleep between this broadcast and the service starting.
            startWakefulService(context, NotificationIntentService.createIntentStartNotificationService(context));
        }
    }

    private static PendingIntent getStartPendingIntent(Context context) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(ACTION_START_NOTIFICATION_SERVICE);
        // Each call builds the same PendingIntent (same class, action and request code 0), so a
        // second setupAlarm replaces the existing alarm rather than adding another one.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
