/*
 * Builds one fractioned item, such as a split pizza, from several products, using static lists in
 * ItensPedido as state shared with the search screens. New products come from the category search
 * (request 2), and the first sized product also opens the size screen (request 4). Each chosen
 * product waits in the produto field until confirmaItem moves it into the fractioned list.
 * Optionals live on a shared placeholder product edited through request 3. confirmaFracionado
 * splits the quantity among the parts, appends them to the main order list and returns result code
 * 3.
 */
package jalvelix.lecheffmovel.view;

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

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.adapter.ItensFracionadosAdapter;
import jalvelix.lecheffmovel.business.BuscaProduto;
import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.business.Opcional;
import jalvelix.lecheffmovel.dao.ItensPedido;

public class ItensFracionadosActivity extends Activity
{
    //Componentes
    private EditText edObservacao;
    private TextView txDescricao;
    private TextView txValorTotal;
    private TextView txValorItem;
    private TextView txValorOpcionais;
    private ListView listViewItens;

    private BuscaProduto produto;
    /**
     * Size chosen for the first sized part; later parts are given the same size instead of opening
     * the size screen again.
     */
    private String tamanhoFracionado;

    /**
     * Application setting: when true, every part is priced at the highest unit price among the
     * parts instead of keeping its own price.
     */
    private boolean cobrarMaiorValor;

    private int idVenda;
    /**
     * Category of the last added part, passed to the category search so the next part comes from
     * the same category; 0 means no restriction.
     */
    private int idCategoria;
    private String TipoVenda;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_itens_fracionados);

        //Componentes
        edObservacao = findViewById(R.id.editTextItemFracionadoObs);
        txDescricao = findViewById(R.id.textViewNovoProdutoFracionado);
        txValorTotal = findViewById(R.id.textViewValorTotalItemFracionado);
        txValorItem = findViewById(R.id.textViewValorItemFracionado);
        txValorOpcionais = findViewById(R.id.textViewValorOpcionaisItemFracionado);

        idCategoria = 0;

        cobrarMaiorValor = ((LeCheffMovel)this.getApplication()).isMaiorValorFracionado();

        // Clears what a previous run left in the static ItensPedido state, so the optionals holder
        // and the part list start empty.
        ItensPedido.setProdutoFracionadoSelecionado(null);
        ItensPedido.setListaItensFracionados(null);

        Intent intent = getIntent();

        if(intent != null)
        {
            Bundle dados = intent.getExtras();

            if(dados != null)
            {
                idVenda = dados.getInt("id_venda");
                TipoVenda = dados.getString("TipoVenda");
            }
        }
        else
            finish();

        atualizaLista();
    }

    /**
     * Intentionally empty, so the back key does nothing and the screen closes only through fechar
     * or confirmaFracionado.
     */
    @Override
    public void onBackPressed()
    {

    }

    /**
     * Asks for confirmation only when parts were already added. Finishing here sets no result, so
     * the caller gets the default cancelled result and nothing reaches the order list.
     */
    public void fechar(View view)
    {
        if (ItensPedido.getListaItensFracionados().size() > 0)
        {
            AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            dialogo.setTitle("Atenção");
            dialogo.setMessage("Confirma o cancelamento deste pedido?");
            dialogo.setPositiveButton("Sim", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            });
            dialogo.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            dialogo.create().show();
        }
        else
            finish();
    }

    /**
     * Needs at least two parts. The new group id is one more than the highest getItemFracionado in
     * the main list, and at least 1. With existing values 0 and 2 it becomes 3. Each part gets
     * quantity 1/n. With parts at 30 and 40, each gets quantity 0.5, giving 35 as the mean, or 40
     * when cobrarMaiorValor sets both to 40. All parts get the optional list of the shared holder.
     * They are appended to the main list and the screen returns result code 3.
     */
    public void confirmaFracionado(View view)
    {
        if(ItensPedido.getListaItensFracionados().size() > 1)
        {
            /*Gera um novo id para os fracionados desta venda*/
            int idFracVenda = 1;

            // Scans the main order list and not the parts, so the id does not clash with groups
            // already in the order.
            for (BuscaProduto p : ItensPedido.getListaItens())
            {
                if (idFracVenda <= p.getItemFracionado())
                    idFracVenda = (p.getItemFracionado() + 1);
            }

            //Procura o maior valor
            double maiorValor = 0;

            for(BuscaProduto item : ItensPedido.getListaItensFracionados())
            {
                if (maiorValor < item.getValorUnit())
                    maiorValor = item.getValorUnit();
            }

            ArrayList<BuscaProduto> arrayItens = ItensPedido.getListaItens();

            for(BuscaProduto item : ItensPedido.getListaItensFracionados())
            {
                //Calcula o novo preço fracionado do item (Media ou considerando o maior preço)
                if(cobrarMaiorValor)
                    item.setValorUnit(maiorValor);

                // The denominator is the part count, so with three parts each carries one third of
                // a unit.
                item.setQuantidade(1.0 / ItensPedido.getListaItensFracionados().size());
                item.setItemFracionado(idFracVenda);

                if (ItensPedido.getProdutoFracionadoSelecionado() != null)
                    item.setListaOpcionais(ItensPedido.getProdutoFracionadoSelecionado().getListaOpcionais());

                arrayItens.add(item);
            }

            Intent i = new Intent();
            setResult(3, i);

            finish();
        }
        else
            Toast.makeText(getApplicationContext(), "Informe pelo menos mais um item!", Toast.LENGTH_LONG).show();
    }

    /**
     * Rebinds the list to the current ItensPedido parts and recomputes the totals. It is called
     * after each change, because the adapter is recreated rather than notified.
     */
    public void atualizaLista()
    {
        listViewItens = findViewById(R.id.listViewItensFracionados);

        //---Cria a lista com o adapter ---
        ItensFracionadosAdapter ia = new ItensFracionadosAdapter(this, ItensPedido.getListaItensFracionados());
        listViewItens.setAdapter(ia);

        listViewItens.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                TextView txObservacao = view.findViewById(R.id.textViewObsItem);
                ImageButton btRemove = view.findViewById(R.id.buttonRemoveItem);

                if (txObservacao.getVisibility() == View.GONE)
                {
                    txObservacao.setVisibility(View.VISIBLE);
                    btRemove.setVisibility(View.VISIBLE);
                    // Keeps the revealed remove button from taking focus, so the row still
                    // receives item clicks.
                    btRemove.setFocusable(false);
                }
                else
                {
                    txObservacao.setVisibility(View.GONE);
                    btRemove.setVisibility(View.GONE);
                    btRemove.setFocusable(false);
                }
            }
        });

        // Both totals use the same pricing rule as confirmaFracionado, so the preview matches what
        // will be charged.
        txValorTotal.setText(String.format("R$ %.2f", ItensPedido.totalItensFracionados(cobrarMaiorValor)));

        double valOpc = 0;

        if (ItensPedido.getProdutoFracionadoSelecionado() != null)
            valOpc = ItensPedido.getProdutoFracionadoSelecionado().getTotalOpcionais();


        // The item value is the total minus the holder's optionals. With a total of 45 and
        // optionals of 5, it shows 40.
        txValorItem.setText(String.format("R$ %.2f", ItensPedido.totalItensFracionados(cobrarMaiorValor) - valOpc));
        txValorOpcionais.setText(String.format("R$ %.2f", valOpc));

        // Once the list is empty again, the category lock is dropped so the next search can show
        // any category.
        if (ItensPedido.getListaItensFracionados() != null)
        {
            if (ItensPedido.getListaItensFracionados().size() < 1)
                idCategoria = 0;
        }
        else
            idCategoria = 0;
    }

    /**
     * Opens the category search under request code 2, restricted to the last part's category when
     * one has been added.
     */
    public void novoItem(View view)
    {
        Intent intent = new Intent(this,MesaBuscaCategoriaActivity.class);
        intent.putExtra("TipoVenda",TipoVenda.toString());

        if(idCategoria > 0)
        {
            intent.putExtra("id_categoria",idCategoria);
            intent.putExtra("descricao_categoria",  "Item Fracionado");
        }

        startActivityForResult(intent,2);
    }

    /**
     * Adds the pending product as a part. It needs a pending product and fewer than four parts as
     * counted by ItensPedido, and the product id must not already be in the list. It then saves
     * the observation, records its category, clears the pending product and refreshes the list.
     */
    public void confirmaItem(View view)
    {
        if(produto != null)
        {
            if(ItensPedido.getQuantidadeFracionados() < 4)
            {
                boolean prodRepetido = false;
                //Verifica se ja existe este produto na lista, so permite adicionar item uma vez
                for (BuscaProduto p : ItensPedido.getListaItensFracionados())
                {
                    // Once a match is found the flag stays true, so later items cannot reset it.
                    if (!prodRepetido)
                    {
                        prodRepetido = (p.getIdProduto() == produto.getIdProduto());
                    }
                }

                if (!prodRepetido)
                {
                    ArrayList<BuscaProduto> arrayItens = ItensPedido.getListaItensFracionados();
                    produto.setObservacao(edObservacao.getText().toString().trim());
                    arrayItens.add(produto);
                    idCategoria = produto.getIdCategoria();
                    produto = null;
                    atualizaLista();
                    limpaItem();

                    // Hides the soft keyboard left open by the observation field, but only when
                    // some view still holds focus.
                    View currentFocus = this.getCurrentFocus();
                    if (currentFocus != null)
                    {
                        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }
                else
                    Toast.makeText(getApplicationContext(), "Este produto já foi adicionado!", Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(getApplicationContext(), "Não é possível adicionar mais itens!", Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(getApplicationContext(), "Nenhum produto informado!", Toast.LENGTH_LONG).show();
    }

    private void limpaItem()
    {
        txDescricao.setText(R.string.novo_produto);
        edObservacao.setText("");
    }

    /**
     * Creates the optionals holder on first use: a placeholder product with id 0 that carries the
     * company's optional list. It then exposes the holder as the selected product, because the
     * optionals screen edits ItensPedido.getProdutoSelecionado().
     */
    public void selecionaOpcionais(View view)
    {
        limpaItem();

        if (ItensPedido.getProdutoFracionadoSelecionado() == null)
        {
            BuscaProduto tempProd = new BuscaProduto(((LeCheffMovel) this.getApplication()).getIdEmpresa(), 0, TipoVenda, "");
            tempProd.setListaOpcionais(new Opcional(((LeCheffMovel) this.getApplication()).getIdEmpresa()).getLista(1));
            ItensPedido.setProdutoFracionadoSelecionado(tempProd);
        }

        ItensPedido.setProdutoSelecionado(ItensPedido.getProdutoFracionadoSelecionado());

        Intent intent = new Intent(this,MesaBuscaOpcionaisActivity.class);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2: a non-null data intent means a product was chosen; the product itself is read
        // from ItensPedido, not from the intent.
        if(requestCode == 2)
        {
            if(data != null)
            {
                produto = ItensPedido.getProdutoSelecionado();

                if(produto != null)
                {
                    txDescricao.setText(String.format("%s - %s", produto.getCodigoRef(), produto.getDescricao(false)));
                    edObservacao.setText("");

                    //Se o produto aceita tamanho, verifica se já existe algum item, se sim, usa o mesmo tamanho
                    if (produto.isVendaTamanho())
                    {
                        //Adiciona o primeiro item, escolhe o tamanho e adiciona este tamanho aos demais
                        if (ItensPedido.getListaItensFracionados().size() < 1)
                        {
                            Intent intent = new Intent(this, MesaBuscaPrecoTamanhoActivity.class);
                            intent.putExtra("descricao_produto", produto.getDescricao(false));
                            startActivityForResult(intent, 4);
                        }
                        else
                            produto.setTamanho(tamanhoFracionado);
                    }
                }
            }
        }
        else if (requestCode == 3)
        {
            // Request 3: whatever the optionals screen left as the selected product becomes the
            // new holder, whatever the result code. The selected slot is cleared so it is not
            // taken for a product choice.
            ItensPedido.setProdutoFracionadoSelecionado(ItensPedido.getProdutoSelecionado());
            ItensPedido.setProdutoSelecionado(null);
            atualizaLista();
        }
        else if (requestCode == 4)
        {
            // Request 4: stores the size picked for the first part so later parts can reuse it,
            // and applies it to the pending product.
            tamanhoFracionado =  ItensPedido.getProdutoSelecionado().getTamanho();
            produto.setTamanho(tamanhoFracionado);
        }
    }
}
