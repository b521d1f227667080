/*
 * Turns the upgrade XML into a list of DatabaseVersionItem by walking pull-parser events. Each
 * Rows element supplies a version from its version attribute, with -1 as fallback, and its text as
 * the SQL payload. Only versions above BoxApplication.databaseVersion are kept. The list follows
 * document order, and the caller sorts it.
 */
package com.ue.datasync.sync.database;

import com.ue.asf.task.Value;
import com.ue.box.app.BoxApplication;
import com.ue.datasync.entity.DatabaseVersionItem;
import com.ue.datasync.sync.common.XMLParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库版本升级，解析XML
 */
public class DatabaseXMLParser extends XMLParser {

    public DatabaseXMLParser(Reader reader) throws Exception {
        super(reader);
    }

    public DatabaseXMLParser(InputStream inputStream) throws Exception {
        super(inputStream);
    }

    @Override
    public Object parseXML() throws Exception {
        List<DatabaseVersionItem> databaseItemList = new ArrayList<>();

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("Rows".equals(parser.getName())) {
                        float version;
                        try {
                            version = Value.getFloat(parser.getAttributeValue(null, "version"), -1.0f);
                        } catch (Exception ex) {
                            version = -1.0f;
                            ex.printStackTrace();
                        }
                        // Example: with the local version at 2.0, version="2.5" is kept while
                        // "2.0" and a missing attribute (-1) are dropped.
                        if (BoxApplication.databaseVersion < version) {
                            // nextText reads the element's text and leaves the parser on its
                            // END_TAG, so a Rows element must hold only text.
                            DatabaseVersionItem dataItem = new DatabaseVersionItem(version, parser.nextText());
                            databaseItemList.add(dataItem);
                        }
                    }
                    break;
            }
            eventType = parser.next();
        }

        return databaseItemList;
    }


}
