/*
 * Turns each ListaMesa of the given list into a grid cell showing its description, its value as
 * money and an image whose resource id comes from the item.
 */
package jalvelix.lecheffmovel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListaMesaAdapter extends ArrayAdapter<ListaMesa>
{
    private Context context;
    private ArrayList<ListaMesa> lista;

    public ListaMesaAdapter(Context context,ArrayList<ListaMesa> lista)
    {
        super(context,0,lista);
        this.context = context;
        this.lista = lista;
    }

    @Override
    public View getView(int posicao, View convertView, ViewGroup parent)
    {
        final ListaMesa itemPosicao = lista.get(posicao);

        // A new view is inflated for every position, and convertView is never reused.
        View v = LayoutInflater.from(context).inflate(R.layout.item_mesa, null);

        TextView textViewNomeMesa = v.findViewById(R.id.textViewNomeMesa);
        textViewNomeMesa.setText(itemPosicao.getDescricao());

        TextView textViewValorMesa = v.findViewById(R.id.textViewValorMesa);
        // Formats with two decimals in the default locale, so a value of 12.5 shows as "R$ 12.50"
        // or "R$ 12,50".
        textViewValorMesa.setText(String.format("R$ %.2f",itemPosicao.getValor()));

        ImageView imageViewMesa = v.findViewById(R.id.imageViewMesa);
        imageViewMesa.setImageResource(itemPosicao.getIndiceImagem());

        return v;
    }
}
