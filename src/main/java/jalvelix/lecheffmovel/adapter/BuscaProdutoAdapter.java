/*
 * Turns each searched product into a row of the item_produto layout, showing the reference code
 * with the description and the unit price. The quantity column is blanked. Rows are read straight
 * from the list given to the constructor, so changes to that list show up on the next redraw.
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

/**
 *
 * Adaptador para lista de produtos buscados
 *
 */
public class BuscaProdutoAdapter extends ArrayAdapter<BuscaProduto> {

    private Context context;
    private ArrayList<BuscaProduto> lista;

    public BuscaProdutoAdapter(Context context, ArrayList<BuscaProduto> lista) {
        super(context, 0, lista);
        this.context = context;
        this.lista = lista;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        BuscaProduto item = lista.get(position);

        // convertView is not reused, so each call inflates a new row with no parent.
        View v = LayoutInflater.from(context).inflate(R.layout.item_produto, null);

        TextView txtDescricao = v.findViewById(R.id.textViewDescricaoItem);
        txtDescricao.setText(item.getCodigoRef() + " - " + item.getDescricao(false));
        TextView txtQuantidade = v.findViewById(R.id.textViewQtdItem);
        txtQuantidade.setText("");
        TextView txtValor = v.findViewById(R.id.textViewValorItem);
        // Two decimals in the default locale, so 3.5 shows as 3,50 under a pt-BR default locale.
        txtValor.setText(String.format("%.2f", item.getValorUnit()));

        return v;
    }
}
