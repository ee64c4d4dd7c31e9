/*
 * Represents one table or tab sale of a company and runs the database work around it. getLista
 * reads every table or tab of one sale type in a single query and builds one ListaMesa per row,
 * choosing an icon from the row's status. abreVendaMesa inserts a new sale when none is active and
 * keeps its key in idVenda. preFechamento later moves that sale to situation 21, but only if it
 * has qualifying items. Each method opens its own DB and reports outcomes through the inherited
 * _mensagem and _status instead of throwing.
 */
package jalvelix.lecheffmovel.dao;

import android.util.Log;

import java.sql.ResultSet;
import java.util.ArrayList;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.business.BuscaProduto;
import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.business._Default;
import jalvelix.lecheffmovel.db.DB;

public class ListaMesa extends _Default {
    /**
     * Table number for tables, or the tab number (ven_026) for tabs; abreVendaMesa uses it only
     * when the sale type is not M.
     */
    private int numeroMesa;
    private String descricao = "";
    private double valor;
    /**
     * Sale key ven_001, filled by abreVendaMesa or getLista; preFechamento needs it set
     * beforehand, since it filters vendaitem and venda by it.
     */
    private int idVenda;
    /**
     * Situation code of the sale, or of the table when it has no sale; getLista maps 4, 8 and 15
     * to distinct icons and every other code to the closed icon.
     */
    private int status;
    /**
     * Android drawable resource id taken from R.drawable, chosen from status and sale type.
     */
    private int indiceImagem;
    /**
     * Table key compared with venda.ven_025; tab rows carry SQL null here, which ResultSet.getInt
     * turns into 0.
     */
    private int idMesa;
    /**
     * Filled from LeCheffMovel at construction and written as the opening user (usu_001_1) and the
     * pre-closing user (usu_001_2).
     */
    private int idUsuario;
    private String tipoVenda; // == M=mesa e C=comanda
    /**
     * Starts as an empty list in the constructor; no method here adds to it.
     */
    private ArrayList<BuscaProduto> itensPedido;
    /**
     * Defaults to 1 in the constructor, the same fallback getLista's query applies with
     * coalesce(nro_pessoas, 1).
     */
    private int quantidadeClientes; // nro de clientes da mesa
    private int quantidadeCouvertMasc;
    private int quantidadeCouvertFem;

    private boolean txServico = true; // define se a venda tera taxa de serviço (garçon)
    private int idEmpresa;

    public int getQuantidadeClientes() {
        return quantidadeClientes;
    }

    public void setQuantidadeClientes(int nroClientes) {
        this.quantidadeClientes = nroClientes;
    }

    public int getQuantidadeCouvertMasc() {
        return quantidadeCouvertMasc;
    }

    public void setQuantidadeCouvertMasc(int qtdCouvert) {
        this.quantidadeCouvertMasc = qtdCouvert;
    }

    public int getQuantidadeCouvertFem() {
        return quantidadeCouvertFem;
    }

    public void setQuantidadeCouvertFem(int qtdCouvert) {
        this.quantidadeCouvertFem = qtdCouvert;
    }

    public static boolean FLAG_ATUALIZA_LISTA = false;

    public int getIdEmpresa() {return idEmpresa;}

    /**
     * Sets the same defaults that getLista's query gives a table without a sale: one client and
     * zero couverts of each kind.
     */
    public ListaMesa(int idEmpresa, String _tipoVenda ){
        tipoVenda = _tipoVenda;
        this.idEmpresa = idEmpresa;
        idUsuario = LeCheffMovel.getIdUsuario();
        itensPedido = new ArrayList<BuscaProduto>();
        quantidadeClientes = 1;
        quantidadeCouvertMasc = 0;
        quantidadeCouvertFem = 0;
    }

    public int getIndiceImagem() {
        return indiceImagem;
    }

    public void setIndiceImagem(int indiceImagem) {
        this.indiceImagem = indiceImagem;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNumeroMesa() {
        return numeroMesa;
    }

    public void setNumeroMesa(int numeroMesa) {
        this.numeroMesa = numeroMesa;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public int getIdVenda() {
        return idVenda;
    }

    public void setIdVenda(int idVenda) {
        this.idVenda = idVenda;
    }

    public int getIdMesa(){return idMesa;}

    public void setIdMesa(int _idMesa){ idMesa = _idMesa;}

    public String getTipoVenda(){return tipoVenda;}

    /**
     * Returns true once the update is sent; whether the update itself worked is only visible in
     * _status and _mensagem, copied from db. Returns false when there are no qualifying items,
     * when the query returns null, or on any exception.
     */
    public boolean preFechamento(){
        try {
        DB db = new DB();
        // verifica se a comanda possui itens

        ResultSet reader = db.execute(String.format("select count(1)>0 from vendaitem where ven_001=%d and emp_001=%d and sit_001 not in (0,1,2,3)",
                        idVenda, idEmpresa));
        // A null reader means the count query itself could not run, which is reported as a failure
        // to close the sale.
        if (reader != null){
            // A count query always yields exactly one row, so a single next() lands on the boolean
            // from count(1)>0. For example, two items in situation 5 give true, while only items
            // in situations 0 to 3 give false.
            reader.next();
            if (reader.getBoolean(1)) {
                // continua o pedido
                    // fechando a venda, ou seja, atualiza situacao 21 e data hora atual
                db.execute(String.format("update venda set sit_001=21, dat_001_2=localtimestamp,  usu_001_2=%d, " +
                                "imprimir_prefechamento_mobile=true where emp_001=%d and ven_001=%d",
                                idUsuario, idEmpresa, idVenda));
                // The result of the update comes from db, so a failed update still returns true
                // below, with _status false.
                _mensagem = db._mensagem;
                _status = db._status;
                return true;

            } else {
                _mensagem = "A venda não possui itens!";
                _status = false;
                return false;
            }
        } else {
            // mensagem de erro
            _mensagem = "Não foi possivel fechar a venda!";
            _status=false;
            return false;
        }

        }
        catch (Exception e){
            // Any exception, including one from reading the result set, ends as false at the final
            // return with its message kept.
            _mensagem = e.getMessage();
            _status = false;
        }
        return false;
    }


    // Abre uma venda para a mesa (ou comanda), caso ainda não exista venda ativa para ela.
    // Após a abertura, guarda o número da venda gerada.
    public void abreVendaMesa(int id_caixa_abertura, String terminal_abertura){
        DB db = new DB();
        ResultSet result;
        String sql;
        // These stay as the unquoted text null, so the insert stores SQL NULL in the column that
        // does not apply to the sale type.
        String id_mesa = "null";
        String nro_mesa = "null";
        // Quotes are doubled because both values are pasted inside quoted SQL literals in the
        // insert.
        String terminal = terminal_abertura == null ? null : terminal_abertura.replace("'", "''");
        String tipoVendaInsert = getTipoVenda().replace("'", "''");

        // A table sale is matched by table key (ven_025) and a tab by its number (ven_026);
        // situations 8, 15, 19 and 21 count as an active sale for both.
        if (getTipoVenda().equalsIgnoreCase("M")){
            id_mesa = Integer.toString(getIdMesa());
            sql = String.format(" select 1 from venda where ven_025=%d " +
                    " and  sit_001 in (8,15, 19, 21) and emp_001=%d", getIdMesa(), getIdEmpresa());
        }
        else {
            nro_mesa = Integer.toString(getNumeroMesa());
            sql = String.format(" select 1 from venda where " +
                    " ven_026=%d and  sit_001 in (8,15, 19, 21) and emp_001=%d", getNumeroMesa(), getIdEmpresa());
        }
        try {
            // The same sql string is reused later as the not-exists condition of the insert, so it
            // must stay a complete select.
            result = db.select(sql);
            if (result !=null){
                // Significa que a mesa ou comanda já possui venda registrada ALERTA
                if (result.isBeforeFirst()) {
                    _mensagem = "Impossível abrir a venda. A venda já encontra-se ativa!";
                    _status = false;
                    return;
                }

                // Both ven_001 and ven_029 take the next number as max(ven_001)+1 for the company.
                // The insert repeats the test above, so a sale that another terminal opened
                // meanwhile makes it insert nothing; two terminals that compute the same number
                // are stopped by the sale's primary key.
                sql = " insert into venda (ven_001, ven_002, emp_001, dat_001_1, ven_025, cli_001, "
                        + "  sit_001, usu_001_1, VEN_024, ven_029,  " +
                        "ven_004, ven_023, id_caixa_abertura, ven_026, terminal_abertura)"+
                        "  select (select coalesce(max(ven_001) ,0)+1 from  venda where emp_001 = %d) , "
                        +"0 , %d, LOCALTIMESTAMP, %s, 0, "+
                        " 8, %d, '%s', (select coalesce(max(ven_001) ,0)+1 from  venda where emp_001 = %d), " +
                        " LOCALTIMESTAMP, 'N', %d, %s, '%s' where not exists (" + sql + ") returning ven_001;";

                // The insert is built by plain substitution, so tipoVendaInsert and terminal have
                // single quotes doubled first. id_mesa and nro_mesa stay as the literal null
                // unless set from the sale type.
                result = db.execute(String.format(sql, idEmpresa, idEmpresa, id_mesa, idUsuario, tipoVendaInsert, idEmpresa, id_caixa_abertura, nro_mesa, terminal));

                // The insert uses "returning ven_001", so a row is expected unless the sale was
                // opened meanwhile. If result is null, the NullPointerException is caught below and
                // its message ends up in _mensagem.
                if (!result.next()) {
                    _mensagem = "Impossível abrir a venda. A venda já encontra-se ativa!";
                    _status = false;
                    return;
                }

                //código gerado da venda
                this.setIdVenda(result.getInt("ven_001"));
                // A freshly opened sale is shown with the occupied table icon, the same one
                // getLista uses for status 8.
                this.setIndiceImagem(R.drawable.mesa_ocup);
                // On success db's own message and status are passed on.
                _mensagem = db._mensagem;
                _status = db._status;
            }
        }
        catch(Exception erro){
            // Any failure, including a null result from the insert, leaves idVenda unchanged and
            // _status false.
            _mensagem = erro.getMessage();
            _status = false;
        }
    }

    /**
     * Runs one union query: table rows (with or without an open sale) plus tab sales, then keeps
     * only the rows whose tipo_venda matches the argument. Returns the list built so far, which is
     * empty if the query fails.
     */
    public ArrayList<ListaMesa> getLista(String _tipoVenda) {

        DB db = new DB();
        ArrayList<ListaMesa> lista = new ArrayList<ListaMesa>();
        // Quotes are doubled because the value is concatenated inside the quoted filter at the end
        // of the query.
        String tipoVendaFiltro = _tipoVenda == null ? null : _tipoVenda.replace("'", "''");

        try {
            // In the query, a table without a matching sale takes its status from mesa.sit_001 and
            // its type defaults to M. A sale in situation 1 with ven_015=1 is reported as 15.
            // valor_pendente is the sale total minus prepaid amounts; for example 120.00 with
            // 50.00 prepaid gives 70.00. The outer order by 1,2 sorts by number and then by table
            // id.
            ResultSet reader = db.select("select \n" +
                    "qr.nro_mesa, \n" +
                    "qr.id_mesa,\n" +
                    "qr.id_venda, \n" +
                    "qr.descricao_mesa, \n" +
                    "qr.valor_venda, \n" +
                    "qr.status,\n" +
                    "qr.cod_venda,\n" +
                    "cast(case when qr.status=4 then 'LIVRE' else fn_situacoes(qr.status) end as varchar(100)) as desc_status,\n" +
                    "qr.nro_nome_mesa,\n" +
                    "qr.obs_mesa,\n" +
                    "cast(qr.nome_reserva as varchar(100)) as  nome_reserva,\n" +
                    "cast(qr.telefone_reserva as varchar(100)) as telefone_reserva,\n" +
                    "qr.data_reserva ,\n" +
                    "qr.hora_reserva,\n" +
                    "qr.data_abertura,\n" +
                    "qr.nro_pessoas,\n" +
                    "qr.nro_couvert_m,\n" +
                    "qr.nro_couvert_f,\n" +
                    "qr.cpf_cliente,\n" +
                    "qr.valor_antecipado,\n" +
                    "cast(qr.tipo_venda as varchar(1)) as tipo_venda,\n" +
                    "qr.valor_pendente\n" +
                    "from\n" +
                    "(\n" +
                    "-- Select da mesa\n" +
                    "select \n" +
                    "0 as ordenacao,\n" +
                    "m.mes_003 as nro_mesa, \n" +
                    "m.mes_001 as id_mesa,\n" +
                    "v.ven_001 as id_venda, \n" +
                    "m.mes_002 as descricao_mesa, \n" +
                    "coalesce(v.ven_009,0) as valor_venda, \n" +
                    "  CASE WHEN v.sit_001 is null  THEN m.sit_001\n" +
                    "       when (v.sit_001 =1 and v.ven_015=1) then 15\n" +
                    "       ELSE  v.sit_001 end  as status,\n" +
                    "coalesce(v.ven_029, -1) as cod_venda,\n" +
                    "--cast(case when coalesce(v.sit_001,  m.sit_001)=4 then 'LIVRE' else fn_situacoes(coalesce(v.sit_001,  m.sit_001)) end as varchar(100)) as desc_status,\n" +
                    "cast(trim(concat(cast(m.mes_003 as varchar), ' ', v.ven_027))  as varchar(100)) as nro_nome_mesa,\n" +
                    "v.ven_027 as obs_mesa,\n" +
                    "m.nome_reserva as  nome_reserva,\n" +
                    "m.telefone_reserva as telefone_reserva,\n" +
                    "m.data_reserva ,\n" +
                    "m.hora_reserva,\n" +
                    "v.dat_001_1 as data_abertura,\n" +
                    "coalesce(v.nro_pessoas, 1) as nro_pessoas,\n" +
                    "coalesce(v.nro_couvert_m, 0) as nro_couvert_m,\n" +
                    "coalesce(v.nro_couvert_f, 0) as nro_couvert_f,\n" +
                    "v.cpf_cliente,\n" +
                    "coalesce (vpa.valor_antecipado, 0) as valor_antecipado,\n" +
                    "coalesce(v.ven_024, 'M') as tipo_venda,\n" +
                    "coalesce(v.ven_009,0) - coalesce (vpa.valor_antecipado, 0)  as valor_pendente\n" +
                    "from mesa m\n" +
                    "-- uniao com as vendas em aberto (8) e pre fechadas (21), encerrada (1) aguardando liberação (ven_015=1)\n" +
                    "left join venda v on (m.emp_001 = v.emp_001) and (m.mes_001 = v.ven_025) and (v.sit_001 in (8,21) or (v.sit_001 =1 and v.ven_015=1))\n" +
                    "-- união com pagamento antecipado\n" +
                    "left join ( select sum(valor) as valor_antecipado , vpa.id_venda , vpa.id_empresa\n" +
                    "from venda_pag_antecipado vpa \n" +
                    "join venda v on vpa.id_venda=v.ven_001 and  vpa.id_empresa=v.emp_001\n" +
                    "where  (v.sit_001 in (4,8,21,19) or (v.sit_001 =1 and v.ven_015=1))\n" +
                    "group by vpa.id_venda, vpa.id_empresa ) vpa on vpa.id_venda=v.ven_001 and vpa.id_empresa=v.emp_001\n" +
                    "--mesas ativas e reservadas\n" +
                    "where m.sit_001 in (4, 19)\n" +
                    "and m.emp_001=" + idEmpresa + "\n" +
                    "-- Union com as comandas\n" +
                    "union\n" +
                    "select \n" +
                    "1 as ordenacao,\n" +
                    "v.ven_026 as nro_comanda, \n" +
                    "null as id_mesa,\n" +
                    "v.ven_001 as id_venda, \n" +
                    "cast(concat('COMANDA', ' ',  v.ven_026 ) as varchar(40) ) as descricao_comanda, \n" +
                    "coalesce(v.ven_009,0) as valor_venda, \n" +
                    "CASE when (v.sit_001 =1 and v.ven_015=1) then 15 ELSE  v.sit_001 end  as status,\n" +
                    "coalesce(v.ven_029, -1) as cod_venda,\n" +
                    "--cast(case when v.sit_001=4 then 'LIVRE' else fn_situacoes(v.sit_001) end as varchar(100)) as desc_status,\n" +
                    "cast(trim(concat(cast(v.ven_026 as varchar), ' ', v.ven_027))  as varchar(100)) as nro_nome_comanda,\n" +
                    "v.ven_027 as obs_mesa,\n" +
                    "'' as nome_reserva,\n" +
                    "'' as telefone_reserva,\n" +
                    "null as data_reserva ,\n" +
                    "null as hora_reserva,\n" +
                    "v.dat_001_1 as data_abertura,\n" +
                    "coalesce(v.nro_pessoas, 1) as nro_pessoas,\n" +
                    "coalesce(v.nro_couvert_m, 0) as nro_couvert_m,\n" +
                    "coalesce(v.nro_couvert_f, 0) as nro_couvert_f,\n" +
                    "v.cpf_cliente,\n" +
                    "coalesce (vpa.valor_antecipado, 0) as valor_antecipado,\n" +
                    "v.ven_024 as tipo_venda,\n" +
                    "coalesce(v.ven_009,0) - coalesce (vpa.valor_antecipado, 0)  as valor_pendente\n" +
                    "from venda v\n" +
                    "left join (Select max(Case When (b_Entregue) = true then 0 else 1 end)  as Status_item, Emp_001,\n" +
                    "Ven_001 From VendaItem Group by Emp_001, Ven_001) vi On  v.Emp_001 = vi.Emp_001 and v.Ven_001 = vi.Ven_001 \n" +
                    "-- união com pagamento antecipado\n" +
                    "left join ( select sum(valor) as valor_antecipado , vpa.id_venda , vpa.id_empresa\n" +
                    "from venda_pag_antecipado vpa \n" +
                    "join venda v on vpa.id_venda=v.ven_001 and  vpa.id_empresa=v.emp_001\n" +
                    "where  (v.sit_001 in (4,8,21,19) or (v.sit_001 =1 and v.ven_015=1))\n" +
                    "group by vpa.id_venda, vpa.id_empresa ) vpa on vpa.id_venda=v.ven_001 and vpa.id_empresa=v.emp_001\n" +
                    "where v.ven_024='C' and (v.sit_001 in (8,21) or (v.sit_001 =1 and v.ven_015=1))\n" +
                    "and v.emp_001=" + idEmpresa + " ) as  qr\n" +
                    "where qr.tipo_venda ='" + tipoVendaFiltro + "'  \n" +
                    "order by 1,2");
            if (reader != null) {
                while (reader.next()) {
                    // Each row gets its own instance with the row's sale type, so the constructor
                    // reads the user id again for every row.
                    ListaMesa mesa = new ListaMesa( idEmpresa,reader.getString("tipo_venda"));

                    int status_venda = reader.getInt("status");
                    mesa.setNumeroMesa(reader.getInt("nro_mesa"));
                    mesa.setDescricao(reader.getString("descricao_mesa"));
                    mesa.setValor(reader.getDouble("valor_venda"));
                    mesa.setIdVenda(reader.getInt("id_venda"));
                    // For tab rows id_mesa is null and ends up as 0 here.
                    mesa.setIdMesa(reader.getInt("id_mesa"));
                    mesa.setQuantidadeClientes(reader.getInt("nro_pessoas"));
                    mesa.setQuantidadeCouvertFem(reader.getInt("nro_couvert_f"));
                    mesa.setQuantidadeCouvertMasc(reader.getInt("nro_couvert_m"));
                    mesa.setStatus(status_venda);

                    // The icon depends on both type and status. For example, a table in status 21
                    // falls to default and gets mesa_fechada, while a tab in status 8 gets
                    // comanda_ocup.
                    if (mesa.getTipoVenda().equalsIgnoreCase("M")) {
                        switch (status_venda) {
                            case 4:
                                mesa.setIndiceImagem(R.drawable.livre);
                                break;
                            case 8:
                                mesa.setIndiceImagem(R.drawable.mesa_ocup);
                                break;
                            case 15:
                                mesa.setIndiceImagem(R.drawable.mesa_limpeza);
                                break;
                            default:
                                mesa.setIndiceImagem(R.drawable.mesa_fechada);
                                break;
                        }
                    } else { // no caso comanda
                        switch (status_venda) {
                            case 4:
                                mesa.setIndiceImagem(R.drawable.comanda);
                                break;
                            case 8:
                                mesa.setIndiceImagem(R.drawable.comanda_ocup);
                                break;
                            case 15:
                                mesa.setIndiceImagem(R.drawable.comanda_limpeza);
                                break;
                            default:
                                mesa.setIndiceImagem(R.drawable.comanda_fechada);
                                break;
                        }
                    }

                    // marca a mesa ocupada com o ícone de pedido pronto
                    if(mesa.getStatus()==8)
                        if(pedidoPronto(mesa.getNumeroMesa()) && mesa.getTipoVenda().equalsIgnoreCase("M"))
                            mesa.setIndiceImagem(R.drawable.mesa_pronta);


                    lista.add(mesa);
                }
            }
        } catch (Exception erro) {
            // Rows added before the exception stay in the returned list, and the error is reported
            // through _mensagem and _status.
            _mensagem = erro.getMessage();
            _status = false;
        }
        return lista;
    }


    /**
     * Looks up the ready-but-not-delivered view by table number; the answer is true only when a
     * row exists and its mesa value is above zero.
     */
    public boolean pedidoPronto(int nro_mesa){
    // Starts as false, so a database error reports no ready order.
    boolean ret = false;
        // Logged at warning level every time, once per occupied row that getLista checks.
        Log.w(LeCheffMovel.TAG, "consultando status do pedido");
    String sql = String.format("SELECT * from pedido_pronto_nao_entregue where mesa = %d ", nro_mesa);
        try{
        DB db = new DB();
        ResultSet res = db.select(sql);
        // A null res throws NullPointerException here, which the catch below only logs, so the
        // method returns false.
        if (res.next())
        {
            ret = res.getInt("mesa") >0;
            Log.w(LeCheffMovel.TAG, "pedido pronto...");
        }
        else
        {
            ret = false;
        }
    }
    catch (Exception e)
    {
        // Errors are only logged and never set _mensagem or _status, so getLista cannot tell a
        // failed lookup from an order that is not ready.
        Log.e(LeCheffMovel.TAG, "Erro ao tentar consultar status do pedido.", e);
    }
        return ret;
    }

    /**
     * Defaults to true at construction.
     */
    public boolean isTxServico() {
        return txServico;
    }

    public void setTxServico(boolean txServico) {
        this.txServico = txServico;
    }
}
