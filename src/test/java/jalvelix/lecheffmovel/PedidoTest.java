/*
 * Tests taking an order from the table grid: abrePedido seeds table 1 with an open sale holding
 * one item and opens the order screen, then helpers walk the category, product, size and options
 * screens, closing each with volta so its choice reaches the screen that opened it. Items are
 * confirmed one by one on the order screen and launched together through lanca, after which the
 * grid cell and the vendaitem and vendaitemopcional rows are checked. Fractioned items go through
 * ItensFracionadosActivity, priced by average or by the higher part depending on a preference.
 */
package jalvelix.lecheffmovel;

import static jalvelix.lecheffmovel.GradeMesasTest.busca;
import static jalvelix.lecheffmovel.GradeMesasTest.celulas;
import static jalvelix.lecheffmovel.GradeMesasTest.tipoComanda;
import static jalvelix.lecheffmovel.GradeMesasTest.venda;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jalvelix.lecheffmovel.dao.ItensPedido;
import jalvelix.lecheffmovel.view.ItensFracionadosActivity;
import jalvelix.lecheffmovel.view.ItensPedidoActivity;
import jalvelix.lecheffmovel.view.ListaMesasActivity;
import jalvelix.lecheffmovel.view.MesaBuscaCategoriaActivity;
import jalvelix.lecheffmovel.view.MesaBuscaOpcionaisActivity;
import jalvelix.lecheffmovel.view.MesaBuscaPrecoTamanhoActivity;
import jalvelix.lecheffmovel.view.MesaBuscaProdutoActivity;

/** Taking an order on view.ItensPedidoActivity. */
public class PedidoTest extends BaseTeste {
    /**
     * Set by abrePedido and used by lanca, which reloads it, and by the comanda search, which goes
     * back to the grid.
     */
    private ListaMesasActivity grade;

    /** Logs in and taps the grid's first cell, table 1, which holds an open sale. */
    private ItensPedidoActivity abrePedido() throws Exception {
        // Sale 1 already holds item 1 with numero_pedido 1, so the first launched item is expected
        // as item 2 of order 2.
        venda(1, 1, null, 8, 10);
        sql("insert into vendaitem (ven_001, emp_001, ite_001, mat_001, ite_002, ite_003, ite_005, ite_006, sit_001, numero_pedido)"
                + " values (1, 1, 1, 10, 1, 10, 10, '', 4, 1)");
        grade = entra();
        grade(grade).performItemClick(null, 0, 0);
        return abre(grade, ItensPedidoActivity.class);
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Category rows carry textViewDescCategoria while product and order rows carry
     * textViewDescricaoItem; the value is appended only when the row has textViewValorItem, so one
     * helper reads all three kinds of list.
     */
    private static List<String> textos(ListView lista) {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View v = lista.getAdapter().getView(i, null, lista);
            TextView valor = v.findViewById(R.id.textViewValorItem);
            res.add(((TextView) v.findViewById(v.findViewById(R.id.textViewDescCategoria) != null ? R.id.textViewDescCategoria : R.id.textViewDescricaoItem)).getText()
                    + (valor != null ? " " + valor.getText() : ""));
        }
        return res;
    }

    /** Picks a product from a category on the category screen that tela opened. */
    private void escolhe(Activity tela, int categoria, int produto) {
        MesaBuscaCategoriaActivity categorias = abre(tela, MesaBuscaCategoriaActivity.class);
        ((ListView) categorias.findViewById(R.id.listViewCategoria)).performItemClick(null, categoria, 0);
        escolheProduto(categorias, produto);
    }

    /**
     * The product screen is expected to be started by the category screen; volta runs on the inner
     * screen first so its pick passes back through the category screen to the one below.
     */
    private void escolheProduto(MesaBuscaCategoriaActivity categorias, int produto) {
        MesaBuscaProdutoActivity produtos = abre(categorias, MesaBuscaProdutoActivity.class);
        ((ListView) produtos.findViewById(R.id.listViewProduto)).performItemClick(null, produto, 0);
        volta(produtos);
        volta(categorias);
    }

    /**
     * Searches by typed text instead of browsing; the results land in the category list itself, so
     * callers read and click listViewCategoria to get products.
     */
    private MesaBuscaCategoriaActivity buscaProduto(Activity tela, String texto) {
        MesaBuscaCategoriaActivity categorias = abre(tela, MesaBuscaCategoriaActivity.class);
        ((EditText) categorias.findViewById(R.id.editTextBuscaCodProduto)).setText(texto);
        categorias.BuscaCodProduto(null);
        return categorias;
    }

    /**
     * linha is a table row id such as R.id.tableRowTamanhoM; clicking it picks that size before
     * the screen is closed through volta.
     */
    private void tamanho(Activity tela, int linha) {
        MesaBuscaPrecoTamanhoActivity tamanhos = abre(tela, MesaBuscaPrecoTamanhoActivity.class);
        tamanhos.findViewById(linha).performClick();
        volta(tamanhos);
    }

    /**
     * The message is checked before the positive button is pressed, so an unexpected dialog fails
     * the test instead of being confirmed.
     */
    private static void sim(String pergunta) {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pergunta, shadowOf(dialogo).getMessage().toString());
        clica(dialogo, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Confirms the launch, then returns from the order screen inside recarrega on the grid, so
     * later grid assertions see the launched order.
     */
    private void lanca(ItensPedidoActivity pedido) {
        pedido.confirmaPedido(null);
        sim("Confirma o lançamento deste pedido?");
        recarrega(grade, () -> volta(pedido));
    }

    @Test
    public void pedidoComCategoriaProdutoQuantidadeEObservacaoELancado() throws Exception {
        // Sobremesas is inserted but must not appear in the list below; its only product, Pudim,
        // has sit_001 9.
        sql("insert into categoria (cat_001, emp_001, cat_002, sit_001) values (3, 1, 'Sobremesas', 4)");
        sql("insert into materiais (mat_001, emp_001, mat_003, mat_004, mat_008, uni_001, cat_001, sit_001) values (20, 1, 'Pudim', '301', 7, 1, 3, 9)");
        ItensPedidoActivity pedido = abrePedido();
        MesaBuscaCategoriaActivity categorias = abre(pedido, MesaBuscaCategoriaActivity.class);
        assertEquals(List.of("Bebidas", "Pizzas"), textos(categorias.findViewById(R.id.listViewCategoria)));
        ((ListView) categorias.findViewById(R.id.listViewCategoria)).performItemClick(null, 0, 0);
        MesaBuscaProdutoActivity produtos = abre(categorias, MesaBuscaProdutoActivity.class);
        assertEquals("Bebidas", texto(produtos, R.id.textViewBuscaProdutoCategoria));
        // Products are listed by description, so 202 Chopp comes before 201 Refrigerante Lata.
        assertEquals(List.of("202 - Chopp 6.00", "201 - Refrigerante Lata 6.00"), textos(produtos.findViewById(R.id.listViewProduto)));
        categorias.finish();
        // With no product chosen, confirming the item and confirming the order both only warn.
        pedido.confirmaItem(null);
        assertEquals("Nenhum produto informado!", ShadowToast.getTextOfLatestToast());
        pedido.confirmaPedido(null);
        assertEquals("Nenhum produto informado!", ShadowToast.getTextOfLatestToast());

        pedido.novoItem(null);
        escolhe(pedido, 0, 1);
        assertEquals("201 - Refrigerante Lata R$ 6.00 1", texto(pedido, R.id.textViewNovoProduto) + " "
                + texto(pedido, R.id.textViewNovoValorUnit) + " " + texto(pedido, R.id.editTextNovoQuantidade));
        // Plus takes the quantity from 1 to 2 and the total to 2 × 6.00 = 12.00; the two minuses
        // from 2 stop at 1, the lower bound.
        pedido.itemQuantMais(null);
        assertEquals("2 R$ 12.00", texto(pedido, R.id.editTextNovoQuantidade) + " " + texto(pedido, R.id.textViewNovoTotalItem));
        pedido.itemQuantMenos(null);
        pedido.itemQuantMenos(null);
        assertEquals("1", texto(pedido, R.id.editTextNovoQuantidade));
        EditText quantidade = pedido.findViewById(R.id.editTextNovoQuantidade);
        // Unparsable text counts as 1: "," is shown as 1 by validaQuantidade, and "." followed by
        // plus gives 2.
        quantidade.setText(",");
        pedido.validaQuantidade();
        assertEquals("1", texto(pedido, R.id.textViewNovoQtde));
        quantidade.setText(".");
        pedido.itemQuantMais(null);
        assertEquals("2", texto(pedido, R.id.editTextNovoQuantidade));
        ((EditText) pedido.findViewById(R.id.editTextNovoQuantidade)).setText("1,5");
        ((EditText) pedido.findViewById(R.id.editTextNovoObs)).setText("gelado");
        // A comma decimal is accepted, 1,5 × 6.00 = 9.00, and with a second Refrigerante at 6.00
        // the subtotal becomes 15.00.
        pedido.confirmaItem(null);
        pedido.novoItem(null);
        escolhe(pedido, 0, 1);
        pedido.confirmaItem(null);
        ListView itens = pedido.findViewById(R.id.listViewItens);
        assertEquals(List.of("201 - Refrigerante Lata 9.00", "201 - Refrigerante Lata 6.00"), textos(itens));
        assertEquals("R$ 15.00", texto(pedido, R.id.textViewNovoSubTotal));

        // Removing row 1 needs a confirmation and leaves only the 9.00 item in the subtotal.
        itens.getAdapter().getView(1, null, itens).findViewById(R.id.buttonRemoveItem).performClick();
        sim("Confirma a exclusão deste item?");
        assertEquals("R$ 9.00", texto(pedido, R.id.textViewNovoSubTotal));
        // Back with items pending asks before cancelling and keeps the screen open until answered.
        pedido.onBackPressed();
        assertEquals("Confirma o cancelamento deste pedido?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(pedido.isFinishing());

        lanca(pedido);
        // The cell total 19.00 is the seeded item's 10 plus the launched 9.00.
        assertEquals("MESA 1 R$ 19.00 mesa_ocup", celulas(grade(grade)).get(0));
        // Only one new row for material 10 exists because the second Refrigerante was removed; it
        // is item 2 of order 2 and stores quantity 1.500, unit 6.00, total 9.00 and the note.
        assertEquals("2 2 4 1 3 1.500 6.00 9.00 gelado", valor("select concat_ws(' ', ite_001, numero_pedido, sit_001, gar_001, ite_013,"
                + " ite_002, ite_003, ite_005, ite_006) from vendaitem where ven_001 = 1 and mat_001 = 10 and ite_001 > 1"));
    }

    @Test
    public void vendaQueDeixouDeEstarAbertaRecusaOPedido() throws Exception {
        ItensPedidoActivity pedido = abrePedido();
        escolhe(pedido, 0, 1);
        pedido.confirmaItem(null);
        // Situation 21 takes the sale out of the open state between picking and launching; the
        // launch fails with the server's reason, the screen stays open and no row is added beyond
        // the seeded item.
        sql("update venda set sit_001 = ? where ven_001 = ?", 21, 1);
        pedido.confirmaPedido(null);
        sim("Confirma o lançamento deste pedido?");
        assertEquals("Erro ao lançar o  pedido! Detalhes: Impossível lançar. A venda não encontra-se ativa!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(pedido.isFinishing());
        assertEquals(1L, valor("select count(*) from vendaitem"));

        // Back at situation 8 the sale accepts launches again, but a 270-character note ("sem gelo
        // " repeated 30 times) overflows the 200-character column and the database error is shown
        // as it came.
        sql("update venda set sit_001 = ? where ven_001 = ?", 8, 1);
        pedido.novoItem(null);
        escolhe(pedido, 0, 0);
        ((EditText) pedido.findViewById(R.id.editTextNovoObs)).setText("sem gelo ".repeat(30));
        pedido.confirmaItem(null);
        pedido.confirmaPedido(null);
        sim("Confirma o lançamento deste pedido?");
        assertEquals("Erro ao lançar o  pedido! Detalhes: ERROR: value too long for type character varying(200)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(pedido.isFinishing());
    }

    @Test
    public void buscaPorCodigoOuDescricaoComPrecoDeHappyHourSoNaMesa() throws Exception {
        sql("update materiais set mat_008 = ? where mat_001 = ?", 55, 2);
        ItensPedidoActivity pedido = abrePedido();
        pedido.novoItem(null);
        // The search matches part of a description ("mussa") as well as a product code ("202").
        MesaBuscaCategoriaActivity categorias = buscaProduto(pedido, "mussa");
        assertEquals(List.of("102 - Pizza Mussarela 45.00"), textos(categorias.findViewById(R.id.listViewCategoria)));
        categorias.finish();
        pedido.novoItem(null);
        categorias = buscaProduto(pedido, "202");
        assertEquals(List.of("202 - Chopp 6.00"), textos(categorias.findViewById(R.id.listViewCategoria)));
        ((ListView) categorias.findViewById(R.id.listViewCategoria)).performItemClick(null, 0, 0);
        volta(categorias);
        assertEquals("202 - Chopp R$ 6.00", texto(pedido, R.id.textViewNovoProduto) + " " + texto(pedido, R.id.textViewNovoValorUnit));

        // The same product is then searched on a comanda: it must list at 9.00 there instead of
        // the 6.00 shown for the table sale.
        pedido.finish();
        tipoComanda(grade);
        busca(grade, "150");
        sim("Confirma a abertura da comanda 150?");
        ItensPedidoActivity comanda = abre(grade, ItensPedidoActivity.class);
        categorias = buscaProduto(comanda, "202");
        assertEquals(List.of("202 - Chopp 9.00"), textos(categorias.findViewById(R.id.listViewCategoria)));
    }

    @Test
    public void opcionaisSomamPorUnidadeEGravamComOItem() throws Exception {
        ItensPedidoActivity pedido = abrePedido();
        // Options can only be chosen once a product is set.
        pedido.selecionaOpcionais(null);
        assertEquals("Nenhum produto informado!", ShadowToast.getTextOfLatestToast());
        pedido.novoItem(null);
        MesaBuscaCategoriaActivity categorias = buscaProduto(pedido, "101");
        ((ListView) categorias.findViewById(R.id.listViewCategoria)).performItemClick(null, 0, 0);
        volta(categorias);
        // Calabresa is found by code 101 and given the large size before options are picked.
        tamanho(pedido, R.id.tableRowTamanhoG);

        pedido.selecionaOpcionais(null);
        MesaBuscaOpcionaisActivity opcionais = abre(pedido, MesaBuscaOpcionaisActivity.class);
        ListView lista = opcionais.findViewById(R.id.listViewOpcionais);
        View bacon = lista.getAdapter().getView(0, null, lista);
        bacon.findViewById(R.id.item_opcional_btn_inc).performClick();
        // A fresh row is built after the increment to read the updated quantity.
        bacon = lista.getAdapter().getView(0, null, lista);
        assertEquals("2", ((TextView) bacon.findViewById(R.id.item_opcional_lbl_qtde)).getText().toString());
        bacon.findViewById(R.id.checkBoxItemOpcional).performClick();
        lista.getAdapter().getView(1, null, lista).findViewById(R.id.checkBoxItemOpcional).performClick();
        opcionais.confirmaOpcionais(null);
        volta(opcionais);
        pedido.itemQuantMais(null);
        // Bacon at quantity 2 plus row 1 (Borda recheada), with the item raised to 2 units, gives
        // options of 26.00 = 2 × 13.00 and a total of 2 × 50.00 + 26.00 = 126.00, so options are
        // charged per unit.
        assertEquals("R$ 26.00 R$ 126.00", texto(pedido, R.id.textViewNovoOpcionais) + " " + texto(pedido, R.id.textViewNovoTotalItem));

        pedido.selecionaOpcionais(null);
        opcionais = abre(pedido, MesaBuscaOpcionaisActivity.class);
        lista = opcionais.findViewById(R.id.listViewOpcionais);
        // Unticking Borda and then cancelling must drop the change, leaving the total at 126.00.
        lista.getAdapter().getView(1, null, lista).findViewById(R.id.checkBoxItemOpcional).performClick();
        opcionais.cancelaOpcionais(null);
        volta(opcionais);
        assertEquals("R$ 126.00", texto(pedido, R.id.textViewNovoTotalItem));

        pedido.confirmaItem(null);
        ListView itens = pedido.findViewById(R.id.listViewItens);
        assertEquals(List.of("101 - Pizza Calabresa (Grande) 126.00"), textos(itens));
        assertEquals("Opc: Bacon extra\nOpc: Borda recheada", ((TextView) itens.getAdapter().getView(0, null, itens).findViewById(R.id.textViewObsItem)).getText().toString());
        lanca(pedido);
        // The option rows keep each option's own quantity, 1 for option 1 and 2 for option 2, not
        // multiplied by the item's 2 units.
        assertEquals("1 1,2 2", valor("select string_agg(concat_ws(' ', id_opcional, qtde), ',' order by id_opcional) from vendaitemopcional where id_venda = 1 and id_vendaitem = 2"));
    }

    @Test
    public void tamanhoEscolhidoDaPrecoENome() throws Exception {
        ItensPedidoActivity pedido = abrePedido();
        pedido.novoItem(null);
        // Category 1, product 0 is Pizza Calabresa, which has sizes, so its size screen is opened
        // next.
        escolhe(pedido, 1, 0);
        MesaBuscaPrecoTamanhoActivity tamanhos = abre(pedido, MesaBuscaPrecoTamanhoActivity.class);
        assertEquals("Pizza Calabresa Pequena R$ 30.00 Média R$ 40.00", texto(tamanhos, R.id.textViewDescricaoProdutoBuscaTamanho) + " "
                + texto(tamanhos, R.id.textViewDescTamanhoP) + " " + texto(tamanhos, R.id.textViewPrecoP) + " "
                + texto(tamanhos, R.id.textViewDescTamanhoM) + " " + texto(tamanhos, R.id.textViewPrecoM));
        // Calabresa shows the G row but hides GG and Extra.
        assertEquals(View.VISIBLE, tamanhos.findViewById(R.id.tableRowTamanhoG).getVisibility());
        assertEquals(View.GONE, tamanhos.findViewById(R.id.tableRowTamanhoGG).getVisibility());
        assertEquals(View.GONE, tamanhos.findViewById(R.id.tableRowTamanhoExtra).getVisibility());
        // Back does not close the size screen; a size has to be picked.
        tamanhos.onBackPressed();
        assertFalse(tamanhos.isFinishing());
        tamanhos.findViewById(R.id.tableRowTamanhoM).performClick();
        volta(tamanhos);
        assertEquals("Pizza Calabresa (Média) R$ 40.00", texto(pedido, R.id.textViewNovoProduto) + " " + texto(pedido, R.id.textViewNovoValorUnit));
        pedido.confirmaItem(null);
        lanca(pedido);
        // The launched row keeps the size letter M, b_venda_tamanho true and the medium price
        // 40.00.
        assertEquals("M t 40.00", valor("select concat_ws(' ', tamanho, b_venda_tamanho, ite_003) from vendaitem where ven_001 = 1 and ite_001 = 2"));
    }

    /**
     * Only the first part needs the Pizzas category clicked; once ItensPedido counts a part, the
     * category screen is expected to go straight to its products.
     */
    private void parte(ItensFracionadosActivity fracionados, int produto) {
        fracionados.novoItem(null);
        MesaBuscaCategoriaActivity categorias = abre(fracionados, MesaBuscaCategoriaActivity.class);
        if (ItensPedido.getQuantidadeFracionados() == 0)
            ((ListView) categorias.findViewById(R.id.listViewCategoria)).performItemClick(null, 1, 0);
        escolheProduto(categorias, produto);
    }

    @Test
    public void itemFracionadoCobraAMediaOuOMaiorValorEGravaAsPartesJuntas() throws Exception {
        ItensPedidoActivity pedido = abrePedido();
        pedido.adicionaFracionado(null);
        ItensFracionadosActivity fracionados = abre(pedido, ItensFracionadosActivity.class);
        parte(fracionados, 0);
        // Only the first part gets a size; the later parts are listed with the same Média size.
        tamanho(fracionados, R.id.tableRowTamanhoM);
        fracionados.confirmaItem(null);
        // One part alone is refused, and so is adding the same product twice.
        fracionados.confirmaFracionado(null);
        assertEquals("Informe pelo menos mais um item!", ShadowToast.getTextOfLatestToast());
        parte(fracionados, 0);
        fracionados.confirmaItem(null);
        assertEquals("Este produto já foi adicionado!", ShadowToast.getTextOfLatestToast());
        parte(fracionados, 3);
        fracionados.confirmaItem(null);
        fracionados.selecionaOpcionais(null);
        MesaBuscaOpcionaisActivity opcionais = abre(fracionados, MesaBuscaOpcionaisActivity.class);
        ListView lista = opcionais.findViewById(R.id.listViewOpcionais);
        lista.getAdapter().getView(1, null, lista).findViewById(R.id.checkBoxItemOpcional).performClick();
        opcionais.confirmaOpcionais(null);
        volta(opcionais);
        // The average of Calabresa M 40.00 and Mussarela M 35.00 is 37.50; with Borda recheada at
        // 8.00 the total is 45.50.
        assertEquals("R$ 37.50 R$ 8.00 R$ 45.50", texto(fracionados, R.id.textViewValorItemFracionado) + " "
                + texto(fracionados, R.id.textViewValorOpcionaisItemFracionado) + " " + texto(fracionados, R.id.textViewValorTotalItemFracionado));
        parte(fracionados, 1);
        fracionados.confirmaItem(null);
        parte(fracionados, 2);
        fracionados.confirmaItem(null);
        parte(fracionados, 4);
        fracionados.confirmaItem(null);
        // After four parts a fifth is refused; rows 3 and then 2 are removed, last first, to keep
        // only the first two parts.
        assertEquals("Não é possível adicionar mais itens!", ShadowToast.getTextOfLatestToast());
        ListView partes = fracionados.findViewById(R.id.listViewItensFracionados);
        partes.getAdapter().getView(3, null, partes).findViewById(R.id.buttonRemoveItem).performClick();
        sim("Confirma a exclusão deste item?");
        partes.getAdapter().getView(2, null, partes).findViewById(R.id.buttonRemoveItem).performClick();
        sim("Confirma a exclusão deste item?");
        fracionados.confirmaFracionado(null);
        volta(fracionados);

        ListView itens = pedido.findViewById(R.id.listViewItens);
        // The 45.50 is split across the parts: 40.00 / 2 + 8.00 / 2 = 24.00 and 35.00 / 2 + 8.00 /
        // 2 = 21.50.
        assertEquals(List.of("101 - Pizza Calabresa (Média) 24.00", "102 - Pizza Mussarela (Média) 21.50"), textos(itens));
        assertEquals("R$ 45.50", texto(pedido, R.id.textViewNovoSubTotal));

        // With maior_valor_fracionado on, the same two halves cost the higher price, 40.00, and
        // the subtotal becomes 45.50 + 40.00 = 85.50.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("maior_valor_fracionado", true).commit();
        app.recarregaGlobais();
        pedido.adicionaFracionado(null);
        fracionados = abre(pedido, ItensFracionadosActivity.class);
        parte(fracionados, 0);
        tamanho(fracionados, R.id.tableRowTamanhoM);
        fracionados.confirmaItem(null);
        parte(fracionados, 3);
        fracionados.confirmaItem(null);
        assertEquals("R$ 40.00", texto(fracionados, R.id.textViewValorTotalItemFracionado));
        fracionados.confirmaFracionado(null);
        volta(fracionados);
        assertEquals("R$ 85.50", texto(pedido, R.id.textViewNovoSubTotal));

        // Removing row 3, one part of the second pair, takes the whole pair away, leaving 2 rows.
        itens.getAdapter().getView(3, null, itens).findViewById(R.id.buttonRemoveItem).performClick();
        sim("Confirma a exclusão deste item?");
        assertEquals(2, itens.getAdapter().getCount());
        lanca(pedido);
        // Both stored parts share item_fracionado 1, quantity 0.500 and the 8.00 option, so
        // distinct folds them into one value.
        assertEquals("1 0.500 8.00", valor("select string_agg(distinct concat_ws(' ', item_fracionado, ite_002, o.valor), ',') from vendaitem i"
                + " join vendaitemopcional vo on vo.id_venda = i.ven_001 and vo.id_vendaitem = i.ite_001 join opcional o on o.id_opcional = vo.id_opcional"
                + " where i.ven_001 = 1 and i.ite_001 > 1"));
    }
}
