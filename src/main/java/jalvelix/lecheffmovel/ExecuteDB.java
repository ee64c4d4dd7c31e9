/*
 * Runs one SQL query on an AsyncTask background thread and returns its ResultSet. The connection
 * and the query are both fixed in the constructor.
 */
package jalvelix.lecheffmovel;

import android.os.AsyncTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ExecuteDB extends AsyncTask <String, Void, ResultSet>{

    private String query;
    private Connection conn;

    public ExecuteDB(Connection conn, String query) {
        this.conn = conn;
        this.query = query;
    }

    /**
     * Any exception while preparing or executing is dropped and null is returned. The connection
     * is closed in finally in every case, so an instance can run its query only once.
     */
    @Override
    protected ResultSet doInBackground(String... strings) {

        ResultSet resultSet = null;
        PreparedStatement statement;

        try
        {
            statement = conn.prepareStatement(query);
            resultSet = statement.executeQuery();
        }
        catch (Exception e)
        {
        }
        finally
        {
            try {
                conn.close();
            } catch (Exception e){}
        }

        return resultSet;
    }
}
