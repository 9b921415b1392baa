package lib.zte.homecare.entity;

import java.io.Serializable;

/**
 * A cloud storage order (get-storage-payinfo): order is the Alipay order string, wechatPay the WeChat parameters; paymethod tells which one applies.
 */
public class CloudOrder implements Serializable {
    public String orderNo;
    public String paymethod;
    public String order;
    public CloudWechatPay wechatPay;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(String paymethod) {
        this.paymethod = paymethod;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public CloudWechatPay getWechatPay() {
        return wechatPay;
    }

    public void setWechatPay(CloudWechatPay wechatPay) {
        this.wechatPay = wechatPay;
    }
}
