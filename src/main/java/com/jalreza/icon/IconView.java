/*
 * An Android ad view that stores request parameters (media, spot, slot and the app's package name)
 * and turns them into the request URL that the base view asks for through getUrl. The parameters
 * come either from layout XML attributes, which are checked and parsed here, or straight from the
 * programmatic constructor. Both paths end in the same init that stores them.
 */
package com.jalreza.icon;

import android.content.Context;
import android.util.AttributeSet;

import com.jalreza.ad.BaseAdView;
import com.jalreza.common.Log;
import com.jalreza.util.AdstirUtil;

import java.util.Random;

public class IconView extends BaseAdView {
    /**
     * Kept as strings so getUrl can append them directly.
     */
    private String media;
    private String spot;
    private String slot;
    private String origin;

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IconView(Context context, String media, int spot, int slot) {
        super(context);
        init(context, media, spot, slot);
    }

    private void init(Context context, AttributeSet attrs) {
        String mediaParam = null;
        int spot = 0;
        int slot = 0;
        // With no attributes, media stays null and spot and slot stay 0, so the fields become
        // null, "0" and "0".
        if (attrs != null) {
            mediaParam = attrs.getAttributeValue(null, "media");
            String spotStr = attrs.getAttributeValue(null, "spot");
            String slotStr = attrs.getAttributeValue(null, "slot");
            // Media, spot and slot are all required and non-empty. On any failure the method
            // returns before the second init, so every field stays unset.
            if (mediaParam == null || mediaParam.length() == 0
                    || spotStr == null || spotStr.length() == 0
                    || slotStr == null || slotStr.length() == 0) {
                Log.e("IconView media param err");
                return;
            }
            // A non-numeric value such as "abc" throws NumberFormatException and stops
            // initialization.
            try {
                spot = Integer.parseInt(spotStr);
            } catch (Exception e) {
                Log.e("IconView spot param err");
                return;
            }
            try {
                slot = Integer.parseInt(slotStr);
            } catch (Exception e) {
                Log.e("IconView slot param err");
                return;
            }
            // Center and interval are optional. A bad value is only logged, and initialization
            // still continues.
            String centerStr = attrs.getAttributeValue(null, "center");
            if (centerStr != null) {
                try {
                    // parseBoolean does not throw. Any text other than "true" (in any case) yields
                    // false.
                    setCenter(Boolean.parseBoolean(centerStr));
                } catch (Exception e) {
                    Log.e("IconView center param err");
                }
            }
            String intervalStr = attrs.getAttributeValue(null, "interval");
            if (intervalStr != null) {
                try {
                    setInterval(Long.parseLong(intervalStr));
                } catch (Exception e) {
                    Log.e("IconView interval param err");
                }
            }
        }
        init(context, mediaParam, spot, slot);
    }

    private void init(Context context, String media, int spot, int slot) {
        Log.i("IconView init");
        this.media = media;
        this.spot = Integer.toString(spot);
        this.slot = Integer.toString(slot);
        // The origin is the host app's package name.
        this.origin = context.getPackageName();
    }

    @Override
    protected void stop() {
        super.stop();
    }

    @Override
    protected void start() {
        super.start();
    }

    @Override
    protected String getUrl(String gid) {
        StringBuilder buff = new StringBuilder();
        buff.append("https://dist.bpc.ad-stir.com/adi2/");
        // Media and origin are percent-encoded. Spot and slot come from ints, so they hold only
        // digits and maybe a minus sign.
        buff.append("?symbol=").append(AdstirUtil.encodeURIComponent(this.media));
        buff.append("&space_no=").append(this.spot);
        buff.append("&slot=").append(this.slot);
        buff.append("&origin=").append(AdstirUtil.encodeURIComponent(this.origin));
        // The id and uid pairs are added only when an identifier is supplied.
        if (gid != null) {
            buff.append("&id=google").append("&uid=").append(AdstirUtil.encodeURIComponent(gid));
        }
        // cache-busting random parameter
        buff.append("&t=").append(new Random().nextInt(Integer.MAX_VALUE - 1));
        // The random value falls between 0 and 2147483645.
        return buff.toString();
    }
}
