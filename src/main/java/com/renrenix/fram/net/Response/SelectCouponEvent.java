/*
 * Event that carries one coupon entry in its public item field, filled by the constructor.
 */
package com.renrenix.fram.net.Response;

import com.renrenix.fram.events.Event;

public class SelectCouponEvent implements Event {
    public SelectCouponEvent(CouponsResponse.ResultEntity.DataEntity dataEntity) {
        this.item = dataEntity;
    }

    public CouponsResponse.ResultEntity.DataEntity item;
}
