/*
 * Reads an update description from an XML string with SAX, all within the constructor. A version
 * element gives versionCode from its value attribute; an item element gives url from target and
 * log from log, with literal backslash-n pairs turned into newlines. If parsing throws, the
 * constructor only prints the trace, so fields not yet read keep 0 or null. The getters just
 * return these fields.
 */
package com.obdetia;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseUpdate {

    private int    versionCode;

    private String url;
    
    private String log;

    public ParseUpdate(String xml) {
        try {
        	// getBytes uses the platform default charset.
        	ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());
            SAXParserFactory spfactory = SAXParserFactory.newInstance();
            // Namespace awareness makes localName available, which startElement matches on.
            spfactory.setNamespaceAware(true);

            SAXParser parser = spfactory.newSAXParser();

            parser.parse(is, new EventHandler());
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }
    
    public String getLog() {
        return log;
    }

    class EventHandler extends DefaultHandler {

        // 不加载外部实体
        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
            // Every external entity resolves to empty input, so DTDs and entity references load
            // nothing.
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {

            // Matches case-insensitively; a non-numeric value throws NumberFormatException, which
            // ends the parse in the constructor's catch and leaves later fields unset.
            if (localName.equalsIgnoreCase("version")) {
                versionCode = Integer.parseInt(attributes.getValue("value"));
            } else if (localName.equalsIgnoreCase("item")) {
                // When several item elements appear, the last one's values win.
                url = attributes.getValue("target");
                // Replaces the two characters backslash and n, so a log value of a\nb becomes two
                // lines.
                log = attributes.getValue("log").replace("\\n", "\n");
            }

            super.startElement(uri, localName, qName, attributes);
        }

    }

}
