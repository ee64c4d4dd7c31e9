/*
 * Loads one company's categories with sit_001 = 4, keeping only those linked to at least one
 * material with sit_001 = 4, sorted by description. Each row becomes a new Categoria holding the
 * code and description.
 */
package jalvelix.lecheffmovel.business;

import java.sql.ResultSet;
import java.util.ArrayList;

import jalvelix.lecheffmovel.db.DB;

public class Categoria extends _Default {

    private int cod;
    private String descricao;

    private int idEmpresa;

    /**
     * cod starts at 0 and descricao at an empty string until the setters run.
     */
    public Categoria(int idEmpresa) {

        this.idEmpresa = idEmpresa;

        cod = 0;
        descricao = "";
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

    /**
     * The inner join with the per-category material count drops categories that have no material
     * with sit_001 = 4. Materials are matched on both cat_001 and emp_001.
     */
    public ArrayList<Categoria> getLista(){

        DB db = new DB();

        ArrayList<Categoria> retorno = new ArrayList<>();

        try
        {
            ResultSet rs = db.select(
                     String.format(
                           " select " +
                                   "c.cat_001 as id_categoria, " +
                                   "c.cat_002 as descricao, " +
                                   "sub_mat.nro_produtos " +
                                   "from categoria c " +
                                   " join (" +
                                       "select cat_001, " +
                                               "emp_001 , " +
                                              "count(1) as nro_produtos " +
                                       "from materiais " +
                                       "where sit_001=4 " +
                                      "group by " +
                                           "cat_001 , " +
                                           "emp_001 " +
                                ") sub_mat " +
                                " on sub_mat.cat_001=c.cat_001 " +
                                " and c.emp_001=sub_mat.emp_001 " +
                                " where c.sit_001=4 " +
                                " and c.emp_001=%d " +
                                " order by " +
                                " c.cat_002 ", idEmpresa));

            // A null result set leaves the list empty.
            if (rs != null)
            {
                while (rs.next())
                {
                    Categoria categoria = new Categoria(idEmpresa);

                    categoria.setCod(rs.getInt("id_categoria"));
                    categoria.setDescricao(rs.getString("descricao"));

                    retorno.add(categoria);
                }
            }
        }
        catch (Exception e)
        {
            // On any exception, _mensagem gets the message, _status becomes false, and the
            // categories read so far are returned.
            _mensagem = e.getMessage();
            _status = false;
        }
        return retorno;
    }
}
