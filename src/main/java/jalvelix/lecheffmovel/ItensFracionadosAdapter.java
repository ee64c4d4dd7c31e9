/*
 * Builds item_pedido rows for BuscaProduto items, showing description, quantity, item value, and
 * observation plus optionals text. A remove button deletes the row's item from ItensPedido's split
 * list after confirmation and asks ItensFracionadosActivity to refresh. When the parent list is
 * listViewItensVenda, the remove button is hidden and the text is shown only if there is some.
 */
package jalvelix.lecheffmovel;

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

public class ItensFracionadosAdapter extends ArrayAdapter<BuscaProduto> {

    private Context context;
    private ArrayList<BuscaProduto> lista;

    /**
     * Overwritten on every getView call, so they point at the last row built; each row's listener
     * uses its own final position.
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        BuscaProduto itemPosicao = lista.get(position);
        final View view = LayoutInflater.from(context).inflate(R.layout.item_pedido,null);

        textViewDescricao = view.findViewById(R.id.textViewDescricaoItem);
        textViewDescricao.setText(itemPosicao.getCodigoRef() + " - " + itemPosicao.getDescricao());

        textViewQtdItem = view.findViewById(R.id.textViewQtdItem);
        // Quantity divided by getQuantidadeFracionados, e.g. 1 divided by 2 shows 0.500.
        textViewQtdItem.setText(String.format("%.3f", itemPosicao.getQuantidade() / ItensPedido.getQuantidadeFracionados()));

        textViewValorItem = view.findViewById(R.id.textViewValorItem);
        // Includes checked optionals times quantity, via getValorTotalItem.
        textViewValorItem.setText(String.format("%.2f", itemPosicao.getValorTotalItem()));

        textViewObsItem = view.findViewById(R.id.textViewObsItem);

        String obs = itemPosicao.getObservacao();
        String opc = itemPosicao.getListagemOpcional();

        // The observation comes first; optionals are added on the next line, or stand alone when
        // there is no observation.
        if (!obs.trim().equalsIgnoreCase(""))
            textViewObsItem.setText(String.format("Obs.: %s", itemPosicao.getObservacao()));

        if (!opc.trim().equalsIgnoreCase("")) {
            if (!obs.trim().equalsIgnoreCase(""))
                textViewObsItem.setText(String.format("%s\n%s", textViewObsItem.getText(), opc));
            else
                textViewObsItem.setText(String.format("%s", opc));
        }

        buttonRemoveItem = view.findViewById(R.id.buttonRemoveItem);

        // In the order list, rows are read-only and show text only when there is any.
        if (parent.getId() == R.id.listViewItensVenda) {
            buttonRemoveItem.setVisibility(View.GONE);

            if (obs.equalsIgnoreCase("") && opc.equalsIgnoreCase(""))
                textViewObsItem.setVisibility(View.GONE);
            else
                textViewObsItem.setVisibility(View.VISIBLE);
        }

        buttonRemoveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remover o item da lista
                AlertDialog.Builder mensagemDlg = new AlertDialog.Builder(context);
                mensagemDlg.setTitle("Atenção");
                mensagemDlg.setMessage("Confirma a exclusão deste item?");
                mensagemDlg.setPositiveButton("Sim",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes by the position captured when the row was built; atualizaLista
                        // then sets a fresh adapter so positions match the shorter list.
                        ItensPedido.getListaItensFracionados().remove(position);

                        // Other contexts are not refreshed.
                        if (context instanceof ItensFracionadosActivity) {
                            ((ItensFracionadosActivity) context).atualizaLista();
                        }

                    }
                });

                mensagemDlg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });

                AlertDialog dialog = mensagemDlg.create();
                dialog.show();

            }
        });

        return view;
    }
}
