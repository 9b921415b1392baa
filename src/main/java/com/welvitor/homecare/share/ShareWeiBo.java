/*
 * Shares a ShareEntity through the Weibo SDK. Each instance creates its own IWBAPI and registers
 * it with an AuthInfo built from the ShareConstant key, redirect URL and scope. share checks that
 * Weibo is installed, fills one slot of a WeiboMultiMessage according to ShareType, and passes the
 * message to shareMessage.
 */
package com.welvitor.homecare.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.welvitor.homecare.R;

import java.util.UUID;

/**
 * 分享到微博
 *
 */
public class ShareWeiBo implements ShareApi {

    public Context context;
    public IWBAPI  weiboApi;

    public ShareWeiBo(Context context) {
        this.context = context;

        weiboApi = WBAPIFactory.createWBAPI(context);

        AuthInfo authInfo = new AuthInfo(context, ShareConstant.WEI_BO_APP_KEY,
                ShareConstant.REDIRECT_URL, ShareConstant.SCOPE);

        // Registration runs in the constructor, so isInstall and share always work on a registered
        // API.
        weiboApi.registerApp(context, authInfo);
    }

    @Override
    public boolean isInstall() {
        return weiboApi.isWBAppInstalled();
    }

    @Override
    public boolean share(ShareEntity shareEntity) {
        boolean isResult = false;

        if (!isInstall()) {
            Toast.makeText(context, context.getString(R.string.no_install_weibo),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        WeiboMultiMessage message = new WeiboMultiMessage();
        if (shareEntity.getType() == ShareType.IMAGE) {
            ImageObject imageObj = new ImageObject();
            // The full bitmap is handed over directly, and no thumbnail is made for images.
            imageObj.setImageData(shareEntity.getBitmap());
            message.imageObject = imageObj;
        } else if (shareEntity.getType() == ShareType.VIDEO) {
            WebpageObject mediaObject = new WebpageObject();
            // A random UUID gives each webpage object a fresh identifier.
            mediaObject.identify = UUID.randomUUID().toString();
            mediaObject.title = shareEntity.getTitle();
            mediaObject.description = shareEntity.getDescription();

            Bitmap thumbBmp = Bitmap.createScaledBitmap(shareEntity.getBitmap(),
                    ShareConstant.THUMB_SIZE, ShareConstant.THUMB_SIZE, true);
            mediaObject.thumbData = ShareUtils.bmpToByteArray(thumbBmp, true);
            // actionUrl takes webUrl, while the title, description and thumbnail describe it.
            mediaObject.actionUrl = shareEntity.getWebUrl();

            message.mediaObject = mediaObject;
        } else if (shareEntity.getType() == ShareType.LINK_URL) {
            TextObject textObject = new TextObject();
            // LINK_URL posts only the title as text; webUrl and description are not sent on this
            // path.
            textObject.text = shareEntity.getTitle();
            message.textObject = textObject;
        } else {
            Log.e("ShareWeiBo", "unknown share type");
        }

        // This runs for every type once Weibo is installed, including an unknown type, where no
        // slot was filled.
        weiboApi.shareMessage(message, true);

        return isResult;
    }

}
