/*
 * Renders each BuscaProduto of an order as an item_pedido row showing reference and description,
 * quantity, total and a combined notes line, and lets the user delete a row after a confirmation
 * dialog. The same adapter serves two screens: inside the list whose id is listViewItensVenda the
 * delete button is hidden and the notes line collapses when empty. Deletion goes through
 * ItensPedido.removerItemPedido with the row position, after which an ItensPedidoActivity host is
 * asked to reload its list.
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

public class ItensPedidoAdapter extends ArrayAdapter<BuscaProduto> {
    private Context context;
    /**
     * Same list that is handed to the superclass; getView reads it by position.
     */
    private ArrayList<BuscaProduto> lista;
    private ImageButton buttonRemoveItem;
    /**
     * Row views are held in fields and reassigned on every getView call, so only the values set in
     * the current call belong to the row being built.
     */
    private TextView textViewDescricao, textViewObsItem,  textViewQtdItem, textViewValorItem;

    public ItensPedidoAdapter(Context _context, ArrayList<BuscaProduto> _lista) {
        super(_context, 0, _lista);
        this.context = _context;
        this.lista = _lista;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        final BuscaProduto itemPosicao = this.lista.get(position);
        // A fresh row is inflated on every call and convertView is not used, so each returned view
        // is independent.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_pedido, null);

        textViewDescricao = view.findViewById(R.id.textViewDescricaoItem);
        textViewDescricao.setText(itemPosicao.getCodigoRef() + " - " +itemPosicao.getDescricao());

        textViewQtdItem = view.findViewById(R.id.textViewQtdItem);
        // String.format uses the default locale, so with a comma-decimal locale a quantity of 1.5
        // shows as 1,500.
        textViewQtdItem.setText(String.format("%.3f", itemPosicao.getQuantidade()));

        textViewValorItem = view.findViewById(R.id.textViewValorItem);
        textViewValorItem.setText(String.format("%.2f", itemPosicao.getValorTotalItem()));

        textViewObsItem = view.findViewById(R.id.textViewObsItem);
        // Both values must be non-null, because trim is called on them below.
        String obs  = itemPosicao.getObservacao();
        String opc  = itemPosicao.getListagemOpcional();

        if(!obs.trim().equalsIgnoreCase(""))
            textViewObsItem.setText(String.format("Obs.: %s", itemPosicao.getObservacao()));

        // Options go under the note on a new line: note "sem cebola" with options "Bacon" shows
        // "Obs.: sem cebola" then "Bacon". With both blank the view keeps its layout text.
        if(!opc.trim().equalsIgnoreCase("")) {
            if(!obs.trim().equalsIgnoreCase(""))
                textViewObsItem.setText(String.format("%s\n%s", textViewObsItem.getText(), opc));
            else
                textViewObsItem.setText(String.format("%s", opc));
        }

        buttonRemoveItem = view.findViewById(R.id.buttonRemoveItem);

        // Only the sales-items screen uses a list with this id, so here the row is read-only.
        if(parent.getId() == R.id.listViewItensVenda){
            buttonRemoveItem.setVisibility(View.GONE);
            // Compared without trim, so a whitespace-only note or option list keeps the line
            // visible.
            if(obs.equalsIgnoreCase("") && opc.equalsIgnoreCase("") )
                textViewObsItem.setVisibility(View.GONE);
            else
                textViewObsItem.setVisibility(View.VISIBLE);

        }


        buttonRemoveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mensagemDlg = new AlertDialog.Builder(context);
                mensagemDlg.setTitle("Atenção");
                mensagemDlg.setMessage("Confirma a exclusão deste item?");
                mensagemDlg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes by the position captured when this row was built.
                        ItensPedido.removerItemPedido( position);

                        //ATUALIZA A LISTA DE ITENS DO PEDIDO
                        if(context instanceof ItensPedidoActivity)
                            ((ItensPedidoActivity) context).atualizaLista();

                    }
                });

                mensagemDlg.setNegativeButton("Não", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });


                AlertDialog dialog = mensagemDlg.create();
                dialog.show();
            }
        });

        return view;
    }

}
