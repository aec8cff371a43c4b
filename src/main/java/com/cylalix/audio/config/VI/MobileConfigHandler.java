/*
 * SAX handler that picks out the mobile elements whose model attribute equals the running device's
 * Build.MODEL and copies each recognized child element's text into a MobileConfig. It also records
 * the version element's attribute and the text of the immediate element. Text is gathered into
 * textBuffer from the last element start to the element's end. Each matched entry is appended to
 * the list, and the latest one stays available through getConfig after parsing.
 */
package com.cylalix.audio.config.VI;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileConfigHandler
        extends DefaultHandler {
    private static final String TAG = "MobileCfgHandler";
    /**
     * True only from a matching mobile start until its end; children of non-matching entries are
     * ignored.
     */
    private boolean inMobile = false;
    private boolean inVersion = false;
    private boolean inImmediate = false;
    /**
     * Taken from the version element's attribute, not from its text.
     */
    private String version;
    /**
     * Holds the concatenation of the characters() chunks since the last element start. Text that the
     * parser splits into several chunks is kept whole.
     */
    private String textBuffer = "";
    /**
     * Latest matched entry, kept after its mobile end tag closes; stays null when no entry matches
     * the device.
     */
    private MobileConfig currentConfig;
    /**
     * One element per matched mobile end tag, so duplicate entries for the same model appear
     * twice.
     */
    private List<MobileConfig> configs = new ArrayList<MobileConfig>();

    public String getVersion() {
        return this.version;
    }

    public MobileConfig getConfig() {
        return this.currentConfig;
    }

    public List<MobileConfig> getConfigs() {
        return this.configs;
    }

    /**
     * Text is dropped until the first matching entry starts, because currentConfig is still null
     * then.
     */
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        if (this.currentConfig != null) {
            this.textBuffer += new String(ch, start, length);
        }
    }

    public void endDocument() {
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        // Each recognized name stores the text gathered since the last element start and clears
        // the buffer.
        if (this.inMobile) {
            if (( this.currentConfig != null ) && ( ( "factory".equals(localName) ) )) {
                this.currentConfig.setFactory(this.textBuffer);
                this.textBuffer = "";
            } else if ((this.currentConfig != null) && (("MinAmplitude".equals(localName)))) {
                this.currentConfig.setMinAmplitude(this.textBuffer);
                this.textBuffer = "";
            } else if ((this.currentConfig != null) && (("PCMBuffer".equals(localName)))) {
                this.currentConfig.setPCMBuffer(this.textBuffer);
                this.textBuffer = "";
            } else if ((this.currentConfig != null) && ("SampleRate".equals(localName))) {
                this.currentConfig.setSampleRate(this.textBuffer);
                this.textBuffer = "";
            } else if ((this.currentConfig != null) && ("ResponseDelayFir".equals(localName))) {
                this.currentConfig.setResponseDelayFir(this.textBuffer);
                this.textBuffer = "";
            } else if ((this.currentConfig != null) && ("Timeout".equals(localName))) {
                this.currentConfig.setTimeout(this.textBuffer);
                this.textBuffer = "";
            } else if ((this.currentConfig != null) && ("PlayDelay".equals(localName))) {
                this.currentConfig.setPlayDelay(this.textBuffer);
                this.textBuffer = "";
            } else if ((this.currentConfig != null) && ("InitTrackArgs".equals(localName))) {
                this.currentConfig.setInitTrackArgs(this.textBuffer);
                this.textBuffer = "";
            } else if ((this.currentConfig != null) && ("_support_3675_only".equals(localName))) {
                this.currentConfig.set_support_3675_only(this.textBuffer);
                this.textBuffer = "";
            } else if ((this.currentConfig != null) && ("MaxAmplitude".equals(localName))) {
                this.currentConfig.setMaxAmplitude(this.textBuffer);
                this.textBuffer = "";
            } else if ((this.currentConfig != null) && ("ResponseDelay".equals(localName))) {
                this.currentConfig.setResponseDelay(this.textBuffer);
                this.textBuffer = "";
            } else if ((this.currentConfig != null) && ("ResponsePreLength".equals(localName))) {
                this.currentConfig.setResponsePreLength(this.textBuffer);
                this.textBuffer = "";
            } else if ((this.currentConfig != null) && ("PreLength".equals(localName))) {
                this.currentConfig.setPreLength(this.textBuffer);
                this.textBuffer = "";
            } else if ((this.currentConfig != null) && ("EndLength".equals(localName))) {
                this.currentConfig.setEndLength(this.textBuffer);
                this.textBuffer = "";
            } else if ((this.currentConfig != null) && ("deviceType".equals(localName))) {
                this.currentConfig.setDeviceType(this.textBuffer);
                this.textBuffer = "";
            } else if ((this.currentConfig != null) && ("mobile".equals(localName))) {
                this.inMobile = false;
                this.configs.add(this.currentConfig);
            }
        }
        if ((this.inVersion) && ("version".equals(localName))) {
            this.inVersion = false;
        }
        // Handled outside the inMobile check, so an immediate element anywhere after a matched
        // entry sets that entry's value; before any match, the text is discarded.
        if ((this.inImmediate) && ("immediate".equals(localName))) {
            if (this.currentConfig != null) {
                this.currentConfig.setImmediate(this.textBuffer);
            }
            this.textBuffer = "";
            this.inImmediate = false;
        }
    }

    public void startDocument()
            throws SAXException {
        super.startDocument();
    }

    /**
     * The match is an exact, case-sensitive comparison; a mobile element without a model attribute
     * never matches.
     */
    public void startElement( String uri, String localName, String qName, Attributes atts )
            throws SAXException {
        super.startElement(uri, localName, qName, atts);
        // Clearing here means an element's text is only what follows its last child's start.
        this.textBuffer = "";

        String model = android.os.Build.MODEL;
        if ("mobile".equals(localName)) {
            if (model.equals(atts.getValue("model"))) {
                this.currentConfig = new MobileConfig();
                this.currentConfig.setModel(atts.getValue("model"));
                this.inMobile = true;
            }
        }
        if ("version".equals(localName)) {
            this.version = atts.getValue("version");
            this.inVersion = true;
        }
        if ("immediate".equals(localName)) {
            this.inImmediate = true;
        }
    }
}
