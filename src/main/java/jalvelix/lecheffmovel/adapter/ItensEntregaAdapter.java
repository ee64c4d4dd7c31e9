/*
 * Shows items awaiting delivery as item_entrega rows, each with the description, table number and
 * order location taken from its BuscaProduto. The constructor stores a mesa value, but each row
 * takes its table from its own item, so one list can show items from several tables.
 */
package jalvelix.lecheffmovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.business.BuscaProduto;
import jalvelix.lecheffmovel.business.LeCheffMovel;

/**
 *
 * Adaptador para lista de itens a entregar
 *
 */
public class ItensEntregaAdapter extends ArrayAdapter<BuscaProduto> {

    private Context context;
    private ArrayList<BuscaProduto> lista;
    private LeCheffMovel app;
    /**
     * These view fields hold only the last row built, because each getView call overwrites them.
     */
    private TextView textViewValorItem;
    private TextView textViewDescricao;
    private TextView textViewMesa;
    private TextView textViewLocal;
    private int mesa;

    public ItensEntregaAdapter(Context context, ArrayList<BuscaProduto> lista, int mesa) {
        super(context, 0, lista);
        this.context = context;
        this.lista = lista;
        // The application context must be a LeCheffMovel, or this cast throws.
        app = (LeCheffMovel) context.getApplicationContext();
        this.mesa = mesa;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        BuscaProduto item = lista.get(position);

        View v = LayoutInflater.from(context).inflate(R.layout.item_entrega, null, true);

        this.textViewDescricao = v.findViewById(R.id.textViewDescricaoItem);
        this.textViewDescricao.setText(item.getDescricao());

        this.textViewMesa = v.findViewById(R.id.textViewMesa);
        // Concatenating with "" turns the value into text, so setText never receives a bare int,
        // which it would treat as a string resource id.
        this.textViewMesa.setText(item.getMesa() + "");

        this.textViewLocal = v.findViewById(R.id.textViewLocal);
        // Same conversion to text. If the location is null, the row shows the word null.
        this.textViewLocal.setText(item.getDesLocalPedido() + "");

        return v;
    }
}
