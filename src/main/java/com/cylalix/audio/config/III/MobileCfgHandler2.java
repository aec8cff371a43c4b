/*
 * A SAX handler that turns the mobile configuration XML into MobileConfig objects for the phone it
 * runs on. startElement creates a config only for a mobile element whose model attribute equals
 * Build.MODEL. At the end of each known child element, endElement copies the text gathered since
 * the last start tag into the matching setter. The end of that mobile element adds the config to
 * the list; getConfig returns the last one created, and getVersion returns the version attribute.
 * One handler instance holds the state of one parse.
 */
package com.cylalix.audio.config.III;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileCfgHandler2 extends DefaultHandler {
    private static final String TAG = "MobileCfgHandler";
    /**
     * True between the start and end of a matching mobile element; child values are stored only
     * while it is set.
     */
    private boolean inMobile;
    private boolean inVersion;
    private MobileConfig config;
    /**
     * Each matching mobile entry in document order; stays empty when no entry matches.
     */
    private List configs;
    /**
     * Text of the current element, reset at every start tag and after each value is stored.
     */
    private String text;
    private String version;
	private boolean inImmediate;
    private String modelName;
	
	/**
	 * Null until a version element has been seen.
	 */
	public String getVersion() {
		return version;
	}
	
	public MobileCfgHandler2()
    {
        inMobile = false;
        inVersion = false;
        inImmediate = false;
        text = "";
        configs = new ArrayList();
    }

    /**
     *@see MobileConfig
     *@return current configuration
     */
    public MobileConfig getConfig()
    {
        // Null when no entry matches Build.MODEL; otherwise the last matching entry, which is not
        // cleared when that entry ends.
        return config;
    }
    
    /**
     *@return a list of MobileConfig
     *@see MobileConfig
     */
    public List getConfigs()
    {
        return configs;
    }

    @Override
    public void characters(char ch[], int start, int length)
        throws SAXException
    {
        super.characters(ch, start, length);
        // Text is recorded only once a matching mobile element has started. Each characters call
        // appends to the text, so a value split across several calls is kept whole.
        if(config != null)
            text = text + new String(ch, start, length);
    }

    @Override
    public void endDocument()
    {
    }

    @Override
    public void endElement(String uri, String localName, String name)
        throws SAXException
    {
        super.endElement(uri, localName, name);
        // Field elements are read only inside a matching mobile element, so the same names
        // elsewhere are ignored. The mobile end is reached only when no field name matched.
        if(inMobile)
            if(config != null && "factory".equals(localName))
            {
                config.setFactory(text);
                text = "";
            } else
            if(config != null && "MinAmplitude".equals(localName))
            {
                config.setMinAmplitude(text);
                text = "";
            } else
            if(config != null && "PCMBuffer".equals(localName))
            {
                config.setPCMBuffer(text);
                text = "";
            } else
            if(config != null && "SampleRate".equals(localName))
            {
                config.setSampleRate(text);
                text = "";
            } else
            if(config != null && "ResponseDelayFir".equals(localName))
            {
                config.setResponseDelayFir(text);
                text = "";
            } else
            if(config != null && "Timeout".equals(localName))
            {
                config.setTimeout(text);
                text = "";
            } else
            if(config != null && "PlayDelay".equals(localName))
            {
                config.setPlayDelay(text);
                text = "";
            } else
            if(config != null && "InitTrackArgs".equals(localName))
            {
                config.setInitTrackArgs(text);
                text = "";
            } else
            if(config != null && "_support_3675_only".equals(localName))
            {
                config.set_support_3675_only(text);
                text = "";
            } else
            if(config != null && "MaxAmplitude".equals(localName))
            {
                config.setMaxAmplitude(text);
                text = "";
            }else if (config != null && "ResponseDelay".equals(localName)){
            	config.setResponseDelay(text);
                text = "";
            }else if (config != null && "ResponsePreLength".equals(localName)){
            	config.setResponsePreLength(text);
                text = "";
            }else if (config != null && "PreLength".equals(localName)){
            	config.setPreLength(text);
                text = "";
            }else if (config != null && "EndLength".equals(localName)){
            	config.setEndLength(text);
                text = "";
            }else if (config != null && "deviceType".equals(localName)){
            	config.setDeviceType(text);
                text = "";
            }else
            if(config != null && "mobile".equals(localName))
            {
                inMobile = false;
                configs.add(config);
            }
        // inVersion is only set and cleared; the version value itself comes from the attribute in
        // startElement.
        if(inVersion && "version".equals(localName))
        {
            inVersion = false;
        }
        // An immediate element is applied to the current config; before any matching mobile entry
        // there is none, and the value is dropped.
        if(inImmediate && "immediate".equals(localName))
        {
            if(config != null)
                config.setImmediate(text);
            text = "";
            inImmediate = false;
        }
    }

    @Override
    public void startDocument()
        throws SAXException
    {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
        throws SAXException
    {
        super.startElement(uri, localName, name, attributes);
        // Resetting here means each field receives only the text after its own start tag.
        text = "";
        String model = Build.MODEL;
        // A mobile element without a model attribute never matches, since equals on null returns
        // false.
        if("mobile".equals(localName) && model.equals(attributes.getValue("model")))
        {
            config = new MobileConfig();
            config.setModel(attributes.getValue("model"));
            inMobile = true;
        }
        if("version".equals(localName))
        {
            version = attributes.getValue("version");
            inVersion = true;
        }
        if("immediate".equals(localName))
        {
            inImmediate = true;
        }
    }
}
