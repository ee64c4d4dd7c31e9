/*
 * Screen where the user puts together a split item from several products and then adds them to the
 * order. Its state is shared through static ItensPedido: the split list, the product chosen on the
 * search screen, and a holder product that carries the optionals for the whole split. novoItem
 * opens the search (request 2), onActivityResult stores the pick in produto, and confirmaItem
 * moves it into the split list. selecionaOpcionais edits the holder through the optionals screen
 * (request 3). confirmaFracionado moves the items into the order and returns result 3.
 * atualizaLista redraws the list and totals after each change.
 */
package jalvelix.lecheffmovel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ItensFracionadosActivity extends Activity {

    private TextView txDescricao;
    private ListView listViewItens;
    private BuscaProduto produto;
    private int idCategoria;
    private EditText edObservacao;
    private int idVenda;
    private TextView txValorTotal;
    private TextView txValorItem;
    private TextView txValorOpcionais;
    private boolean cobrarMaiorValor; // false -> cobrar valor médio, true -> cobrar o maior valor

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // desabilita a barra de titulo  do app
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_itens_fracionados);
        edObservacao = findViewById(R.id.editTextItemFracionadoObs);

        txDescricao = findViewById(R.id.textViewNovoProdutoFracionado);
        txValorTotal = findViewById(R.id.textViewValorTotalItemFracionado);
        txValorItem = findViewById(R.id.textViewValorItemFracionado);
        txValorOpcionais = findViewById(R.id.textViewValorOpcionaisItemFracionado);
        idCategoria = 0;

        // Read once when the screen is created.
        cobrarMaiorValor = ((LeCheffMovel) getApplication()).isMaiorValorFracionado();

        // Clears split state left over from an earlier use so the screen starts empty.
        ItensPedido.setProdutoFracionadoSelecionado(null);

        ItensPedido.setListaItensFracionados(null);

        Intent intent = getIntent();
        // Without extras, idVenda stays 0.
        if (intent!=null) {
            Bundle bundle = intent.getExtras();
            if (bundle!=null) {
                idVenda = bundle.getInt("id_venda");
            }
        }
        else {
            finish();
        }

        atualizaLista();
    }

    /**
     * Asks for confirmation only when items have already been chosen; "Não" just closes the dialog
     * and keeps them.
     */
    public void fechar(View view){

        if (ItensPedido.getListaItensFracionados().size() > 0) {

            AlertDialog.Builder mensagemDlg = new AlertDialog.Builder(this);
            mensagemDlg.setTitle("Atenção");
            mensagemDlg.setMessage("Confirma o cancelamento deste pedido?");
            mensagemDlg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            mensagemDlg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });

            AlertDialog dialog = mensagemDlg.create();
            dialog.show();
        }
        else {
            finish();
        }
    }

    /** ao confirmar o fracionamento, Acrescenta os itens escolhidos para venda */
    public void confirmaFracionado(View view) {

        // A split needs at least two items.
        if (ItensPedido.getListaItensFracionados().size() > 1) {

            // Ends as one more than the highest split number already in the order, and at least 1;
            // e.g. existing numbers 0, 2 and 1 give 3.
            int numeroFracionado = 1;

            // próximo número de fracionamento livre entre os itens da venda
            for (BuscaProduto prod : ItensPedido.getListaItens()) {
                if (numeroFracionado <= prod.getItemFracionado()) {
                    numeroFracionado = prod.getItemFracionado() + 1;
                }
            }

            // Highest unit price among the split items.
            double maiorValor = 0d;

            for (BuscaProduto prod : ItensPedido.getListaItensFracionados()) {
                if (maiorValor < prod.getValorUnit()) {
                    maiorValor = prod.getValorUnit();
                }
            }

            // adiciona os itens à venda relacionando todos pelo item fracionado
            ArrayList<BuscaProduto> lista = ItensPedido.getListaItens();

            for (BuscaProduto prod : ItensPedido.getListaItensFracionados()) {

                // With prices 30 and 40 and two items, the default leaves each at half quantity
                // for 15 + 20 = 35, the average; cobrarMaiorValor charges 20 + 20 = 40.
                if (cobrarMaiorValor)
                    prod.setValorUnit(maiorValor);

                // Each item gets 1/n, so the quantities add up to one unit; e.g. 3 items get
                // 0.333... each.
                prod.setQuantidade(1d/ItensPedido.getListaItensFracionados().size());
                prod.setItemFracionado(numeroFracionado);

                // Every item gets the holder's same list object. Since optionals are multiplied by
                // each item's 1/n quantity, they are charged once in total: 4.00 of optionals over
                // 2 items is 2.00 each.
                if (ItensPedido.getProdutoFracionadoSelecionado() != null)
                    prod.setListaOpcionais(ItensPedido.getProdutoFracionadoSelecionado().getListaOpcionais());

                lista.add(prod);
            }

            Intent intent = new Intent();
            // Result code 3 with an empty intent; the items themselves travel through ItensPedido.
            setResult(3, intent);
            finish();

        }
        else {
            Toast.makeText(getApplicationContext(), "Informe pelo menos mais um item!", Toast.LENGTH_LONG).show();
        }
    }

    public void atualizaLista() {
        listViewItens = findViewById(R.id.listViewItensFracionados);
        // A new adapter is set on every call, so positions always match the current split list.
        listViewItens.setAdapter(new ItensFracionadosAdapter(this, ItensPedido.getListaItensFracionados()));

        listViewItens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView obs = view.findViewById(R.id.textViewObsItem);
                ImageButton btRemove = view.findViewById(R.id.buttonRemoveItem);

                // Tapping a row toggles its observation text and remove button. Keeping the button
                // non-focusable lets row clicks keep reaching this listener.
                if (obs.getVisibility() == View.GONE) {
                    obs.setVisibility(View.VISIBLE);
                    btRemove.setVisibility(View.VISIBLE);
                    btRemove.setFocusable(false);
                }
                else {
                    obs.setVisibility(View.GONE);
                    btRemove.setVisibility(View.GONE);
                    btRemove.setFocusable(false);
                }
            }
        });

        txValorTotal.setText(String.format("R$ %.2f",ItensPedido.totalItensFracionados(cobrarMaiorValor)));

        double valorOpc = 0d;
        if (ItensPedido.getProdutoFracionadoSelecionado() != null) {
            valorOpc = ItensPedido.getProdutoFracionadoSelecionado().getTotalOpcionais();
        }

        // The item line is the total minus the holder's optionals, so item and optionals lines add
        // up to the total shown.
        txValorItem.setText(String.format("R$ %.2f",ItensPedido.totalItensFracionados(cobrarMaiorValor) - valorOpc));
        txValorOpcionais.setText(String.format("R$ %.2f",valorOpc));

        // With an empty split the next search starts from category choice; otherwise the category
        // of the last added product is kept.
        if (ItensPedido.getListaItensFracionados() != null) {
            if (ItensPedido.getListaItensFracionados().size() < 1)
                idCategoria = 0;
        }
        else
            idCategoria = 0;

    }

    /** adiciona um novo item na lista de fracionados */
    public void novoItem(View view) {
        // buscar item para fracionar
        Intent intent = new Intent(this, MesaBuscaCategoriaActivity.class);
        // Passes the remembered category so the search opens it directly.
        if (idCategoria>0) {
            intent.putExtra("id_categoria", idCategoria);
            intent.putExtra("descricao_categoria", "Item Fracionado");
        }
        // Request code 2 is matched in onActivityResult.
        startActivityForResult(intent, 2);
    }

    /** Confirma o produto selecionado e o adiciona à lista de fracionados */
    public void confirmaItem(View view){

        // Adds only when a product was picked, the count is under 4, and no item with the same
        // idProduto is already in the split.
        if (produto!=null) {
            if (ItensPedido.getQuantidadeFracionados() < 4) {
                // adiciona o produto selecionado na lista por item

                // verifica se o produto já foi adicionado
                boolean produtoAdicionado = false;
                for (BuscaProduto prod : ItensPedido.getListaItensFracionados()) {

                    // Once a match is found the flag stays true for the rest of the loop.
                    if (!produtoAdicionado) {
                        produtoAdicionado = prod.getIdProduto() == produto.getIdProduto();
                    }
                }

                if (!produtoAdicionado) {

                    ArrayList<BuscaProduto> lista = ItensPedido.getListaItensFracionados();
                    produto.setObservacao(edObservacao.getText().toString().trim());
                    lista.add(produto);

                    // Remembered so the next novoItem opens this category.
                    idCategoria = produto.getIdCategoria();

                    // Cleared so the same pick cannot be added again without a new search.
                    produto = null;
                    atualizaLista();

                    limpaItem();

                    // esconder o teclado assim que aperta o botão
                    View input = getCurrentFocus();
                    if (input != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                }
                else
                    Toast.makeText(getApplicationContext(), "Este produto já foi adicionado!", Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(getApplicationContext(), "Não é possível adicionar mais itens!", Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(getApplicationContext(), "Nenhum produto informado!", Toast.LENGTH_LONG).show();
        }
    }

    private void limpaItem() {
        txDescricao.setText(R.string.novo_produto);
        edObservacao.setText("");
    }

    public void selecionaOpcionais(View view) {

        limpaItem();

        // The holder is created once, with the company id, category 0 and the company's full
        // optionals list. It is then shared as the selected product because the optionals screen
        // works on that slot.
        if (ItensPedido.getProdutoFracionadoSelecionado() == null) {
            BuscaProduto prodFracionado = new BuscaProduto(((LeCheffMovel) getApplication()).getIdEmpresa(), 0);
            prodFracionado.setListaOpcionais(new Opcional(((LeCheffMovel) getApplication()).getIdEmpresa()).getLista());
            ItensPedido.setProdutoFracionadoSelecionado(prodFracionado);
        }

        ItensPedido.setProdutoSelecionado(ItensPedido.getProdutoFracionadoSelecionado());

        Intent intent = new Intent(this, MesaBuscaOpcionaisActivity.class);
        // Request code 3 is matched in onActivityResult.
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            // Runs only when the search returned an intent; the product itself is read from
            // ItensPedido, not from the intent.
            if (data != null) {
                produto = ItensPedido.getProdutoSelecionado();

                if (produto != null) {
                    txDescricao.setText(String.format("%s - %s", produto.getCodigoRef(), produto.getDescricao()));
                    edObservacao.setText("");
                }

            }
        }
        else if (requestCode == 3) {
            // Runs whatever the result code. It copies back the product the optionals screen
            // worked on, then clears the shared slot so later searches start empty.
            ItensPedido.setProdutoFracionadoSelecionado(ItensPedido.getProdutoSelecionado());
            ItensPedido.setProdutoSelecionado(null);

            atualizaLista();
        }
    }
}
