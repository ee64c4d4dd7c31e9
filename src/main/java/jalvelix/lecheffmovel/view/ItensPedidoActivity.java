/*
 * Builds a new order for a table one item at a time. onCreate reads the sale id, sale type and
 * table number from the intent extras, clears the shared ItensPedido list and opens the category
 * search at once (request 2). The chosen product comes back through
 * ItensPedido.getProdutoSelecionado() into the field produto. The quantity buttons, the optionals
 * screen (request 3) and the size screen (request 4) then adjust it, and atualizaValores redraws
 * the totals. confirmaItem appends produto to the shared list, and confirmaPedido posts the whole
 * list with ItensPedido.lancaItens, returning the sale id with result code 1.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.adapter.ItensPedidoAdapter;
import jalvelix.lecheffmovel.business.BuscaProduto;
import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.dao.ItensPedido;
import jalvelix.lecheffmovel.db.DB;

public class ItensPedidoActivity extends Activity {

	private EditText edQuantidade,edObservacao;
	private TextView txDescricao,txValorUnit,txValorTotalItem,txValorTotal,txQuantidade,txOpcionais,txNomeMesa;
	private Button btFracionado;
	private ListView listViewItens;
	private int numeroMesa;
	
	/**
	 * Item being edited before it is confirmed. It is null while no product is pending, is set
	 * from the request 2 result, and confirmaItem sets it back to null.
	 */
	private BuscaProduto produto;
	/**
	 * Sale type from the "tipovenda" extra. atualizaLista, novoItem and adicionaFracionado call
	 * methods on it, so the caller must supply it.
	 */
	private String tipoVenda;
	
	/**
	 * Sale the confirmed items are posted to. It is also returned to the caller as "id_venda".
	 */
	private int idVenda;
	 
	public int getIdVenda() {
		return idVenda;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
		setContentView(R.layout.activity_itens_pedido);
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
        if(intent != null)
        {
               Bundle extras = intent.getExtras();
               if(extras != null)
               {
            	   txNomeMesa.setText(extras.getString("nome_mesa"));
            	   idVenda =  extras.getInt("id_venda");
            	   tipoVenda = extras.getString("tipovenda");
            	   numeroMesa = extras.getInt("numero_mesa");
               }  
        }else{
               finish();
        }
		
        // When the quantity field loses focus, the typed value is pushed into produto and the
        // totals are redrawn, so no button press is needed.
        edQuantidade.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					atualizaValores();
				}
				
			}
		});
		
        // The item list is shared state, so it is emptied before the first draw to keep items from
        // an earlier order out of this one.
        ItensPedido.limpa();
		atualizaLista();
		novoItem(null);
	}
	
	/**
	 * validaQuantidade runs first so produto holds the field's quantity before any total is read.
	 * Optionals are shown as the per-unit total times the quantity, e.g. 2.50 × 3 = R$ 7.50. With
	 * no product, only the item total is reset to zero.
	 */
	private void atualizaValores(){

		validaQuantidade();
	
	   if(produto!=null){
		   
				txDescricao.setText(produto.getDescricao());
				txValorTotalItem.setText(String.format("R$ %.2f", produto.getValorTotalItem()));
				txValorUnit.setText(String.format("R$ %.2f", produto.getValorUnit()));
				Double valorOpcionais= produto.getTotalOpcionais()*produto.getQuantidade();
				txOpcionais.setText(String.format("R$ %.2f", valorOpcionais));
	   }else{
		   txValorTotalItem.setText(String.format("R$ %.2f", 0.0));
	   }
	   
	}
	
	@Override
	public void onBackPressed() {
		
		fechar(null);
	}

	/**
	 * A new adapter is built over the shared list on every call, and the boolean passed to it is
	 * true only for sale type "C". The order subtotal is then taken from ItensPedido.totalItens().
	 */
	public void atualizaLista() {

		listViewItens = findViewById(R.id.listViewItens);
		listViewItens.setAdapter(new ItensPedidoAdapter(ItensPedidoActivity.this,ItensPedido.getListaItens(), 0,(tipoVenda.equals("C")),numeroMesa));

		listViewItens
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long id) {
						// A tap toggles the row's note and remove button together. The button is
						// kept non-focusable because a focusable child in a ListView row stops row
						// clicks from reaching this listener.
						TextView txObsItem = view.findViewById(R.id.textViewObsItem);
						ImageButton btRemoveItem = view.findViewById(R.id.buttonRemoveItem);
						
						if(txObsItem.getVisibility() == View.GONE){
							txObsItem.setVisibility(View.VISIBLE);
							btRemoveItem.setVisibility(View.VISIBLE);
							btRemoveItem.setFocusable(false);
						}else{
							txObsItem.setVisibility(View.GONE);
							btRemoveItem.setVisibility(View.GONE);
							btRemoveItem.setFocusable(false);
						}
					}
				});
		txValorTotal.setText(String.format("R$ %.2f", ItensPedido.totalItens()));
	}
	
	/**
	 * Copies the field into produto. Empty text, the exact text "0" or unparseable text all count
	 * as 1, and a comma is read as the decimal point, so "1,5" becomes 1.5. Whole values such as
	 * 2.0 are shown as "2", and others are shown with three decimals. With no product, the field
	 * is only reset to "1".
	 */
	public void validaQuantidade(){
		if (produto != null) {
			double quantidade = 1;
						
			if (!edQuantidade.getText().toString().isEmpty()
					&& !edQuantidade.getText().toString()
							.equalsIgnoreCase("0")) {
				try {
					quantidade = Double.parseDouble(edQuantidade
							.getText().toString().replace(",", "."));
				} catch (NumberFormatException e) {
					quantidade = 1;
				}
			}
			// The cast drops the fraction, so the two sides are equal only for whole quantities.
			if (quantidade == (int) quantidade) {
				txQuantidade.setText(String.format("%.0f", quantidade));
			} else {
				txQuantidade.setText(String.format("%.3f", quantidade));
			}
			produto.setQuantidade(quantidade);
		}else{
			if (!edQuantidade.getText().toString()
					.equalsIgnoreCase("1")) {
				edQuantidade.setText("1");
			}
		}
	}
	
	/**
	 * Opens the category search with idCategoria 0. The pick is read back in onActivityResult
	 * under request 2.
	 */
	public void novoItem(View view) {
		Intent intent = new Intent(ItensPedidoActivity.this, MesaBuscaCategoriaActivity.class);
		intent.putExtra("TipoVenda", tipoVenda.toString());
		intent.putExtra("idCategoria", 0);		
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Optionals can only be chosen for a pending product. On return (request 3) the totals are
	 * recomputed.
	 */
	public void selecionaOpcionais(View view){
		if(produto!=null){
			Intent intent = new Intent(ItensPedidoActivity.this, MesaBuscaOpcionaisActivity.class);		
			startActivityForResult(intent, 3);
		}else{
			Toast.makeText(getApplicationContext(),"Nenhum produto informado!",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Results are told apart by request code, and resultCode is not checked. For requests 1 and 2,
	 * data only signals that something was chosen. The product itself is read from ItensPedido,
	 * not from the intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (null != data) {
				atualizaLista();
			}
		} else if (requestCode == 2) {
			if (data != null) {
				produto = ItensPedido.getProdutoSelecionado();
				
				// A new product resets the form to quantity 1, so the item total starts equal to
				// the unit price.
				if (produto != null) {
						txDescricao
								.setText(String.format("%s - %s", produto.getCodigoRef(),produto.getDescricao()));
						
						edObservacao.setText("");
						txValorUnit.setText(String.format("R$ %.2f",produto.getValorUnit()));
						txValorTotalItem.setText(String.format("R$ %.2f",produto.getValorUnit()));
						txOpcionais.setText(String.format("R$ %.2f",produto.getTotalOpcionais()));
						edQuantidade.setText("1");
						edQuantidade.requestFocus();
						edQuantidade.selectAll();
						
						// Size-priced products go straight to the size screen (request 4). For
						// other products the keyboard is forced open for quantity entry.
						if(produto.isVendaTamanho()){
							Intent intent = new Intent(ItensPedidoActivity.this, MesaBuscaPrecoTamanhoActivity.class);
							intent.putExtra("descricao_produto",produto.getDescricao(false));
							
							startActivityForResult(intent, 4);
							
						}else{
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}						
				}
			}
		}else if(requestCode ==3){
			atualizaValores();
		} else if(requestCode == 4) {
			atualizaValores();
		}
	}
	
	public void itemQuantMais(View view){
		incrementaQuantidade("+");
	}
	
	/**
	 * Parses the field with the same fallback to 1 as validaQuantidade. "+" adds one, while any
	 * other value subtracts one only when the quantity is above 1. So 1 stays 1, and 1.5 becomes
	 * 0.5. The result is written back to the field and then into produto.
	 */
	private void incrementaQuantidade(String operacao){
		double quantidade = 1;

		if (!edQuantidade.getText().toString().isEmpty()
				&& !edQuantidade.getText().toString().equalsIgnoreCase("0")) {
			try {
				quantidade = Double.parseDouble(edQuantidade
						.getText().toString().replace(",", "."));
			} catch (NumberFormatException e) {
				quantidade = 1;
			}
		}
		
		if (operacao == "+") {
			quantidade = quantidade + 1;
		} else {
			if (quantidade > 1) {
				quantidade = quantidade - 1;
			}
		}
		
		if (quantidade == (int) quantidade) {
			edQuantidade.setText(String.format("%.0f", quantidade));
		} else {
			edQuantidade.setText(String.format("%.3f", quantidade));
		}
		atualizaValores();
	}
	
	public void itemQuantMenos(View view){
		incrementaQuantidade("-");
	}
	
	/**
	 * atualizaValores runs first so the last typed quantity is stored before the item is added.
	 * produto is cleared before atualizaLista and limpaItem, so later focus changes no longer
	 * touch the added item. The keyboard is hidden afterwards.
	 */
	public void confirmaItem(View view){
		if(produto!=null){
			atualizaValores();
			ArrayList<BuscaProduto> lista = ItensPedido.getListaItens();
			produto.setObservacao(edObservacao.getText().toString().trim());
			lista.add(produto);			
			
			produto=null;
			atualizaLista();
			limpaItem();
			
			View v = getCurrentFocus();
	        if (v != null) {         
	           InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	           imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        } 
		}else{
			Toast.makeText(getApplicationContext(),"Nenhum produto informado!",Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks for confirmation only when items exist. On "Sim", the list is posted with the sale,
	 * company and user ids. On failure, ItensPedido's message is shown and the screen stays open
	 * with the list intact. On success, result code 1 and the sale id go back to the caller.
	 */
	public void confirmaPedido(View view){
		if (ItensPedido.getListaItens().size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Atenção");
			builder.setMessage("Confirma o lançamento deste pedido?");
			builder.setPositiveButton("Sim",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DB db = new DB();							
							
							if(!ItensPedido.lancaItens(getIdVenda(), ((LeCheffMovel)getApplication()).getIdEmpresa(),LeCheffMovel.getIdUsuario(), db)){
								String mensagem = ItensPedido.getMensagem();
								
								AlertDialog.Builder builder = new AlertDialog.Builder(ItensPedidoActivity.this);
								builder.setTitle("Atenção");
								builder.setMessage("Erro ao lançar o  pedido! Detalhes: "+mensagem);								
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
								
							}else{
								Intent returnIntent = new Intent();
								returnIntent.putExtra("id_venda", getIdVenda());
								setResult(1, returnIntent);
								finish();
						}
					}
					});
			builder.setNegativeButton("Não",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			Toast.makeText(getApplicationContext(),"Nenhum produto informado!",Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Resets the labels to their resource defaults. The quantity field is left empty rather than
	 * "1", and the parsers read empty text as 1.
	 */
	private void limpaItem(){
		txDescricao.setText(R.string.novo_produto);
		txValorUnit.setText(R.string.valor_moeda_zero);
		txValorTotalItem.setText(R.string.valor_moeda_zero);
		txOpcionais.setText(R.string.valor_moeda_zero);
		txQuantidade.setText("1");
		edQuantidade.setText("");
		edObservacao.setText("");
	}
	
	/**
	 * Pending items need confirmation before they are discarded. The shared list is not emptied
	 * here; onCreate empties it the next time this screen opens.
	 */
	public void fechar(View view) {
		if (ItensPedido.getListaItens().size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Atenção");
			builder.setMessage("Confirma o cancelamento deste pedido?");
			builder.setPositiveButton("Sim",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setNegativeButton("Não",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			finish();
		}
	}
	
	/**
	 * Fractional items are built on their own screen (request 1). When it returns data, only the
	 * list is redrawn.
	 */
	public void adicionaFracionado(View view){  
		
		Intent intent = new Intent(ItensPedidoActivity.this, ItensFracionadosActivity.class);
		intent.putExtra("TipoVenda", tipoVenda.toString());
		startActivityForResult(intent, 1);		
	}
}
