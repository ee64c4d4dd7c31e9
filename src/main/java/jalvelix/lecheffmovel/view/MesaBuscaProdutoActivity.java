/*
 * Lists the products of one category, queried with the company id plus the category id and
 * TipoVenda taken from the extras, using an empty code. Tapping a product loads its optional
 * items, stores it in ItensPedido and finishes with result code 3, returning idmaterial and
 * codRef. MesaBuscaCategoriaActivity launches this screen with request code 3 and forwards the
 * selection to its own caller.
 */
package jalvelix.lecheffmovel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.adapter.BuscaProdutoAdapter;
import jalvelix.lecheffmovel.business.BuscaProduto;
import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.business.Opcional;
import jalvelix.lecheffmovel.dao.ItensPedido;

public class MesaBuscaProdutoActivity extends Activity {
    private ListView listViewProduto;
	private TextView textViewCategoria;
    private ArrayList<BuscaProduto> lista;
    private int idEmpresa;
    private int idCategoria;
    private String TipoVenda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mesa_busca_produto);
        textViewCategoria = findViewById(R.id.textViewBuscaProdutoCategoria);
        
        idEmpresa = ((LeCheffMovel) getApplication()).getIdEmpresa();
        
        Intent intent = getIntent();
        if(intent == null){
        	finish();
        }else{
            Bundle extras = intent.getExtras();
            if(extras != null){
                // getInt returns 0 when the extra is missing, so the query then runs with category
                // 0.
                idCategoria = extras.getInt("id_categoria");
                textViewCategoria.setText(extras.getString("descricao_categoria"));
                TipoVenda = extras.getString("TipoVenda");
            }
        }
        
        // An empty code selects products by category; the code search in
        // MesaBuscaCategoriaActivity does the reverse, passing category 0 and a typed code.
        BuscaProduto buscaProduto = new BuscaProduto(idEmpresa,idCategoria,TipoVenda,"");
        
        lista =  buscaProduto.getLista();
        listViewProduto = findViewById(R.id.listViewProduto);
        BuscaProdutoAdapter itensAdapter = new BuscaProdutoAdapter(
                                    MesaBuscaProdutoActivity.this, lista);
        listViewProduto.setAdapter(itensAdapter);

        listViewProduto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
                // The position indexes lista, the same list given to the adapter, so it matches
                // the row tapped.
                BuscaProduto p = lista.get(position);
                
                Opcional o = new Opcional(((LeCheffMovel) getApplication()).getIdEmpresa());
                
                // Optional items must be attached before the product is stored, because the
                // optionals screen reads them from the product in ItensPedido.
                p.setListaOpcionais(o.getLista(p.getIdProduto()));
                ItensPedido.setProdutoSelecionado(p);
                
                Intent it = new Intent();
                it.putExtra("idmaterial", p.getIdProduto());
                it.putExtra("codRef", p.getCodigoRef());
                // The caller reads idmaterial here; a value of 0 would make
                // MesaBuscaCategoriaActivity ignore the selection.
                setResult(3, it);
                finish();                    
            }

        });

    }
}
