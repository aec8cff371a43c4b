// Stands for the Newland driver's chip transaction (com.newland.me, obfuscated core absent): runs the chip's first pass over the presented card and takes the issuer's answer.
package com.newland.me.d.c;

import com.newland.me.ME11Driver;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.math.BigDecimal;

public class g implements EmvTransController {

    private ME11Driver.ReaderDevice device;
    private EmvControllerListener listener;
    private EmvTransInfo info;

    public g(ME11Driver.ReaderDevice device, EmvControllerListener listener) {
        this.device = device;
        this.listener = listener;
    }

    /** ME30: starts the chip transaction for the amount; the online request comes to the listener. */
    public void a(BigDecimal amount, BigDecimal cashbackAmount, boolean forceOnline, byte[] data) {
        startEmv(amount, cashbackAmount, forceOnline);
    }

    /** ME11: the same, started through the ME11 chip module. */
    public void startEmv(BigDecimal amount, BigDecimal cashbackAmount, boolean forceOnline) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] block = device.chipBlock();
                if (block == null) {
                    listener.onError(g.this, new Exception("no chip card"));
                    return;
                }
                info = new EmvTransInfo(15, block);
                try {
                    listener.onRequestOnline(g.this, info);
                } catch (Exception e) {
                    listener.onError(g.this, e);
                }
            }
        }).start();
    }

    /** The issuer's answer ends the transaction on the chip. */
    @Override
    public void secondIssuance(SecondIssuanceRequest request) {
        try {
            listener.onEmvFinished(true, info);
        } catch (Exception e) {
            listener.onError(this, e);
        }
    }
}
