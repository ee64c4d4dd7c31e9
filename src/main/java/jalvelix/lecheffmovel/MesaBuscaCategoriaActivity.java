/*
 * Lets the user pick a product category and then a product, and passes the chosen product back to
 * the caller. A caller can skip the category step by sending id_categoria and descricao_categoria,
 * which jumps straight to the product screen; the category list is loaded either way. The product
 * screen is started with request code 3. When it returns a nonzero idmaterial, this activity
 * finishes with result code 2 and the id of the product stored in ItensPedido.
 */
package jalvelix.lecheffmovel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class MesaBuscaCategoriaActivity  extends Activity
{
    private ArrayList<Categoria> lista;
    private ListView listViewCategoria;
    private int idEmpresa;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mesa_busca_categoria);
        idEmpresa = ((LeCheffMovel)getApplication()).getIdEmpresa();

        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                // Absent keys give 0 and null to the product screen.
                int idCategoria = bundle.getInt("id_categoria");
                String descricaoCategoria = bundle.getString("descricao_categoria");
                abreBuscaProduto(idCategoria,descricaoCategoria);
            }
        }
        else
        {
            // finish only schedules closing; onCreate goes on to build the list.
            finish();
        }

        lista = (new Categoria(idEmpresa)).getLista();
        listViewCategoria = findViewById(R.id.listViewCategoria);
        listViewCategoria.setAdapter(new CategoriaAdapter(this, lista));
        listViewCategoria.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Categoria categoria = (Categoria) parent.getAdapter().getItem(position);
                abreBuscaProduto(categoria.getCod(), categoria.getDescricao());
            }
        });
    }

    private void abreBuscaProduto(int idCategoria, String descricaoCategoria)
    {
        Intent intent = new Intent(this, MesaBuscaProdutoActivity.class);
        intent.putExtra("id_categoria", idCategoria);
        intent.putExtra("descricao_categoria", descricaoCategoria);
        // Request code 3 is the one onActivityResult checks.
        startActivityForResult(intent,3);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode,resultCode, data);
        if (requestCode == 3)
        {
            if (data != null)
            {
                int idMaterial = data.getIntExtra("idmaterial", 0);
                // Zero, which is also the default when the key is missing, means nothing was
                // chosen, so this screen stays open for another category.
                if(idMaterial != 0)
                {
                    Intent intent = new Intent();
                    // Sends the id from the shared selection set by the product screen, not the
                    // value read from data.
                    intent.putExtra("idmaterial", ItensPedido.getProdutoSelecionado().getIdProduto());
                    setResult(2, intent);
                    finish();
                }
            }
        }
    }

    public Categoria getCategoria(int idx)
    {
        // Throws IndexOutOfBoundsException for an index outside the loaded list.
        return lista.get(idx);
    }
}
