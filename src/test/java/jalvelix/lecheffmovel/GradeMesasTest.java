/*
 * Drives the table grid as a logged-in waiter against the database loaded for each test. Rows are
 * inserted directly with venda and item, the grid is reached through login, and the tests read its
 * cells, tap or search tables and tabs, then check toasts, dialogs, started screens and rows
 * written. Two tests hold locks from a second connection that plays another terminal, so that the
 * app's first load or its opening of a sale runs while that terminal holds the table.
 */
package jalvelix.lecheffmovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Notification;

import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.view.ItensPedidoActivity;
import jalvelix.lecheffmovel.view.ListaMesasActivity;

/** The grid of tables and tabs, finding, opening and leaving. */
public class GradeMesasTest extends BaseTeste {

    /**
     * Inserts a sale for company 1: a null mesa makes it a tab ('C', number in ven_026), otherwise
     * a table ('M', number in ven_025); the total goes in ven_009, and ven_015 is 1 only for
     * situation 1.
     */
    static void venda(int id, Integer mesa, Integer comanda, int situacao, double total) throws Exception {
        sql("insert into venda (ven_001, emp_001, ven_024, ven_025, ven_026, sit_001, ven_009, ven_015) values (?, 1, ?, ?, ?, ?, ?, ?)",
                id, mesa == null ? "C" : "M", mesa, comanda, situacao, total, situacao == 1 ? 1 : 0);
    }

    /**
     * Inserts one sale line with 1 in ite_002, the total in both ite_003 and ite_005, situation 4,
     * ite_013 2 and the given waiter; producao fills b_producao.
     */
    static void item(int venda, int item, int material, double total, int garcom, boolean producao) throws Exception {
        sql("insert into vendaitem (ven_001, emp_001, ite_001, mat_001, ite_002, ite_003, ite_005, ite_006, sit_001, gar_001, ite_013, b_producao)"
                + " values (?, 1, ?, ?, 1, ?, ?, '', 4, ?, 2, ?)", venda, item, material, total, total, garcom, producao);
    }

    /** Each cell as "description value icon", the way the grid draws it. */
    static List<String> celulas(GridView grid) {
        // Asks the adapter for a fresh view of each position instead of reading the grid's
        // children, so every cell is listed even when the grid has not laid them out.
        List<String> res = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            // The drawable's source resource id is turned back into its name, for example
            // mesa_ocup, so expected lists can use names.
            int icone = shadowOf(((ImageView) v.findViewById(R.id.imageViewMesa)).getDrawable()).getCreatedFromResId();
            res.add(((TextView) v.findViewById(R.id.textViewNomeMesa)).getText() + " "
                    + ((TextView) v.findViewById(R.id.textViewValorMesa)).getText() + " "
                    + v.getResources().getResourceEntryName(icone));
        }
        return res;
    }


    static void tipoComanda(ListaMesasActivity grade) {
        // Checking the tab button reloads the grid; recarrega waits until the adapter object is
        // replaced.
        recarrega(grade, () -> ((RadioButton) grade.findViewById(R.id.radioButtonTipoComanda)).setChecked(true));
    }

    static void busca(ListaMesasActivity grade, String numero) {
        ((EditText) grade.findViewById(R.id.editTextBuscaMesa)).setText(numero);
        // Calls the search button's handler directly with the number just typed.
        grade.buscaMesa(null);
    }

    @Test
    public void gradeMostraCadaEstadoEComandasAbertas() throws Exception {
        // Tables 5 and 6 have no sale: situation 19 shows table 5 as closed, while situation 9
        // keeps table 6 out of the grid, as the expected list shows.
        sql("insert into mesa (mes_001, emp_001, mes_002, mes_003, sit_001) values (5, 1, 'MESA 5', 5, 19), (6, 1, 'MESA 6', 6, 9)");
        // Traced below: situation 8 is occupied, 1 cleaning, 21 closed, and table 1, whose sale
        // has an item, shows as ready.
        venda(1, 1, null, 8, 12.5);
        item(1, 1, 10, 12.5, 1, false);
        venda(2, 2, null, 8, 30);
        venda(3, 3, null, 1, 40);
        venda(4, 4, null, 21, 50);
        venda(5, null, 150, 8, 18);
        venda(6, null, 151, 1, 0);
        // Tab 152 in situation 4 does not appear in the tab list below.
        venda(7, null, 152, 4, 0);
        // A column setting of 1 still yields two columns, as asserted after login.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("colunas_grade_mesa", "1").commit();
        ListaMesasActivity grade = entra();

        assertEquals(2, grade(grade).getNumColumns());
        assertEquals(List.of("MESA 1 R$ 12.50 mesa_pronta", "MESA 2 R$ 30.00 mesa_ocup", "MESA 3 R$ 40.00 mesa_limpeza",
                "MESA 4 R$ 50.00 mesa_fechada", "MESA 5 R$ 0.00 mesa_fechada"), celulas(grade(grade)));
        tipoComanda(grade);
        assertEquals(List.of("COMANDA 150 R$ 18.00 comanda_ocup", "COMANDA 151 R$ 0.00 comanda_limpeza"), celulas(grade(grade)));
    }

    @Test
    public void puxarAGradeEORelogioRecarregam() throws Exception {
        ListaMesasActivity grade = entra();
        venda(1, 1, null, 8, 20);
        // Pull-to-refresh is driven by a raw gesture: down near the top, a 390-pixel drag
        // downwards, then up, all sharing the down time t.
        View puxa = grade.findViewById(R.id.swipeRefreshListaMesa);
        long t = SystemClock.uptimeMillis();
        GridView grid = recarrega(grade, () -> {
            puxa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
            puxa.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
            puxa.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 400, 0));
        });
        assertEquals("MESA 1 R$ 20.00 mesa_ocup", celulas(grid).get(0));

        venda(2, 2, null, 8, 30);
        // No action: this reload comes from the grid's own timer, which recarrega just waits for.
        recarrega(grade, () -> { });
        assertEquals("MESA 2 R$ 30.00 mesa_ocup", celulas(grid).get(1));
    }

    @Test
    public void buscaPorNumeroAbreMesaOuComandaEAvisaQuandoNaoHa() throws Exception {
        venda(1, 2, null, 8, 0);
        ListaMesasActivity grade = entra();

        // An empty number does nothing, not even a toast.
        busca(grade, "");
        assertNull(ShadowToast.getLatestToast());
        busca(grade, "99");
        assertEquals("Mesa não encontrada!", ShadowToast.getTextOfLatestToast());
        busca(grade, "2");
        // Table 2 already has sale 1 in situation 8, so the search opens its items at once with
        // that sale's id.
        Intent it = shadowOf(grade).getNextStartedActivity();
        assertEquals(ItensPedidoActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(1, it.getIntExtra("id_venda", 0));

        tipoComanda(grade);
        busca(grade, "300");
        assertEquals("Comanda não encontrada!", ShadowToast.getTextOfLatestToast());
        // Tab 150 has no sale yet, so the search asks first; yes creates sale 2 in situation 8 and
        // opens it.
        busca(grade, "150");
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirma a abertura da comanda 150?", shadowOf(dialogo).getMessage().toString());
        clica(dialogo, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, valor("select ven_001 from venda where ven_024 = 'C' and ven_026 = ? and sit_001 = 8", 150));
        assertEquals(2, shadowOf(grade).getNextStartedActivity().getIntExtra("id_venda", 0));

        // The sale for tab 160 is inserted after the grid loaded, so the search still asks, and
        // the opening then finds the active sale and refuses.
        venda(3, null, 160, 8, 0);
        busca(grade, "160");
        clica(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Impossível abrir a venda. A venda já encontra-se ativa!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grade).getNextStartedActivity());
    }

    @Test
    public void buscaAntesDaPrimeiraCargaNaoDerrubaATela() throws Exception {
        // Clears the static list so the screen starts as if no load had ever finished; being
        // static, it would otherwise carry over from an earlier test.
        Field carregada = ListaMesasActivity.class.getDeclaredField("lista");
        carregada.setAccessible(true);
        carregada.set(null, null);
        ListaMesasActivity grade;
        // The exclusive lock on mesa keeps the grid's first load waiting, so this search runs with
        // no list loaded and must neither crash nor open anything.
        try (Connection outro = trava("lock table mesa in access exclusive mode")) {
            MainActivity main = abreApp();
            digitaLogin(main, "carlos", "1234");
            grade = abre(main, ListaMesasActivity.class);
            busca(grade, "1");
            assertNull(shadowOf(grade).getNextStartedActivity());
        }
        // Leaving the try closed the other connection and released its lock, letting the first
        // load finish.
        espera(() -> grade(grade).getAdapter() != null);
        busca(grade, "1");
        clica(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(grade).getNextStartedActivity().getIntExtra("id_venda", 0));
    }

    /** Another terminal opens a sale for the table while this one's opening waits on the sale table. */
    private static Thread outroTerminalAbre(int mesa) throws Exception {
        // Takes the venda lock first; the thread waits until another session is queued on that
        // lock, which is the app's opening, then inserts the competing sale and commits, releasing
        // the lock.
        Connection outro = trava("lock table venda in exclusive mode");
        Thread th = new Thread(() -> {
            try (outro) {
                // A pg_locks row on venda with granted false means some session is waiting for the
                // table.
                while ((long) valor("select count(*) from pg_locks where not granted and relation = 'venda'::regclass") == 0)
                    Thread.sleep(20);
                // The competing sale's id is 100 plus the table number, for example 101 for table
                // 1.
                outro.createStatement().execute("insert into venda (ven_001, emp_001, ven_024, ven_025, sit_001) values (" + (100 + mesa) + ", 1, 'M', " + mesa + ", 8)");
                outro.commit();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        th.start();
        return th;
    }

    @Test
    public void mesaSoSeAbreUmaVezMesmoComOutroTerminalAoMesmoTempo() throws Exception {
        ListaMesasActivity grade = entra();
        // Position 0 is table 1 with no sale, so the tap only shows the confirmation; the other
        // terminal starts after this so it holds the lock before the app's insert runs.
        grade(grade).performItemClick(null, 0, 0);
        Thread outro = outroTerminalAbre(1);
        clica(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Joining ensures the other terminal has committed before the toast and the single sale
        // for table 1 are checked.
        outro.join();
        assertEquals("Impossível abrir a venda. A venda já encontra-se ativa!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grade).getNextStartedActivity());
        assertEquals(1L, valor("select count(*) from venda where ven_025 = 1"));

        // the older version's ListaMesa: a tab with the table's number does not hold the table
        venda(1, null, 2, 8, 0);
        // Tab 2 with sale 1 was inserted just above; opening table 2 here must still succeed with
        // a sale of its own.
        ListaMesa antiga = new ListaMesa(1, "M");
        antiga.setIdMesa(2);
        antiga.setNumeroMesa(2);
        antiga.abreVendaMesa(1, "t");
        assertTrue(antiga._mensagem, antiga._status);
        assertEquals(102, antiga.getIdVenda());
        antiga.setIdMesa(3);
        antiga.setNumeroMesa(3);
        // The same race through ListaMesa.abreVendaMesa: the other terminal's sale for table 3
        // wins and the refusal is left in _mensagem.
        outro = outroTerminalAbre(3);
        antiga.abreVendaMesa(1, "t");
        outro.join();
        assertEquals("Impossível abrir a venda. A venda já encontra-se ativa!", antiga._mensagem);
        assertEquals(1L, valor("select count(*) from venda where ven_025 = 3"));
    }

    @Test
    public void toqueAbreMesaLivreOuOcupadaERecusaOsDemaisEstados() throws Exception {
        // Grid positions 0 to 3 are tables 1 to 4: table 1 free, table 2 occupied, table 3 closed
        // with situation 21.
        venda(1, 2, null, 8, 0);
        venda(2, 3, null, 21, 0);
        ListaMesasActivity grade = entra();
        GridView grid = grade(grade);

        // An occupied table opens its existing sale at once, without asking.
        grid.performItemClick(null, 1, 0);
        assertEquals(1, shadowOf(grade).getNextStartedActivity().getIntExtra("id_venda", 0));
        grid.performItemClick(null, 2, 0);
        assertEquals("Não é possível lançar nesta mesa!", ShadowToast.getTextOfLatestToast());

        grid.performItemClick(null, 0, 0);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirma a abertura da mesa?", shadowOf(dialogo).getMessage().toString());
        clica(dialogo, DialogInterface.BUTTON_POSITIVE);
        // The new sale records the open cash register 1 and the logged-in user 1.
        assertEquals(1L, valor("select count(*) from venda where ven_001 = 3 and ven_025 = 1 and sit_001 = 8"
                + " and id_caixa_abertura = 1 and usu_001_1 = 1"));
        assertEquals(3, shadowOf(grade).getNextStartedActivity().getIntExtra("id_venda", 0));

        // This sale is added after the grid loaded, so the tap on table 4 still asks, and the
        // opening is refused.
        venda(4, 4, null, 8, 0);
        grid.performItemClick(null, 3, 0);
        clica(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Impossível abrir a venda. A venda já encontra-se ativa!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grade).getNextStartedActivity());

        // Situation 9 on every cash register makes the tap end in a toast with no screen started.
        sql("update caixa set id_situacao = ?", 9);
        grid.performItemClick(null, 3, 0);
        assertEquals("O caixa não encontra-se aberto!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grade).getNextStartedActivity());
    }

    @Test
    public void sairPerguntaEDeslogaSoNoSim() {
        ListaMesasActivity grade = entra();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted beforehand lets the test check that logging out clears it.
        nm.notify(1, new Notification.Builder(app, "x").setSmallIcon(android.R.drawable.ic_dialog_info).build());

        grade.onBackPressed();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja sair?", shadowOf(dialogo).getMessage().toString());
        // No keeps both the screen and the login.
        clica(dialogo, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(grade.isFinishing());
        assertEquals(1, LeCheffMovel.getIdUsuario());

        // The grid screen holds a wake lock while open.
        PowerManager.WakeLock acordado = ShadowPowerManager.getLatestWakeLock();
        assertTrue(acordado.isHeld());
        grade.onBackPressed();
        clica(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(grade.isFinishing());
        // fecha takes the screen through its closing steps, after which the wake lock, the user id
        // and the notifications are checked.
        fecha(grade);
        assertFalse(acordado.isHeld());
        assertEquals(0, LeCheffMovel.getIdUsuario());
        assertEquals(0, shadowOf(nm).size());
    }
}
