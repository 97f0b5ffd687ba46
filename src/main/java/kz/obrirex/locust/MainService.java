/*
 * Background service that drives MySynchronizationOld. On creation it starts two main-thread
 * loops: one runs a sync at once and every 5 minutes, the other reports the pending task count
 * every 500 ms through a stored PendingIntent. The ACTION extra of each start command requests an
 * extra sync ("1"), stores that PendingIntent ("2") or clears it ("3"). onDestroy removes both
 * loops.
 */
package kz.obrirex.locust;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MainService extends Service {
    public static final String PARAM_ACTION = "ACTION";
    /**
     * Created in onCreate before either loop is posted, so both runnables can use it.
     */
    MySynchronizationOld _syn = null;
    public PendingIntent m_pi = null;

    private final Handler handler = new Handler();
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {

                timerTic(false);

            // 5 * 60000 = 300000 ms, so one sync every five minutes.
            handler.postDelayed(this, 5 * 60000);
        }
    };

    private final Handler handlerP = new Handler();
    private final Runnable runnableProgress = new Runnable() {
        @Override
        public void run() {
            // With no PendingIntent stored, nothing is sent and the loop only reschedules.
            if (m_pi!=null) {

                int haveTasks = _syn.getCount();
                Intent result = new Intent().putExtra("result", haveTasks);
                try {
                    // Result code 200 is what MainActivity.onActivityResult checks for.
                    m_pi.send(MainService.this, 200, result);
                } catch (PendingIntent.CanceledException e) {
                    Log.e("CCALM", "Error: ", e);
                }
            }
            handlerP.postDelayed(this, 500);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("CCALM", "Servuce id start.");

        _syn = new MySynchronizationOld(this);
        handler.post(runnable);
        handlerP.post(runnableProgress);
    }

   @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is possible when the system restarts the service; unknown or missing
        // actions change nothing.
        if (intent!=null) {
            String result = intent.getStringExtra(PARAM_ACTION);
            if (result != null) {
                if (result.equals("1")) {
                    // transport
                    timerTic(true);
                } else if (result.equals("2")) {
                    // set pending intem
                    m_pi = intent.getParcelableExtra("pendingIntent");
                }
                else if (result.equals("3")) {
                    // clear pending intem
                    m_pi = null;
                }

            }
        }

            // The base implementation chooses the restart mode, which is START_STICKY for current
            // target levels.
            return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Both the 5-minute loop and ACTION "1" go through here, and each call runs Synch.
     */
    private void timerTic(boolean _first)
    {
        Log.e("CCALM", "Start synhronization");
        _syn.Synch();
    }


    @Override
    public void onDestroy() {
        // Stops both loops, so a stopped service neither syncs nor reports any more.
        handler.removeCallbacks(runnable);
        handlerP.removeCallbacks(runnableProgress);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    };
}
