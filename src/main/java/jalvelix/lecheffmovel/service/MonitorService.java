/*
 * Runs in the background and, every three seconds while a user id above zero is set, reads the
 * items ready for delivery and, when there are any, posts a single notification counting them that
 * opens ItensEntregaActivity when tapped. onStartCommand creates the one Timer, whose own thread
 * does both the database read and the notification, and onDestroy cancels it. START_STICKY asks
 * the system to start the service again after killing it.
 */
package jalvelix.lecheffmovel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jalvelix.lecheffmovel.business.BuscaProduto;
import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.dao.ItensPedido;
import jalvelix.lecheffmovel.view.ItensEntregaActivity;

/**
 * Checks the items ready for delivery every few seconds while a waiter is logged in and posts a
 * notification that opens ItensEntregaActivity.
 */
public class MonitorService extends Service {
    /**
     * Seconds between checks, multiplied by 1000 for the Timer period, so 3 gives 3000 ms.
     */
    private static final int INTERVALO_VERIFICACAO = 3;
    /**
     * One fixed id, so each check's notification replaces the previous one instead of stacking.
     */
    private static final int ID_NOTIFICACAO = 1;
    private static final String CANAL = "itens_entrega";
    private Timer relogio;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start of the service reaches here again; the null check keeps a single timer rather
        // than one per start.
        if (relogio == null) {
            relogio = new Timer();
            // First run with no delay, then every period on the Timer's thread, so the database
            // read stays off the main thread.
            relogio.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Zero or below means nobody is logged in, and the tick skips the query.
                    if (LeCheffMovel.getIdUsuario() > 0)
                        notificaItensEntrega(ItensPedido.getListaItensEntrega());
                }
            }, 0L, 1000L * INTERVALO_VERIFICACAO);
        }
        return START_STICKY;
    }

    private void notificaItensEntrega(ArrayList<BuscaProduto> itens) {
        // With nothing ready no notification is posted, and any earlier one stays as it was.
        if (itens.isEmpty())
            return;

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8 a notification must name a channel, so the channel is created here on
        // each call under the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CANAL, "Itens para entrega", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(this, CANAL);
        } else
            builder = new Notification.Builder(this);

        Intent it = new Intent(this, ItensEntregaActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Itens para entrega")
                .setContentText(String.format("%d item(ns) pronto(s) para entrega", itens.size()))
                .setContentIntent(pi)
                .setAutoCancel(true);
        manager.notify(ID_NOTIFICACAO, builder.build());
    }

    @Override
    public void onDestroy() {
        if (relogio != null)
            relogio.cancel();
        super.onDestroy();
    }
}
