/*
 * Edits the optional items of the product currently stored in ItensPedido. The adapter receives
 * the product's own list, so changes made in the list apply to that product right away; a cloned
 * snapshot taken in onCreate is put back when the user cancels. Confirming and cancelling both
 * finish with result code 3 and an empty intent.
 */
package jalvelix.lecheffmovel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import java.util.ArrayList;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.adapter.OpcionalAdapter;
import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.business.Opcional;
import jalvelix.lecheffmovel.dao.ItensPedido;

public class MesaBuscaOpcionaisActivity extends Activity {
    private ListView listViewOpcional;
    private ArrayList<Opcional> lista;
    private ArrayList<Opcional> listaOld;
    private int idEmpresa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mesa_busca_opcionais);
        idEmpresa = ((LeCheffMovel) getApplication()).getIdEmpresa();

        Intent intent = getIntent();
        if(intent == null){
        	finish();
        }

        // Precondition: a product, with its optional list already loaded, must be stored in
        // ItensPedido before this screen opens.
        lista = ItensPedido.getProdutoSelecionado().getListaOpcionais();
        // copy kept so that cancelling restores the original options
        listaOld = new ArrayList<Opcional>();
        for (Opcional opcional : lista) {
			// Each element is cloned because copying only the list would keep the same objects,
			// and edits through the adapter would then alter the snapshot too.
			listaOld.add(opcional.clone());
		}

        listViewOpcional = findViewById(R.id.listViewOpcionais);

        OpcionalAdapter itensAdapter = new OpcionalAdapter(
                                    MesaBuscaOpcionaisActivity.this, 
                                    lista
                                    );
        listViewOpcional.setAdapter(itensAdapter);

        // Closes any soft keyboard when the screen opens.
        hideKeyboard(this);
    }

    @Override
    public void onStop() {
    	Intent intent = new Intent();
        setResult(3, intent);  
        super.onStop();
    }

	public void hideKeyboard(Activity activity) {
	    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    //Find the currently focused view, so we can grab the correct window token from it.
	    View view = activity.getCurrentFocus();
	    //If no view currently has focus, create a new one, just so we can grab a window token from it
	    if (view == null) {
	        view = new View(activity);
	    }
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
    /**
     * Nothing to save here: the adapter already changed the product's live list.
     */
    public void confirmaOpcionais (View v){
        Intent intent = new Intent();
        setResult(3, intent);
        finish();
    }
    public void cancelaOpcionais (View v){
        Intent intent = new Intent();
        // Replaces the edited list with the snapshot taken in onCreate, undoing every change made
        // on this screen.
        ItensPedido.getProdutoSelecionado().setListaOpcionais(listaOld);
        setResult(3, intent);
        finish();
    }
    

    /**
     * Indexes the live list shared with the adapter; a bad position throws
     * IndexOutOfBoundsException.
     */
    public Opcional getOpcional(int position){
        return lista.get(position);

     }
}
