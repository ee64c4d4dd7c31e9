/*
 * Renders the fractional items of an order as item_pedido rows, each showing the item's share of
 * the quantity, its total, and any note or optional list. Deletion works on the shared list from
 * ItensPedido.getListaItensFracionados, not on the adapter's own list. After a confirmed removal,
 * the hosting ItensFracionadosActivity rebuilds its list through atualizaLista. In the
 * listViewItensVenda list the same layout becomes read-only.
 */
package jalvelix.lecheffmovel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.business.BuscaProduto;
import jalvelix.lecheffmovel.dao.ItensPedido;
import jalvelix.lecheffmovel.view.ItensFracionadosActivity;

/**
 *
 * Adaptador para lista de itens fracionados
 *
 */
public class ItensFracionadosAdapter extends ArrayAdapter<BuscaProduto> {

    private Context context;
    private ArrayList<BuscaProduto> lista;
    /**
     * Row views are kept in fields but reflect only the latest getView call.
     */
    private TextView textViewDescricao;
    private TextView textViewQtdItem;
    private TextView textViewValorItem;
    private TextView textViewObsItem;
    private ImageButton buttonRemoveItem;

    public ItensFracionadosAdapter(Context context, ArrayList<BuscaProduto> lista) {
        super(context, 0, lista);
        this.context = context;
        this.lista = lista;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup group) {
        final BuscaProduto item = lista.get(position);

        View v = LayoutInflater.from(context).inflate(R.layout.item_pedido, null);

        this.textViewDescricao = v.findViewById(R.id.textViewDescricaoItem);
        this.textViewDescricao.setText(item.getCodigoRef() + " - " + item.getDescricao());

        this.textViewQtdItem = v.findViewById(R.id.textViewQtdItem);
        // The stored quantity is divided by the fraction count from ItensPedido and shown with
        // three decimals, so 1 split over 4 fractions prints 0.250.
        this.textViewQtdItem.setText(String.format("%.3f", (item.getQuantidade() / ItensPedido.getQuantidadeFracionados())));

        this.textViewValorItem = v.findViewById(R.id.textViewValorItem);
        this.textViewValorItem.setText(String.format("%.2f", item.getValorTotalItem()));

        this.textViewObsItem = v.findViewById(R.id.textViewObsItem);
        // Note and optional list share one text view. A non-blank note gives "Obs.: note", and a
        // non-blank optional list goes on a new line below it, or stands alone when there is no
        // note. With both blank, the view keeps its layout text.
        String obs = item.getObservacao();
        String listaOpcional = item.getListagemOpcional();
        if (!obs.trim().equalsIgnoreCase("")) {
            this.textViewObsItem.setText(String.format("Obs.: %s", item.getObservacao()));
        }
        if (!listaOpcional.trim().equalsIgnoreCase("")) {
            if (!obs.trim().equalsIgnoreCase("")) {
                this.textViewObsItem.setText(String.format("%s\n%s", this.textViewObsItem.getText(), listaOpcional));
            } else {
                this.textViewObsItem.setText(String.format("%s", listaOpcional));
            }
        }

        this.buttonRemoveItem = v.findViewById(R.id.buttonRemoveItem);
        // In the listViewItensVenda list rows are read-only: the remove button is hidden, and the
        // note view shows only if the note or the optional list is non-empty. Other lists keep the
        // layout's visibility.
        if (group.getId() == R.id.listViewItensVenda) {
            this.buttonRemoveItem.setVisibility(View.GONE);
            if (obs.equalsIgnoreCase("") && listaOpcional.equalsIgnoreCase("")) {
                this.textViewObsItem.setVisibility(View.GONE);
            } else {
                this.textViewObsItem.setVisibility(View.VISIBLE);
            }
        }

        // The listener is attached even when the button is hidden. Removal happens only after the
        // user confirms with Sim.
        this.buttonRemoveItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("Atenção");
                dialog.setMessage("Confirma a exclusão deste item?");
                dialog.setPositiveButton("Sim", new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position is the row index captured when this row was built. After
                        // removal, atualizaLista refreshes the activity; with any other context,
                        // nothing is redrawn here.
                        ItensPedido.getListaItensFracionados().remove(position);
                        if (context instanceof ItensFracionadosActivity) {
                            ((ItensFracionadosActivity) context).atualizaLista();
                        }
                    }
                });
                dialog.setNegativeButton("Não", new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                dialog.create().show();

            }
        });

        return v;
    }
}
