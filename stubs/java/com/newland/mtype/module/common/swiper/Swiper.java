// Stands for the Newland ME-series reader SDK (com.newland.mtype, core absent): the reader's stripe reader.
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.pin.WorkingKey;

public interface Swiper {
    SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey key, String algorithm, byte[] cardInfo, byte[] cardMeta);
}
