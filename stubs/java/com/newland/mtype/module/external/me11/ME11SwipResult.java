// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the ME11's answer to a card wait: stripe tracks or a chip in the slot.
package com.newland.mtype.module.external.me11;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;

public class ME11SwipResult extends SwipResult {
    private SwipResultType rsltType;
    private ModuleType[] readModels;

    public ME11SwipResult(SwipResultType rsltType, ModuleType[] readModels, SwipResult tracks) {
        super(tracks == null ? null : tracks.getKsn(), tracks == null ? null : tracks.getSecondTrackData(),
                tracks == null ? null : tracks.getThirdTrackData(), tracks == null ? null : tracks.getExtInfo(),
                tracks == null ? null : tracks.getAccount().getAcctNo(), tracks == null ? null : tracks.getValidDate());
        this.rsltType = rsltType;
        this.readModels = readModels;
    }

    public SwipResultType getRsltType() {
        return rsltType;
    }

    public ModuleType[] getReadModels() {
        return readModels;
    }
}
