// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): one chip transaction.
package com.newland.mtype.module.common.emv;

public interface EmvTransController {
    void secondIssuance(SecondIssuanceRequest request);
}
