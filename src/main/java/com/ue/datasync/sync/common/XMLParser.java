/*
 * Base for XML pull-parser readers: each constructor creates a fresh XmlPullParser on the given
 * input, and subclasses implement parseXML to walk that parser and build their result.
 */
package com.ue.datasync.sync.common;

import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XMLParser {
	protected XmlPullParser parser;

	public XMLParser(Reader reader) throws Exception {
		XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
		parser = xmlPullParserFactory.newPullParser();
		parser.setInput(reader);
	}

	public XMLParser(InputStream inputStream) throws Exception {
		XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
		parser = xmlPullParserFactory.newPullParser();
		// Stream input is handed to the parser with UTF-8 as its encoding, while Reader input is
		// already characters.
		parser.setInput(inputStream, "utf-8");
	}

	public abstract Object parseXML() throws Exception;
}
