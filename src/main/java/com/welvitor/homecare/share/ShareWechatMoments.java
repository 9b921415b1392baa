/*
 * Publishes a ShareEntity to the WeChat Moments timeline. It matches ShareWechat step for step:
 * the same IWXAPI setup, the same install check through isInstall, the same message for each
 * ShareType and the same thumbnail handling. The only difference is that req.scene is
 * WXSceneTimeline. share returns the boolean from sendReq, or false when WeChat is missing or the
 * type is unknown.
 */
package com.welvitor.homecare.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import lib.zte.homecare.znative.CylaRo;

/**
 * 分享到微信朋友圈
 *
 */
public class ShareWechatMoments implements ShareApi {
    public Context context;
    public IWXAPI  wxApi;

    public ShareWechatMoments(Context context) {
        this.context = context;

        // Starts from the application-wide API. When that is not set, a new instance is created for
        // the WeChat ID from CylaRo and registered with it.
        wxApi = AppApplication.sApi;

        if (wxApi == null) {

            wxApi = WXAPIFactory.createWXAPI(context, CylaRo.getInstence().getWxID(), true);
        }

        // Registration happens only for an instance created above. A shared AppApplication.sApi is
        // used as it is, and a newly created one is kept only in this object's wxApi.
        if (AppApplication.sApi == null) {
            wxApi.registerApp(CylaRo.getInstence().getWxID());
        }
    }

    @Override
    public boolean isInstall() {
        return wxApi.isWXAppInstalled();
    }

    @Override
    public boolean share(ShareEntity shareEntity) {
        boolean result = false;

        // This returns before any bitmap work, so a missing bitmap does no harm when WeChat is
        // absent.
        if (!isInstall()) {
            Toast.makeText(context, context.getString(R.string.no_install_wechat),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (shareEntity.getType() == ShareType.IMAGE) {
            // The full bitmap goes into the image object, and a thumbnail scaled from the same
            // bitmap follows.
            WXImageObject imgObj = new WXImageObject(shareEntity.getBitmap());

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // Both sides are forced to THUMB_SIZE, so a non-square image is stretched, and the
            // scaled copy is recycled once it is encoded.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(shareEntity.getBitmap(),
                    ShareConstant.THUMB_SIZE, ShareConstant.THUMB_SIZE, true);
            msg.thumbData = ShareUtils.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = ShareUtils.buildTransaction("img");
            req.message = msg;
            // The timeline scene posts to Moments instead of to a single chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

            result = wxApi.sendReq(req);
        } else if (shareEntity.getType() == ShareType.VIDEO) {
            // VIDEO needs webUrl, title, description and a bitmap for its thumbnail.
            WXWebpageObject webpage = new WXWebpageObject(shareEntity.getWebUrl());
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareEntity.getTitle();
            msg.description = shareEntity.getDescription();

            Bitmap thumbBmp = Bitmap.createScaledBitmap(shareEntity.getBitmap(),
                    ShareConstant.THUMB_SIZE, ShareConstant.THUMB_SIZE, true);
            msg.thumbData = ShareUtils.bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();

            // The "webpage" prefix plus the current milliseconds gives the request its transaction
            // tag.
            req.transaction = ShareUtils.buildTransaction("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            result = wxApi.sendReq(req);

        } else if (shareEntity.getType() == ShareType.LINK_URL) {
            WXTextObject textObj = new WXTextObject();
            // LINK_URL shares the URL as plain text; the title and description travel with it, and
            // no thumbnail is added.
            textObj.text = shareEntity.getWebUrl();

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.title = shareEntity.getTitle();
            msg.description = shareEntity.getDescription();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = ShareUtils.buildTransaction("text");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            result = wxApi.sendReq(req);

        } else {
            // A null or other type ends up here: nothing is sent and false is returned.
            Log.e("ShareWechatMoments", "unknown share type");
        }

        return result;

    }

}
