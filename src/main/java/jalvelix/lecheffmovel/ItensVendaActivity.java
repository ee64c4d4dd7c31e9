/*
 * Read-only screen listing the items of a sale: it puts the table name from the launching intent
 * in the header and fills the list with ItensPedidoAdapter, whose rows hide their delete button
 * because this list has the id listViewItensVenda.
 */
package jalvelix.lecheffmovel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

public class ItensVendaActivity extends Activity {
    private ListView listViewItensVenda;
    private TextView txNomeMesa;
    private int idVenda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_itens_venda);

        listViewItensVenda = findViewById(R.id.listViewItensVenda);
        txNomeMesa = findViewById(R.id.textViewMesaItensVenda);

        Intent intent = getIntent();

        if(intent !=null){
            Bundle bundle = intent.getExtras();

            if(bundle != null){
                txNomeMesa.setText(bundle.getString("nome_mesa"));
                // Stored here, while the list below is taken from ItensPedido for its current
                // table rather than from this id.
                idVenda = bundle.getInt("id_venda");
            }

        }
        else{
            finish();
        }

        //CARREGA A LISTA DE ITENS DA VENDA
        listViewItensVenda.setAdapter(new ItensPedidoAdapter(this, ItensPedido.getListaItens( ItensPedido.getMesa())));
    }

    /**
     * Click handler bound from the layout; closes the screen.
     */
    public void fechar(View view){
        finish();
    }
}
