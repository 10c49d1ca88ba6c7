/*
 * Wraps a callback in a BroadcastReceiver registered with the process-local LocalBroadcastManager
 * for a single action, so only intents sent through that manager reach it. The manager and
 * receiver are returned together because unregister needs both back. A caller keeps the pair for
 * the life of the registration.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;

/**
 * Registers local broadcast receivers for one action and undoes them.
 */
public class ReceiverRegistry {

    /**
     * The returned pair holds the manager and the receiver, which unregister takes back.
     */
    public static Pair<LocalBroadcastManager, BroadcastReceiver> register(Context context, String action, final IntentCallback callback) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callback.onReceive(intent);
            }
        };
        manager.registerReceiver(receiver, new IntentFilter(action));
        return new Pair<LocalBroadcastManager, BroadcastReceiver>(manager, receiver);
    }

    public static void unregister(LocalBroadcastManager manager, BroadcastReceiver receiver) {
        // The null checks let a caller call unregister even when register was never reached,
        // without guarding it first.
        if (manager != null && receiver != null) {
            manager.unregisterReceiver(receiver);
        }
    }

    public interface IntentCallback {
        void onReceive(Intent intent);
    }
}
