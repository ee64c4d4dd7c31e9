/*
 * Shows each table as an item_mesa row with its name, its amount prefixed with R$ at two decimals,
 * and an image. The image comes straight from the ListaMesa item, which supplies a drawable
 * resource id.
 */
package jalvelix.lecheffmovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.dao.ListaMesa;

/**
 *
 * Adaptador para lista de mesas
 *
 */
public class ListaMesaAdapter extends ArrayAdapter<ListaMesa> {

    private Context context;
    private ArrayList<ListaMesa> lista;

    public ListaMesaAdapter(Context context, ArrayList<ListaMesa> lista) {
        super(context, 0, lista);
        this.context = context;
        this.lista = lista;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        ListaMesa item = lista.get(position);

        View v = LayoutInflater.from(context).inflate(R.layout.item_mesa, null);

        TextView txtNomeMesa = v.findViewById(R.id.textViewNomeMesa); 
        txtNomeMesa.setText(item.getDescricao());

        TextView txtValorMesa = v.findViewById(R.id.textViewValorMesa);
        // An amount of 12.5 prints as R$ 12.50, or R$ 12,50 under a comma-decimal locale.
        txtValorMesa.setText(String.format("R$ %.2f", item.getValor()));

        ImageView imgMesa = v.findViewById(R.id.imageViewMesa);
        // getIndiceImagem must return a valid drawable resource id, which setImageResource
        // resolves from the app resources.
        imgMesa.setImageResource(item.getIndiceImagem());

        return v;
    }
    
}
