/*
 * Shows the current company's tables or comandas as a grid and sends taps, context-menu choices
 * and number searches to item entry, item viewing or pre-closing screens. Every reload goes
 * through atualizaLista. It fetches the list with ListaMesa.getLista on a worker thread and swaps
 * a new adapter into the grid on the UI thread, while flag_semaforo normally lets only one load
 * run at a time. Reloads start on creation, on swipe, on a sale-type change, after each child
 * screen returns, and every few seconds from a Timer that runs between onResume and onPause.
 * Results from child screens are written to the database in onActivityResult before the reload.
 */
package jalvelix.lecheffmovel.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.adapter.ListaMesaAdapter;
import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.dao.ItensPedido;
import jalvelix.lecheffmovel.dao.ListaMesa;
import jalvelix.lecheffmovel.db.DB;

public class ListaMesasActivity extends Activity
{
    /**
     * Refresh period in seconds for the Timer; with 3 the task runs every 3000 ms after a first
     * delay of 10 s.
     */
    private static final int INTERVALO_ATUALIZACAO = 3;
    private PowerManager.WakeLock wl = null;
    private GridView gridViewMesa;
    private TextView txUsuario;
    /**
     * Static, so every instance of this screen shares the adapter and the last loaded list.
     */
    static ListaMesaAdapter adapter;
    private Timer relogio;
    TimerTask tarefa;
    /**
     * Replaced on each completed fetch and read by buscaMesa.
     */
    static ArrayList<ListaMesa> lista;
    private SwipeRefreshLayout swipeRefreshListaMesa;
    private int idEmpresa;
    private int idUsuario;
    private RadioGroup radioGroupTipoVenda;
    /**
     * Sale type passed to getLista and to item entry: "M" for tables, "C" for comandas, set by the
     * two radio buttons.
     */
    private String tipoVendaSelecionada;
    /**
     * The most recent load thread; forced reloads interrupt it before starting a new one.
     */
    private Thread th = null;
    /**
     * True when no load is in progress. atualizaLista clears it before starting a load and the
     * UI-thread callback sets it back. Radio changes and returns from request 999 set it to true
     * directly, so their reload is not skipped.
     */
    private boolean flag_semaforo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lista_mesas);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "jalvelix.lecheffmovel");
        // A partial wake lock keeps the CPU running so the timer refresh continues. It is released
        // when the screen is destroyed.
        wl.acquire();

        // Company and user ids are read once here and used for every query and intent on this
        // screen.
        idEmpresa           = ((LeCheffMovel)getApplication()).getIdEmpresa();
        idUsuario           = LeCheffMovel.getIdUsuario();
        gridViewMesa        = findViewById(R.id.gridViewMesa);
        txUsuario           = findViewById(R.id.textViewUsuario);
        swipeRefreshListaMesa = findViewById(R.id.swipeRefreshListaMesa);

        txUsuario.setText("Usuário: " + ((LeCheffMovel)getApplication()).getNomeUsuario());
        tipoVendaSelecionada = "M";
        radioGroupTipoVenda = findViewById(R.id.radioGroupTipoVenda);

        // The grid width comes from app settings but never drops below two columns; a setting of 0
        // or 1 yields 2.
        int numeroColunas = ((LeCheffMovel)getApplication()).getNumeroColunasGradeMesa();
        if(numeroColunas < 2)
            numeroColunas = 2;

        gridViewMesa.setNumColumns(numeroColunas);
        // The menu ids 1, 2 and 3 are the cases handled in onContextItemSelected.
        gridViewMesa.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
        {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                menu.add(0,1,0,"Inserir itens");
                menu.add(0,2,0,"Ver itens");
                menu.add(0,3,0,"Pre fechamento");
            }
        });

        // Both scroll listeners are registered only on API 23 and later, so on older devices a
        // touch scroll never clears the refresh flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            gridViewMesa.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                }
            });

            gridViewMesa.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    // Clearing the flag lets a pending timer refresh skip replacing the adapter
                    // mid-drag.
                    if(scrollState == SCROLL_STATE_TOUCH_SCROLL)
                        ListaMesa.FLAG_ATUALIZA_LISTA = false;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {

                }
            });
        }

        // Switching between tables and comandas forces a new load. The semaphore is reset and the
        // running load thread is interrupted, so the guard in atualizaLista does not skip the
        // request.
        radioGroupTipoVenda.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int optionId)
            {
                if(optionId == R.id.radioButtonTipoMesa)
                    tipoVendaSelecionada = "M";
                else if(optionId == R.id.radioButtonTipoComanda)
                    tipoVendaSelecionada = "C";

                flag_semaforo = true;
                if(th != null)
                    th.interrupt();

                atualizaLista(false);
            }
        });

        // A swipe asks for an unconditional reload. If a load is already running, nothing new
        // starts, but the spinner is still stopped at the end of atualizaLista.
        swipeRefreshListaMesa.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    atualizaLista(false);
                }
            }
        );

        // A tap behaves like the "Inserir itens" context choice.
        gridViewMesa.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ListaMesa item = ((ListaMesa)parent.getAdapter().getItem(position));
                cliqueMesa(item);
            }
        });

        // The first load uses the default type "M" unconditionally; the timer starts later, in
        // onResume.
        atualizaLista(tipoVendaSelecionada,false);
    }

    /**
     * Leaving asks for confirmation. On yes, all of the app's notifications are cancelled and the
     * static user id is reset to 0 before the screen finishes.
     */
    @Override
    public void onBackPressed()
    {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle("Atenção");
        alerta.setMessage("Deseja sair?");
        alerta.setIcon(android.R.drawable.ic_delete);
        alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancelAll();
                LeCheffMovel.setIdUsuario(0);

                finish();
            }
        });

        alerta.setNegativeButton("Não", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        alerta.create().show();
    }

    /**
     * Request code 1 returns from item entry (lancaItem), 2 from the pre-closing screen and 999
     * from the item viewer. Every result ends in a reload, including one with no data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode == 1)
        {
            if(data != null)
            {
                DB db;
                // A missing id_venda extra yields 0. The sale total is recomputed by the database
                // function fn_calcula_total_venda for this sale and company.
                int idVenda = data.getIntExtra("id_venda",0);

                db = new DB();
                db.execute(String.format("select fn_calcula_total_venda(%d,%d);",idVenda,idEmpresa));
                if(!db._status)
                {
                    String msg = db.get_mensagem();
                    AlertDialog.Builder alerta = new AlertDialog.Builder(this);
                    alerta.setTitle("Atenção");
                    alerta.setMessage("Erro ao atualizar a venda! Detalhes: " + msg);
                    alerta.create().show();
                }
            }
        }
        else if(requestCode == 2 && data != null)
        {
            DB db = new DB();
            // Missing extras default to 0 for the counts and to true for the service charge.
            int idVenda                 = data.getIntExtra("id_venda",0);
            int quantidade_clientes     = data.getIntExtra("quantidade_clientes",0);
            int quantidade_couvert_masc = data.getIntExtra("quantidade_couvert_masc",0);
            int quantidade_couvert_fem  = data.getIntExtra("quantidade_couvert_fem",0);
            boolean txServico           = data.getBooleanExtra("txServico",true);

            // Pre-closing sets the sale status to 21, stamps the time and user, sets
            // imprimir_prefechamento_mobile and stores the head and cover counts. Status 21 is one
            // of the two states from which the context menu allows pre-closing again.
            db.execute(String.format("update venda set sit_001=21, dat_001_2=localtimestamp, " +
                            " usu_001_2=%d, imprimir_prefechamento_mobile=true, " +
                            " nro_pessoas=%d, nro_couvert_m=%d, nro_couvert_f=%d, tx_servico=%b " +
                            "  where emp_001=%d and ven_001=%d",
                    idUsuario,
                    quantidade_clientes,quantidade_couvert_masc,quantidade_couvert_fem,txServico,
                    idEmpresa,idVenda));

            if(!db._status)
            {
                String msg = db.get_mensagem();
                AlertDialog.Builder alerta = new AlertDialog.Builder(this);
                alerta.setTitle("Atenção");
                alerta.setMessage("Erro ao atualizar a venda! Detalhes: " + msg);
                alerta.create().show();
            }
        }

        // Both branches reload unconditionally. After the item viewer, the semaphore is also reset
        // and the running load is interrupted, so this reload cannot be skipped.
        if(requestCode == 999)
        {
            flag_semaforo = true;
            if(th != null)
                th.interrupt();
            atualizaLista(false);
        }
        else
            atualizaLista(false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The position comes from the long-pressed grid cell, and the item is read from the grid's
        // current adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int p = info.position;
        ListaMesa lm = (ListaMesa) gridViewMesa.getAdapter().getItem(p);
        Intent it;

        switch (item.getItemId())
        {
            // Inserir itens
            case 1:
            {
                cliqueMesa(lm);
                break;
            }

            // Ver itens
            case 2:
            {
                // The selected table is also handed to ItensPedido statically before the viewer
                // opens. Request code 999 makes its return force a reload.
                ItensPedido.setMesa(lm);
                it = new Intent(ListaMesasActivity.this,ItensVendaActivity.class);
                it.putExtra("id_venda",lm.getIdVenda());
                it.putExtra("nome_mesa",lm.getDescricao());
                it.putExtra("id_mesa",lm.getIdMesa());
                it.putExtra("tipo_venda",lm.getTipoVenda());
                it.putExtra("numero_mesa",lm.getNumeroMesa());
                startActivityForResult(it,999);
                break;
            }

            // Pre fechamento
            case 3:
            {
                // Pre-closing is offered only for status 8 or 21. The result comes back as request
                // 2, where the chosen counts are written to the sale.
                if(lm.getStatus() == 8 || lm.getStatus() == 21)
                {
                    it = new Intent(ListaMesasActivity.this, MesaFechamentoActivity.class);
                    it.putExtra("id_venda", lm.getIdVenda());
                    it.putExtra("nome_mesa", lm.getDescricao());
                    it.putExtra("quantidade_clientes", lm.getQuantidadeClientes());
                    it.putExtra("quantidade_couvert_masc", lm.getQuantidadeCouvertMasc());
                    it.putExtra("quantidade_couvert_fem", lm.getQuantidadeCouvertFem());
                    it.putExtra("txServico", lm.isTxServico());
                    startActivityForResult(it, 2);
                }
                else
                    Toast.makeText(getApplicationContext(),
                            "Não é possível fazer o pré fechamento dessa venda!",Toast.LENGTH_LONG).show();
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The flag is passed on as pSomenteSeNecessario. False loads unconditionally; true, which only
     * the timer passes, lets a touch scroll made after the call cancel the grid swap.
     */
    private void atualizaLista(boolean forcar)
    {
        atualizaLista(tipoVendaSelecionada,forcar);
    }

    /**
     * Synchronized because both the timer thread and the UI thread call it. FLAG_ATUALIZA_LISTA is
     * set to true first, so only a touch scroll after this call can clear it. When flag_semaforo
     * is false, a load is already running and the call only stops the swipe spinner.
     */
    private synchronized void atualizaLista(final String pTipoVenda,final boolean pSomenteSeNecessario)
    {
        ListaMesa.FLAG_ATUALIZA_LISTA = true;
        if(flag_semaforo)
        {
            flag_semaforo = false;
            // The progress bar is shown from a short separate thread that posts to the UI thread,
            // so this also works when called from the timer thread. Exceptions from the view
            // lookup are ignored.
            new Thread(new Runnable() {
                public void run()
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            try
                            { findViewById(R.id.progressBar).setVisibility(View.VISIBLE); }
                            catch(Exception e) {}
                        }
                    });
                }
            }).start();

            if(!pSomenteSeNecessario)
            {
                th = new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        Log.w(LeCheffMovel.TAG, "Rodando a thread.");
                        ListaMesa lista_mesa = new ListaMesa(idEmpresa, "");
                        // The static lista is replaced from the worker thread. buscaMesa reads it on
                        // the UI thread, so it searches whichever list was loaded last; the context
                        // menu takes its position from the grid's adapter.
                        lista = lista_mesa.getLista(pTipoVenda);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                adapter = new ListaMesaAdapter(ListaMesasActivity.this, lista);
                                adapter.notifyDataSetChanged();
                                gridViewMesa.setAdapter(adapter);
                                try {
                                    findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                                }   catch(Exception e) {}

                                // The semaphore reopens only after the adapter is set, so timer
                                // ticks cannot start a second load in the meantime.
                                flag_semaforo = true;
                            }
                        });
                    }
                });
            }
            else
            {
                // Timer path: the list is fetched and swapped only while FLAG_ATUALIZA_LISTA is
                // still true, checked once on the worker and again on the UI thread. If a touch
                // scroll cleared it, only the spinner is hidden and the semaphore reopened.
                th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.w(LeCheffMovel.TAG, "Rodando a thread.");

                        if(ListaMesa.FLAG_ATUALIZA_LISTA)
                        {
                            ListaMesa lista_mesa = new ListaMesa(idEmpresa, "");
                            lista = lista_mesa.getLista(pTipoVenda);
                        }

                        runOnUiThread(new Runnable() {
                            public void run() {
                                if(ListaMesa.FLAG_ATUALIZA_LISTA)
                                {
                                    adapter = new ListaMesaAdapter(ListaMesasActivity.this, lista);
                                    adapter.notifyDataSetChanged();
                                    gridViewMesa.setAdapter(adapter);
                                }
                                try {
                                    findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                                } catch(Exception e) {}

                                flag_semaforo = true;
                            }
                        });
                    }
                });
            }
            th.setPriority(Thread.MAX_PRIORITY);
            th.start();
        }
        // Runs on every call, whether or not a load was started.
        swipeRefreshListaMesa.setRefreshing(false);
    }

    /**
     * Opens item entry for a sale with request code 1; its result recomputes the sale total. The
     * sale type sent is the screen's current selection, not the table's own type.
     */
    public void lancaItem(ListaMesa lm)
    {
        Intent it = new Intent(ListaMesasActivity.this,ItensPedidoActivity.class);
        it.putExtra("id_venda",lm.getIdVenda());
        it.putExtra("nome_mesa",lm.getDescricao());
        it.putExtra("tipovenda",tipoVendaSelecionada.toString());
        startActivityForResult(it,1);
    }

    /**
     * Status 8 goes straight to item entry. Status 4 first needs an open cash register, then a
     * confirmation, then opening a sale with that register and this device's name. Item entry
     * starts only when lm._status reports success. Any other status is refused with a toast.
     */
    public void cliqueMesa(final ListaMesa lm)
    {
        if(lm.getStatus() == 8)
            lancaItem(lm);
        else if(lm.getStatus() == 4)
        {
            LeCheffMovel app = ((LeCheffMovel)getApplicationContext());
            boolean caixaOK = app.carregaCaixa();
            if(caixaOK == false)
                Toast.makeText(getApplicationContext(),"O caixa não encontra-se aberto!",Toast.LENGTH_LONG).show();
            else
            {
                AlertDialog.Builder alerta = new AlertDialog.Builder(this);
                alerta.setTitle("Atenção");
                alerta.setMessage("Confirma a abertura da mesa?");
                alerta.setIcon(android.R.drawable.ic_dialog_alert);
                alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        LeCheffMovel app = ((LeCheffMovel)getApplicationContext());
                        lm.abreVendaMesa(app.getIdCaixa(),app.getNomeDispositivo());
                        if(lm._status)
                            lancaItem(lm);
                        else
                            Toast.makeText(getApplicationContext(), lm._mensagem, Toast.LENGTH_LONG).show();
                    }
                });
                alerta.setNegativeButton("Não", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                alerta.create().show();
            }
        }
        else
            Toast.makeText(getApplicationContext(),"Não é possível lançar nesta mesa!",Toast.LENGTH_LONG).show();
    }

    /**
     * Finds the typed number in the loaded list and acts as if that cell were tapped. If nothing
     * matches while comandas are shown and the number lies inside the app's comanda range,
     * inclusive, it offers to open a new comanda. With a range of 1 to 500, typing an unlisted 42
     * asks to open COMANDA 42.
     */
    public void buscaMesa(View v)
    {
        final EditText ebuscaMesa = findViewById(R.id.editTextBuscaMesa);
        // lista is null until the first load finishes, so a search before that does nothing.
        if(ebuscaMesa.getText().toString().isEmpty() || lista == null)
            return;

        // A number too long for an int is searched as -1, which no table or comanda has.
        int numero;
        // Non-numeric text, such as "12a", also falls into the catch below.
        try {
            numero = Integer.parseInt(ebuscaMesa.getText().toString());
        } catch (NumberFormatException e) {
            numero = -1;
        }
        final int numeroProcura = numero;
        final int numeroComandaInicio = ((LeCheffMovel)getApplication()).getNumeroComandaInicio();
        final int numeroComandaFim = ((LeCheffMovel)getApplication()).getNumeroComandaFim();
        boolean encontrou = false;

        // The first cell with the number wins, and the field is cleared only on a match.
        for(ListaMesa lm : lista)
        {
            if(lm.getNumeroMesa() == numeroProcura)
            {
                encontrou = true;
                cliqueMesa(lm);
                ebuscaMesa.setText("");
                break;
            }
        }

        if(encontrou == false)
        {
            if(tipoVendaSelecionada.equalsIgnoreCase("C") && numeroProcura >= numeroComandaInicio && numeroProcura <= numeroComandaFim)
            {
                AlertDialog.Builder alerta = new AlertDialog.Builder(this);
                alerta.setTitle("Atenção");
                alerta.setIcon(android.R.drawable.ic_input_add);
                alerta.setMessage(String.format("Confirma a abertura da comanda %d?",numeroProcura));
                alerta.setPositiveButton("Sim",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                         // The new comanda is built locally with type "C"; it is not added to
                         // lista or to the grid here.
                         ListaMesa novaMesa = new ListaMesa(((LeCheffMovel)getApplication()).getIdEmpresa(),"C");
                         novaMesa.setNumeroMesa(numeroProcura);
                         novaMesa.setDescricao(String.format("COMANDA %d",numeroProcura));
                         // As in cliqueMesa, item entry starts only if opening the sale succeeded.
                         novaMesa.abreVendaMesa(((LeCheffMovel)getApplicationContext()).getIdCaixa(),((LeCheffMovel)getApplicationContext()).getNomeDispositivo());
                        if(novaMesa._status)
                            lancaItem(novaMesa);
                        else
                            Toast.makeText(getApplicationContext(), novaMesa._mensagem, Toast.LENGTH_LONG).show();
                    }
                });
                alerta.setNegativeButton("Não",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                alerta.create().show();
                return;
            }
            // Outside the comanda range, or while tables are shown, the miss is reported with a
            // toast naming the current type.
            String txt = "";
            if(tipoVendaSelecionada.equalsIgnoreCase("M"))
                txt = String.format("%s não encontrada!","Mesa");
            else
                txt = String.format("%s não encontrada!", "Comanda");

            Toast.makeText(getApplicationContext(),txt,Toast.LENGTH_LONG).show();

        }
    }

    /**
     * The first run waits 10 s, then repeats every segundosIntervalo seconds on the Timer's own
     * thread, always as a conditional reload.
     */
    private void iniciaTimerStatusMesas(int segundosIntervalo)
    {
        // A new Timer is created on every resume; paraTimerStatusMesas cancels the one before, so
        // its thread ends.
        relogio = new Timer();
        tarefa = new TimerTask()
        {
            @Override
            public void run()
            {
                Log.w(LeCheffMovel.TAG, "Rodando timer para atualizar a lista...");
                atualizaLista(true);
            }
        };
        relogio.schedule(tarefa, 10000L, (1000 * segundosIntervalo));
    }

    /**
     * Cancels the task, removes cancelled tasks from the queue and stops the Timer thread; any
     * exception is ignored.
     */
    private void paraTimerStatusMesas()
    {
        try
        {
            if (relogio != null)
            {
                if (tarefa != null)
                    tarefa.cancel();
                relogio.purge();
                relogio.cancel();
            }
        }   catch(Exception e) {}
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Periodic refresh runs only while the screen is in the foreground: it starts here and
        // stops in onPause.
        iniciaTimerStatusMesas(INTERVALO_ATUALIZACAO);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        paraTimerStatusMesas();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The check guards release, because releasing a reference-counted wake lock that is not
        // held throws an exception.
        if (wl.isHeld())
            wl.release();
    }
}
