package m.jcclouds.com.security.utils;

import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.JcHttpRequest;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;

/**
 * This is the EventBus payload. CN_ORDER_CHANGE carries the order id in extraData, and
 * CN_ORDER_READ_CHECK carries nothing.
 */
public class CommonNotify {
    // 订单状态信息通知
    public static final int CN_ORDER_CHANGE = 0;
    // 未读订单是否存在
    public static final int CN_ORDER_READ_CHECK = 1;
    public int cmType;
    public Object extraData;

    public CommonNotify(int cmType) {
        this.cmType = cmType;
    }

    public CommonNotify(int cmType, Object extraData) {
        this.cmType = cmType;
        this.extraData = extraData;
    }

    /**
     * This runs for every response. Only failures with code 1006 or 1007 log out, passing the
     * server message as the reason.
     */
    static class EventIntercept implements RestActivity.EventIntercept {
        @Override
        public void onResponse(RestNotify restNotify) {
            try {
                // token 无效
                if (restNotify.result == JcHttpRequest.RESULT_FAIL && (((int) ((HashMap) restNotify.extraData).get("code")) == 1006 || ((int) ((HashMap) restNotify.extraData).get("code")) == 1007)) {
                    JcUtils.logout((String) ((HashMap) restNotify.extraData).get("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
