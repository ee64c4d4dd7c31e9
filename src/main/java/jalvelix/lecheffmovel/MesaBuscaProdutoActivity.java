/*
 * Lists the products of one category and returns the tapped product to the caller. The category id
 * and title come from the launching intent; without extras the id stays 0. A tap attaches the
 * company's optional list to the product, stores the product in ItensPedido as the shared
 * selection and finishes with result code 3, carrying idmaterial and codRef.
 */
package jalvelix.lecheffmovel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class MesaBuscaProdutoActivity extends Activity
{
    private ArrayList<BuscaProduto> lista;
    private TextView textViewCategoria;
    private ListView listViewProduto;
    private int idEmpresa;
    private int idCategoria;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mesa_busca_produto);
        textViewCategoria = findViewById(R.id.textViewBuscaProdutoCategoria);
        idEmpresa = ((LeCheffMovel)getApplication()).getIdEmpresa();

        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                idCategoria = bundle.getInt("id_categoria");
                textViewCategoria.setText(bundle.getString("descricao_categoria"));
            }
        }
        else
        {
            finish();
        }

        // Products are loaded once, for the category read above.
        lista = (new BuscaProduto(idEmpresa, idCategoria)).getLista();
        listViewProduto = findViewById(R.id.listViewProduto);
        listViewProduto.setAdapter(new BuscaProdutoAdapter(this, lista));
        listViewProduto.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                BuscaProduto prod = lista.get(position);
                // Each tap sets the optional list again from a new Opcional for the company,
                // replacing whatever the product held before.
                prod.setListaOpcionais((new Opcional(((LeCheffMovel)getApplication()).getIdEmpresa())).getLista());
                // The caller reads the chosen product from ItensPedido, not only from the extras.
                ItensPedido.setProdutoSelecionado(prod);
                Intent intent = new Intent();
                intent.putExtra("idmaterial", prod.getIdProduto());
                intent.putExtra("codRef", prod.getCodigoRef());
                setResult(3, intent);
                finish();
            }
        });
    }
}
