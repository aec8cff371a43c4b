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
    private StringBuffer textBuffer;
    private boolean isMobileElement;
    private boolean isVersionElement;
    private boolean isImmediateElement;
    private MobileConfig currentConfig;
    private String version;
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
    public void characters(char[] paramArrayOfChar, int paramInt1, int paramInt2)
            throws SAXException {
        super.characters(paramArrayOfChar, paramInt1, paramInt2);
        if ((true) && (this.currentConfig != null))
            this.textBuffer.append(paramArrayOfChar, paramInt1, paramInt2);
    }

    public void endDocument() {
    }

    public void endElement(String paramString1, String paramString2,
                           String paramString3) throws SAXException {
        super.endElement(paramString1, paramString2, paramString3);
        // Fields are set only inside a mobile element whose model matches. Other models' children
        // are ignored.
        if (this.isMobileElement) {
            if ((true) && (this.currentConfig != null)
                    && ("factory".equals(paramString2))) {
                this.currentConfig.setFactory(this.textBuffer.toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("MinAmplitude".equals(paramString2))) {
                this.currentConfig.setMinAmplitude(this.textBuffer.toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("PCMBuffer".equals(paramString2))) {
                this.currentConfig.setPCMBuffer(this.textBuffer.toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("SampleRate".equals(paramString2))) {
                this.currentConfig.setSampleRate(this.textBuffer.toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("ResponseDelayFir".equals(paramString2))) {
                this.currentConfig.setResponseDelayFir(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("Timeout".equals(paramString2))) {
                this.currentConfig.setTimeout(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("PlayDelay".equals(paramString2))) {
                this.currentConfig.setPlayDelay(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("InitTrackArgs".equals(paramString2))) {
                this.currentConfig.setInitTrackArgs(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("_support_3675_only".equals(paramString2))) {
                this.currentConfig.set_support_3675_only(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("MaxAmplitude".equals(paramString2))) {
                this.currentConfig.setMaxAmplitude(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("ResponseDelay".equals(paramString2))) {
                this.currentConfig.setResponseDelay(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("ResponsePreLength".equals(paramString2))) {
                this.currentConfig.setResponsePreLength(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("PreLength".equals(paramString2))) {
                this.currentConfig.setPreLength(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("EndLength".equals(paramString2))) {
                this.currentConfig.setEndLength(this.textBuffer
                        .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("deviceType".equals(paramString2))) {
                this.currentConfig.setDeviceType(this.textBuffer
                    .toString());
                this.textBuffer.setLength(0);
            } else if ((true) && (this.currentConfig != null)
                    && ("mobile".equals(paramString2))) {
                this.isMobileElement = false;
                this.configList.add(this.currentConfig);
            }
        }

        if (this.isVersionElement) {
            if ("version".equals(paramString2)) {
                this.isVersionElement = false;
            }
        }

        if (this.isImmediateElement) {
            if ("immediate".equals(paramString2)) {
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

    /**
     * The element name is taken from the local name argument, so the parser must report local
     * names for anything to match.
     */
    public void startElement(String paramString1, String paramString2,
                             String paramString3, Attributes paramAttributes)
            throws SAXException {
        super.startElement(paramString1, paramString2, paramString3,
                paramAttributes);
        this.textBuffer.setLength(0);
        String model = Build.MODEL;
        // A mobile element with no model attribute never matches, because equals(null) is false.
        if ("mobile".equals(paramString2) && model.equals(paramAttributes.getValue("model"))) {
            this.currentConfig = new MobileConfig();
            this.currentConfig.setModel(paramAttributes.getValue("model"));
            this.isMobileElement = true;
        }

        if ("version".equals(paramString2)) {
            this.version = paramAttributes.getValue("version");
            this.isVersionElement = true;
        }

        if ("immediate".equals(paramString2)) {
            this.isImmediateElement = true;
        }
    }

}
