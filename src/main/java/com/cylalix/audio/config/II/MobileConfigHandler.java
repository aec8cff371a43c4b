/*
 * Collects, during a SAX pass over a config XML, the entries whose mobile element has a model
 * attribute equal to Build.MODEL. startElement resets the shared text buffer and opens a
 * MobileConfig when the model matches. characters fills the buffer once a matching config exists,
 * and endElement copies the buffer into the setter named by the closing element. Each finished
 * matching entry is appended to configList; getCurrentConfig returns the last one opened and
 * getVersion the version element's attribute. State accumulates across parses, which is why
 * DovilaConfig creates a new handler for each document.
 */
package com.cylalix.audio.config.II;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析机型配置XML，只收集与当前机型匹配的配置。
 */
public class MobileConfigHandler extends DefaultHandler {

    private static final String TAG = "MobileCfgHandler";
    /**
     * Shared by all elements. It is cleared at every element start and after each recognised
     * field, so it holds only the text read since the last clear.
     */
    private StringBuffer textBuffer;
    /**
     * isMobileElement is true between the start and end of a matching mobile element; the other
     * two only mark an open version or immediate element.
     */
    private boolean isMobileElement;
    private boolean isVersionElement;
    private boolean isImmediateElement;
    /**
     * Null until the first matching mobile element. It stays set after that element closes, so
     * later text is still buffered and a following immediate element writes into it.
     */
    private MobileConfig currentConfig;
    private String version;
    /**
     * Receives each matching entry when its mobile element closes; several matching entries are
     * all kept, in document order.
     */
    private List configList;

    public MobileConfigHandler() {
        this.textBuffer = new StringBuffer("");
        this.isMobileElement = false;
        this.isVersionElement = false;
        this.isImmediateElement = false;
        this.configList = new ArrayList();
    }

    public String getVersion() {
        return this.version;
    }

    public MobileConfig getCurrentConfig() {
        return this.currentConfig;
    }

    public List getConfigList() {
        return this.configList;
    }

    /**
     * The chunks are appended, since the parser may split one text node across calls. Text is
     * recorded only after a matching mobile element has started.
     */
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // Text read before the first matching entry is dropped, so an immediate element placed
        // earlier in the file sets nothing.
        if ((true) && (this.currentConfig != null))
            this.textBuffer.append(ch, start, length);
    }

    public void endDocument() {
    }

    public void endElement(String uri, String localName,
                           String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Field names are recognised only inside a matching entry. The same names in entries for
        // other models fall through, because isMobileElement is false there.
        if (this.isMobileElement) {
            if ((true) && (this.currentConfig != null)
                    && ("factory".equals(localName))) {
                this.currentConfig.setFactory(this.textBuffer.toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("MinAmplitude".equals(localName))) {
                this.currentConfig.setMinAmplitude(this.textBuffer.toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("PCMBuffer".equals(localName))) {
                this.currentConfig.setPCMBuffer(this.textBuffer.toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("SampleRate".equals(localName))) {
                this.currentConfig.setSampleRate(this.textBuffer.toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("ResponseDelayFir".equals(localName))) {
                this.currentConfig.setResponseDelayFir(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("Timeout".equals(localName))) {
                this.currentConfig.setTimeout(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("PlayDelay".equals(localName))) {
                this.currentConfig.setPlayDelay(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("InitTrackArgs".equals(localName))) {
                this.currentConfig.setInitTrackArgs(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("_support_3675_only".equals(localName))) {
                this.currentConfig.set_support_3675_only(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("MaxAmplitude".equals(localName))) {
                this.currentConfig.setMaxAmplitude(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("ResponseDelay".equals(localName))) {
                this.currentConfig.setResponseDelay(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("ResponsePreLength".equals(localName))) {
                this.currentConfig.setResponsePreLength(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("PreLength".equals(localName))) {
                this.currentConfig.setPreLength(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("EndLength".equals(localName))) {
                this.currentConfig.setEndLength(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("deviceType".equals(localName))) {
                this.currentConfig.setDeviceType(this.textBuffer
                    .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("mobile".equals(localName))) {
                // Closing the entry ends field matching but keeps currentConfig. A later matching
                // entry then replaces it as the current config, while both stay in configList.
                this.isMobileElement = false;
                this.configList.add(this.currentConfig);
            }
        }

        // The version value itself comes from the attribute read in startElement; this block only
        // clears the flag.
        if (this.isVersionElement) {
            if ("version".equals(localName)) {
                this.isVersionElement = false;
            }
        }

        // Handled outside the mobile check, so immediate is read whether it sits inside or after a
        // matching entry. With no matching entry yet, its text is discarded.
        if (this.isImmediateElement) {
            if ("immediate".equals(localName)) {
                if (this.currentConfig != null)
                    this.currentConfig.setImmediate(this.textBuffer.toString());
                this.textBuffer.setLength(0);
                this.isImmediateElement = false;
            }
        }

    }

    public void startDocument() throws SAXException {
        super.startDocument();
    }

    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName,
                attributes);
        // Clearing at every start limits a field's value to the text inside its own element,
        // without whitespace read before it.
        this.textBuffer.setLength(0);
        String model = Build.MODEL;
        // Both the element name and the exact model string must match. An entry with no model
        // attribute never matches, because getValue returns null.
        if ("mobile".equals(localName) && model.equals(attributes.getValue("model"))) {
            this.currentConfig = new MobileConfig();
            this.currentConfig.setModel(attributes.getValue("model"));
            this.isMobileElement = true;
        }

        // Recorded for any version element, inside or outside an entry; a later one overwrites it.
        if ("version".equals(localName)) {
            this.version = attributes.getValue("version");
            this.isVersionElement = true;
        }

        if ("immediate".equals(localName)) {
            this.isImmediateElement = true;
        }
    }

}
