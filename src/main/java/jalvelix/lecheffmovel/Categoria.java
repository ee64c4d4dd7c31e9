/*
 * Represents a product category of one company and loads the company's category list. getLista
 * returns only categories that have at least one product counted in the join, ordered so the
 * categories with the most products come first. Errors are recorded in _mensagem and _status
 * instead of being thrown.
 */
package jalvelix.lecheffmovel;

import java.sql.ResultSet;
import java.util.ArrayList;

import jalvelix.lecheffmovel.db.DB;
import jalvelix.lecheffmovel.business._Default;

public class Categoria extends _Default {
    private int cod;
    private String descricao;
    private int idEmpresa;

    /**
     * Code 0 and an empty description until getLista fills them.
     */
    public Categoria(int idEmpresa) {

        this.cod = 0;
        this.descricao = "";
        this.idEmpresa = idEmpresa;
    }

    public int getCod() {
        return cod;
    }

    public void setCod(int cod) {
        this.cod = cod;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public ArrayList<Categoria> getLista() {

        DB db = new DB();
        ArrayList<Categoria> lista = new ArrayList<>();
        try {
            // The inner join drops categories with no counted materials; SQL does not fix the
            // order of ties in nro_produtos.
            String sql = String.format( "select c.cat_001 as id_categoria, c.cat_002 as descricao, sub_mat.nro_produtos from " +
                    "categoria c " +
                    " join (select cat_001, emp_001 , count(1) as nro_produtos from materiais where sit_001=4 group by cat_001 , emp_001 ) sub_mat " +
                    " on sub_mat.cat_001=c.cat_001 and c.emp_001=sub_mat.emp_001 " +
                    " where c.sit_001=4 and c.emp_001=%d " +
                    " order by  sub_mat.nro_produtos desc ", idEmpresa);

            ResultSet resultSet = db.select(sql);

            // A null result set gives an empty list.
            if (resultSet != null) {
                while (resultSet.next()) {
                    Categoria obj = new Categoria(idEmpresa);
                    obj.setCod(resultSet.getInt("id_categoria"));
                    obj.setDescricao(resultSet.getString("descricao"));
                    lista.add(obj);
                }
            }
        }
        catch (Exception e){
            // Categories read before the failure stay in the list.
            _mensagem = e.getMessage();
            _status = false;
        }
        return lista;
    }
}
