/*
 * Checks actions from the grid's long-press menu: menu fakes the chosen context item at a grid
 * position, option 2 opening a sale's items and option 3 its pre-closing. Item rows are flattened
 * by linha, whose last word icone reads to tell pending items from delivered ones. One test drives
 * the grid's refresh timer by reflection to check that the menu acts on the cell on screen; the
 * others check delivery and pre-closing both on screen and in the venda and vendaitem tables.
 */
package jalvelix.lecheffmovel;

import static jalvelix.lecheffmovel.GradeMesasTest.celulas;
import static jalvelix.lecheffmovel.GradeMesasTest.item;
import static jalvelix.lecheffmovel.GradeMesasTest.tipoComanda;
import static jalvelix.lecheffmovel.GradeMesasTest.venda;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import jalvelix.lecheffmovel.dao.ListaMesa;
import jalvelix.lecheffmovel.view.ItensVendaActivity;
import jalvelix.lecheffmovel.view.ListaMesasActivity;
import jalvelix.lecheffmovel.view.MesaFechamentoActivity;

/** A sale's items from a long-press, delivering them, and pre-closing. */
public class VendaTest extends BaseTeste {

    /**
     * onContextItemSelected takes the position from the item's menu info, so a RoboMenuItem with
     * the option id is made to return an AdapterContextMenuInfo holding posicao.
     */
    static void menu(ListaMesasActivity grade, int opcao, int posicao) {
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, posicao, 0);
        grade.onContextItemSelected(new RoboMenuItem(opcao) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    /** The row as "description | quantity | total | notes | icon". */
    static String linha(ListView lista, int posicao) {
        View v = lista.getAdapter().getView(posicao, null, lista);
        TextView obs = v.findViewById(R.id.textViewObsItem);
        // The icon is named from the resource id its drawable was created from, e.g.
        // check_pendente.
        int icone = shadowOf(((ImageView) v.findViewById(R.id.imageViewProduto)).getDrawable()).getCreatedFromResId();
        return ((TextView) v.findViewById(R.id.textViewDescricaoItem)).getText() + " | "
                + ((TextView) v.findViewById(R.id.textViewQtdItem)).getText() + " | "
                + ((TextView) v.findViewById(R.id.textViewValorItem)).getText() + " | "
                + (obs.getVisibility() == View.VISIBLE ? obs.getText() : "") + " | "
                + v.getResources().getResourceEntryName(icone);
    }

    private static String icone(ListView lista) {
        String linha = linha(lista, 0);
        // The text after the last space is the icon name of row 0.
        return linha.substring(linha.lastIndexOf(' ') + 1);
    }

    private ListView verItens(ListaMesasActivity grade) {
        menu(grade, 2, 0);
        ItensVendaActivity itens = abre(grade, ItensVendaActivity.class);
        return itens.findViewById(R.id.listViewItensVenda);
    }

    @Test
    public void verItensListaEEntregaItensDeMesaEDeComanda() throws Exception {
        venda(1, 1, null, 8, 0);
        // Item 1 is a large Calabresa at 50.00, 58.00 in total with option 1 (Borda recheada) and
        // a note, so its row shows both the note and the option.
        sql("insert into vendaitem (ven_001, emp_001, ite_001, mat_001, ite_002, ite_003, ite_005, ite_006, sit_001, gar_001, ite_013, b_venda_tamanho, tamanho)"
                + " values (1, 1, 1, 1, 1, 50, 58, 'sem cebola', 4, 1, 2, true, 'G')");
        sql("insert into vendaitemopcional (id_venda, id_empresa, id_vendaitem, id_opcional, qtde) values (1, 1, 1, 1, 1)");
        item(1, 2, 10, 12, 1, true);
        venda(2, null, 150, 8, 0);
        item(2, 1, 10, 6, 1, true);
        ListaMesasActivity grade = entra();

        ListView lista = verItens(grade);
        assertEquals("101 - Pizza Calabresa (Grande) | 1.000 | 58.00 | Obs.: sem cebola\nOpc: Borda recheada | check_pendente", linha(lista, 0));
        assertEquals("201 - Refrigerante Lata | 1.000 | 12.00 |  | check_pendente", linha(lista, 1));
        // Tapping a pending row delivers it: the toast, the icon change and one row with
        // b_entregue set and b_producao cleared all show it.
        lista.performItemClick(null, 0, 0);
        assertEquals("Item atualizado!", ShadowToast.getTextOfLatestToast());
        assertEquals("check_entregue", icone(lista));
        assertEquals(1L, valor("select count(*) from vendaitem where ven_001 = 1 and b_entregue and not b_producao"));

        // After the grid switches to comandas, position 0 is comanda 150, whose item is delivered
        // the same way.
        tipoComanda(grade);
        lista = verItens(grade);
        lista.performItemClick(null, 0, 0);
        assertEquals("check_entregue", icone(lista));
        assertEquals(true, valor("select b_entregue from vendaitem where ven_001 = 2"));
    }

    @Test
    public void menuAgeSobreAMesaQueAGradeMostra() throws Exception {
        ListaMesasActivity grade = entra();
        // MESA 0 is inserted after the grid drew its cells, so only the new load can contain it.
        sql("insert into mesa (mes_001, emp_001, mes_002, mes_003, sit_001) values (9, 1, 'MESA 0', 0, 4)");
        // a timer tick whose list arrives after the waiter began to scroll, so the grid keeps its cells
        Method tique = ListaMesasActivity.class.getDeclaredMethod("atualizaLista", boolean.class);
        tique.setAccessible(true);
        tique.invoke(grade, true);
        // th holds the thread the tick started; joining it makes sure the load has finished before
        // the main looper runs the work it posted.
        Field carga = ListaMesasActivity.class.getDeclaredField("th");
        carga.setAccessible(true);
        ((Thread) carga.get(grade)).join();
        ListaMesa.FLAG_ATUALIZA_LISTA = false;
        shadowOf(Looper.getMainLooper()).idle();

        menu(grade, 2, 0);
        // The started screen must name MESA 1, the cell drawn at position 0, not the table from
        // the newer load.
        assertEquals("MESA 1", shadowOf(grade).getNextStartedActivity().getStringExtra("nome_mesa"));
    }

    @Test
    public void preFechamentoGravaPessoasCouvertsETaxa() throws Exception {
        venda(1, 1, null, 8, 0);
        ListaMesasActivity grade = entra();

        // Grid position 1 holds no open sale, so pre-closing is refused there.
        menu(grade, 3, 1);
        assertEquals("Não é possível fazer o pré fechamento dessa venda!", ShadowToast.getTextOfLatestToast());

        menu(grade, 3, 0);
        MesaFechamentoActivity fechamento = abre(grade, MesaFechamentoActivity.class);
        EditText clientes = fechamento.findViewById(R.id.editTextFechamentoQuantidadeClientes);
        EditText masculino = fechamento.findViewById(R.id.editTextFechamentoQuantidadeCouvertMasculino);
        EditText feminino = fechamento.findViewById(R.id.editTextFechamentoQuantidadeCouvertFeminino);
        CheckBox taxa = fechamento.findViewById(R.id.chkCobraTaxa);
        // The screen opens with one client, no couverts and the service fee checked.
        assertEquals("1 0 0 true", clientes.getText() + " " + masculino.getText() + " " + feminino.getText() + " " + taxa.isChecked());
        // Minus stops at 1 client and at 0 couverts.
        fechamento.clienteQuantMenos(null);
        fechamento.couvertMascQuantMenos(null);
        assertEquals("1 0", clientes.getText() + " " + masculino.getText());
        // Clients go from 1 to 3, male couverts from 0 to 1, female from 0 to 2 and back to 1, and
        // the fee is unticked.
        fechamento.clienteQuantMais(null);
        fechamento.clienteQuantMais(null);
        fechamento.couvertMascQuantMais(null);
        fechamento.couvertFemQuantMais(null);
        fechamento.couvertFemQuantMais(null);
        fechamento.couvertFemQuantMenos(null);
        taxa.setChecked(false);
        fechamento.confirmaFechamento(null);

        recarrega(grade, () -> volta(fechamento));
        assertEquals("MESA 1 R$ 0.00 mesa_fechada", celulas(grade(grade)).get(0));
        // The sale is stored with situation 21, 3 people, 1 + 1 couverts, no fee (f) and user 1,
        // matching the cell turning to mesa_fechada at R$ 0.00.
        assertEquals("21 3 1 1 f 1", valor("select concat_ws(' ', sit_001, nro_pessoas, nro_couvert_m, nro_couvert_f, tx_servico, usu_001_2)"
                + " from venda where ven_001 = 1"));
        assertNotNull(valor("select dat_001_2 from venda where ven_001 = 1"));
    }
}
