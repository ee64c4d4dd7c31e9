/*
 * Runs one SQL query off the main thread as an AsyncTask: the constructor stores the connection
 * and query, doInBackground prepares and executes it, and returns the ResultSet, or null if any
 * exception is thrown.
 */
package jalvelix.lecheffmovel.db;

import android.os.AsyncTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ExecuteDB extends AsyncTask<String, Void, ResultSet>
{
    private Connection conn;
    private String query;

    public ExecuteDB(Connection conn, String query)
    {
        this.conn = conn;
        this.query = query;
    }

    @Override
    protected ResultSet doInBackground(String... params)
    {
        ResultSet rs = null;

        try
        {
            PreparedStatement pst = conn.prepareStatement(query);
            rs = pst.executeQuery();

        } catch (Exception e) {
            rs = null;
        }
        finally
        {
            // Runs whether or not the query succeeded, so the connection is closed before the
            // result is returned; a failure while closing is ignored.
            try {conn.close();} catch (Exception ignored){}
        }

        return rs;
    }
}
