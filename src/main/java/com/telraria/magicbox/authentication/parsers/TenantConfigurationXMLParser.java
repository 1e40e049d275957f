/*
 * Reads the tenant configuration as a SAX handler. The text of each element is buffered as it
 * arrives; when the element ends, the trimmed text goes to the TenantManager setter matching its
 * name. Elements with any other name are ignored.
 */
package com.telraria.magicbox.authentication.parsers;

import com.telraria.magicbox.authentication.managers.TenantManager;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the tenant configuration asset into TenantManager: appId, serverPath, contentServerPath, tinCanEnable.
 */
public class TenantConfigurationXMLParser extends DefaultHandler {

    private final StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Cleared at every start tag, so the text of an earlier element never joins the next one.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one element's text in several chunks, so the chunks are appended.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        TenantManager tm = TenantManager.getInstance();
        String value = text.toString().trim();
        // localName is empty when the parser is not namespace-aware; qName is then used instead.
        String name = localName.length() > 0 ? localName : qName;
        if (name.equals("appId")) {
            tm.setAppID(value);
        } else if (name.equals("serverPath")) {
            tm.setServerPath(value);
        } else if (name.equals("contentServerPath")) {
            tm.setContentServerPath(value);
        } else if (name.equals("tinCanEnable")) {
            // parseBoolean gives true only for "true" in any letter case; any other text gives
            // false.
            tm.setTinCanEnable(Boolean.parseBoolean(value));
        }
    }
}
