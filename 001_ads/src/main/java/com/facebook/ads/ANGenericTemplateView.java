/*
 * Builds a RelativeLayout holding an ad's icon view, an AdChoicesView and, for a NativeAd only, a
 * MediaView, then hands them with the ad, this view and the config to the a instance it keeps for
 * its lifetime. Each detach from the window calls that instance's a().
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.facebook.ads.internal.p.a;
import com.facebook.ads.internal.p.j;
import com.facebook.ads.internal.p.k;

public class ANGenericTemplateView extends RelativeLayout {

    private final a template;

    public ANGenericTemplateView(Context context, NativeAdBase nativeAdBase, j templateConfig) {
        super(context);

        AdIconView iconView = new AdIconView(getContext());

        // Stays null for banner ads, so the a instance gets no media view.
        MediaView mediaView = null;

        k actionDetails;

        // Only NativeAd and NativeBannerAd work here; any other subclass fails the cast in the
        // else branch.
        if (nativeAdBase instanceof NativeAd) {
            mediaView = new MediaView(getContext());
            mediaView.setNativeAd((NativeAd) nativeAdBase);
            iconView.setNativeAd((NativeAd) nativeAdBase);
            actionDetails = ((NativeAd) nativeAdBase).f().a();
        } else {
            iconView.setNativeBannerAd((NativeBannerAd) nativeAdBase);
            actionDetails = ((NativeBannerAd) nativeAdBase).a().a();
        }

        template = new a(
                context,
                nativeAdBase.g(),
                this,
                new AdChoicesView(getContext(), nativeAdBase, true),
                mediaView,
                iconView,
                actionDetails,
                templateConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs on every detach, so a view removed and added again has already had this call made.
        template.a();
    }
}
