/*
 * Shows the items of a table's open sale and lets staff mark one as delivered by tapping it.
 * onCreate reads the table, sale and type extras, loads the items from
 * ItensPedido.getListaItens(ItensPedido.getMesa()) and binds them through ItensPedidoAdapter. A
 * tap first runs baixaPedidoPendente against the database. The item is flagged delivered and its
 * row redrawn only when that succeeds. fechar cancels the app's notifications before closing.
 */
package jalvelix.lecheffmovel.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.adapter.ItensPedidoAdapter;
import jalvelix.lecheffmovel.business.BuscaProduto;
import jalvelix.lecheffmovel.dao.ItensPedido;
import jalvelix.lecheffmovel.db.DB;

public class ItensVendaActivity extends Activity {

	private ListView listViewItensVenda;
	/**
	 * The same list instance the adapter shows, so changing it and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private ArrayList<BuscaProduto> itemsLista;
	private int idMesa;
	private int idVenda;
	private int numeroMesa;
	private String tipoVenda;
	private ItensPedidoAdapter itemPedidoAdapter;
	private TextView txNomeMesa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_itens_venda);

		listViewItensVenda = findViewById(R.id.listViewItensVenda);
		txNomeMesa = findViewById(R.id.textViewMesaItensVenda);
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				txNomeMesa.setText(extras.getString("nome_mesa"));				
				idMesa = extras.getInt("id_mesa");
				idVenda = extras.getInt("id_venda");
				tipoVenda = extras.getString("tipo_venda");
				numeroMesa = extras.getInt("numero_mesa");
			}
		} else {
			finish();
		}
		itemsLista = ItensPedido.getListaItens(ItensPedido.getMesa());
		itemPedidoAdapter = new ItensPedidoAdapter(this, itemsLista,idMesa,(tipoVenda.equals("C")),numeroMesa);
		
		listViewItensVenda.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,long arg3) {
				BuscaProduto produtoSelecionado = itemsLista.get(pos);
				
				//Marca o item como entregue no servidor
				if(tipoVenda.equals("C")){
					// Sale type "C" matches on the table number (venda.ven_026), and other types
					// match on the table id (venda.ven_025). A failed update returns early, so the
					// row keeps its old state.
					if(!baixaPedidoPendente(numeroMesa,produtoSelecionado.getIdProduto(),false))
						return;
				}else{
					if(!baixaPedidoPendente(idMesa,produtoSelecionado.getIdProduto(),true))
						return;
				}
				
				produtoSelecionado.setEntregue(true);
				// Removing and re-adding at the same index keeps the item in its original position
				// in the list.
				itemsLista.remove(pos);
				itemsLista.add(pos,produtoSelecionado);
				
				itemPedidoAdapter.notifyDataSetChanged();
				Toast.makeText(ItensVendaActivity.this, "Item atualizado!", Toast.LENGTH_SHORT).show();
			}
		});
		
		listViewItensVenda.setAdapter(itemPedidoAdapter);
		
	}
	
	/**
	 * Marks every item of this product in the matching sale with sit_001=8 as delivered and no
	 * longer in production. Errors show a toast and return false, so the caller leaves the item
	 * as it was.
	 */
	public boolean baixaPedidoPendente(int idReferencia,int idProduto,boolean usaIdMesa){		
		// The ids go in through %d, so only integers reach the statement. The two branches differ
		// only in the venda column they filter on.
		String sql="";			
		try {
			DB db = new DB();
			if(usaIdMesa){
				sql = String.format("update vendaitem as vi set b_entregue=true, b_producao=false \n"
						+ " from "
						+ "venda \n"
						+ " where \n"
						+ " venda.ven_001=vi.ven_001\n"
						+ " and venda.ven_025=%d "
						+ " and venda.sit_001=8 " 
						+ " and vi.mat_001=%d\n"
						,idReferencia,idProduto);
			}else{
				sql = String.format("update vendaitem as vi set b_entregue=true, b_producao=false \n"
						+ " from "
						+ "venda \n"
						+ " where \n"
						+ " venda.ven_001=vi.ven_001\n"
						+ " and venda.ven_026=%d "
						+ " and venda.sit_001=8 " 
						+ " and vi.mat_001=%d\n"
						,idReferencia,idProduto);
			}
			db.execute(sql);
			// A false _status is turned into an exception so that database errors and thrown
			// errors share one toast and return false.
			if(!db._status)
				throw new Exception(db._mensagem);
		} catch (Exception e) {
			Toast.makeText(this, "Erro ao tentar atualizar o item da mesa.", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	public void fechar(View view) {	
		// Every notification posted by the app is cleared on leaving, not only those for this
		// table.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	    finish();
	}


}
