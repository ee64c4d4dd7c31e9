/*
 * Shows a title-less screen listing the order items marked for delivery. onCreate takes the list
 * from ItensPedido.getListaItensEntrega and binds it to an ItensEntregaAdapter. fechar, the close
 * handler that receives the clicked View, clears the app's notifications before finishing.
 */
package jalvelix.lecheffmovel.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.adapter.ItensEntregaAdapter;
import jalvelix.lecheffmovel.business.BuscaProduto;
import jalvelix.lecheffmovel.dao.ItensPedido;

public class ItensEntregaActivity extends Activity
{
    private TextView txNomeMesa;

    //Componentes
    private ListView listViewItensVenda;

    //Variaveis de Controle
    private ItensEntregaAdapter itemPedidoAdapter;
    private ArrayList<BuscaProduto> itemsLista;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_itens_entrega);

        /* Componentes */
        listViewItensVenda = findViewById(R.id.listViewItensVenda);
        txNomeMesa = findViewById(R.id.textViewMesaItensVenda);

        itemsLista = ItensPedido.getListaItensEntrega();

        txNomeMesa.setText("Itens para entrega");

        itemPedidoAdapter = new ItensEntregaAdapter(this, itemsLista, 0);
        listViewItensVenda.setAdapter(itemPedidoAdapter);
    }

    public void fechar(View view)
    {
        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only one for these items, and then
        // closes the screen.
        nm.cancelAll();

        finish();
    }

}
