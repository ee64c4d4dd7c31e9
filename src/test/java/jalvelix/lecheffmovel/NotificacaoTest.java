/*
 * Checks the delivery notification end to end: two sales are seeded, MonitorService is built from
 * the intent held in LeCheffMovel.serviceMonitorIntent after entra, and a notification must appear
 * only after an item leaves production. The notification's content intent then opens
 * ItensEntregaActivity, whose rows entregas flattens to text, and the notificar_todos_garcom
 * preference widens that list. Closing the screen must also clear the notification.
 */
package jalvelix.lecheffmovel;

import static jalvelix.lecheffmovel.GradeMesasTest.item;
import static jalvelix.lecheffmovel.GradeMesasTest.venda;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.service.MonitorService;
import jalvelix.lecheffmovel.view.ItensEntregaActivity;

/** Items ready for delivery are notified to the waiter. */
public class NotificacaoTest extends BaseTeste {

    /**
     * Builds each row through the adapter's getView and joins table, item description and place,
     * e.g. "1 Pizza Calabresa cozinha".
     */
    private static List<String> entregas(ItensEntregaActivity tela) {
        ListView lista = tela.findViewById(R.id.listViewItensVenda);
        List<String> res = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View v = lista.getAdapter().getView(i, null, lista);
            res.add(((TextView) v.findViewById(R.id.textViewMesa)).getText() + " " + ((TextView) v.findViewById(R.id.textViewDescricaoItem)).getText()
                    + " " + ((TextView) v.findViewById(R.id.textViewLocal)).getText());
        }
        return res;
    }

    @Test
    public void itemProntoDoGarcomNotificaEAbreAListaDeEntrega() throws Exception {
        venda(1, 1, null, 8, 0);
        item(1, 1, 1, 50, 1, true);
        venda(2, null, 150, 8, 0);
        item(2, 1, 10, 6, 2, false);
        entra();
        Intent inicio = LeCheffMovel.serviceMonitorIntent;
        assertEquals(MonitorService.class.getName(), inicio.getComponent().getClassName());
        // The service is created and given one start command directly; its checks then run in the
        // background, hence the sleep and espera below.
        ServiceController<MonitorService> servico = Robolectric.buildService(MonitorService.class, inicio).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One second with nothing notified while sale 1's item is still in production.
        Thread.sleep(1000);
        assertEquals(0, shadowOf(nm).size());

        // Taking sale 1's items out of production is what must produce exactly one notification.
        sql("update vendaitem set b_producao = false where ven_001 = ?", 1);
        espera(() -> shadowOf(nm).size() == 1);
        Notification aviso = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Itens para entrega", shadowOf(aviso).getContentTitle().toString());
        assertEquals("1 item(ns) pronto(s) para entrega", shadowOf(aviso).getContentText().toString());
        // The service is stopped before the screen opens, so the one notification is the only one
        // to check.
        servico.destroy();
        ItensEntregaActivity tela = inicia(ItensEntregaActivity.class, shadowOf(aviso.contentIntent).getSavedIntent());
        assertEquals(List.of("1 Pizza Calabresa cozinha"), entregas(tela));

        // By default only the table 1 row is listed; with notificar_todos_garcom on and
        // recarregaGlobais run after the commit, comanda 150's item appears as well.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notificar_todos_garcom", true).commit();
        app.recarregaGlobais();
        tela = inicia(ItensEntregaActivity.class, null);
        assertEquals(List.of("1 Pizza Calabresa cozinha", "150 Refrigerante Lata cozinha"), entregas(tela));
        tela.fechar(null);
        assertEquals(0, shadowOf(nm).size());
    }
}
