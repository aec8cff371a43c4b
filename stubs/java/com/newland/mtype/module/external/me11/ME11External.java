// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the ME11's one-call card wait.
package com.newland.mtype.module.external.me11;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwiperReadModel;

import java.util.concurrent.TimeUnit;

public interface ME11External {
    ME11SwipResult openCardReader(ModuleType[] types, int timeout, TimeUnit unit, SwiperReadModel[] models, byte flag,
            String algorithm, WorkingKey key, byte[] pinKey, byte[] cardInfo, byte[] cardMeta) throws InterruptedException;
}
