/*
 * Tests the older order path: ItensPedido.lancaItens posting a shared static item list to the
 * database, reporting failures through getMensagem, and the quantity field of ItensPedidoActivity.
 */
package jalvelix.lecheffmovel;

import static jalvelix.lecheffmovel.GradeMesasTest.venda;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;

import jalvelix.lecheffmovel.db.DB;

/** The root package's older order classes, which nothing starts: posting an order and its quantity field. */
public class VersaoAnteriorTest extends BaseTeste {

    /**
     * Gives each test item an empty optionals list alongside its id and note.
     */
    private static BuscaProduto produto(int id, String observacao) {
        BuscaProduto produto = new BuscaProduto(1, 1);
        produto.setIdProduto(id);
        produto.setObservacao(observacao);
        produto.setListaOpcionais(new ArrayList<>());
        return produto;
    }

    @Test
    public void lancaSoEmVendaAbertaEContaCadaFalha() throws Exception {
        app.recarregaGlobais();
        DB db = new DB();
        venda(1, 1, null, 21, 0);
        ArrayList<BuscaProduto> itens = ItensPedido.getListaItens();
        itens.clear();
        itens.add(produto(10, ""));
        // The sale set up above is not active, so nothing is written.
        assertFalse(ItensPedido.lancaItens(1, 1, 1, db));
        assertEquals("Impossível lançar. A venda não encontra-se ativa!", ItensPedido.getMensagem());
        assertEquals(0L, valor("select count(*) from vendaitem"));

        // a split pizza already stored, then a note too long for its column ahead of a plain item
        sql("update venda set sit_001 = ?", 8);
        sql("insert into vendaitem (ven_001, emp_001, ite_001, mat_001, sit_001, item_fracionado) values (1, 1, 1, 1, 4, 1)");
        // Inserted at index 0 so the 270-character note (9 characters times 30) is posted before
        // product 10 and overflows the 200-character column.
        itens.add(0, produto(11, "sem gelo ".repeat(30)));
        assertFalse(ItensPedido.lancaItens(1, 1, 1, db));
        assertEquals("ERROR: value too long for type character varying(200)", ItensPedido.getMensagem());
        // The database error text is passed through unchanged, and no item numbered 3 was stored.
        assertNull(valor("select item_fracionado from vendaitem where ite_001 = ?", 3));

        itens.clear();
        // With an empty list there is nothing to post, so the call reports success.
        assertTrue(ItensPedido.lancaItens(1, 1, 1, db));
    }

    @Test
    public void quantidadeSoComOSeparadorContaUm() {
        ItensPedidoActivity pedido = inicia(ItensPedidoActivity.class, null);
        ItensPedido.setProdutoSelecionado(produto(10, ""));
        pedido.onActivityResult(2, 1, new Intent());
        EditText quantidade = pedido.findViewById(R.id.editTextNovoQuantidade);
        quantidade.setText(",");
        pedido.validaQuantidade();
        // A quantity made of only a decimal separator is read as 1.
        assertEquals("1", ((TextView) pedido.findViewById(R.id.textViewNovoQtde)).getText().toString());
        quantidade.setText(".");
        pedido.itemQuantMais(null);
        // A lone dot is also read as 1, so the plus button raises it to 2.
        assertEquals("2", quantidade.getText().toString());
    }
}
