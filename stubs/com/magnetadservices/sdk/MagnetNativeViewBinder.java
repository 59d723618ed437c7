// Stand-in for the Magnet ad network SDK (not rebuilt here): the ids of the app's native ad
// template; the title id is required.
package com.magnetadservices.sdk;

public class MagnetNativeViewBinder {
    final int adIndicativeId;
    final int iconImageId;
    final int titleId;
    final int descriptionId;
    final int callToActionId;

    MagnetNativeViewBinder(Builder b) {
        adIndicativeId = b.adIndicativeId;
        iconImageId = b.iconImageId;
        titleId = b.titleId;
        descriptionId = b.descriptionId;
        callToActionId = b.callToActionId;
    }

    public static class Builder {
        private int adIndicativeId;
        private int iconImageId;
        private int titleId;
        private int descriptionId;
        private int callToActionId;

        public Builder adIndicativeId(int id) {
            adIndicativeId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder descriptionId(int id) {
            descriptionId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public MagnetNativeViewBinder build() throws BadImplementationException {
            if (titleId == 0) {
                throw new BadImplementationException("The title view id is not set");
            }
            return new MagnetNativeViewBinder(this);
        }
    }
}
