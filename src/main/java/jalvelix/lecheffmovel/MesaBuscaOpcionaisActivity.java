/*
 * Edits the optional extras of the product held in ItensPedido. The adapter works on the product's
 * own list object, so changes apply at once. A cloned backup taken in onCreate is put back by
 * cancelaOpcionais, while confirmaOpcionais keeps the edits. Each of the buttons and onStop sets
 * result code 3 with an empty intent.
 */
package jalvelix.lecheffmovel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import java.util.ArrayList;

public class MesaBuscaOpcionaisActivity extends Activity
{
    private ArrayList<Opcional> lista;
    private ArrayList<Opcional> listaOld;
    private ListView listViewOpcional;
    private int idEmpresa;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mesa_busca_opcionais);
        idEmpresa = ((LeCheffMovel) getApplication()).getIdEmpresa();

        Intent intent = getIntent();
        if (intent == null)
        {
            finish();
        }

        // Same list object as the selected product's, not a copy.
        lista = ItensPedido.getProdutoSelecionado().getListaOpcionais();
        listaOld = new ArrayList<Opcional>();
        for (Opcional opcional: lista)
        {
            // Each item is cloned, so the backup holds objects separate from those in lista.
            listaOld.add(opcional.clone());
        }
        listViewOpcional = findViewById(R.id.listViewOpcionais);
        listViewOpcional.setAdapter(new OpcionalAdapter(this, lista));
        // Hides the soft keyboard once the screen is built.
        hideKeyboard(this);
    }

    @Override
    public void onStop()
    {
        // Also sets result code 3 when the screen stops, which covers leaving by means other than
        // the two buttons.
        Intent intent = new Intent();
        setResult(3, intent);
        super.onStop();
    }

    public void hideKeyboard(Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void confirmaOpcionais(View v)
    {
        Intent intent = new Intent();
        setResult(3, intent);
        finish();
    }

    public void cancelaOpcionais(View v)
    {
        // Puts the backup list on the product, undoing edits made through the adapter.
        ItensPedido.getProdutoSelecionado().setListaOpcionais(listaOld);
        Intent intent = new Intent();
        setResult(3, intent);
        finish();
    }

    public Opcional getOpcional(int idx)
    {
        return lista.get(idx);
    }
}
