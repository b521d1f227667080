/*
 * Builds a DataRowsSet from the download XML in one pass over pull-parser events. A Rows element
 * starts a DataRows task carrying its TaskId and Operation attributes. Each Row inside it starts a
 * DataRow, and any other element below the root becomes a Column of the current row. The current
 * task, row and Row table name are held across events, and END_TAG events attach finished rows to
 * their task and finished tasks to the set.
 */
package com.ue.datasync.sync.download;

import com.ue.asf.task.Value;
import com.ue.asf.util.StringHelper;
import com.ue.datasync.entity.db.Column;
import com.ue.datasync.entity.db.DataRow;
import com.ue.datasync.entity.db.DataRows;
import com.ue.datasync.entity.db.DataRowsSet;
import com.ue.datasync.sync.common.Constants;
import com.ue.datasync.sync.common.XMLParser;
import com.ue.datasync.util.Utils;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.Reader;

/**
 * 解析下载的XML
 */
public class DownloadXMLParser extends XMLParser {

    public DownloadXMLParser(Reader reader) throws Exception {
        super(reader);
    }

    public DownloadXMLParser(InputStream inputStream) throws Exception {
        super(inputStream);
    }

    @Override
    public Object parseXML() throws Exception {
        DataRowsSet ds = null;
        DataRows dataRows = null;
        DataRow dataRow = null;
        String mainTable = "";

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // The set exists only if the parser reports START_DOCUMENT; otherwise nothing
                    // is attached and null is returned.
                    ds = new DataRowsSet();
                    break;
                case XmlPullParser.END_TAG:
                    if ("Row".equals(parser.getName())) {
                        // A Row that closes outside any Rows is discarded.
                        if (dataRow != null && dataRows != null) {
                            dataRows.getDataRowList().add(dataRow);
                        }
                        // Clearing the Row table name stops later columns from inheriting it.
                        mainTable = "";
                        dataRow = null;
                        if (Constants.DEBUG) {
                            System.out.println("Row End=====================");
                        }
                    } else if ("Rows".equals(parser.getName())) {
                        if (ds != null && dataRows != null) {
                            ds.getDataRows().add(dataRows);
                        }
                        dataRows = null;
                    }
                    break;
                case XmlPullParser.START_TAG:

                    if ("Rows".equals(parser.getName())) {
                        String taskId = parser.getAttributeValue(null, "TaskId");
                        String operation = parser.getAttributeValue(null, "Operation");
                        dataRows = new DataRows();
                        dataRows.setTaskId(taskId);
                        dataRows.setOperation(operation);
                    } else if ("Row".equals(parser.getName())) {
                        String tableName = parser.getAttributeValue(null, "TableName");
                        dataRow = new DataRow();
                        mainTable = tableName;
                        if (Constants.DEBUG) {
                            System.out.println("Row Begin=====================");
                        }

                    } else {
                        // Depth above 1 skips the root element itself.
                        if (parser.getDepth() > 1) {
                            String propertyName = parser.getName();
                            Column column = new Column();
                            String tableName = parser.getAttributeValue(null, "TableName");
                            // A column without its own TableName takes the enclosing Row's.
                            // Example: a NAME element inside a Row with TableName="t_user" is
                            // stored under t_user.
                            if (dataRow != null && StringHelper.isNotNullAndEmpty(mainTable) && StringHelper.isNullOrEmpty(tableName)) {
                                tableName = mainTable;
                            }
                            boolean pk = Value.getBoolean(parser.getAttributeValue(null, "PrimaryKey"));
                            column.setName(parser.getName());
                            // Only the Column's table name goes through Utils.toUpperCase; the
                            // putColumn key below uses the name as read.
                            column.setTableName(Utils.toUpperCase(tableName));
                            column.setDbType(parser.getAttributeValue(null, "DbType"));
                            column.setPrimaryKey(pk);
                            // nextText moves the parser onto the column's END_TAG, and the
                            // following next() steps past it, so the END_TAG case never sees
                            // column ends.
                            column.setValue(parser.nextText());
                            dataRow.putColumn(tableName,column);
                            if (Constants.DEBUG) {
                                System.out.println("property:" + propertyName + "=" + column.getValue());
                            }
                        }
                    }

                    break;
            }
            eventType = parser.next();
        }

        return ds;
    }

}
