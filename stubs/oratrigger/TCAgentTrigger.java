package oratrigger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the PL/SQL trigger that fires on a real Oracle database. A trigger step's script
 * creates it in H2 (H2 compiles the trigger source into a package of its own, hence this named
 * package). When a row is inserted it connects to the agent's listening port and sends a PAR line
 * for each of the new row's values (hex, unencrypted), the RT line of its task and step, and BYE.
 */
public class TCAgentTrigger implements org.h2.api.Trigger
{
	private final String m_agentHost;
	private final int m_agentPort;
	private final String m_runTask;
	private final List<String> m_columns = new ArrayList<String>();

	public TCAgentTrigger(String agentHost, int agentPort, int task, int stepVer, int step)
	{
		m_agentHost = agentHost;
		m_agentPort = agentPort;
		m_runTask = "RT " + task + " " + stepVer + " " + step;
	}

	public void init(Connection conn, String schemaName, String triggerName, String tableName, boolean before, int type)
		throws SQLException
	{
		try (ResultSet rs = conn.getMetaData().getColumns(null, schemaName, tableName, null))
		{
			while (rs.next())
				m_columns.add(rs.getString("COLUMN_NAME"));
		}
	}

	public void fire(Connection conn, Object[] oldRow, Object[] newRow)
	{
		try (Socket socket = new Socket(m_agentHost, m_agentPort))
		{
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			for (int i = 0; i < m_columns.size(); i++)
			{
				String value = newRow[i] == null ? "" : newRow[i].toString();
				StringBuilder hex = new StringBuilder();
				for (byte b : value.getBytes())
					hex.append(String.format("%02X", b));
				out.println("PAR " + m_columns.get(i) + " " + hex.length() + " S 0 " + value.length());
				out.println(hex);
				out.println(".");
				in.readLine();
			}
			out.println(m_runTask);
			in.readLine();
			out.println("BYE");
		}
		catch (IOException e)
		{
			System.err.println("TCAgentTrigger: the agent cannot be reached: " + e.getMessage());
		}
	}
}
