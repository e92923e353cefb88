/*
 * Re-arms the notification alarm through NotificationEventReceiver.setupAlarm whenever it receives
 * any broadcast.
 */
package dalrazo.com.br.packdememes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NotificationServiceStarterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationEventReceiver.setupAlarm(context);

    }

}
