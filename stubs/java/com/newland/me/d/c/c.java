// Stands for the Newland driver's ME11 chip module (com.newland.me, obfuscated core absent).
package com.newland.me.d.c;

import com.newland.me.ME11Driver;
import com.newland.mtype.module.common.emv.EmvControllerListener;

public class c {

    private ME11Driver.ReaderDevice device;

    public c(ME11Driver.ReaderDevice device) {
        this.device = device;
    }

    public g getEmvTransController(EmvControllerListener listener) {
        return new g(device, listener);
    }
}
