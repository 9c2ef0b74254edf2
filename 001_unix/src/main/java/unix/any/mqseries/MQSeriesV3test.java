/*
 * Wraps the MQSeriesV3 collector so its tables and the messages it returns carry renamed table
 * names. The constructor derives the names once from the parent's tables. getTables rebuilds each
 * table under its new name, and executeV2 relabels the parent's messages from the same name array.
 */
package unix.any.mqseries;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

public class MQSeriesV3test extends MQSeriesV3
{
    private String[] tableNames;

    /**
     * Replaces the last "_V" with "_T": for "MQ_V3", idx is 2, giving "MQ_" + "T" + "3" = "MQ_T3".
     * A name without "_V" has its first character replaced by "$", so "ABCD" becomes "$BCD"; an
     * empty name would throw on substring(1).
     */
    private String modifyTableName(String tableName)
    {
        // Look for a "_V" in the tableName.
        int idx = tableName.lastIndexOf("_V");
        if (idx == -1)
            return new StringBuffer("$").append(tableName.substring(1)).toString();

        StringBuffer sb = new StringBuffer();
        sb.append(tableName.substring(0, idx + 1));
        sb.append("T");
        sb.append(tableName.substring(idx + 2));
        return sb.toString();
    }

    public MQSeriesV3test()
    {
        super();

        CollectorV2.CollectorTable[] stockTables = super.getTables();
        // tableNames is indexed by the parent's table positions.
        tableNames = new String[stockTables.length];
        for (int i = 0; i < stockTables.length; i++)
        {
            tableNames[i] = modifyTableName(stockTables[i].getTableName());
        }
    }

    public CollectorV2.CollectorTable[] getTables()
    {
        CollectorV2.CollectorTable[] stockTables = super.getTables();

        CollectorV2.CollectorTable[] newTables = new CollectorV2.CollectorTable[stockTables.length];
        for (int i = 0; i < newTables.length; i++)
        {
            newTables[i] = new CollectorV2.CollectorTable(tableNames[i]);
            // The parent's column objects are passed on in their original order.
            for (int j = 0; j < stockTables[i].getColumns().size(); j++)
            {
                newTables[i].addColumn((CollectorV2.CollectorTable.Column) stockTables[i].getColumns().get(j));
            }
        }
        return newTables;
    }

    public Message[] executeV2()
    {
        Message[] stockMessages = super.executeV2();

        // A message's new name is taken from tableNames at the message's own position in the
        // returned array.
        for (int i = 0; i < stockMessages.length; i++)
        {
            // Rename the table of every message except ERROR_LOG.
            if (!stockMessages[i].getTable().equals("ERROR_LOG"))
                stockMessages[i].setTable(tableNames[i]);
        }

        return stockMessages;
    }
}
