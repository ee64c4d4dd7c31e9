/*
 * Shows the company's open tables or comandas in a grid and sends each one to item entry, item
 * viewing or pre-closing. atualizaLista reloads the list for the selected sale type ("M" or "C").
 * It runs from onCreate, the radio group, swipe refresh and every activity result, and it replaces
 * both the adapter and the field lista that context-menu positions index into. A tap, or a number
 * found by buscaMesa, goes through cliqueMesa, which may open the sale first and then starts item
 * entry with request code 1. Pre-closing starts with request code 2, and onActivityResult writes
 * either outcome to the database through DB before refreshing.
 */
package jalvelix.lecheffmovel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvelix.lecheffmovel.db.DB;

public class ListaMesasActivity extends Activity
{
    /**
     * Current rows of the grid, in adapter order; each atualizaLista replaces it, so context-menu
     * positions and buscaMesa read what is on screen.
     */
    private ArrayList<ListaMesa> lista;
    private GridView gridViewMesa;
    private TextView txUsuario;
    /**
     * Sale type passed to ListaMesa.getLista: "M" for tables and "C" for comandas. It starts as
     * "M" and then follows the radio group.
     */
    private String tipoVendaSelecionada;
    private RadioGroup radioGroupTipoVenda;
    /**
     * Company and user ids are read once in onCreate and used in every SQL statement built here.
     */
    private int idEmpresa;
    private int idUsuario;
    private SwipeRefreshLayout swipeRefreshListaMesa;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lista_mesas);
        idEmpresa = ((LeCheffMovel) getApplication()).getIdEmpresa();
        idUsuario = LeCheffMovel.getIdUsuario();
        gridViewMesa = findViewById(R.id.gridViewMesa);
        txUsuario = findViewById(R.id.textViewUsuario);
        swipeRefreshListaMesa = findViewById(R.id.swipeRefreshListaMesa);
         txUsuario.setText("Usuário: " + ((LeCheffMovel) getApplication()).getNomeUsuario());
        tipoVendaSelecionada = "M";
        radioGroupTipoVenda = findViewById(R.id.radioGroupTipoVenda);

        // Ajusta grade de acordo com os parâmetros do módulo
        int colunas = ((LeCheffMovel) getApplication()).getNumeroColunasGradeMesa();
        // A parameter below 2, such as 0 or 1, still gives a two-column grid.
        if (colunas<2) colunas = 2;
        gridViewMesa.setNumColumns(colunas);

        gridViewMesa.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
        {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // Item ids 1 to 3 are the cases switched on in onContextItemSelected.
                menu.add(0, 1, 0, "Lançar itens");
                menu.add(0, 2, 0, "Visualizar itens");
                menu.add(0, 3, 0, "Pre fechamento da venda");
            }
        });

        radioGroupTipoVenda.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // A checked id that matches neither button keeps the previous type, but the list
                // is still reloaded.
                if (checkedId == R.id.radioButtonTipoMesa)
                    tipoVendaSelecionada = "M";
                else if (checkedId == R.id.radioButtonTipoComanda)
                    tipoVendaSelecionada = "C";
                atualizaLista();
            }
        });

        swipeRefreshListaMesa.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                atualizaLista();
            }
        });
        // First load of the grid; the setRefreshing(false) at its end does nothing when no refresh
        // is in progress.
        atualizaLista(tipoVendaSelecionada);
    }

    @Override
    public void onBackPressed()
    {
        // Back asks for confirmation; only "Sim" finishes the activity, and "Não" just closes the
        // dialog.
        AlertDialog.Builder mensagemDlg = new AlertDialog.Builder(this);
        mensagemDlg.setTitle("Atenção");
        mensagemDlg.setMessage("Deseja sair?");
        mensagemDlg.setPositiveButton("Sim", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });
        mensagemDlg.setNegativeButton("Não", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        AlertDialog dialog = mensagemDlg.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes back from ItensPedidoActivity, started by lancaItem; resultCode is
        // not checked, only that data came back.
        if (requestCode == 1)
        {
            if (data != null)
            {
                // A missing id_venda reads as 0 and is passed to the function as is.
                int idVenda = data.getIntExtra("id_venda", 0);
                DB db = new DB();
                // After items were launched, asks the database function fn_calcula_total_venda to
                // recompute the total of this sale for this company.
                db.execute(String.format("select fn_calcula_total_venda(%d,%d);" ,idVenda,idEmpresa));
                // On failure the DB message is shown in a dialog, and the list is still refreshed
                // below.
                if (!db._status)
                {
                    String mensagem = db.get_mensagem();
                    AlertDialog.Builder mensagemDlg = new AlertDialog.Builder(this);
                    mensagemDlg.setTitle("Atenção");
                    mensagemDlg.setMessage("Erro ao atualizar a venda! Detalhes: " + mensagem);
                    AlertDialog dialog = mensagemDlg.create();
                    dialog.show();
                }
            }
        }
        else if (requestCode == 2)
        {
            if (data != null)
            {
                // Request code 2 comes back from MesaFechamentoActivity; the counts it returns, 0
                // when absent, are written to the sale row.
                DB db = new DB();
                int idVenda = data.getIntExtra("id_venda", 0);
                int quantidadeClientes = data.getIntExtra("quantidade_clientes", 0);
                int quantidadeCouvertMasc = data.getIntExtra("quantidade_couvert_masc", 0);
                int quantidadeCouvertFem = data.getIntExtra("quantidade_couvert_fem", 0);

                // Moves the sale to status 21, stamps the time and user, sets the mobile
                // pre-closing print flag and stores the people and couvert counts. Status 21 is
                // one of the two that case 3 of the context menu accepts, so a pre-closed sale can
                // be pre-closed again.
                String sql = String.format("update venda set sit_001=21, dat_001_2=localtimestamp,  usu_001_2=%d, imprimir_prefechamento_mobile=true,  nro_pessoas=%d, nro_couvert_m=%d, nro_couvert_f=%d  where emp_001=%d and ven_001=%d",
                        idUsuario,
                        quantidadeClientes,
                        quantidadeCouvertMasc,
                        quantidadeCouvertFem,
                        idEmpresa,
                        idVenda);

                db.execute(sql);
                if (!db._status)
                {
                    String mensagem = db.get_mensagem();
                    AlertDialog.Builder mensagemDlg = new AlertDialog.Builder(this);
                    mensagemDlg.setTitle("Atenção");
                    mensagemDlg.setMessage("Erro ao atualizar a venda! Detalhes: " + mensagem);
                    AlertDialog dialog = mensagemDlg.create();
                    dialog.show();
                }
            }
        }
        // Runs for every request code, including results with no data, so the grid shows the state
        // after any child activity returns.
        atualizaLista();
    }

    public boolean onContextItemSelected(MenuItem item)
    {
        // The menu info carries the grid position, which indexes lista because the adapter was
        // built from that same list.
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int posicao = contextMenuInfo.position;
        final ListaMesa mesa = lista.get(posicao);
        switch (item.getItemId())
        {
            case 1:
                cliqueMesa(mesa);
                break;
            case 2:
                // ItensPedido holds the table as shared state for ItensVendaActivity, which is
                // started without a request code, so no result comes back here.
                ItensPedido.setMesa(mesa);
                Intent intent = new Intent(this, ItensVendaActivity.class);
                intent.putExtra("id_venda", mesa.getIdVenda());
                intent.putExtra("nome_mesa", mesa.getDescricao());
                startActivity(intent);
                break;
            case 3:
                // Only status 8 or 21 may be pre-closed; any other status gets a toast.
                if ((mesa.getStatus()==8) || (mesa.getStatus()==21))
                {
                    intent = new Intent(this, MesaFechamentoActivity.class);
                    intent.putExtra("id_venda", mesa.getIdVenda());
                    intent.putExtra("nome_mesa", mesa.getDescricao());
                    intent.putExtra("quantidade_clientes", mesa.getQuantidadeClientes());
                    intent.putExtra("quantidade_couvert_masc", mesa.getQuantidadeCouvertMasc());
                    intent.putExtra("quantidade_couvert_fem", mesa.getQuantidadeCouvertFem());
                    // The current counts are sent so the screen starts from the stored values; the
                    // edited counts come back in onActivityResult under request code 2.
                    startActivityForResult(intent, 2);
                }
                else Toast.makeText(getApplicationContext(), "Não é possível fazer o pré fechamento dessa venda!", Toast.LENGTH_LONG).show();
                break;
        }
        // The result of super is returned even when an item was handled here.
        return super.onContextItemSelected(item);
    }

    private void atualizaLista()
    {
        atualizaLista(tipoVendaSelecionada);
    }

    private void atualizaLista(String tipoVenda)
    {
        // Each reload builds a fresh list through a ListaMesa with an empty type, filtered by the
        // given sale type.
        lista = new ListaMesa(idEmpresa,"").getLista(tipoVenda);
        gridViewMesa.setAdapter(new ListaMesaAdapter(this, lista));
        gridViewMesa.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Reads the item from the adapter rather than from lista; both hold the same
                // objects.
                final ListaMesa mesa = (ListaMesa) parent.getAdapter().getItem(position);
                cliqueMesa(mesa);
            }
        });
        // Stops the swipe spinner once the grid has been rebuilt.
        swipeRefreshListaMesa.setRefreshing(false);
    }

    public void lancaItem(ListaMesa mesa)
    {
        Intent intent = new Intent(this, ItensPedidoActivity.class);
        intent.putExtra("id_venda", mesa.getIdVenda());
        intent.putExtra("nome_mesa", mesa.getDescricao());
        // Request code 1 makes onActivityResult recalculate the sale total when the item screen
        // returns.
        startActivityForResult(intent, 1);
    }

    public void cliqueMesa(final ListaMesa mesa)
    {
        // Status 8: lança itens direto; status 4: pede confirmação e abre a venda antes
        if (mesa.getStatus() == 8)
        {
            lancaItem(mesa);
        }
        else if (mesa.getStatus() == 4)
        {
            // Opening a sale needs the cash register to be open, as reported by carregaCaixa.
            if (!((LeCheffMovel) getApplicationContext()).carregaCaixa())
            {
                Toast.makeText(getApplicationContext(), "O caixa não encontra-se aberto!", Toast.LENGTH_LONG).show();
            }
            else
            {
                AlertDialog.Builder mensagemDlg = new AlertDialog.Builder(this);
                mensagemDlg.setTitle("Atenção");
                mensagemDlg.setMessage("Confirma a abertura da mesa?");
                mensagemDlg.setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Opens the sale with the register id and the device name. The table's
                        // _status and _mensagem report the outcome, and only success continues to
                        // item entry.
                        mesa.abreVendaMesa(((LeCheffMovel) getApplicationContext()).getIdCaixa(), ((LeCheffMovel) getApplicationContext()).getNomeDispositivo());
                        if (mesa._status)
                            lancaItem(mesa);
                        else
                            Toast.makeText(getApplicationContext(), mesa._mensagem, Toast.LENGTH_LONG).show();
                    }
                });
                mensagemDlg.setNegativeButton("Não", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                AlertDialog dialog = mensagemDlg.create();
                dialog.show();
            }
        }
        else
            Toast.makeText(getApplicationContext(), "Não é possível lançar nesta mesa!", Toast.LENGTH_LONG).show();
    }

    public void buscaMesa(View v)
    {
        // Empty text does nothing at all, not even a toast.
        EditText edBuscaMesa = findViewById(R.id.editTextBuscaMesa);
        boolean encontrou = false;
        if (!edBuscaMesa.getText().toString().isEmpty())
        {
            // The digits are parsed as int; text that is no int is searched as -1, which no table or
            // comanda has.
            int numero;
            try {
                numero = Integer.parseInt(edBuscaMesa.getText().toString());
            } catch (NumberFormatException e) {
                numero = -1;
            }
            final int numeroMesa = numero;
            int comandaInicio = ((LeCheffMovel) getApplication()).getNumeroComandaInicio();
            int comandaFim = ((LeCheffMovel) getApplication()).getNumeroComandaFim();
            // The first table whose number matches is used; it gets the same handling as a tap,
            // and only then is the field cleared.
            for (final ListaMesa mesa: lista)
            {
                if (mesa.getNumeroMesa() == numeroMesa)
                {
                    cliqueMesa(mesa);
                    edBuscaMesa.setText("");
                    encontrou = true;
                    break;
                }
            }
            if (!encontrou)
            {
                // When nothing matches in comanda mode, a number inside the configured comanda
                // range offers to open a new comanda. For example, with a range of 100 to 199,
                // typing 150 asks to open comanda 150. Outside the range, or in table mode, a
                // not-found toast is shown.
                if ((tipoVendaSelecionada.equalsIgnoreCase("C")) && (numeroMesa>=comandaInicio) && (numeroMesa<=comandaFim))
                {
                    AlertDialog.Builder mensagemDlg = new AlertDialog.Builder(this);
                    mensagemDlg.setTitle("Atenção");
                    mensagemDlg.setMessage(String.format("Confirma a abertura da comanda %d?",numeroMesa));
                    mensagemDlg.setPositiveButton("Sim", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The new comanda is built locally with type "C", the typed number and
                            // a description such as "COMANDA 150", then opened like a table with
                            // status 4.
                            ListaMesa mesa = new ListaMesa(((LeCheffMovel) getApplication()).getIdEmpresa(), "C");
                            mesa.setNumeroMesa(numeroMesa);
                            mesa.setDescricao(String.format("COMANDA %d", numeroMesa));
                            mesa.abreVendaMesa(((LeCheffMovel) getApplicationContext()).getIdCaixa(), ((LeCheffMovel) getApplicationContext()).getNomeDispositivo());
                            if (mesa._status)
                                lancaItem(mesa);
                            else
                                Toast.makeText(getApplicationContext(), mesa._mensagem, Toast.LENGTH_LONG).show();
                        }
                    });
                    mensagemDlg.setNegativeButton("Não", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    AlertDialog dialog = mensagemDlg.create();
                    dialog.show();

                }
                else
                {
                    // The message names Mesa or Comanda according to the current sale type.
                    String msg = "%s não encontrada!";
                    if (tipoVendaSelecionada.equalsIgnoreCase("M"))
                        msg = String.format(msg, "Mesa");
                    else
                        msg = String.format(msg, "Comanda");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
