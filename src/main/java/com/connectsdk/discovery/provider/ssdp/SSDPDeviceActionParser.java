/*
 * SAX handler that collects the action names from an SSDP service description into the given
 * Service's actionList. Boolean flags track whether parsing is inside an action, its name element
 * or its argument list, so only an action's own name builds an Action and the names of its
 * arguments are ignored. Each finished action is added to the list when its closing tag arrives.
 */
package com.connectsdk.discovery.provider.ssdp;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SSDPDeviceActionParser extends DefaultHandler {
    private static final String TAG = SSDPDeviceActionParser.class.getSimpleName();

    public static final String QNAME_ACTION = "action";
    public static final String QNAME_NAME = "name";
    public static final String QNAME_ARGUMENTLIST = "argumentlist";

    private final Service service;

    private Action action = null;

    private boolean readingAction = false;
    private boolean readingName = false;
    private String name = null;

    private boolean readingArgumentList = false;

    public SSDPDeviceActionParser(Service service) {
        this.service = service;
    }

    private boolean qNameMatch(String qName, String compareTo) {
        return qName.equalsIgnoreCase(compareTo);
    }

    /**
     * SAX may deliver one text node in several chunks, so the pieces are joined until the name
     * element closes.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        if (readingName) {
            if (name == null) {
                name = new String(ch, start, length);
            } else {
                name += new String(ch, start, length);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {

        if (readingAction && qNameMatch(qName, QNAME_ACTION)) {
            if (action != null) {
                // The list is created only when the first action arrives and none exists yet.
                if (service.actionList == null) {
                    service.actionList = new ArrayList<>();
                }

                service.actionList.add(action);
            }

            action = null;
            readingAction = false;
        } else if (readingAction && qNameMatch(qName, QNAME_NAME) && !readingArgumentList) {
            // If an action holds several top-level name elements, each one replaces the previous
            // Action, so the last one wins. Clearing name leaves the next element to start from
            // empty text.
            action = new Action(name);
            Log.w(TAG, "Action " + name);
            name = null;
            readingName = false;
        } else if (readingAction && qNameMatch(qName, QNAME_ARGUMENTLIST)) {
            readingArgumentList = false;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {

        // Tag matching ignores case. An action start tag sets the flag however deeply it is
        // nested.
        if (qNameMatch(qName, QNAME_ACTION)) {
            readingAction = true;
        } else if (readingAction) {
            if (qNameMatch(qName, QNAME_NAME) && !readingArgumentList) {
                readingName = true;
            }
            if (qNameMatch(qName, QNAME_ARGUMENTLIST)) {
                readingArgumentList = true;
            }
        }
    }
}
