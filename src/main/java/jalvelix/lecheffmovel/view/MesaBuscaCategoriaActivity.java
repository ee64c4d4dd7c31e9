/*
 * Lists the company's product categories and offers two ways to choose a product: tapping a
 * category opens MesaBuscaProdutoActivity for it with request code 3, and typing a code and
 * searching replaces the category list with matching products in the same ListView. A nonzero
 * id_categoria extra skips the list and opens that category's product screen at once. A product
 * picked in the child screen is passed back to the caller with result code 2; one tapped from the
 * code search is returned with result code 3. Both paths store the chosen product in ItensPedido,
 * and TipoVenda from the launching intent is passed to every product query.
 */
package jalvelix.lecheffmovel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.adapter.BuscaProdutoAdapter;
import jalvelix.lecheffmovel.adapter.CategoriaAdapter;
import jalvelix.lecheffmovel.business.BuscaProduto;
import jalvelix.lecheffmovel.business.Categoria;
import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.business.Opcional;
import jalvelix.lecheffmovel.dao.ItensPedido;

public class MesaBuscaCategoriaActivity extends Activity {
    private ListView listViewCategoria;
    private ArrayList<Categoria> lista;
    private ArrayList<BuscaProduto> listaproduto;
    private int idEmpresa;
    private EditText edBuscaCodProduto;
    /**
     * Text of the last code search, read from the edit field each time BuscaCodProduto runs.
     */
    private String Cod;
    /**
     * Sales type taken from the launching extras and forwarded unchanged to both product searches.
     */
    private String TipoVenda;
         
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mesa_busca_categoria);
        // Company id from the application object; it scopes the category list, both product
        // searches and the optional-item lookup.
        idEmpresa = ((LeCheffMovel) getApplication()).getIdEmpresa();
        edBuscaCodProduto = findViewById(R.id.editTextBuscaCodProduto);

        Bundle extras = null;
        
        Intent intent = getIntent();
        if(intent == null){
        	finish();
        }else{
            extras = intent.getExtras();
            if(extras != null){
                TipoVenda = extras.getString("TipoVenda");
                int id_categoria = extras.getInt("id_categoria");
                // Bundle.getInt returns 0 for a missing key, so 0 means no category was
                // preselected and the user chooses from the list.
                if (id_categoria != 0) {
                	abreBuscaProduto(id_categoria, extras.getString("descricao_categoria"));
                }
            }
        }
        Categoria categoria = new Categoria(idEmpresa);
        lista = categoria.getLista();
        listViewCategoria = findViewById(R.id.listViewCategoria);
        CategoriaAdapter itensAdapter = new CategoriaAdapter(
                                    MesaBuscaCategoriaActivity.this, lista);
        listViewCategoria.setAdapter(itensAdapter);

        listViewCategoria.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the adapter currently attached, which here is the
                // CategoriaAdapter built from lista.
                Categoria c = (Categoria) parent.getAdapter().getItem(position);
                abreBuscaProduto(c.getCod(), c.getDescricao());
            }
        });
    }

	private void abreBuscaProduto(int idCategoria, String descricao_categoria) {
        Intent intent = new Intent(MesaBuscaCategoriaActivity.this, MesaBuscaProdutoActivity.class);
        intent.putExtra("id_categoria", idCategoria);
        intent.putExtra("descricao_categoria", descricao_categoria);
        intent.putExtra("TipoVenda", TipoVenda);
        // Request code 3 must match the case handled in onActivityResult, or the child's selection
        // is never forwarded.
        startActivityForResult(intent, 3);
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
		case 3:
	         // data is null when the child finishes without setting a result, for example when it
	         // is left with back; nothing is forwarded then.
	         if(data!=null){
	             int idProduto = data.getIntExtra("idmaterial", 0);
	             // getIntExtra defaults to 0, so a result without idmaterial is ignored and this
	             // screen stays open.
	             if(idProduto != 0){
		            Intent it = new Intent();
		            // The id is read from ItensPedido rather than the returned extra; the child
		            // stores that same product there before finishing, so both values agree.
		            it.putExtra("idmaterial", ItensPedido.getProdutoSelecionado().getIdProduto());
		            setResult(2, it);
		            finish();
	             }
			}
			break;

		}
    }

    /**
     * Indexes the category list loaded in onCreate; a position outside it throws
     * IndexOutOfBoundsException.
     */
    public Categoria getCategoria(int position){
        return lista.get(position);

     }
 
    public void BuscaCodProduto (View view)
    {
    	
    	Cod = edBuscaCodProduto.getText().toString();
    	
        // Searches with category 0 and the typed text, whereas the product screen passes a real
        // category and an empty code.
        BuscaProduto buscaProduto = new BuscaProduto(idEmpresa,0,TipoVenda,Cod);
        listaproduto = buscaProduto.getLista();
        listViewCategoria = findViewById(R.id.listViewCategoria);
        BuscaProdutoAdapter itensAdapter = new BuscaProdutoAdapter(
                                    MesaBuscaCategoriaActivity.this, listaproduto);
        // Swaps the category adapter for a product adapter on the same ListView, so a new click
        // listener is also needed to handle product taps.
        listViewCategoria.setAdapter(itensAdapter);

        listViewCategoria.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
                // Reads from listaproduto, which the latest search replaced, so the position
                // matches the rows now shown.
                BuscaProduto p = listaproduto.get(position);
                
                Opcional o = new Opcional(((LeCheffMovel) getApplication()).getIdEmpresa());
                
                // Optional items are loaded before the product is stored so
                // MesaBuscaOpcionaisActivity can read them from ItensPedido.
                p.setListaOpcionais(o.getLista(p.getIdProduto()));
                ItensPedido.setProdutoSelecionado(p);
                
                Intent it = new Intent();
                it.putExtra("idmaterial", p.getIdProduto());
                it.putExtra("codRef", p.getCodigoRef());
                // Result code 3 here, unlike the 2 sent when the selection comes back from the
                // product screen.
                setResult(3, it);
                finish();                    
            }

        });
    }
    
}
