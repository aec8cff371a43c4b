/*
 * Collects phone-specific audio settings from a SAX stream, keeping only mobile entries whose
 * model attribute equals Build.MODEL. startElement opens a new MobileConfig for each matching
 * entry and clears the text buffer, characters appends text, and endElement copies the buffer into
 * the setter named by the closing element, adding the entry to the list when mobile closes.
 * currentConfig stays on the last matching entry after parsing, and the version comes from the
 * version element's attribute. Fields are not reset at startDocument, so reusing an instance keeps
 * earlier entries in the list.
 */
package com.cylalix.audio.config.V;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileConfigHandler extends DefaultHandler {
  private static final String TAG = "MobileCfgHandler";
  /**
   * True only between the start and end of a matching mobile element; field elements outside it
   * are ignored.
   */
  private boolean inMobileElement = false;
  private boolean inVersionElement = false;
  private String version;
  private MobileConfig currentConfig;
  /**
   * Text of the element being read, cleared at every start tag and after each value is stored.
   */
  private String currentText = "";


  /**
   * Every matching entry in document order; getCurrentConfig returns only the last one.
   */
  private List configList = new ArrayList();

  public String getVersion() {
    return version;
  }



  public MobileConfig getCurrentConfig() {
    return currentConfig;
  }

  public List getConfigList() {
    return configList;

  }

  /**
   * immediate is handled outside the mobile check, so its text goes to the most recently opened
   * matching entry, even when the element sits outside it.
   */
  private boolean inImmediateElement = false;


  /**
   * Appends the chunks of text, since the parser may split a value across several calls. Text is
   * ignored until a matching mobile element has started.
   */
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    super.characters(ch, start, length);
    // Once one entry has matched, text inside later non-matching entries is still gathered, but
    // endElement ignores it because inMobileElement is then false.
    if (this.currentConfig != null) {
      this.currentText += new String(ch, start, length);
    }

  }

  @Override
  public void endDocument() {
  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException {
    super.endElement(namespaceURI, localName, qName);
    // Unrecognised elements fall through every branch and leave currentText as it is until the
    // next start tag clears it.
    if (this.inMobileElement) {
      if (this.currentConfig != null
          && "factory".equals(localName)) {
        this.currentConfig.setFactory(this.currentText);
        this.currentText = "";
      } else if (this.currentConfig != null
          && "MinAmplitude".equals(localName)) {
        this.currentConfig.setMinAmplitude(this.currentText);
        this.currentText = "";
      } else if (this.currentConfig != null
          && "PCMBuffer".equals(localName)) {
        this.currentConfig.setPCMBuffer(this.currentText);
        this.currentText = "";
      } else if (this.currentConfig != null
          && "SampleRate".equals(localName)) {
        this.currentConfig.setSampleRate(this.currentText);
        this.currentText = "";
      } else if (this.currentConfig != null
          && "ResponseDelayFir".equals(localName)) {
        this.currentConfig.setResponseDelayFir(this.currentText);
        this.currentText = "";
      } else if (this.currentConfig != null && "Timeout".equals(localName)) {
        this.currentConfig.setTimeout(this.currentText);
        this.currentText = "";
      } else if (this.currentConfig != null && "PlayDelay".equals(localName)) {
        this.currentConfig.setPlayDelay(this.currentText);
        this.currentText = "";
      } else if (this.currentConfig != null && "InitTrackArgs".equals(localName)) {
        this.currentConfig.setInitTrackArgs(this.currentText);
        this.currentText = "";
      } else if (this.currentConfig != null && "_support_3675_only".equals(localName)) {
        this.currentConfig.set_support_3675_only(this.currentText);
        this.currentText = "";
      } else if (this.currentConfig != null && "MaxAmplitude".equals(localName)) {
        this.currentConfig.setMaxAmplitude(this.currentText);
        this.currentText = "";
      } else if (this.currentConfig != null && "ResponseDelay".equals(localName)) {
        this.currentConfig.setResponseDelay(this.currentText);
        this.currentText = "";
      } else if (this.currentConfig != null && "ResponsePreLength".equals(localName)) {
        this.currentConfig.setResponsePreLength(this.currentText);
        this.currentText = "";
      } else if (this.currentConfig != null && "PreLength".equals(localName)) {
        this.currentConfig.setPreLength(this.currentText);
        this.currentText = "";
      } else if (this.currentConfig != null && "EndLength".equals(localName)) {
        this.currentConfig.setEndLength(this.currentText);
        this.currentText = "";
      } else if (this.currentConfig != null && "deviceType".equals(localName)) {
        this.currentConfig.setDeviceType(this.currentText);
        this.currentText = "";
      } else if (this.currentConfig != null && "mobile".equals(localName)) {
        // Closing the entry adds it to the list but keeps currentConfig, which is why
        // getCurrentConfig yields the last match.
        inMobileElement = false;
        configList.add(currentConfig);
      }
    }

    // The version value is taken from the attribute in startElement; this only clears the flag.
    if (this.inVersionElement && "version".equals(localName)) {
      inVersionElement = false;
    }

    if (this.inImmediateElement && "immediate".equals(localName)) {
      if (currentConfig != null) {
        currentConfig.setImmediate(this.currentText);
      }
      this.currentText = "";
      inImmediateElement = false;
    }
  }

  @Override
  public void startDocument() throws SAXException {
    super.startDocument();
  }

  @Override
  public void startElement(String namespaceURI, String localName,
                           String qName, Attributes attrs) throws SAXException {
    super.startElement(namespaceURI, localName, qName, attrs);
    // Clearing here drops whitespace between elements before a field's own text arrives.
    this.currentText = "";
    String model = Build.MODEL;
    // A mobile element without a model attribute yields null here and never matches.
    if ("mobile".equals(localName) && model.equals(attrs.getValue("model"))) {
      currentConfig = new MobileConfig();
      currentConfig.setModel(attrs.getValue("model"));
      this.inMobileElement = true;
    }
    if ("version".equals(localName)) {
      version = attrs.getValue("version");
      inVersionElement = true;
    }
    if ("immediate".equals(localName)) {
      this.inImmediateElement = true;
    }
  }

}
