/*
 * Represents one table or numbered ticket (tipoVenda "M" for a table, any other value handled as a
 * ticket) together with its open sale, and also serves as the query object that loads them.
 * getLista reads the tables and tickets of a company into new ListaMesa objects with a
 * status-dependent image; abreVendaMesa inserts a new sale for this table or ticket; preFechamento
 * moves its sale to situation 21 when it has qualifying items. Results and errors are reported
 * through the inherited _mensagem and _status fields.
 */
package jalvelix.lecheffmovel;

import java.sql.ResultSet;
import java.util.ArrayList;

import jalvelix.lecheffmovel.db.DB;
import jalvelix.lecheffmovel.business._Default;

public class ListaMesa extends _Default {
    /**
     * status holds the situation code as derived in getLista's query.
     */
    private int numeroMesa, status;
    private String descricao, tipoVenda;
    /**
     * indiceImagem is a drawable resource id chosen from status and tipoVenda.
     */
    private int indiceImagem, idVenda, idMesa;
    private double valor;
    private int idEmpresa, idUsuario;
    private ArrayList<BuscaProduto> itensPedido;
    /**
     * The constructor sets 1 client and 0 couverts, matching the coalesce defaults used in
     * getLista.
     */
    private int quantidadeClientes ;
    private int quantidadeCouvertMasc ;
    private int quantidadeCouvertFem ;

    public int getQuantidadeClientes() {
        return quantidadeClientes;
    }

    public void setQuantidadeClientes(int quantidadeClientes) {
        this.quantidadeClientes = quantidadeClientes;
    }

    public int getQuantidadeCouvertMasc() {
        return quantidadeCouvertMasc;
    }

    public void setQuantidadeCouvertMasc(int quantidadeCouvertMasc) {
        this.quantidadeCouvertMasc = quantidadeCouvertMasc;
    }

    public int getQuantidadeCouvertFem() {
        return quantidadeCouvertFem;
    }

    public void setQuantidadeCouvertFem(int quantidadeCouvertFem) {
        this.quantidadeCouvertFem = quantidadeCouvertFem;
    }



    public int getIdEmpresa(){
        return idEmpresa;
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

    public int getIdMesa() {
        return idMesa;
    }

    public void setIdMesa(int idMesa) {
        this.idMesa = idMesa;
    }


    public String getTipoVenda() {
        return tipoVenda;
    }

    /**
     * Starts with no sale and no table (ids 0) and copies the user id from the static LeCheffMovel
     * value, so it reflects whoever was set at construction time.
     */
    public ListaMesa(int _idEmpresa, String _tipoVenda){
        this.tipoVenda = _tipoVenda;
        this.idVenda = 0;
        this.idMesa = 0;
        this.descricao = "";
        this.idEmpresa = _idEmpresa;
        this.idUsuario = LeCheffMovel.getIdUsuario();
        //INICIALIZA A LISTA
        this.itensPedido = new ArrayList<>();
        this.quantidadeClientes = 1;
        this.quantidadeCouvertMasc =0;
        this.quantidadeCouvertFem = 0;

    }

    /**
     * Pre-closes this sale: it first checks that the sale has at least one item whose sit_001 is
     * outside 0 to 3, then sets the sale to situation 21 with the current timestamp, this user and
     * the mobile pre-close print flag. Returns true once the update is issued; its outcome is in
     * _status, copied from DB.
     */
    public boolean preFechamento(){
        boolean retorno = false;

        try{
            DB db  = new DB();
            // count(1)>0 yields one boolean row that is true when any such item exists.
            String sql = String.format("select count(1)>0 from vendaitem where ven_001=%d and emp_001=%d and sit_001 not in (0,1,2,3)",
                    this.idVenda, this.idEmpresa);

            ResultSet resultSet = db.execute(sql);

            if(resultSet!=null){
                // An aggregate query returns exactly one row, so next() is not tested.
                resultSet.next();
                if(resultSet.getBoolean(1) == false){
                    _mensagem = "A venda não possui itens!";
                    _status = false;
                }
                else{
                    // Situation 21 is the pre-closed state that getLista still lists; dat_001_2
                    // and usu_001_2 record when and by whom.
                    String sql1 = String.format("update venda set sit_001=21, dat_001_2=localtimestamp,  "+
                                    " usu_001_2=%d, imprimir_prefechamento_mobile=true "+
                                    " where emp_001=%d and ven_001=%d", this.idUsuario,
                            this.idEmpresa, this.idVenda);

                    db.execute(sql1);

                    _mensagem=db._mensagem;
                    _status=db._status;
                    retorno = true;
                }

            }
            else{
                // A null result set from execute is reported as a failed close.
                _mensagem = "Não foi possivel fechar a venda!";
                _status = false;
            }
        }
        catch(Exception ex){
            // Any exception, including a failed update, ends up here with its message and returns
            // false.
            _mensagem = ex.getMessage();
            _status = false;
        }

        return retorno;
    }



    /**
     * Opens a sale for this table ("M") or ticket number, tied to cash register idCaixa and
     * recording the terminal name. On success idVenda holds the new sale id; on refusal or error
     * _mensagem and _status say why.
     */
    public void abreVendaMesa(int idCaixa, String _TerminalAberturaVenda){

        String valorNumeroComanda;
        String valorIdMesa;
        DB db = new DB();

        // aspas simples duplicadas para o nome do terminal entrar como literal SQL
        String TerminalAberturaVenda = _TerminalAberturaVenda == null ? null : _TerminalAberturaVenda.replace("'", "''");

        // Only one of the two keys is a number and the other is the SQL literal null, so table id
        // 7 gives "ven_025=7 or ven_026=null".
        if(this.getTipoVenda().equalsIgnoreCase("M")){
            valorNumeroComanda = "null";
            valorIdMesa = Integer.toString(this.getIdMesa());
        }
        else{
            // For a ticket the ticket number is kept in numeroMesa.
            valorNumeroComanda = Integer.toString(this.getNumeroMesa());
            valorIdMesa = "null";
        }

        try{
            // A table is matched by its id in ven_025 and a ticket by its number in ven_026; the
            // other column is compared with null, which matches nothing.
            String sql = String.format(" select 1 from venda where (ven_025=%s or ven_026=%s) and " +
                            " sit_001 in (8,15, 19, 21) and emp_001=%d", valorIdMesa, valorNumeroComanda,
                    this.getIdEmpresa());

            ResultSet resultSet = db.select(sql);

            // A null result set leaves the object unchanged, and this method sets no message for
            // it.
            if(resultSet!=null) {
                // isBeforeFirst is true when the query returned a row, meaning a sale in situation
                // 8, 15, 19 or 21 already uses this table or ticket.
                if (resultSet.isBeforeFirst() == true) {
                    _mensagem = "Impossível abrir a venda. A venda já encontra-se ativa!";
                    _status = false;
                }
                else {

                    // The new ven_001 and ven_029 are both computed as max+1 within the company,
                    // and the insert repeats the test above: a sale that another terminal opened
                    // meanwhile makes it insert nothing, and one with the same id makes it fail.
                    String sql1 =     String.format(" insert into venda (ven_001, ven_002, emp_001, dat_001_1, " +
                                    " ven_025, cli_001, "  +
                                    "  sit_001, usu_001_1, VEN_024, ven_029, " +
                                    " ven_004, ven_023, id_caixa_abertura, ven_026, terminal_abertura) " +
                                    " select (select coalesce(max(ven_001) ,0)+1 from  venda where emp_001 = %d) , " +
                                    " 0 , %d, LOCALTIMESTAMP, %s, 0, "+
                                    " 8, %d, '%s', (select coalesce(max(ven_001) ,0)+1 from  venda where emp_001 = %d), "
                                    + " LOCALTIMESTAMP, 'N', %d, %s, '%s' where not exists (" + sql + ") returning ven_001;",
                            idEmpresa, idEmpresa, valorIdMesa, idUsuario, this.getTipoVenda(), idEmpresa, idCaixa,
                            valorNumeroComanda,TerminalAberturaVenda);


                    ResultSet resultInsert = db.execute(sql1);

                    // "returning ven_001" yields one row, from which the new sale id is read back
                    // into this object, or none when the sale was opened meanwhile.
                    if (!resultInsert.next())
                        throw new Exception("Impossível abrir a venda. A venda já encontra-se ativa!");

                    // Sets the occupied-table drawable right after storing the id returned by the
                    // insert.
                    this.setIdVenda(resultInsert.getInt("ven_001"));
                    this.setIndiceImagem(R.drawable.mesa_ocup);

                    _mensagem = db._mensagem;
                    _status = db._status;

                }
            }


        }
        catch(Exception ex){
            // Covers a failed query and also the no-row case thrown above, whose message then
            // reaches the caller.
            _mensagem = ex.getMessage();
            _status = false;
        }

    }

    /**
     * Returns the tables and tickets of this object's company whose sale type equals _tipo, each
     * as a new ListaMesa. The query unions every table in situation 4 or 19 with its current sale,
     * if any, and every ticket sale of type "C". A sale counts when its situation is 8 or 21, or 1
     * with ven_015=1.
     */
    public ArrayList<ListaMesa> getLista(String _tipo){
        DB db = new DB();

        ArrayList<ListaMesa> lista = new ArrayList<ListaMesa>();

        String sql;

        try{
            // A table with no joined sale takes the table's own situation, and situation 1 with
            // ven_015=1 is reported as 15 for both kinds. valor_pendente is the sale total minus
            // the sum of advance payments, e.g. 50.00 minus 20.00 gives 30.00. Free tables have no
            // sale, so their tipo_venda falls back to "M" and they appear only for _tipo "M". The
            // outer "order by 1,2" sorts by number, then table id.
            sql = String.format("select \n" +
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
                    "and m.emp_001=%d\n" +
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
                    "-- união com pagamento antecipado\n" +
                    "left join ( select sum(valor) as valor_antecipado , vpa.id_venda , vpa.id_empresa\n" +
                    "from venda_pag_antecipado vpa \n" +
                    "join venda v on vpa.id_venda=v.ven_001 and  vpa.id_empresa=v.emp_001\n" +
                    "where  (v.sit_001 in (4,8,21,19) or (v.sit_001 =1 and v.ven_015=1))\n" +
                    "group by vpa.id_venda, vpa.id_empresa ) vpa on vpa.id_venda=v.ven_001 and vpa.id_empresa=v.emp_001\n" +
                    "where v.ven_024='C' and (v.sit_001 in (8,21) or (v.sit_001 =1 and v.ven_015=1))\n" +
                    "and v.emp_001=%d ) as  qr\n" +
                    "where qr.tipo_venda ='%s'  \n"  +
                    "order by 1,2", idEmpresa, idEmpresa, _tipo);

            ResultSet resultSet = db.select(sql);

            // A null result set yields an empty list.
            if(resultSet!=null) {
                while (resultSet.next()) {
                    int statusMesa;
                    // Each row gets this object's company and its own sale type; the constructor
                    // defaults are then overwritten from the row.
                    ListaMesa obj = new ListaMesa(this.idEmpresa, resultSet.getString("tipo_venda"));
                    statusMesa = resultSet.getInt("status");

                    obj.setNumeroMesa(resultSet.getInt("nro_mesa"));
                    obj.setDescricao(resultSet.getString("descricao_mesa"));
                    obj.setValor(resultSet.getDouble("valor_venda"));
                    // getInt returns 0 for SQL NULL, so a free table gets idVenda 0 and a ticket
                    // gets idMesa 0.
                    obj.setIdVenda(resultSet.getInt("id_venda"));
                    obj.setIdMesa(resultSet.getInt("id_mesa"));
                    obj.setQuantidadeClientes(resultSet.getInt("nro_pessoas"));
                    obj.setQuantidadeCouvertFem(resultSet.getInt("nro_couvert_f"));
                    obj.setQuantidadeCouvertMasc(resultSet.getInt("nro_couvert_m"));

                    obj.setStatus(statusMesa);

                    // Status 4 maps to the free image, 8 to occupied, 15 to mesa_limpeza, and
                    // every other code, such as 21, to the closed image.
                    if(obj.getTipoVenda().equalsIgnoreCase("M")){
                        switch (statusMesa){
                            case 4:
                                obj.setIndiceImagem(R.drawable.mesa);
                                break;
                            case 8:
                                obj.setIndiceImagem(R.drawable.mesa_ocup);
                                break;
                            case 15:
                                obj.setIndiceImagem(R.drawable.mesa_limpeza);
                                break;
                            default:
                                obj.setIndiceImagem(R.drawable.mesa_fechada);
                                break;
                        }
                    }
                    else{
                        // Same mapping as for tables, using the ticket drawables.
                        switch (statusMesa){
                            case 4:
                                obj.setIndiceImagem(R.drawable.comanda);
                                break;
                            case 8:
                                obj.setIndiceImagem(R.drawable.comanda_ocup);
                                break;
                            case 15:
                                obj.setIndiceImagem(R.drawable.comanda_limpeza);
                                break;
                            default:
                                obj.setIndiceImagem(R.drawable.comanda_fechada);
                                break;
                        }
                    }


                    lista.add(obj);
                }

            }

        }
        catch(Exception ex){
            // The rows read before the exception are still returned, with the error in _mensagem.
            _mensagem = ex.getMessage();
            _status = false;

        }

        return lista;
    }

}
