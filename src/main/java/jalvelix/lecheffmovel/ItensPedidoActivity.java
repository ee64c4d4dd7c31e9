/*
 * Screen where a waiter builds an order for a table. On start it clears the shared order, shows
 * the empty list and opens the category search at once. The chosen product comes back through
 * ItensPedido.getProdutoSelecionado() under request 2. It is then edited (quantity, observation,
 * optionals under request 3), and confirmaItem adds it to the shared list. Split items are added
 * by another screen under request 1, after which the list is redrawn. confirmaPedido sends the
 * whole list through ItensPedido.lancaItens and returns id_venda with result code 1; fechar asks
 * before discarding a non-empty order.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvelix.lecheffmovel.db.DB;

public class ItensPedidoActivity extends Activity {

    // controles da View
    private TextView txNomeMesa;
    private TextView txDescricao;
    private TextView txValorUnit;
    private TextView txValorTotalItem;
    private TextView txValorTotal;
    private TextView txQuantidade;
    private TextView txOpcionais;
    private ListView listViewItens;
    private EditText edQuantidade;
    private EditText edObservacao;
    private Button btFracionado;

    /**
     * Read from the id_venda extra; stays 0 if the bundle is missing.
     */
    private int idVenda;

    /**
     * Product currently being edited; null when none is chosen, and most actions check for this.
     */
    private BuscaProduto produto;

    public int getIdVenda() {
        return idVenda;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_itens_pedido);
        //Inicializando variáveis
        edQuantidade = findViewById(R.id.editTextNovoQuantidade);
        edObservacao = findViewById(R.id.editTextNovoObs);
        txDescricao = findViewById(R.id.textViewNovoProduto);
        txValorUnit = findViewById(R.id.textViewNovoValorUnit);
        txValorTotalItem = findViewById(R.id.textViewNovoTotalItem);
        txValorTotal = findViewById(R.id.textViewNovoSubTotal);
        txQuantidade = findViewById(R.id.textViewNovoQtde);
        txOpcionais = findViewById(R.id.textViewNovoOpcionais);
        txNomeMesa = findViewById(R.id.textViewNovoMesa);
        btFracionado = findViewById(R.id.buttonNovoItemFracionado);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                txNomeMesa.setText(bundle.getString("nome_mesa"));
                idVenda = bundle.getInt("id_venda");
            }
        } else {
            // finish() only schedules closing, so the rest of onCreate still runs.
            this.finish();
        }

        // Leaving the quantity field recomputes the item totals.
        edQuantidade.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    atualizaValores();
                }
            }
        });
        // The order is cleared before the list is drawn, so getListaItens() creates a fresh empty
        // list for this screen.
        ItensPedido.limpa();
		atualizaLista();
        novoItem(null);
	}
    
    /**
     * Validates the field first, so the product's quantity is current before the totals are read.
     * Optionals are shown as the per-unit total times the quantity, e.g. 2.50 × 3 = 7.50.
     */
    private void atualizaValores() {
        validaQuantidade();
        if (produto != null) {
            txValorTotalItem.setText(String.format("R$ %.2f", produto.getValorTotalItem()));
            Double valorOpcionais = produto.getTotalOpcionais() * produto.getQuantidade();
            txOpcionais.setText(String.format("R$ %.2f", valorOpcionais));
        } else {
            txValorTotalItem.setText(String.format("R$ %.2f", 0.00));
        }
    }

    @Override
    public void onBackPressed() {
        fechar(null);
    }
    
    /**
     * Rebuilds the adapter on every call, so changes to the shared list appear. A tap toggles the
     * row's observation and remove button, which are kept unfocusable so the row itself still
     * receives clicks.
     */
    public void atualizaLista() {
    	listViewItens = findViewById(R.id.listViewItens);
        listViewItens.setAdapter( new ItensPedidoAdapter(this, ItensPedido.getListaItens()));
        listViewItens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                TextView obs = view.findViewById(R.id.textViewObsItem);
                ImageButton btRemove = view.findViewById(R.id.buttonRemoveItem);
                if ( obs.getVisibility() == View.GONE ) {
                    obs.setVisibility(View.VISIBLE);
                    btRemove.setVisibility(View.VISIBLE);
                    btRemove.setFocusable(false);
                } else {
                    obs.setVisibility(View.GONE);
                    btRemove.setVisibility(View.GONE);
                    btRemove.setFocusable(false);
                }
            }
        });
        txValorTotal.setText(String.format("R$ %.2f", ItensPedido.totalItens()));
    }

    /**
     * An empty field, "0" or unparsable text becomes 1, and a comma is accepted as the decimal
     * separator. Example: "1,5" gives 1.5, shown with three decimals, while 2.0 is shown as 2.
     * With no product, the field is reset to 1.
     */
    public void validaQuantidade() {
        if (produto != null) {
            double quant;
            if ((edQuantidade.getText().toString().isEmpty()) || (edQuantidade.getText().toString().equalsIgnoreCase("0"))) {
                quant = 1;
            } else {
                try {
                    quant = Double.parseDouble(edQuantidade.getText().toString().replace(",","."));
                } catch (NumberFormatException e) {
                    quant = 1;
                }
            }
            if (quant == (int)quant) {
                txQuantidade.setText(String.format("%.0f", quant));
            } else {
                txQuantidade.setText(String.format("%.3f", quant));
            }
            produto.setQuantidade(quant);
        } else {
            if ( ! edQuantidade.getText().toString().equalsIgnoreCase("1")) {
                edQuantidade.setText("1");
            }
        }
    }

    public void novoItem(View view) {
        Intent intent = new Intent(this, MesaBuscaCategoriaActivity.class);
        startActivityForResult(intent, 2);
    }

    public void selecionaOpcionais(View view) {
        if (produto != null) {
            Intent intent = new Intent(this, MesaBuscaOpcionaisActivity.class);
            startActivityForResult(intent, 3);
        } else {
            Toast.makeText(getApplicationContext(), "Nenhum produto informado!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Request 1 returns from split items and request 2 from product search; both act only when the
     * result carried an intent. Request 3 (optionals) always refreshes the totals.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
            	atualizaLista();	
            }
        } else if  (requestCode == 2) {
            if (data != null) {
                // The product is taken from the shared state, not from the returned intent.
                produto = ItensPedido.getProdutoSelecionado();
                if (produto != null) {
                    txDescricao.setText(String.format("%s - %s",produto.getCodigoRef(), produto.getDescricao()));
                    edObservacao.setText("");
                    txValorUnit.setText(String.format("R$ %.2f", produto.getValorUnit()));
                    // The item total starts equal to the unit price because the quantity is reset
                    // to 1.
                    txValorTotalItem.setText(String.format("R$ %.2f", produto.getValorUnit()));
                    txOpcionais.setText(String.format("R$ %.2f", produto.getTotalOpcionais()));
                    edQuantidade.setText("1");
                    edQuantidade.requestFocus();
                    edQuantidade.selectAll();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Opens the keyboard so the quantity can be typed at once.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
		} else if (requestCode == 3) {
			atualizaValores();
		}
	}

    public void itemQuantMais(View view) {
        incrementaQuantidade("+");
    }

    /**
     * Reads the field the same way as validaQuantidade, then steps it by 1. Minus subtracts only
     * while the value is above 1: 3 becomes 2, and 1 stays 1. The sign is compared by reference,
     * which matches because both callers pass the literal "+" or "-", and equal literals are the
     * same interned object.
     */
    private void incrementaQuantidade(String sinal) {
        double quant;
        if ((edQuantidade.getText().toString().isEmpty()) || (edQuantidade.getText().toString().equalsIgnoreCase("0"))) {
            quant = 1;
        } else {
            try {
                quant = Double.parseDouble(edQuantidade.getText().toString().replace(",","."));
            } catch (NumberFormatException e) {
                quant = 1;
            }
        }

        if (sinal == "+") {
            quant = quant + 1;
        } else if (quant > 1) {
            quant = quant - 1;
        }
        if (quant == (int)quant) {
            edQuantidade.setText(String.format("%.0f", quant));
        } else {
            edQuantidade.setText(String.format("%.3f", quant));
        }
        atualizaValores();
    }

    public void itemQuantMenos(View view) {
        incrementaQuantidade("-");
    }

    /**
     * Commits the typed quantity before adding the product, and trims the observation. produto is
     * set to null so the object already in the list is not edited further. Then the list and form
     * are reset and the keyboard is hidden.
     */
    public void confirmaItem(View view) {
        if (produto != null) {
            atualizaValores();
            ArrayList<BuscaProduto> lista = ItensPedido.getListaItens();
            produto.setObservacao(edObservacao.getText().toString().trim());
            lista.add(produto);
            produto = null;
            atualizaLista();
            limpaItem();
            View input = getCurrentFocus();
            if (input != null ) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Nenhum produto informado!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With an empty list only a toast is shown. On "Sim" the insert runs on a new DB. Success
     * returns id_venda with result code 1 and closes the screen. Failure shows ItensPedido's
     * message and keeps the items on screen.
     */
    public void confirmaPedido(View view) {
        if ( ItensPedido.getListaItens().size() > 0 ) {
            AlertDialog.Builder mensagemDlg = new AlertDialog.Builder(this);
            mensagemDlg.setTitle("Atenção");
            mensagemDlg.setMessage("Confirma o lançamento deste pedido?");
            mensagemDlg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final DB db = new DB();
                    if (!ItensPedido.lancaItens(getIdVenda(), ((LeCheffMovel) getApplication()).getIdEmpresa(), LeCheffMovel.getIdUsuario(), db)) {
                        String mensagem = ItensPedido.getMensagem();
                        AlertDialog.Builder mensagemDlg = new AlertDialog.Builder(ItensPedidoActivity.this);
                        mensagemDlg.setTitle("Atenção");
                        mensagemDlg.setMessage("Erro ao lançar o  pedido! Detalhes: " + mensagem);
                        AlertDialog dialog2 = mensagemDlg.create();
                        dialog2.show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("id_venda",getIdVenda());
                        setResult(1,intent);
                        finish();
                    }
                }
            });
            mensagemDlg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = mensagemDlg.create();
            dialog.show();
        } else {
            Toast.makeText(getApplicationContext(), "Nenhum produto informado!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The quantity field is left empty, which validaQuantidade later reads as 1.
     */
    private void limpaItem() {
        txDescricao.setText(R.string.novo_produto);
        txValorUnit.setText(R.string.valor_moeda_zero);
        txValorTotalItem.setText(R.string.valor_moeda_zero);
        txOpcionais.setText(R.string.valor_moeda_zero);
        txQuantidade.setText("1");
        edQuantidade.setText("");
        edObservacao.setText("");
    }

    /**
     * Also used by the back button, so leaving with items always asks first.
     */
    public void fechar (View view)
    {
        if (ItensPedido.getListaItens().size() > 0) {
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
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = mensagemDlg.create();
            dialog.show();
        } else {
            finish(); // Sai sem verificar pois não existe nenhum item
        }
    }

    //Irá abrir a activity para inserir item fracionado
    public void adicionaFracionado(View view) {
        // Request code 1 makes onActivityResult redraw the list when that screen returns data.
        Intent intent = new Intent(this, ItensFracionadosActivity.class);
        startActivityForResult(intent, 1);
    }
}
